/*
 * Covers anonymous private messages on a flirt, seen by both people in them. Before each test the
 * first user releases a flirt, and a second registered user becomes the phone's user. whisper
 * opens the compose page aimed at the flirt's author, anonymousTab opens the anonymous tab of the
 * message tile and waits for a row, and tapFirst opens the page the first row leads to.
 * Phone.login switches the current user, so one test can read the same thread from both sides.
 */
package com.cyvenor.hupoz.message;

import static com.cyvenor.hupoz.message.Phone.assertHas;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import com.cyvenor.hupoz.testing.*;
import com.cyvenor.hupoz.timeline.*;
import cyvenor.hupoz.R;
import hupoz.stub.TimelineApi;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import java.util.List;

@RunWith(HupozTestRunner.class)
public class AnonymousMessageTest {
    /**
     * author and writer hold what Phone.register returned, which Phone.id and Phone.login take.
     * flirtId is the author's newest post on the server.
     */
    private String author, writer;
    private int flirtId;

    /** The author releases a flirt on the release screen; the writer is the phone's user after it. */
    @Before
    public void flirt() {
        App.setUpPhone();
        author = Phone.register("zuozhe", true);
        Phone.main();
        ReleaseFlirtActivity release = App.start(ReleaseFlirtActivity.class);
        App.type(release, R.id.contentEditText, "图书馆三楼的你");
        App.click(release, R.id.replyImageButton);
        App.idleUntil("flirt released", release::isFinishing);
        // The id is read right after the release and before the second user registers, so the
        // newest post of the author is this flirt.
        flirtId = TimelineApi.latestPostOf(Phone.id(author));
        writer = Phone.register("luren", false);
        Phone.main();
    }

    /**
     * Returns without waiting, so each caller checks the outcome it expects: a refusal toast or
     * the page finishing.
     */
    private ReleaseAMessageActivity whisper(String text) {
        ReleaseAMessageActivity page = App.start(ReleaseAMessageActivity.class, new Intent().putExtra("id", flirtId)
                .putExtra("toUserId", Phone.id(author)).putExtra("toUserName", "楼主"));
        App.type(page, R.id.contentEditText, text);
        App.click(page, R.id.replyImageButton);
        return page;
    }

    private static MessageActivity anonymousTab() {
        MessageActivity page = Phone.tile(Phone.main(), R.id.messageRelativeLayout, MessageActivity.class);
        App.click(page, R.id.aMessageRadioButton);
        Phone.waitRows(page.aMessageListView, 1);
        return page;
    }

    private static <T extends Activity> T tapFirst(MessageActivity page, Class<T> type) {
        Phone.tapRow(page.aMessageListView, 0);
        return Phone.opened(type);
    }

    @Test
    public void releaseAMessageSendsAndRefusesEmptyText() {
        ReleaseAMessageActivity empty = whisper("");
        App.idleUntil("empty", () -> "内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
        // Empty text must be refused with a toast, and the page must stay open.
        assertFalse(empty.isFinishing());
        ReleaseAMessageActivity page = whisper("想认识你");
        App.idleUntil("sent", page::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
    }

    @Test
    public void anonymousTabOpensTheAuthorsConversationOrTheListOfWritersOnMyFlirt() {
        // Each test first waits until its message is sent, because the tabs read what the server
        // holds.
        App.idleUntil("sent", whisper("想认识你")::isFinishing);
        MessageActivity mine = anonymousTab();
        assertHas("与该情书发布者的匿名私信\n图书馆三楼的你", Phone.rows(mine.aMessageListView).get(0));
        AMessageInOneFlirtWithOneUserActivity talk = tapFirst(mine, AMessageInOneFlirtWithOneUserActivity.class);
        // The conversation opened from the writer's row is with the flirt's author, passed as the
        // withUserId extra.
        assertEquals(Phone.id(author), talk.getIntent().getIntExtra("withUserId", -1));
        Phone.waitRows(talk.contentListView, 1);

        // As the author, the same tab shows a row for messages received on the flirt, and it opens
        // the list of writers instead of one conversation.
        Phone.login(author);
        MessageActivity theirs = anonymousTab();
        assertHas("你的情书收到的匿名私信", Phone.rows(theirs.aMessageListView).get(0));
        AMessageInOneFlirtActivity writers = tapFirst(theirs, AMessageInOneFlirtActivity.class);
        Phone.waitRows(writers.contentListView, 1);
        assertHas("想认识你", Phone.rows(writers.contentListView).get(0));
    }

    @Test
    public void anonymousConversationReadsAndSendsWithoutNames() {
        App.idleUntil("sent", whisper("你好呀")::isFinishing);
        Phone.login(author);
        AMessageInOneFlirtActivity writers = App.start(AMessageInOneFlirtActivity.class, new Intent().putExtra("flirtId", flirtId));
        Phone.waitRows(writers.contentListView, 1);
        Phone.tapRow(writers.contentListView, 0);
        AMessageInOneFlirtWithOneUserActivity talk = Phone.opened(AMessageInOneFlirtWithOneUserActivity.class);
        Phone.waitRows(talk.contentListView, 1);
        App.type(talk, R.id.contentEditText, "你是谁");
        App.click(talk, R.id.sendImageButtonBottom);
        // The reply must appear as a second row once the server answers.
        App.idleUntil("reply", () -> Phone.rows(talk.contentListView).size() == 2);
        assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());
        // Row 1, the author's reply, must be built with the layout holding contentTextView1.
        assertTrue(talk.contentListView.getAdapter().getView(1, null, talk.contentListView)
                .findViewById(R.id.contentTextView1) != null);
        // The writer's nickname must never reach the author's screen.
        assertFalse(App.texts(talk).contains("luren"));

        Phone.login(writer);
        MessageActivity inbox = anonymousTab();
        AMessageInOneFlirtWithOneUserActivity back = tapFirst(inbox, AMessageInOneFlirtWithOneUserActivity.class);
        Phone.waitRows(back.contentListView, 2);
        List<String> rows = Phone.rows(back.contentListView);
        // The writer sees the reply as row 0 and the first message as row 1. The title is the
        // anonymous label, and the author's nickname appears nowhere.
        assertHas("你是谁", rows.get(0));
        assertHas("你好呀", rows.get(1));
        assertEquals("匿名私信", back.titleNameTextView.getText().toString());
        assertFalse(App.texts(back).contains("zuozhe"));
    }
}
