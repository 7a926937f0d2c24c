package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvenor.hupoz.login.ChooseAvatarActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.testing.App;

import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.UserInfo;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Timeline helpers for the tests: users, posts made through the app's own client or screens, list rows. */
public final class Tl {
    private Tl() {
    }

    /** Registers a new user through the register page; the phone is then signed in as that user. */
    static UserInfo user(String name) {
        as = null;
        App.follow(App.register(App.newEmail(), name, true), ChooseAvatarActivity.class);
        return StaticClass.userInfo;
    }

    /** The main page's timeline tile, with the first page loaded. */
    static TimeLineActivity open() {
        MainPageActivity main = App.start(MainPageActivity.class);
        App.click(main, R.id.tweetRelativeLayout);
        TimeLineActivity t = App.follow(main, TimeLineActivity.class);
        App.idleUntil("first page", () -> t.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
        return t;
    }

    /** Runs the looper with the clock moving, so view animations end. */
    static void animate() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Opens a release page from the timeline's path menu. */
    static void menu(TimeLineActivity t, int button) {
        App.click(t, R.id.composer_buttons_show_hide_button);
        animate();
        App.click(t, button);
        animate();
    }

    /** Posts from a release page of the path menu (empty content refused first); the timeline then shows it. */
    static <T extends Activity> void post(TimeLineActivity t, int button, Class<T> page, int text, String content, int request) {
        ListView list = (ListView) t.findViewById(R.id.contentListView);
        menu(t, button);
        T p = App.follow(t, page);
        App.click(p, R.id.replyImageButton);
        waitToast("内容不能为空");
        App.type(p, text, content);
        App.click(p, R.id.replyImageButton);
        App.idleUntil("posted", p::isFinishing);
        App.returnResult(p, t, request);
        App.idleUntil("shown", () -> contents(list).contains(content));
    }

    /** As the signed-in user: asks from the timeline, then comments on the ask from its page. */
    public static void askAndComment(String ask, String comment) {
        TimeLineActivity t = open();
        post(t, R.id.composer_button_music, ReleaseAskActivity.class, R.id.contentEditText, ask, 2006);
        tap((ListView) t.findViewById(R.id.contentListView), ask);
        AskActivity page = App.follow(t, AskActivity.class);
        App.type(page, R.id.contentEditText, comment);
        App.click(page, R.id.sendImageButtonBottom);
        waitToast("发送成功！");
    }

    /** Who the helpers below post as (null: the signed-in user). */
    static UserInfo as;

    /** Posts with the app's client (cmd, url, extra key/values). */
    static JSONObject send(boolean top, String cmd, String url, Object... kv) {
        UserInfo me = me();
        Map<String, Object> p = new HashMap<String, Object>();
        p.put("email", me.email);
        p.put("password", me.passWord);
        for (int i = 0; i < kv.length; i += 2) {
            p.put((String) kv[i], kv[i + 1]);
        }
        JSONObject r = top ? HttpManagerClass.jsonPostHttp(p, cmd, url) : HttpManagerClass.postHttp(p, cmd, url).resultJsonObject;
        assertTrue(cmd + " failed", r != null);
        return r;
    }

    static void ask(String content) {
        send(true, "askAdd", "https://www.campus.example/mobile/ask/add", "uid", me().idInServer,
                "cid", me().campusId, "content", content);
    }

    static int share(String content, String photoUrl) {
        return send(false, "sendimpulse", "https://www.service.example/mobile/impulse", "user_id", me().idInServer,
                "campus_id", me().campusId, "photo_url", photoUrl, "content", content).optInt("id");
    }

    static void help(String content, String reward) {
        send(true, "helpAdd", "https://www.campus.example/mobile/help/add", "uid", me().idInServer,
                "cid", me().campusId, "content", content, "reward", reward);
    }

    static int flirt(String content) {
        return send(false, "sendflirt", "https://www.campus.example/mobile/flirt", "campusId", me().campusId,
                "sex", me().sex, "content", content).optInt("id");
    }

    static void comment(int postId, int type, String content) {
        send(true, "addComment", "https://www.app-server.example/mobile/comment/add", "entity_id", postId, "type", type,
                "uid", me().idInServer, "user_name", me().userName, "content", content);
    }

    static void reply(int flirtId, String content) {
        send(false, "sendflirtreply", "https://www.app.example/mobile/main", "flirtId", flirtId, "content", content);
    }

    static UserInfo me() {
        return as != null ? as : StaticClass.userInfo;
    }

    /** The laid-out view of a list position. */
    static View view(ListView list, int pos) {
        list.setSelection(pos);
        animate();
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /** The list's data rows (headers and footer left out). */
    @SuppressWarnings("unchecked")
    static List<HashMap<String, Object>> rows(ListView list) {
        List<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof HashMap) {
                out.add((HashMap<String, Object>) a.getItem(i));
            }
        }
        return out;
    }

    static List<String> contents(ListView list) {
        List<String> out = new ArrayList<String>();
        for (HashMap<String, Object> row : rows(list)) {
            out.add(String.valueOf(row.get("content")));
        }
        return out;
    }

    /** List position of the row whose key has that value. */
    static int position(ListView list, String key, Object value) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof HashMap && value.equals(((HashMap<?, ?>) item).get(key))) {
                return i;
            }
        }
        throw new AssertionError("no row with " + key + "=" + value + " in " + contents(list));
    }

    /** Taps the row whose content is that text, on its laid-out view. */
    static void tap(ListView list, String content) {
        int pos = position(list, "content", content);
        list.performItemClick(view(list, pos), pos, pos);
        App.idle();
    }

    static boolean hasFooter(ListView list) {
        return list.getFooterViewsCount() > 0;
    }

    /** Taps the list's "点击加载更多" footer. */
    static void more(ListView list) {
        HeaderViewListAdapter a = (HeaderViewListAdapter) list.getAdapter();
        a.getView(a.getCount() - 1, null, list).performClick();
    }

    /** Pulls the list down from its top and lets go. */
    static void pull(ListView list) {
        list.setSelection(0);
        animate();
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 810; y += 40) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, 100, 810, 0));
        App.idle();
    }

    static void waitToast(String text) {
        App.idleUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> T started(Activity from, Class<T> type) {
        App.idleUntil(type.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        return App.follow(from, type);
    }
}
