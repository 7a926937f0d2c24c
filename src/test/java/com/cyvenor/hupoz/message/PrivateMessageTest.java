/*
 * Drives private messaging end to end on a simulated phone. Users are registered, messages are
 * typed into a conversation screen or posted straight to the server as another account, and then
 * the inbox, the conversation list, pull-to-refresh paging and the potential-friends route into a
 * conversation are checked. Each test registers its users first, and the last one registered is
 * the phone's user, so conversation() sends from that user to the named one. Lists are read as row
 * texts through Phone, with the newest row first.
 */
package com.cyvenor.hupoz.message;

import static com.cyvenor.hupoz.message.Phone.assertHas;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.view.View;
import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.profile.*;
import com.cyvenor.hupoz.testing.*;
import cyvenor.hupoz.R;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;
import java.util.*;

@RunWith(HupozTestRunner.class)
public class PrivateMessageTest {
    /**
     * Endpoint used by seed() to post a message with the app's HTTP client, outside any screen.
     */
    private static final String MSG = "https://www.app.example/mobile/msg";

    @Before
    public void phone() {
        // Runs before every test, so each test starts from App's phone setup before it registers
        // anyone.
        App.setUpPhone();
    }

    /** As ProfileOfOthersActivity's 互动 button opens it. */
    private static MessageReplyActivity conversation(String email, String name) {
        // Builds the extras the conversation screen reads: the partner's uid, looked up in the
        // stub store by e-mail, a default avatar path, and the name that appears in the title.
        return App.start(MessageReplyActivity.class, new Intent().putExtra("uid", Phone.id(email))
                .putExtra("avatar_url", "img/default.png").putExtra("user_name", name));
    }

    private static void say(MessageReplyActivity page, String text) {
        App.type(page, R.id.contentEditText, text);
        App.click(page, R.id.sendImageButtonBottom);
        // Waits until the sent text shows in a conversation row, so the next step sees the message
        // already listed.
        App.idleUntil("sent " + text, () -> Phone.rows(page.contentListView).toString().contains(text));
    }

    /**
     * Posts a message from one account to another over HTTP without any screen, as if the sender
     * wrote on another phone.
     */
    private static void seed(String from, String to, String text) {
        Map<String, Object> m = new HashMap<>();
        m.put("toUserId", Phone.id(to));
        m.put("content", text);
        Phone.send(from, "sendmessage", MSG, m);
    }

    @Test
    public void privateTabShowsOneRowPerPartnerWithTheLastMessage() {
        // yi, registered last, is the phone's user. It writes twice to jia and once to bing, and
        // bing's message is the last sent.
        String a = Phone.register("jia", true);
        String c = Phone.register("bing", false);
        Phone.register("yi", true);
        Phone.main();
        MessageReplyActivity withA = conversation(a, "jia");
        say(withA, "第一句");
        say(withA, "第二句");
        say(conversation(c, "bing"), "你好丙");

        // There is one row per partner even though jia got two messages. bing's conversation is
        // newer, so it comes first, and jia's row shows only the later message.
        MessageActivity page = Phone.tile(Phone.main(), R.id.messageRelativeLayout, MessageActivity.class);
        Phone.waitRows(page.messageListView, 2);
        List<String> rows = Phone.rows(page.messageListView);
        assertEquals(2, rows.size());
        assertHas("bing\n你好丙", rows.get(0));
        assertHas("第二句", rows.get(1));
        // Row 1 is jia's. Tapping it opens the conversation with jia as the title, and the
        // conversation must hold both messages.
        Phone.tapRow(page.messageListView, 1);
        MessageReplyActivity opened = Phone.opened(MessageReplyActivity.class);
        assertEquals("jia", opened.titleNameTextView.getText().toString());
        Phone.waitRows(opened.contentListView, 2);
    }

    @Test
    public void conversationReadsSendsOnTheRightCopiesAndTheOtherSeesIt() {
        // yi is the phone's user and writes to jia. The phone then logs in as jia to reply.
        String a = Phone.register("jia", true);
        String b = Phone.register("yi", true);
        Phone.main();
        say(conversation(a, "jia"), "在吗");

        MessageActivity inbox = Phone.tile(Phone.login(a), R.id.messageRelativeLayout, MessageActivity.class);
        Phone.waitRows(inbox.messageListView, 1);
        Phone.tapRow(inbox.messageListView, 0);
        MessageReplyActivity page = Phone.opened(MessageReplyActivity.class);
        Phone.waitRows(page.contentListView, 1);
        // Sending with the input still empty must end in the failure toast instead of adding a
        // row.
        App.click(page, R.id.sendImageButtonBottom);
        App.idleUntil("empty send", () -> "发送失败！".equals(ShadowToast.getTextOfLatestToast()));
        say(page, "在的");
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // Rows come newest first, so the reply sits above the question.
        List<String> rows = Phone.rows(page.contentListView);
        assertHas("在的", rows.get(0));
        assertHas("在吗", rows.get(1));

        // Adapter position 1 is the first row after the header: the user's own reply, which has no
        // contentTextView0. Position 2, the partner's message, has no contentTextView1, so each
        // side fills a different copy of the bubble.
        View mine = page.contentListView.getAdapter().getView(1, null, page.contentListView);
        assertNull(mine.findViewById(R.id.contentTextView0));
        assertNull(page.contentListView.getAdapter().getView(2, null, page.contentListView).findViewById(R.id.contentTextView1));
        // Long-pressing the own bubble opens a menu. Its first item copies the text to the
        // clipboard and shows a toast.
        mine.findViewById(R.id.contentRelativeLayout1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("在的", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());

        // Logged in as yi again, the inbox row for jia must carry the reply.
        MessageActivity other = Phone.tile(Phone.login(b), R.id.messageRelativeLayout, MessageActivity.class);
        Phone.waitRows(other.messageListView, 1);
        assertHas("在的", Phone.rows(other.messageListView).get(0));
    }

    @Test
    public void pullPrependsNewerOrReplacesWhenMoreThanAPageAndTheFooterLoadsOlder() {
        // yi is the phone's user, and seed posts as jia, so every seeded message comes from the
        // partner in this conversation.
        String a = Phone.register("jia", true);
        String b = Phone.register("yi", true);
        Phone.main();
        seed(a, b, "旧0");
        MyRefreshableListView list = conversation(a, "jia").contentListView;
        Phone.waitRows(list, 1);

        seed(a, b, "新1");
        seed(a, b, "新2");
        // After two newer messages and a pull, they are placed above the one old row. That gives 3
        // rows, with 新2 on top and 旧0 at the bottom.
        Phone.pull(list);
        App.idleUntil("prepended", () -> Phone.rows(list).size() == 3);
        assertHas("新2", Phone.rows(list).get(0));
        assertHas("旧0", Phone.rows(list).get(2));

        // 42 more messages make 45 in all, which is more than a 40-row page. The next pull
        // therefore replaces the list with the newest 40 instead of prepending, and adds a footer
        // for older messages.
        for (int i = 0; i < 42; i++) {
            seed(a, b, "批" + i);
        }
        Phone.pull(list);
        App.idleUntil("replaced", () -> Phone.rows(list).toString().contains("批41"));
        List<String> rows = Phone.rows(list);
        assertEquals(40, rows.size());
        assertHas("批41", rows.get(0));
        assertEquals(1, list.getFooterViewsCount());

        // With one header at position 0 and rows at positions 1 to 40, position 41 is the footer.
        // Clicking it loads the remaining 5, giving 45 rows with 旧0 last, and the footer is
        // removed.
        list.getAdapter().getView(41, null, list).performClick();
        App.idleUntil("older", () -> Phone.rows(list).size() == 45);
        assertHas("旧0", Phone.rows(list).get(44));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void potentialFriendsOfTheCampusOpenAProfileToTalkTo() {
        // fjia is female and fyi male; fyi, registered last, is the phone's user. The
        // potential-friends list must show fjia with her campus and must not show the user itself.
        Phone.register("fjia", false);
        Phone.register("fyi", true);
        MainPageActivity main = Phone.main();
        ProfileActivity profile = Phone.tile(main, R.id.hupozNameTextView, ProfileActivity.class);
        App.click(profile, R.id.qianZaiHaoYouRelativeLayout);
        FriendActivity friends = Phone.opened(FriendActivity.class);
        Phone.waitRows(friends.contentListView, 1);
        List<String> rows = Phone.rows(friends.contentListView);
        assertHas("fjia\n北京大学", rows.get(0));
        assertFalse(rows.toString().contains("fyi\n"));
        // Clears earlier screen requests so that opened() below waits for the profile started by
        // the avatar tap.
        Phone.forgetStarts();
        // Position 1 is the first row after the header, which is fjia's.
        friends.contentListView.getAdapter().getView(1, null, friends.contentListView)
                .findViewById(R.id.avatarImageView).performClick();
        ProfileOfOthersActivity other = Phone.opened(ProfileOfOthersActivity.class);
        // The interaction button opens a conversation whose title is her nickname.
        App.click(other, R.id.huDongRelativeLayout);
        assertEquals("fjia", Phone.opened(MessageReplyActivity.class).titleNameTextView.getText().toString());
    }
}
