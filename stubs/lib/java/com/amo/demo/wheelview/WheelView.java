// Stand-in for the com.amo.demo.wheelview wheel library: a vertical picker wheel turned by dragging or flinging.
package com.amo.demo.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	// text size in pixels; item height is twice this
	public int TEXT_SIZE;
	// longer texts are cut to this many characters and ".."; 0 keeps them whole
	public int textLengthThreshold;

	private MyAdapter adapter;
	private boolean cyclic;
	private int currentItem;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastTouchY;
	// pixels the items are moved down from their rest place, kept within half an item
	private int offset;
	private int lastScrollY;

	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			moveBy(y - lastScrollY);
			lastScrollY = y;
			if (!scroller.isFinished()) {
				postOnAnimation(this);
			} else {
				offset = 0;
				invalidate();
			}
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TEXT_SIZE = (int) (18 * getResources().getDisplayMetrics().density + 0.5f);
		scroller = new Scroller(context);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(MyAdapter adapter) {
		stopScrolling();
		this.adapter = adapter;
		if (currentItem >= count()) {
			currentItem = Math.max(0, count() - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setCurrentItem(int index) {
		stopScrolling();
		changeItem(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int itemHeight() {
		return Math.max(1, TEXT_SIZE * 2);
	}

	private void stopScrolling() {
		removeCallbacks(scrollRunnable);
		scroller.forceFinished(true);
		offset = 0;
	}

	private boolean canMove(int step) {
		int count = count();
		return count > 0 && (cyclic || (currentItem + step >= 0 && currentItem + step < count));
	}

	private void changeItem(int index) {
		int count = count();
		if (count == 0) {
			return;
		}
		if (cyclic) {
			index = ((index % count) + count) % count;
		} else if (index < 0 || index >= count) {
			return;
		}
		if (index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	private void moveBy(int dy) {
		int h = itemHeight();
		offset += dy;
		while (offset > h / 2 && canMove(-1)) {
			offset -= h;
			changeItem(currentItem - 1);
		}
		while (offset < -h / 2 && canMove(1)) {
			offset += h;
			changeItem(currentItem + 1);
		}
		if ((offset > 0 && !canMove(-1)) || (offset < 0 && !canMove(1))) {
			offset = 0;
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			stopScrolling();
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			lastTouchY += dy;
			moveBy(dy);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			int h = itemHeight();
			int distance = -offset;
			if (event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				// a fling turns on by a distance growing with its speed and stops on an item
				distance = Math.round((offset + velocity / 6) / h) * h - offset;
			}
			if (distance != 0) {
				lastScrollY = 0;
				scroller.startScroll(0, 0, 0, distance, Math.min(800, 150 + Math.abs(distance)));
				postOnAnimation(scrollRunnable);
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		paint.setTextSize(TEXT_SIZE);
		int width = 0;
		for (int i = 0; i < count(); i++) {
			width = Math.max(width, (int) paint.measureText(label(i)));
		}
		width += TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = itemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int h = itemHeight();
		float cx = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float cy = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2f;
		paint.setColor(0xFFD6E4F5);
		canvas.drawRect(0, cy - h / 2f, getWidth(), cy + h / 2f, paint);
		int count = count();
		if (count == 0) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		float baseline = -(paint.descent() + paint.ascent()) / 2;
		int range = getHeight() / h / 2 + 1;
		for (int i = -range; i <= range; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = ((index % count) + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			float y = cy + i * h + offset;
			paint.setColor(i == 0 ? 0xFF1A1A1A : 0xFF8C8C8C);
			canvas.drawText(label(index), cx, y + baseline, paint);
		}
	}

	private String label(int index) {
		String text = adapter.getItem(index);
		if (text == null) {
			return "";
		}
		if (textLengthThreshold > 0 && text.length() > textLengthThreshold) {
			return text.substring(0, textLengthThreshold) + "..";
		}
		return text;
	}
}
