/*
 * Turns every fling into one left or right key press, so a swipe moves the gallery exactly one
 * item instead of scrolling freely.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/*
 * 个人页照片和滤镜列表的Gallery，每次滑动只移一项
 */
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A positive x velocity (finger moving right) goes to the previous item; zero or negative
		// goes to the next.
		int keyCode = velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		// Returning true without calling super keeps Gallery's own fling scroll from running.
		return true;
	}
}
