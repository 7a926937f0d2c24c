/*
 * Checks smiley codes turning into ImageSpans, the compose page's emotion panel inserting codes at
 * the cursor, and the timeline's pull-to-refresh header. smileys() turns the spans of a text into
 * "start-end:resId" pairs so that code positions and pictures can be compared as one string. The
 * refresh test registers a fresh user, opens the timeline from the main page and waits for its
 * first load before dragging.
 */
package com.cyvenor.hupoz.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.MyRefreshableListView;
import com.cyvenor.hupoz.constant.SmileyParser;
import com.cyvenor.hupoz.login.ChooseAvatarActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;
import com.cyvenor.hupoz.timeline.ReleaseAskActivity;
import com.cyvenor.hupoz.timeline.TimeLineActivity;

import cyvenor.hupoz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The rules the screens rest on: smiley codes, the emotion panel, pull-to-refresh. */
@RunWith(HupozTestRunner.class)
public class ScreenRulesTest {

    /** Start, end and drawable of each ImageSpan in the text, in order. */
    private static String smileys(CharSequence text) {
        Spanned spanned = (Spanned) text;
        StringBuilder out = new StringBuilder();
        // Each span is identified by the resource id its drawable was created from, as
        // Robolectric's shadow records it.
        for (ImageSpan span : spanned.getSpans(0, text.length(), ImageSpan.class)) {
            out.append(spanned.getSpanStart(span)).append('-').append(spanned.getSpanEnd(span)).append(':')
                    .append(shadowOf(span.getDrawable()).getCreatedFromResId()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void smileyCodesBecomeTheirPictures() {
        // The parser must be initialised with a context before getInstance is used.
        SmileyParser.init(RuntimeEnvironment.getApplication());
        CharSequence shown = SmileyParser.getInstance().addSmileySpans("早[微笑]啊[不存在] [K歌][OK]", 20);
        assertEquals("早[微笑]啊[不存在] [K歌][OK]", shown.toString());
        // first code of page one, last of page two, one from the end of page one; unknown text stays text
        assertEquals("1-5:" + R.drawable.e1_1 + " 12-16:" + R.drawable.e2_20 + " 16-20:" + R.drawable.e1_90,
                smileys(shown));
    }

    @Test
    public void emotionPanelInsertsAtTheCursor() {
        App.setUpPhone();
        ReleaseAskActivity page = App.start(ReleaseAskActivity.class);
        EditText content = page.findViewById(R.id.contentEditText);
        content.setText("ab");
        // The cursor sits between a and b, so the inserted code must land there and not at the
        // end.
        content.setSelection(1);
        App.click(page, R.id.emotionImageButton);
        assertEquals(View.VISIBLE, page.findViewById(R.id.emotionRelativeLayout).getVisibility());
        GridView grid = page.findViewById(R.id.emotionGridView);
        // Item 2 of page one is [色] (e1_3), and the cursor moves past its three characters from 1
        // to 4.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        assertEquals("a[色]b", content.getText().toString());
        assertEquals(4, content.getSelectionStart());

        App.click(page, R.id.radioButton1); // the second page starts at code 90
        // Item 19 of page two is [K歌], drawn as e2_20.
        grid.performItemClick(grid.getChildAt(19), 19, 19);
        assertEquals("a[色][K歌]b", content.getText().toString());
        assertEquals("1-4:" + R.drawable.e1_3 + " 4-8:" + R.drawable.e2_20, smileys(content.getText()));
        // The counter reads 131 with the nine characters now in the field.
        assertEquals("131", ((TextView) page.findViewById(R.id.numTextView)).getText().toString());
    }

    /**
     * Down at `from`, five evenly spaced moves 20 ms apart, then up at `to` after 120 ms, all at x
     * = 50.
     */
    private static void drag(View list, float from, float to) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 5; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50,
                    from + (to - from) * i / 5, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void pullingTheListDownPastTheHeaderRefreshesIt() {
        App.setUpPhone();
        // Registering and reaching the avatar page leaves a user stored on the phone, which the
        // main page and timeline need.
        App.follow(App.register(App.newEmail(), "puller", false), ChooseAvatarActivity.class);
        MainPageActivity main = App.start(MainPageActivity.class);
        App.click(main, R.id.tweetRelativeLayout);
        TimeLineActivity timeline = App.follow(main, TimeLineActivity.class);
        MyRefreshableListView list = timeline.findViewById(R.id.contentListView);
        TextView header = list.findViewById(R.id.refreshable_list_text);
        View progress = list.findViewById(R.id.refreshable_list_progress);
        App.idleUntil("first load", () -> timeline.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);

        // the pull is halved: 60dp of header needs a 120dp drag; a shorter one springs back
        float dp = timeline.getResources().getDisplayMetrics().density;
        // The touch slop is added so that the whole measured distance counts as pull after the
        // drag is recognised.
        float slop = ViewConfiguration.get(timeline).getScaledTouchSlop();
        // 100dp of drag pulls 50dp, short of the 60dp header, so it springs back to a top padding
        // of -60dp with no refresh.
        drag(list, 20, 20 + slop + 100 * dp);
        assertEquals("下拉刷新", header.getText().toString());
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals("header hidden again", -(int) (60 * dp), ((View) header.getParent().getParent()).getPaddingTop());

        // 130dp of drag pulls 65dp, past the header, so refreshing starts.
        drag(list, 20, 20 + slop + 130 * dp);
        assertEquals("正在刷新...", header.getText().toString());
        assertEquals(View.VISIBLE, progress.getVisibility());
        drag(list, 20, 20 + slop + 130 * dp); // no second refresh while one runs
        assertEquals("正在刷新...", header.getText().toString());
        App.idleUntil("refresh done", () -> header.getText().toString().equals("下拉刷新"));
        // Advancing the clock a second lets delayed work posted after the refresh run before the
        // spinner is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, progress.getVisibility());
    }
}
