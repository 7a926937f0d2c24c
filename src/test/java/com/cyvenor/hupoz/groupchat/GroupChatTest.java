/*
 * Drives the group chat page on a prepared phone. Each test registers two users, opens the chat
 * from the main page, and acts through the App and Phone helpers. otherSays posts as the second
 * user through the app's client, so the open page learns of that chat only through its own loading
 * or polling. Every chat page built is kept in open and torn down after the test.
 */
package com.cyvenor.hupoz.groupchat;

import static com.cyvenor.hupoz.message.Phone.assertHas;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.message.Phone;
import com.cyvenor.hupoz.profile.ProfileOfOthersActivity;
import com.cyvenor.hupoz.testing.*;
import com.amo.demo.wheelview.WheelView;
import cyvenor.hupoz.R;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import java.util.*;

@RunWith(HupozTestRunner.class)
public class GroupChatTest {
    /**
     * Every controller made by chat(), so closeChats can destroy each page.
     */
    private final List<ActivityController<GroupChatActivity>> open = new ArrayList<>();
    private String other;

    @Before
    public void phone() {
        App.setUpPhone();
        // tongxue is registered with false and wo with true; the assertions show wo as the sender
        // from this phone.
        other = Phone.register("tongxue", false);
        Phone.register("wo", true);
    }

    /** Closing the chat ends its long poll. */
    @After
    public void closeChats() {
        for (ActivityController<GroupChatActivity> c : open) {
            // Pause, stop and destroy in lifecycle order, so the page's own teardown runs as on a
            // device.
            c.pause().stop().destroy();
        }
    }

    private GroupChatActivity chat(MainPageActivity main) {
        // Clears earlier recorded starts so waitStart returns the intent this click produces.
        Phone.forgetStarts();
        App.click(main, R.id.groupChatRelativeLayout);
        ActivityController<GroupChatActivity> c = Robolectric.buildActivity(GroupChatActivity.class,
                Phone.waitStart(GroupChatActivity.class)).setup();
        open.add(c);
        return c.get();
    }

    /** The other user's phone sends a chat to a campus through the app's client. */
    private void otherSays(int cid, String text) {
        Map<String, Object> chat = new HashMap<>();
        // cid is the campus: the tests below show 101 as 北京大学 and 102 as 清华大学.
        chat.put("uid", Phone.id(other));
        chat.put("user_name", "tongxue");
        chat.put("cid", cid);
        chat.put("content", text);
        Map<String, Object> m = new HashMap<>();
        m.put("chat", new JSONObject(chat));
        Phone.send(other, "chatNew", "https://www.campus-chat.example/mobile/chat/new", m);
    }

    private static void say(GroupChatActivity page, String text) {
        App.type(page, R.id.contentEditText, text);
        App.click(page, R.id.sendImageButtonBottom);
        // Returns only once the sent text is the newest row.
        waitFor(page, text);
    }

    private static void waitFor(GroupChatActivity page, String text) {
        // Row 0 holds the newest chat, so the wait ends when the text reaches the top.
        App.idleUntil(text, () -> !Phone.rows(page.contentListView).isEmpty()
                && Phone.rows(page.contentListView).get(0).contains(text));
    }

    @Test
    public void openingShowsTheCampusAndItsEarlierChats() {
        otherSays(101, "早上好");
        GroupChatActivity page = chat(Phone.main());
        // Title and earlier chat come from campus 101, the user's own campus.
        assertEquals("聊 @北京大学", page.titleNameTextView.getText().toString());
        Phone.waitRows(page.contentListView, 1);
        assertHas("tongxue: 早上好", Phone.rows(page.contentListView).get(0));
    }

    @Test
    public void aSentChatReachesTheOpenChatsThroughTheLongPoll() {
        GroupChatActivity page = chat(Phone.main());
        // With an empty box, sending only shows a toast.
        App.click(page, R.id.sendImageButtonBottom);
        assertEquals("消息不能为空！", ShadowToast.getTextOfLatestToast());
        say(page, "大家好");
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        otherSays(101, "欢迎欢迎");
        waitFor(page, "tongxue: 欢迎欢迎");
        // Once the other user's chat is at row 0, this phone's chat has moved down to row 1.
        assertHas("wo: 大家好", Phone.rows(page.contentListView).get(1));
    }

    @Test
    public void tappingARowMentionsItsUserWhoseNameOpensTheProfile() {
        otherSays(101, "有人吗");
        GroupChatActivity page = chat(Phone.main());
        waitFor(page, "有人吗");
        Phone.tapRow(page.contentListView, 0);
        // The prefix keeps its trailing space and is sent in front of the typed text, as the next
        // row shows.
        assertEquals("@tongxue ", page.mentionTextView.getText().toString());
        say(page, "我在");
        assertHas("wo: @tongxue 我在", Phone.rows(page.contentListView).get(0));

        // Row 1 is tongxue's earlier chat, now that the reply is at row 0; the name in it is a
        // ClickableSpan.
        TextView line = (TextView) page.contentListView.getAdapter().getView(1, null, page.contentListView)
                .findViewById(R.id.nameAndContentTextView);
        Spanned text = (Spanned) line.getText();
        ClickableSpan[] at = text.getSpans(0, text.length(), ClickableSpan.class);
        at[0].onClick(line);
        // The profile page gets the tapped user's id in the user_id extra.
        assertEquals(Phone.id(other), Phone.opened(ProfileOfOthersActivity.class).getIntent().getIntExtra("user_id", -1));

        // Row 0 is this phone's own chat: tapping it is refused with a toast, and the mention
        // resets to the default prompt.
        Phone.tapRow(page.contentListView, 0);
        assertEquals("你自己！", ShadowToast.getTextOfLatestToast());
        assertEquals("随便说说: ", page.mentionTextView.getText().toString());
    }

    @Test
    public void switchingCampusOpensThatCampusesChat() {
        otherSays(101, "北大见");
        otherSays(102, "清华见");
        MainPageActivity main = Phone.main();
        // The picker dialog appears asynchronously, so the test waits until it holds the campus
        // wheel.
        App.click(main, R.id.switchCampusRelativeLayout);
        App.idleUntil("campus picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.campusWheelView) != null);
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.campusWheelView)).setCurrentItem(1);
        picker.findViewById(R.id.yesButton).performClick();
        App.idle();
        GroupChatActivity page = chat(main);
        assertEquals("聊 @清华大学", page.titleNameTextView.getText().toString());
        waitFor(page, "清华见");
        // After the switch only campus 102's chats are loaded.
        assertFalse(Phone.rows(page.contentListView).toString().contains("北大见"));
    }

    @Test
    public void anUpdatePrependsOnlyTheNewerChats() {
        otherSays(101, "一");
        otherSays(101, "二");
        GroupChatActivity page = chat(Phone.main());
        waitFor(page, "二");
        int before = Phone.rows(page.contentListView).size();
        otherSays(101, "三");
        waitFor(page, "三");
        // Keeps the looper running four more seconds so later polls get the chance to add
        // duplicate rows.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            App.idle();
        }
        List<String> rows = Phone.rows(page.contentListView);
        // Exactly one more row, e.g. 2 before and 3 after, with the older chats shifted down one
        // place each.
        assertEquals(before + 1, rows.size());
        assertHas("二", rows.get(1));
        assertHas("一", rows.get(2));
    }
}
