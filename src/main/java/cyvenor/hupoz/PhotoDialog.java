/*
 * Closes the dialog on any touch event that reaches the dialog itself, then passes the event on.
 */
package cyvenor.hupoz;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;

public class PhotoDialog extends Dialog{

	public PhotoDialog(Context context, int theme) {
		super(context, theme);
	}
	public PhotoDialog(Context context) {
		super(context);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		dismiss();
		return super.onTouchEvent(event);
	}
}
