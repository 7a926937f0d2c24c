/*
 * Checks the main page's campus label and its campus switcher. Confirming a province with no
 * campus must leave the label and the campus as they were. Confirming a real pick must update both
 * the label, prefixed with "@", and StaticClass.campuseId.
 */
package com.cyvenor.hupoz.mainpage;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.amo.demo.wheelview.WheelView;
import com.cyvenor.hupoz.login.RegisterActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.R;
import cyvenor.hupoz.StaticClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HupozTestRunner.class)
public class MainPageTest {

    @Test
    public void showsCampusAndSwitchesIt() {
        App.setUpPhone();
        RegisterActivity page = App.register(App.newEmail(), "switcher", true);
        MainPageActivity main = App.start(MainPageActivity.class);
        TextView campus = (TextView) main.findViewById(R.id.campusNameTextView);
        assertEquals("@北京大学", campus.getText().toString());

        App.click(main, R.id.switchCampusRelativeLayout);
        App.idleUntil("campus picker", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.campusWheelView) != null
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.provinceWheelView)).setCurrentItem(5); // 青海: no campus in the data
        // App.idle lets whatever the confirm started finish before the label is read.
        picker.findViewById(R.id.yesButton).performClick();
        App.idle();
        assertEquals("@北京大学", campus.getText().toString());
        App.click(main, R.id.switchCampusRelativeLayout);
        // The picker is fetched again after each click because each click opens a new dialog.
        picker = ShadowDialog.getLatestDialog();
        ((WheelView) picker.findViewById(R.id.provinceWheelView)).setCurrentItem(1);
        ((WheelView) picker.findViewById(R.id.campusWheelView)).setCurrentItem(1);
        picker.findViewById(R.id.yesButton).performClick();
        App.idle();
        assertEquals("@同济大学", campus.getText().toString());
        // 202 is the id the data gives the campus at province 1, campus 1. It is held in the
        // static field that CommentTabsTest passes to TimelineApi.addPost as the post's campus.
        assertEquals(202, StaticClass.campuseId);
    }
}
