/*
 * Tests the RP ranking reached from the timeline and another user's own timeline reached from
 * their profile. setUp registers two users, earns RP for both on the app's screens and leaves the
 * viewer signed in. ranking() checks the order and the avatar taps for both tests, which differ
 * only in what they do once the other user's profile starts. The paging test posts as the other
 * user through Tl.as while the viewer stays signed in.
 */
package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvenor.hupoz.profile.ProfileOfOthersActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;
import cyvenor.hupoz.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/** Jobs 4 and 3: the RP ranking from the timeline, and another user's timeline from their profile. */
@RunWith(HupozTestRunner.class)
public class TimelineUsersTest {
    private UserInfo other;
    private UserInfo me;

    /** RP points are earned on the app's screens: the other user asks and comments, the viewer only asks. */
    @Before
    public void setUp() {
        App.setUpPhone();
        other = Tl.user("other");
        Tl.askAndComment("他的提问", "他的评论");
        me = Tl.user("viewer");
        // The viewer asks once, while the other user both asks and comments, so the viewer must
        // rank lower.
        Tl.post(Tl.open(), R.id.composer_button_music, ReleaseAskActivity.class, R.id.contentEditText, "我的提问", 2006);
    }

    /** Job 4: users by rank, the busier one above; one's own avatar says so, another's opens their profile. */
    private RpStarActivity ranking() {
        TimeLineActivity t = Tl.open();
        // The refresh button leads to the RP ranking screen, which the next line follows.
        App.click(t, R.id.refreshImageButton);
        RpStarActivity rp = App.follow(t, RpStarActivity.class);
        ListView list = (ListView) rp.findViewById(R.id.contentListView);
        App.idleUntil("ranking", () -> Tl.rows(list).size() >= 2);
        List<HashMap<String, Object>> rows = Tl.rows(list);
        // Each rank must be at least the next one, so ranks never rise down the list.
        for (int i = 1; i < rows.size(); i++) {
            assertTrue((Integer) rows.get(i - 1).get("rank") >= (Integer) rows.get(i).get("rank"));
        }
        int others = Tl.position(list, "id", other.idInServer), mine = Tl.position(list, "id", me.idInServer);
        assertTrue(others < mine);
        // The viewer's single ask shows as RP "1".
        assertEquals("1", ((TextView) Tl.view(list, mine).findViewById(R.id.rpTextView)).getText().toString());
        Tl.view(list, mine).findViewById(R.id.avatarImageView).performClick();
        Tl.waitToast("你自己！");
        // This tap only starts the profile; callers wait for it with Tl.started.
        Tl.view(list, others).findViewById(R.id.avatarImageView).performClick();
        return rp;
    }

    @Test
    public void rankingOpensProfiles() {
        ProfileOfOthersActivity profile = Tl.started(ranking(), ProfileOfOthersActivity.class);
        assertTrue(App.texts(profile).contains("other"));
    }

    @Test
    public void otherUsersTimelineRefreshAndMore() {
        // Tl.as makes the client helpers post as the other user without changing who is signed in.
        Tl.as = other;
        // Forty-one shares (0 to 40) exceed a 40-row page, so the first load stops at 他的分享1 and
        // shows a footer. The anonymous flirt must never appear.
        for (int i = 0; i <= 40; i++) {
            Tl.share("他的分享" + i, "");
        }
        Tl.flirt("匿名表白不出现");
        ProfileOfOthersActivity profile = Tl.started(ranking(), ProfileOfOthersActivity.class);
        App.click(profile, R.id.shiGuangRelativeLayout);
        TimeLineOfOtherActivity t = App.follow(profile, TimeLineOfOtherActivity.class);
        ListView list = (ListView) t.findViewById(R.id.contentListView);
        App.idleUntil("first page", () -> Tl.rows(list).size() == 40);
        assertEquals("他的分享40", Tl.contents(list).get(0));
        assertTrue(Tl.hasFooter(list));

        Tl.more(list);
        App.idleUntil("older page", () -> Tl.contents(list).contains("他的分享0"));
        // The footer load adds 他的分享0, giving 42 distinct rows: the 41 shares plus one earlier post
        // from setUp, without the flirt and with no duplicates at the page seam.
        assertEquals(42, Tl.rows(list).size());
        assertEquals(42, new HashSet<String>(Tl.contents(list)).size());
        // The footer goes away once the oldest page is loaded.
        assertFalse(Tl.hasFooter(list));

        Tl.share("他的新分享", "");
        Tl.pull(list);
        App.idleUntil("newer post", () -> Tl.contents(list).get(0).equals("他的新分享"));
        // One newer post pulled in is added on top of the 42 rows, making 43.
        assertEquals(43, Tl.rows(list).size());

        // Forty-one newer posts exceed a page, so the pull replaces the list with the newest 40
        // and brings the footer back.
        for (int i = 0; i <= 40; i++) {
            Tl.share("他的一批" + i, "");
        }
        Tl.pull(list);
        App.idleUntil("more than a page of newer posts", () -> Tl.contents(list).get(0).equals("他的一批40"));
        assertEquals(40, Tl.rows(list).size());
        assertTrue(Tl.hasFooter(list));
    }
}
