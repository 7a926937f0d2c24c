/*
 * Exercises the small rules under the profile screens through the running app. It checks the
 * thumbnail URL mapping, the signature dialog's 30-character counter and its empty and refused
 * sends, and the version check's numeric comparison. It also checks that the photo browser opens
 * at the tapped photo and how the profile of a user with no data behaves. Most tests register a
 * fresh user and reach the profile page through open or reopen, then drive dialogs and rows while
 * the stub server and Store stand in for the backend.
 */
package com.cyvenor.hupoz.profile;

import static com.cyvenor.hupoz.profile.ProfileJobsTest.dialog;
import static com.cyvenor.hupoz.profile.ProfileJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvenor.hupoz.constant.Constants;
import com.cyvenor.hupoz.login.ChooseAvatarActivity;
import com.cyvenor.hupoz.mainpage.MainPageActivity;
import com.cyvenor.hupoz.testing.App;
import com.cyvenor.hupoz.testing.HupozTestRunner;

import cyvenor.hupoz.InfoViewTask;
import cyvenor.hupoz.MyGallery;
import cyvenor.hupoz.R;
import hupoz.stub.Store;
import hupoz.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the profile jobs rest on: thumbnail URLs, the signature counter, the version comparison, error paths. */
@RunWith(HupozTestRunner.class)
public class ProfileRulesTest {

	/**
	 * Registers a new user and follows registration to the avatar chooser, then opens the user's
	 * own profile from the main page.
	 */
	private static ProfileActivity open(String email) {
		App.setUpPhone();
		App.follow(App.register(email, "rules", false), ChooseAvatarActivity.class);
		return reopen();
	}

	/**
	 * Starts the main page anew and taps the name label, so a test can change stored data first
	 * and then load the profile afresh.
	 */
	private static ProfileActivity reopen() {
		MainPageActivity main = App.start(MainPageActivity.class);
		App.click(main, R.id.hupozNameTextView);
		return App.follow(main, ProfileActivity.class);
	}

	@Test
	public void thumbnailUrls() {
		// The last dot starts the extension, and "_thumb" goes in before it.
		assertEquals("up/a3_17_4_thumb.jpg", Constants.getAvatarThumbUrl("up/a3_17_4.jpg"));
		// The dot inside the directory "v1.2" is not taken as the extension, and the .png
		// extension becomes .jpg.
		assertEquals("up/v1.2/a_thumb.jpg", Constants.getAvatarThumbUrl("up/v1.2/a.png"));
		assertEquals("img/default.png", Constants.getAvatarThumbUrl("img/default.png"));
		// Both "0" and an empty path yield null rather than a URL.
		assertNull(Constants.getAvatarThumbUrl("0"));
		assertNull(Constants.getAvatarThumbUrl(""));
	}

	@Test
	public void signatureCounterCountsDownToThirtyAndEmptySendsNothing() {
		String email = App.newEmail();
		ProfileActivity page = open(email);
		App.click(page, R.id.qianMingRelativeLayout);
		EditText input = (EditText) dialog().findViewById(R.id.editText);
		TextView counter = (TextView) dialog().findViewById(R.id.numTextView);
		// With the field empty, the counter shows all 30 characters left.
		assertEquals("30", counter.getText().toString());
		// The 34 characters (thirty plus four more) are cut to the first 30, so the counter
		// reaches 0.
		input.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十多出来的");
		assertEquals("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", input.getText().toString());
		assertEquals("0", counter.getText().toString());
		// The newline is dropped, leaving 2 characters, and 30 - 2 = 28 remain.
		input.setText("签名\n");
		assertEquals("签名", input.getText().toString());
		assertEquals("28", counter.getText().toString());
		input.setText("");
		// Clears earlier toasts so the null check below sees only what the empty send produced.
		ShadowToast.reset();
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog is no longer showing, so the send has finished before the
		// checks.
		App.idleUntil("progress closed", () -> !dialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals("", Store.byEmail(email).statu);
	}

	@Test
	public void signatureRefusedByTheServerShowsFailure() {
		String email = App.newEmail();
		App.setUpPhone();
		App.follow(App.register(email, "rules", false), ChooseAvatarActivity.class);
		// Changes the password only in the stub's Store, so the credentials the app holds no
		// longer match what the server expects.
		Store.byEmail(email).password = "changed elsewhere";
		ProfileActivity page = reopen();
		// Waits for the page's own load to settle: with the mismatched password, the rp label
		// shows "??".
		App.idleUntil("no place", () -> text(page, R.id.rpTextView).equals("??"));
		App.click(page, R.id.qianMingRelativeLayout);
		((EditText) dialog().findViewById(R.id.editText)).setText("新签名");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		App.idleUntil("failure", () -> "发送失败".equals(ShadowToast.getTextOfLatestToast()));
		// After the refusal, the signature label keeps its empty text instead of the text that was
		// sent.
		assertEquals("", text(page, R.id.qianMingTextView));
	}

	/** Versions compare as numbers: "1.00" is the app's 1.0; an unreadable answer offers nothing. */
	@Test
	public void versionsCompareAsFloats() {
		ProfileActivity page = open(App.newEmail());
		try {
			// Both answers must give the same "already latest" toast: "1.00" equals 1.0 as a
			// number, and "abc" cannot be read, so no update is offered.
			for (String server : new String[] {"1.00", "abc"}) {
				ShadowToast.reset();
				StubServer.version = server;
				App.click(page, R.id.xinBanBenRelativeLayout);
				App.idleUntil(server, () -> "当前版本为: 1.0\n已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
			}
		} finally {
			// Restores the stub's version so later tests see "1.0" again.
			StubServer.version = "1.0";
		}
	}

	/** The browser opens at the tapped photo even when an earlier slot is empty. */
	@Test
	public void browserStartsAtTheTappedPhotoPastAnEmptySlot() throws Exception {
		String herEmail = App.newEmail();
		App.setUpPhone();
		App.follow(App.register(herEmail, "her", false), ChooseAvatarActivity.class);
		Store.User her = Store.byEmail(herEmail);
		// Only album slot 1 gets a photo; the earlier slot stays empty.
		her.album[1] = Store.saveImage("a" + her.id, new byte[] {1});
		// A second user registers, and the profile is then viewed from that user's main page.
		App.follow(App.register(App.newEmail(), "me", false), ChooseAvatarActivity.class);
		MainPageActivity main = App.start(MainPageActivity.class);
		new InfoViewTask(main, her.id, null, null).viewInfoOfOthers();
		App.idleUntil("her profile", () -> shadowOf(main).peekNextStartedActivity() != null);
		ProfileOfOthersActivity other = App.follow(main, ProfileOfOthersActivity.class);
		MyGallery gallery = (MyGallery) other.findViewById(R.id.gallery);
		// getChildAt counts only the views on screen, so subtracting the first visible position
		// finds adapter position 2.
		gallery.performItemClick(gallery.getChildAt(2 - gallery.getFirstVisiblePosition()), 2, 2);
		GalleryBrowserActivity browser = App.follow(other, GalleryBrowserActivity.class);
		// The browser's counter must read "2/2", meaning it opened at the tapped photo.
		App.idleUntil("counter", () -> text(browser, R.id.numTextView).equals("2/2"));
	}

	@Test
	public void unknownUserCannotBeContacted() {
		App.setUpPhone();
		// The intent carries only a user name, so the page has no user record to act on.
		ProfileOfOthersActivity other = Robolectric.buildActivity(ProfileOfOthersActivity.class,
				new Intent().putExtra("user_name", "匿名")).setup().get();
		// Both the interaction row and the timeline row must answer with the same toast.
		for (int row : new int[] {R.id.huDongRelativeLayout, R.id.shiGuangRelativeLayout}) {
			ShadowToast.reset();
			App.click(other, row);
			assertEquals("无法获取用户信息", ShadowToast.getTextOfLatestToast());
		}
		// Neither tap may start another screen.
		assertNull(shadowOf(other).getNextStartedActivity());
		assertEquals("??", text(other, R.id.rpTextView));
	}
}
