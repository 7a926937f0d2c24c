/*
 * Posts one item of each kind from the timeline's path menu and checks that the timeline shows
 * each after the release page hands its result back. setUp fills the shared fields t and list for
 * a freshly registered poster. Each step waits with App.idleUntil, because posting and reloading
 * finish asynchronously. A photo goes through the gallery pick, CropImage and FilterPage before
 * the tweet page, and each of them returns its result to the timeline in turn.
 */
package com.cyvenor.hupoz.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import com.cyvenor.hupoz.crop.CropImage;
import com.cyvenor.hupoz.profile.FilterPage;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;
import com.umeng.api.sns.UMSnsService;

import cyvenor.hupoz.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

/** Job 7: posting each kind from the timeline's path menu; the timeline refreshes to show it. */
@RunWith(HupozTestRunner.class)
public class TimelinePostTest {
    private TimeLineActivity t;
    private ListView list;

    @Before
    public void setUp() {
        App.setUpPhone();
        Tl.user("poster");
        t = Tl.open();
        list = (ListView) t.findViewById(R.id.contentListView);
    }

    @Test
    public void postEachKind() throws Exception {
        String tag = App.newEmail();
        // Tl.post checks the empty-content toast first, then types, sends and passes the request
        // code back; the flirt and ask pages share this flow.
        Tl.post(t, R.id.composer_button_photo, ReleaseFlirtActivity.class, R.id.contentEditText, tag + " 表白", 2007);
        Tl.post(t, R.id.composer_button_music, ReleaseAskActivity.class, R.id.contentEditText, tag + " 提问", 2006);

        Tl.menu(t, R.id.composer_button_thought);
        ReleaseHelpActivity help = App.follow(t, ReleaseHelpActivity.class);
        App.type(help, R.id.helpEditText, tag + " 求助");
        App.click(help, R.id.replyImageButton);
        // Content with no reward is refused with the same empty-content toast.
        Tl.waitToast("内容不能为空");
        App.type(help, R.id.rewardEditText, "请你喝奶茶");
        App.click(help, R.id.replyImageButton);
        App.idleUntil("posted", help::isFinishing);
        App.returnResult(help, t, 2009);
        App.idleUntil("help shown", () -> Tl.contents(list).contains(tag + " 求助"));
        // Tl.position counts every adapter item, while Tl.rows keeps only data rows, so
        // subtracting one maps the position into rows when a single non-row item leads.
        assertEquals("请你喝奶茶", Tl.rows(list).get(Tl.position(list, "content", tag + " 求助") - 1).get("reward"));

        // SHARED is cleared so the checks below see only this post's share.
        UMSnsService.SHARED.clear();
        Tl.menu(t, R.id.composer_button_place);
        ReleaseFeelingActivity feeling = App.follow(t, ReleaseFeelingActivity.class);
        // With the sina button toggled, the post also goes out to SINA through UMSnsService, and
        // its text starts with the content followed by " // 分享自".
        App.click(feeling, R.id.sinaImageButton);
        App.type(feeling, R.id.contentEditText, tag + " 心情");
        App.click(feeling, R.id.replyImageButton);
        App.idleUntil("shared", () -> !UMSnsService.SHARED.isEmpty());
        assertEquals(UMSnsService.SHARE_TO.SINA, UMSnsService.SHARED.get(0).platform);
        assertTrue(UMSnsService.SHARED.get(0).text.startsWith(tag + " 心情 // 分享自"));
        App.returnResult(feeling, t, 2008);
        App.idleUntil("feeling shown", () -> Tl.contents(list).contains(tag + " 心情"));

        Tl.menu(t, R.id.composer_button_people);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the chooser dialog starts an ACTION_GET_CONTENT gallery pick.
        shadowOf(dialog).clickOnItem(1);
        Intent gallery = shadowOf(t).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // A real 800x600 JPEG is encoded so the crop screen gets decodable bytes from the
        // registered content URI.
        ImageIO.write(new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(t.getContentResolver()).registerInputStreamSupplier(picked,
                () -> new java.io.ByteArrayInputStream(jpeg.toByteArray()));
        // Returning the picked URI as the gallery's result moves the flow on to the crop screen.
        shadowOf(t).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        CropImage crop = App.follow(t, CropImage.class);
        App.click(crop, R.id.save);
        App.returnResult(crop, t, 2010);
        FilterPage filter = App.follow(t, FilterPage.class);
        App.click(filter, R.id.doneImageButton);
        App.returnResult(filter, t, 124);
        ReleaseTweetActivity tweet = App.follow(t, ReleaseTweetActivity.class);
        App.click(tweet, R.id.sinaImageButton);
        App.type(tweet, R.id.contentEditText, tag + " 照片");
        App.click(tweet, R.id.replyImageButton);
        App.idleUntil("photo posted", tweet::isFinishing);
        App.returnResult(tweet, t, 2005);
        App.idleUntil("photo shown", () -> Tl.contents(list).contains(tag + " 照片"));
        // The newest row carries the uploaded photo's path, which has the form up/….jpg.
        String photo = (String) Tl.rows(list).get(0).get("photo_url");
        assertTrue(photo, photo.startsWith("up/") && photo.endsWith(".jpg"));
    }
}
