/*
 * Builds the animations for a fan-out button menu. startAnimationsIn and startAnimationsOut fly
 * every child of a group out of the corner and back into it. The other factories animate a single
 * button or item. The corner position lives in two static offsets shared by all calls, so
 * initOffset should run before the first flight to turn the 10 px default into 10 dp. Flight
 * distances come from each child's own margins at the moment its animation is built.
 */
package com.cyvenor.hupoz.constant;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

/*
 * Path式弹出菜单的动画。子按钮在布局中以 alignParentLeft + alignParentBottom 和
 * leftMargin/bottomMargin 摆在展开后的位置，收起时都回到左下角的主按钮处。
 */
public class MyAnimations {
	// 主按钮离左下角的距离(px)，子按钮从这里飞出、收回到这里
	private static int xOffset = 10;
	private static int yOffset = 10;

	/**
	 * Example: density 1.5 gives offsets of 15 px; at density 1.0 they stay 10.
	 */
	public static void initOffset(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		xOffset = (int) (10 * density);
		yOffset = (int) (10 * density);
	}

	// 子按钮相对展开位置到左下角的位移
	private static float cornerX(View child) {
		// Negative for a child placed right of the corner: leftMargin 150 with xOffset 15 gives
		// -135, so the flight starts 135 px to the left. The cast requires margin-capable layout
		// params.
		return xOffset - ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).leftMargin;
	}

	private static float cornerY(View child) {
		// Positive because screen y grows downward: bottomMargin 200 with yOffset 15 gives 185, so
		// the start point lies 185 px below the final spot.
		return ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).bottomMargin - yOffset;
	}

	public static void startAnimationsIn(ViewGroup viewGroup, int durationMillis) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = viewGroup.getChildAt(i);
			// A previous collapse leaves children GONE and unclickable, so they are restored
			// before animating.
			child.setVisibility(View.VISIBLE);
			child.setClickable(true);
			child.setFocusable(true);

			AnimationSet set = flight(child, true, durationMillis);
			// Staggers the starts over 100 ms: with 5 children the offsets are 0, 25, 50, 75 and
			// 100; Math.max keeps a single child from dividing by zero.
			set.setStartOffset(i * 100 / Math.max(count - 1, 1));
			child.startAnimation(set);
		}
	}

	public static void startAnimationsOut(ViewGroup viewGroup, int durationMillis) {
		int count = viewGroup.getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = viewGroup.getChildAt(i);
			final AnimationSet set = flight(child, false, durationMillis);
			// Keeps the child drawn at the corner after the flight until onAnimationEnd hides it.
			set.setFillAfter(true);
			// Reverses the stagger so the last child leaves first.
			set.setStartOffset((count - 1 - i) * 100 / Math.max(count - 1, 1));
			set.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {}
				@Override
				public void onAnimationRepeat(Animation animation) {}
				@Override
				public void onAnimationEnd(Animation animation) {
					// 收起途中又展开时不隐藏
					if (child.getAnimation() == set) {
						// getAnimation returns the animation most recently started on the child,
						// so a startAnimationsIn issued mid-collapse makes the test above fail.
						hide(child);
					}
				}
			});
			child.startAnimation(set);
		}
	}

	// 子按钮飞出（in）或飞回角落：旋转加位移
	private static AnimationSet flight(View child, boolean in, int durationMillis) {
		// false lets the translation keep its own interpolator while the rotation uses the default
		// one.
		AnimationSet set = new AnimationSet(false);
		// Two full turns about the child's centre.
		Animation rotate = new RotateAnimation(0, 720,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		Animation translate = in ? new TranslateAnimation(cornerX(child), 0, cornerY(child), 0)
				: new TranslateAnimation(0, cornerX(child), 0, cornerY(child));
		translate.setDuration(durationMillis);
		// Overshoot makes the item pass its spot and settle back when opening; anticipate pulls it
		// back briefly before it leaves when closing.
		translate.setInterpolator(in ? new OvershootInterpolator(2f) : new AnticipateInterpolator(2f));
		set.addAnimation(rotate);
		set.addAnimation(translate);
		return set;
	}

	private static void hide(View view) {
		view.setVisibility(View.GONE);
		view.setClickable(false);
		view.setFocusable(false);
	}

	public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
		RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		// Holds the final angle once finished, e.g. a 0 to 45 degree turn stays at 45.
		rotate.setFillAfter(true);
		return rotate;
	}

	// 被点中的子按钮：放大并淡出
	public static Animation getMaxAnimation(int durationMillis) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 4f, 1f, 4f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		// The set's duration applies to both parts; fill after keeps the view enlarged and
		// transparent, but its visibility is left unchanged.
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		return set;
	}

	// 其余子按钮：缩小并淡出，结束后隐藏
	public static Animation getMiniAnimation(int durationMillis, final View view) {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new ScaleAnimation(1f, 0f, 1f, 0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(durationMillis);
		set.setFillAfter(true);
		set.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Runs after the fade, so the item ends GONE and no longer takes clicks.
				hide(view);
			}
		});
		return set;
	}
}
