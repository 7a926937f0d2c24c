package com.cyvenor.hupoz.message;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import com.cyvenor.hupoz.login.*;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.testing.App;
import cyvenor.hupoz.HttpManagerClass;
import cyvenor.hupoz.R;
import hupoz.stub.Store;
import java.util.*;
import org.robolectric.*;

/** The message and chat tests' steps on the phone: accounts, the main page, list rows. */
public final class Phone {
    private Phone() {
    }

    /** Registers on the register page (the phone's user after it); returns the e-mail. */
    public static String register(String nickname, boolean male) {
        String email = App.newEmail();
        App.register(email, nickname, male);
        opened(ChooseAvatarActivity.class);
        return email;
    }

    public static int id(String email) {
        return Store.byEmail(email).id;
    }

    /** Logs in on the login page and opens the main page as that user. */
    public static MainPageActivity login(String email) {
        LoginActivity page = App.start(LoginActivity.class);
        App.type(page, R.id.emailEditText, email);
        App.type(page, R.id.passwordEditText, App.PASSWORD);
        App.click(page, R.id.dengRuTextView);
        App.idleUntil("login", page::isFinishing);
        return App.start(MainPageActivity.class);
    }

    public static MainPageActivity main() {
        return App.start(MainPageActivity.class);
    }

    /** Taps a tile of the main page and opens the screen it starts. */
    public static <T extends Activity> T tile(MainPageActivity main, int id, Class<T> type) {
        forgetStarts();
        App.click(main, id);
        return opened(type);
    }

    /** The texts of each row the list's adapter holds (headers and footer left out). */
    public static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        if (list.getAdapter() == null) {
            return out;
        }
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            out.add(App.texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    public static void waitRows(ListView list, int atLeast) {
        App.idleUntil(atLeast + " rows", () -> rows(list).size() >= atLeast);
    }

    /** Forgets the screens asked for so far (one queue for all screens). */
    public static void forgetStarts() {
        waitStart(null);
    }

    /** Taps the row at index (0 = first below the header) as the list would. */
    public static void tapRow(ListView list, int index) {
        forgetStarts();
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        App.idle();
    }

    /** Waits until a screen of that type is asked for, passing over others (type null: none, at once). */
    public static Intent waitStart(Class<?> type) {
        Intent[] found = new Intent[1];
        App.idleUntil(type + " started", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
                if (type != null && i.getComponent().getClassName().equals(type.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return type == null;
        });
        return found[0];
    }

    /** Opens the screen of that type once it is asked for. */
    public static <T extends Activity> T opened(Class<T> type) {
        return Robolectric.buildActivity(type, waitStart(type)).setup().get();
    }

    /** A finger drags the list down from its top and lets go, as a pull to refresh. */
    public static void pull(ListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 2000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 2000, 0));
        App.idle();
    }

    /** The phone's user sends a message through the app's own client, as another phone of it would. */
    public static void send(String email, String cmd, String url, Map<String, Object> params) {
        params.put("email", email);
        params.put("password", App.PASSWORD);
        assertTrue(cmd, HttpManagerClass.postHttp(params, cmd, url).resultJsonObject != null);
    }

    public static void assertHas(String text, String where) {
        assertTrue("expected \"" + text + "\" in:\n" + where, where.contains(text));
    }
}
