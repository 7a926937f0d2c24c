/*
 * Fires a ClickableSpan under the finger on release and returns false for every other touch, so a
 * parent such as a list row can handle it. super is never called, so TextView's own touch handling
 * does not run.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 可点击链接(@某人)的TextView, 点在链接以外时不消费触摸, 列表项仍能响应点击
 */
public class MyTextView extends TextView {

	public MyTextView(Context context) {
		super(context);
	}

	public MyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		CharSequence text = getText();
		Layout layout = getLayout();
		if ((action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP)
				&& text instanceof Spanned && layout != null) {
			// Moves the touch into layout coordinates: a tap at x 50 with 10 px left padding and
			// no scroll lands at 40.
			int x = (int) event.getX() - getTotalPaddingLeft() + getScrollX();
			int y = (int) event.getY() - getTotalPaddingTop() + getScrollY();
			int line = layout.getLineForVertical(y);
			// Without the bounds check, a tap past the end of a short line would snap to that
			// line's last character and could trigger a link there.
			if (x >= layout.getLineLeft(line) && x <= layout.getLineRight(line)) {
				int offset = layout.getOffsetForHorizontal(line, x);
				ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
				if (links.length != 0) {
					if (action == MotionEvent.ACTION_UP) {
						links[0].onClick(this);
					}
					// Consuming the down event is what lets the view receive the matching up
					// event.
					return true;
				}
			}
		}
		return false;
	}
}
