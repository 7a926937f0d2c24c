/*
 * Drives the share and flirt detail screens from end to end. Each test signs users in with
 * Tl.user, creates a post through the app's own client and opens it by tapping its row in the
 * timeline. It then checks the comments, the replies and the intents those screens start. Tl.user
 * replaces the signed-in user in StaticClass, so the order of the user switches decides who
 * authors, who comments and who reads. Each post carries a fresh App.newEmail tag so that its row
 * can be found by content.
 */
package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvenor.hupoz.message.AMessageInOneFlirtWithOneUserActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;
import cyvenor.hupoz.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Jobs 5 and 6: reading and commenting a share, reading a flirt and replying anonymously. */
@RunWith(HupozTestRunner.class)
public class TimelineDetailTest {

    @Before
    public void setUp() {
        App.setUpPhone();
    }

    /**
     * Reads a view's current text by id; a view that is not a TextView throws ClassCastException.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void commentWithMentionAndCountBack() {
        Tl.user("writer");
        String tag = App.newEmail();
        int id = Tl.share(tag + " 今天天气很好", "");
        Tl.user("commenter");
        // The comment is made before the reader signs in, so the reader's first load already holds
        // exactly one comment by someone else.
        Tl.comment(id, 1, "是的");
        Tl.user("reader");
        TimeLineActivity t = Tl.open();
        ListView rows = (ListView) t.findViewById(R.id.contentListView);
        Tl.tap(rows, tag + " 今天天气很好");
        FeelingActivity f = App.follow(t, FeelingActivity.class);
        ListView list = (ListView) f.findViewById(R.id.contentListView);
        // Comments load asynchronously, so the test idles until the adapter has one data row
        // before it reads the screen texts.
        App.idleUntil("comments", () -> Tl.rows(list).size() == 1);
        assertTrue(App.texts(f).contains("1条评论"));
        assertTrue(App.texts(f).contains("commenter 是的"));

        // Sending with an empty box must be refused with the failure toast before anything is
        // typed.
        App.click(f, R.id.sendImageButtonBottom);
        Tl.waitToast("发送失败！");
        // Clicking the comment row on its laid-out view sets the mention to that comment's author,
        // so the sent text becomes "@commenter " plus what is typed.
        int pos = Tl.position(list, "content", "是的");
        list.performItemClick(Tl.view(list, pos), pos, pos);
        assertEquals("@commenter ", text(f, R.id.mentionTextView));
        App.type(f, R.id.contentEditText, "同意你");
        App.click(f, R.id.sendImageButtonBottom);
        Tl.waitToast("发送成功！");
        App.idleUntil("new comment", () -> Tl.rows(list).size() == 2);
        // Row 0 is the newest: the reply lands above the original comment and records whom it
        // mentioned.
        assertEquals("commenter", Tl.rows(list).get(0).get("mention_user_name"));
        assertTrue(App.texts(f).contains("reader @commenter 同意你"));
        assertTrue(App.texts(f).contains("2条评论"));

        // Forty-one more comments (0 to 40) bring the total to 43, more than a page. After the
        // pull only the newest 40 are shown, with 评论40 on top.
        for (int i = 0; i <= 40; i++) {
            Tl.comment(id, 1, "评论" + i);
        }
        Tl.pull(list);
        App.idleUntil("more than a page of newer comments", () -> Tl.contents(list).get(0).equals("评论40"));
        assertEquals(40, Tl.rows(list).size());

        App.click(f, R.id.backImageButton);
        // Handing the result back with request code 2001 updates the row's comment count to the
        // server total of 43, not to the 40 rows shown.
        App.returnResult(f, t, 2001);
        assertEquals("43", ((TextView) Tl.view(rows, Tl.position(rows, "content", tag + " 今天天气很好"))
                .findViewById(R.id.commentTextView)).getText().toString());
    }

    @Test
    public void flirtAnonymousRepliesAndMessages() {
        // The author is kept so the test can sign back in as them later by assigning
        // StaticClass.userInfo directly.
        UserInfo author = Tl.user("author");
        String tag = App.newEmail();
        int id = Tl.flirt(tag + " 图书馆的你");
        Tl.user("replier");
        TimeLineActivity t = Tl.open();
        Tl.tap((ListView) t.findViewById(R.id.contentListView), tag + " 图书馆的你");
        FlirtActivity f = App.follow(t, FlirtActivity.class);
        ListView list = (ListView) f.findViewById(R.id.contentListView);
        App.idle();
        App.type(f, R.id.contentEditText, "我也注意到你了");
        App.click(f, R.id.sendImageButtonBottom);
        Tl.waitToast("发送成功！");
        App.idleUntil("reply", () -> Tl.rows(list).size() == 1);
        // A reply shows under its random_name rather than the replier's name, and the author must
        // see that same name.
        String name = (String) Tl.rows(list).get(0).get("random_name");
        assertTrue(App.texts(f).contains(name + " 我也注意到你了"));
        assertTrue(App.texts(f).contains("1条评论"));
        // Tapping the reply at list position 1, as the replier, opens a message to the author
        // titled "楼主".
        Tl.view(list, 1).performClick();
        Intent toAuthor = shadowOf(f).getNextStartedActivity();
        assertEquals(AMessageInOneFlirtWithOneUserActivity.class.getName(), toAuthor.getComponent().getClassName());
        assertEquals(author.idInServer, toAuthor.getIntExtra("withUserId", -1));
        assertEquals("楼主", toAuthor.getStringExtra("titleName"));
        // This is read while the replier is still signed in, because the next step switches the
        // global user to the author.
        int replier = StaticClass.userInfo.idInServer;

        StaticClass.userInfo = author;
        // The screen is opened directly with id, authorId and content extras rather than through
        // the timeline.
        FlirtActivity mine = App.start(FlirtActivity.class, new Intent().putExtra("id", id)
                .putExtra("authorId", author.idInServer).putExtra("content", tag));
        ListView replies = (ListView) mine.findViewById(R.id.contentListView);
        App.idleUntil("replies", () -> Tl.rows(replies).size() == 1);
        assertEquals(name, Tl.rows(replies).get(0).get("random_name"));
        // In the author's view the reply sits at position 2. Tapping it addresses the message to
        // the replier's id under the random name.
        replies.performItemClick(Tl.view(replies, 2), 2, 2);
        Intent toReplier = shadowOf(mine).getNextStartedActivity();
        assertEquals(replier, toReplier.getIntExtra("withUserId", -1));
        assertEquals(name, toReplier.getStringExtra("titleName"));

        // Forty-one replies push the total past a page, so after the pull only the newest 40
        // remain.
        for (int i = 0; i <= 40; i++) {
            Tl.reply(id, "回复" + i);
        }
        Tl.pull(replies);
        App.idleUntil("more than a page of newer replies", () -> Tl.contents(replies).get(0).equals("回复40"));
        assertEquals(40, Tl.rows(replies).size());
    }
}
