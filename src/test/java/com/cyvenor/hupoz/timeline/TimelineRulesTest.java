/*
 * Pins down two rules the timeline rests on: the relative-time buckets of Constants.getTimeString,
 * and which detail screen each kind of row opens. The routing test creates one post of each kind
 * through Tl's client helpers. It then taps each post and reads the intent the timeline starts,
 * including the content extra it passes.
 */
package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Rules the jobs rest on: time strings and the routing of rows by type. */
@RunWith(HupozTestRunner.class)
public class TimelineRulesTest {

    @Test
    public void timeStrings() {
        // Negative seconds give "0秒钟前". 59 stays in seconds and 60 turns into minutes. 7200 gives
        // 2 hours and 86400 gives 1 day. 604799, one second short of seven days, is still "6天前".
        assertEquals("0秒钟前", Constants.getTimeString(-5));
        assertEquals("59秒钟前", Constants.getTimeString(59));
        assertEquals("1分钟前", Constants.getTimeString(60));
        assertEquals("2小时前", Constants.getTimeString(7200));
        assertEquals("1天前", Constants.getTimeString(86400));
        assertEquals("6天前", Constants.getTimeString(604799));
        // Large values give an absolute stamp of the form NN-NN NN:NN instead of a relative
        // string.
        assertTrue(Constants.getTimeString(1700000000L).matches("\\d\\d-\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void rowsOpenTheirScreen() {
        App.setUpPhone();
        Tl.user("router");
        String tag = App.newEmail();
        Tl.flirt(tag + " f");
        Tl.share(tag + " s", "");
        Tl.share(tag + " p", "up/photo.jpg");
        Tl.ask(tag + " a");
        Tl.help(tag + " h", "奶茶");
        TimeLineActivity t = Tl.open();
        ListView list = (ListView) t.findViewById(R.id.contentListView);
        String[] kinds = {"f", "s", "p", "a", "h"};
        // screens[i] pairs with kinds[i]; a share with a photo opens TweetActivity, and one
        // without a photo opens FeelingActivity.
        Class<?>[] screens = {FlirtActivity.class, FeelingActivity.class, TweetActivity.class, AskActivity.class, HelpActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            Tl.tap(list, tag + " " + kinds[i]);
            Intent next = shadowOf(t).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(tag + " " + kinds[i], next.getStringExtra("content"));
        }
    }
}
