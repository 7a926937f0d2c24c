/*
 * Checks the two comment tabs of the message screen from the post author's side. Other users
 * comment on a post or flirt through its own page. The author then opens a tab, and each row must
 * show the right text and open the right page. release posts as the author and returns the new
 * post's id, comment sends on a post page and waits for the success toast, and tab logs the author
 * back in and picks a radio button. The last test writes posts and comments straight into
 * TimelineApi, so every post type can be covered.
 */
package com.cyvenor.hupoz.message;

import static com.cyvenor.hupoz.message.Phone.assertHas;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import com.cyvenor.hupoz.testing.*;
import com.cyvenor.hupoz.timeline.*;
import cyvenor.hupoz.*;
import hupoz.stub.TimelineApi;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;
import java.util.List;

@RunWith(HupozTestRunner.class)
public class CommentTabsTest {
    private String author;

    @Before
    public void phone() {
        App.setUpPhone();
        author = Phone.register("louzhu", true);
        Phone.main();
    }

    private int release(Class<? extends android.app.Activity> screen, String text) {
        android.app.Activity page = App.start(screen);
        App.type(page, R.id.contentEditText, text);
        App.click(page, R.id.replyImageButton);
        App.idleUntil("released", page::isFinishing);
        // The id is read right after the page finishes, so the newest post of the author is the
        // one just released.
        return TimelineApi.latestPostOf(Phone.id(author));
    }

    /** The reader comments on the post's own screen, started as the timeline starts it. */
    private static android.app.Activity comment(Class<? extends android.app.Activity> screen, Intent extras, String text) {
        android.app.Activity page = App.start(screen, extras);
        App.type(page, R.id.contentEditText, text);
        App.click(page, R.id.sendImageButtonBottom);
        // showedToast looks at every toast shown, not just the latest, so a later toast cannot
        // hide the success one.
        App.idleUntil("commented", () -> ShadowToast.showedToast("发送成功！"));
        return page;
    }

    private MessageActivity tab(int radio) {
        // The comments were made as other users, so the author logs in again before the tab is
        // opened.
        Phone.login(author);
        MessageActivity page = Phone.tile(Phone.main(), R.id.messageRelativeLayout, MessageActivity.class);
        App.click(page, radio);
        return page;
    }

    @Test
    public void commentsTabShowsCommentsOnMyPostsAndOpensThePost() {
        int post = release(ReleaseFeelingActivity.class, "今天好开心");
        Phone.register("pinglun", false);
        Phone.main();
        comment(FeelingActivity.class, new Intent().putExtra("id", post).putExtra("user_id", Phone.id(author))
                .putExtra("user_name", "louzhu").putExtra("content", "今天好开心"), "恭喜");
        MessageActivity page = tab(R.id.commentRadioButton);
        Phone.waitRows(page.commentListView, 1);
        // The row shows the commenter's nickname, then the comment and the label for the post
        // type.
        assertHas("pinglun\n", Phone.rows(page.commentListView).get(0));
        assertHas("恭喜\n八卦的评论", Phone.rows(page.commentListView).get(0));
        Phone.tapRow(page.commentListView, 0);
        FeelingActivity opened = Phone.opened(FeelingActivity.class);
        assertEquals(post, opened.getIntent().getIntExtra("id", -1));
        assertEquals("今天好开心", opened.getIntent().getStringExtra("content"));
    }

    /** Two repliers show under two names, each the same on the flirt and in the author's tab. */
    @Test
    public void anonymousCommentsTabShowsRepliesOnMyFlirtsAndOpensTheFlirt() {
        int flirt = release(ReleaseFlirtActivity.class, "食堂门口的红围巾");
        Intent extras = new Intent().putExtra("id", flirt).putExtra("authorId", Phone.id(author)).putExtra("content", "食堂门口的红围巾");
        Phone.register("nimingren", false);
        Phone.main();
        comment(FlirtActivity.class, extras, "是我吗");
        Phone.register("luguo", true);
        Phone.main();
        // The second replier's page lists both replies, so both random names can be read from one
        // adapter.
        android.widget.ListView replies = (android.widget.ListView) comment(FlirtActivity.class, extras, "不是我").findViewById(R.id.contentListView);
        Phone.waitRows(replies, 2);
        // Rows come after the header views, newest first. The item at the header count is the
        // second reply, and the next item is the first.
        String second = (String) ((java.util.Map<?, ?>) replies.getAdapter().getItem(replies.getHeaderViewsCount())).get("random_name");
        String first = (String) ((java.util.Map<?, ?>) replies.getAdapter().getItem(replies.getHeaderViewsCount() + 1)).get("random_name");
        // Two repliers must get two different random names.
        assertNotEquals(first, second);
        MessageActivity page = tab(R.id.aCommentRadioButton);
        Phone.waitRows(page.aCommentListView, 2);
        // The author's tab also lists the newest reply first, and each row carries the same random
        // name as on the flirt. The replier's nickname must never show.
        assertHas(second + "\n", Phone.rows(page.aCommentListView).get(0));
        String row = Phone.rows(page.aCommentListView).get(1);
        assertHas(first + "\n", row);
        assertHas("是我吗\n食堂门口的红围巾", row);
        assertFalse(row.contains("nimingren"));
        Phone.tapRow(page.aCommentListView, 0);
        assertEquals(flirt, Phone.opened(FlirtActivity.class).getIntent().getIntExtra("id", -1));
    }

    @Test
    public void aCommentOpensThePageOfItsPostTypeAndAGonePostFails() {
        int me = Phone.id(author);
        String other = Phone.register("huifu", false);
        int them = Phone.id(other);
        int campus = StaticClass.campuseId;
        // The first argument of addPost is the post type. The taps below show that type 1 with a
        // picture path opens TweetActivity, type 1 without one opens FeelingActivity, 2 opens
        // AskActivity and 3 opens HelpActivity.
        int tweet = TimelineApi.addPost(1, me, campus, "有图", "up/p.jpg", "");
        int feeling = TimelineApi.addPost(1, me, campus, "无图", "", "");
        int ask = TimelineApi.addPost(2, me, campus, "问", "", "");
        int help = TimelineApi.addPost(3, me, campus, "帮", "", "5");
        int othersAsk = TimelineApi.addPost(2, them, campus, "别人的问", "", "");
        for (int post : new int[] {tweet, feeling, ask, help}) {
            TimelineApi.addComment(post, them, "评" + post, -1);
        }
        // A comment on the other user's post reaches this author's tab when the author's id is the
        // last argument. Its row shows as a reply.
        TimelineApi.addComment(othersAsk, them, "提到你", me);
        MessageActivity page = tab(R.id.commentRadioButton);
        // Five rows, newest first: the reply on the other user's post, then help, ask, feeling and
        // tweet.
        Phone.waitRows(page.commentListView, 5);
        List<String> rows = Phone.rows(page.commentListView);
        assertHas("回复的评论", rows.get(0));
        assertHas("求助的评论", rows.get(1));
        assertHas("问答的评论", rows.get(2));
        assertHas("八卦的评论", rows.get(3));

        // The expected page for each row, in the order of the rows. The reply opens the ask page,
        // because the post it is on is an ask.
        Class<?>[] opens = {AskActivity.class, HelpActivity.class, AskActivity.class, FeelingActivity.class, TweetActivity.class};
        for (int i = 0; i < opens.length; i++) {
            Phone.tapRow(page.commentListView, i);
            Phone.waitStart(opens[i]);
        }
        // Once the help post is removed, tapping its row must fail with a toast, start no page and
        // hide the progress bar again.
        TimelineApi.removePost(help);
        Phone.tapRow(page.commentListView, 1);
        App.idleUntil("failure", () -> "获取失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertEquals(View.GONE, page.progressBar.getVisibility());
    }
}
