/*
 * Checks the campus timeline's paging, pull-to-refresh and type filter against shared data that
 * holds rows from other tests too. Each test tags its entries with a fresh address, so only its
 * own rows are counted or compared. A fresh phone set-up before each test starts the app from its
 * splash page.
 */
package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** Jobs 1 and 2: the campus timeline, its paging and its type filter. */
@RunWith(HupozTestRunner.class)
public class TimelineBrowseTest {

    @Before
    public void setUp() {
        App.setUpPhone();
    }

    @Test
    public void browseRefreshAndLoadOlder() {
        Tl.user("reader");
        // A unique tag separates this run's entries from anything already in the shared data.
        String tag = App.newEmail();
        for (int i = 0; i <= 40; i++) {
            Tl.ask(tag + " 问题" + i);
        }
        TimeLineActivity t = Tl.open();
        ListView list = (ListView) t.findViewById(R.id.contentListView);
        assertTrue(((TextView) t.findViewById(R.id.titleNameTextView)).getText().toString().startsWith("全部 @"));
        List<String> first = Tl.contents(list);
        // Entries 0 to 40 are 41 in all, and a page holds 40, newest first, so 40 leads, 0 is left
        // out and the footer offers more.
        assertEquals(40, first.size());
        assertEquals(tag + " 问题40", first.get(0));
        assertFalse(first.contains(tag + " 问题0"));
        assertTrue(Tl.hasFooter(list));

        Tl.more(list);
        App.idleUntil("older page", () -> Tl.contents(list).contains(tag + " 问题0"));
        // After loading the older page, 40 must appear only once, so joining pages adds no
        // duplicates.
        assertEquals(1, Tl.contents(list).stream().filter(c -> c.equals(tag + " 问题40")).count());

        Tl.ask(tag + " 新问题");
        Tl.pull(list);
        App.idleUntil("newer post on top", () -> Tl.contents(list).get(0).equals(tag + " 新问题"));
        // 41 earlier entries plus the new one give 42 tagged rows.
        assertEquals(42, Tl.contents(list).stream().filter(c -> c.startsWith(tag)).count());

        Tl.pull(list);
        // A pull with nothing new only shows this toast.
        Tl.waitToast("没有新的内容");

        for (int i = 0; i <= 40; i++) {
            Tl.ask(tag + " 批" + i);
        }
        Tl.pull(list);
        App.idleUntil("more than a page of newer posts", () -> Tl.contents(list).get(0).equals(tag + " 批40"));
        // 41 newer entries exceed a page, so the list shows the newest 40 rows with a footer
        // instead of all of them.
        assertEquals(40, Tl.rows(list).size());
        assertTrue(Tl.hasFooter(list));
    }

    @Test
    public void filterByTypeFromTitleMenu() {
        Tl.user("sorter");
        String tag = App.newEmail();
        Tl.flirt(tag + " 表白");
        Tl.share(tag + " 分享", "");
        Tl.ask(tag + " 提问");
        Tl.help(tag + " 求助", "一杯奶茶");
        TimeLineActivity t = Tl.open();
        ListView list = (ListView) t.findViewById(R.id.contentListView);
        ListView menu = (ListView) t.findViewById(R.id.menuListView);
        // Menu options 1 to 4 follow this order and show rows of type option - 1; option 5 shows
        // the user's own entries.
        String[] kinds = {"表白", "分享", "提问", "求助"};
        for (int option = 1; option <= 5; option++) {
            App.click(t, R.id.titleNameTextView);
            Tl.animate();
            menu.performItemClick(null, option, option);
            Tl.animate();
            final int o = option;
            // For options 1 to 4, every row must have the matching type, which also rules out a
            // stale list; for option 5, all four tagged entries must be present.
            App.idleUntil("option " + option, () -> o == 5
                    ? Tl.contents(list).stream().filter(c -> c.startsWith(tag)).count() == 4
                    : !Tl.rows(list).isEmpty() && Tl.rows(list).stream().allMatch(r -> (Integer) r.get("type") == o - 1));
            List<String> mine = Tl.contents(list);
            // Rows from other users in the shared data are dropped before comparing.
            mine.removeIf(c -> !c.startsWith(tag));
            if (option == 5) {
                assertEquals("我的时.光", ((TextView) t.findViewById(R.id.titleNameTextView)).getText().toString());
                // The user's own list holds all four entries, newest first.
                assertEquals(List.of(tag + " 求助", tag + " 提问", tag + " 分享", tag + " 表白"), mine);
            } else {
                assertTrue(((TextView) t.findViewById(R.id.titleNameTextView)).getText().toString().startsWith(kinds[option - 1] + " @"));
                assertEquals(List.of(tag + " " + kinds[option - 1]), mine);
            }
        }
    }
}
