/*
 * Wraps an inflated ContentView layout that shows one nearby user's marker: a location icon with
 * avatar, name, campus, college and distance text. Only the one-argument constructor inflates the
 * layout and looks up the child views; the other two constructors leave them unset. Focus on the
 * location icon drives what is visible: gaining focus plays a sound and calls show(), and losing
 * it calls hide(). Callers store ground coordinates with setOpenglCoordinates() and screen
 * coordinates with setWindowCoordinates(), then read the bearing back through getRelativeAngle().
 */
package cyvenor.hupoz;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ARcontentView extends View {

	public TextView middleTextView;

	public ContentView contentView;

	public Context context;

	public int userId = -1;
	public String avatarUrlString;
	public Intent messageIntent;
	public CharSequence realDistanceString;

	public float distance;
	public String userName = null;
	public String campusName, collegeName;
	public boolean isFocused;

	private ImageView locImageView;

	public ImageView avatarImageView, avatarMaskImageView;
	private TextView distanceTextView;
	private TextView userNameTextView, campusTextView, collegeTextView;
	public RelativeLayout infoRelativeLayout;

	private LayoutInflater layoutInflater;
	private float winX;
	private float winY;

	public double openglX;
	public double openglZ;

	public ARcontentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ARcontentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ARcontentView(Context context) {
		super(context);
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
		contentView = (ContentView) layoutInflater.inflate(
				R.layout.ar_content_view_layout, null);
		locImageView = (ImageView) contentView
				.findViewById(R.id.locationImageView);
		avatarImageView = (ImageView) contentView
				.findViewById(R.id.avatarImageView);
		distanceTextView = (TextView) contentView
				.findViewById(R.id.distanceTextView);
		userNameTextView = (TextView) contentView
				.findViewById(R.id.userNameTextView);

		campusTextView = (TextView) contentView
				.findViewById(R.id.campusTextView);
		collegeTextView = (TextView) contentView
				.findViewById(R.id.collegeTextView);
		infoRelativeLayout = (RelativeLayout) contentView
				.findViewById(R.id.textContentRelativeLayout);

		avatarMaskImageView = (ImageView) contentView
				.findViewById(R.id.avatarMaskImageView);

		middleTextView = (TextView) contentView
				.findViewById(R.id.middleTextView);

		// Starts collapsed, so only the location icon shows until it first gains focus.
		hide();
		locImageView.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					PlayMusic.playFocusSound(ARcontentView.this.context);
					show();
				} else
					hide();
			}
		});
	}

	public void show() {
		// The location icon is not toggled here or in hide(), so it stays visible in both states.
		distanceTextView.setVisibility(VISIBLE);
		userNameTextView.setVisibility(VISIBLE);
		campusTextView.setVisibility(VISIBLE);
		collegeTextView.setVisibility(VISIBLE);
		avatarImageView.setVisibility(VISIBLE);
		avatarMaskImageView.setVisibility(VISIBLE);
		middleTextView.setVisibility(VISIBLE);
		infoRelativeLayout.setBackgroundResource(R.drawable.ar_info_back_image);
	}

	public void hide() {
		distanceTextView.setVisibility(INVISIBLE);
		userNameTextView.setVisibility(INVISIBLE);
		campusTextView.setVisibility(INVISIBLE);
		collegeTextView.setVisibility(INVISIBLE);
		avatarImageView.setVisibility(INVISIBLE);
		avatarMaskImageView.setVisibility(INVISIBLE);
		middleTextView.setVisibility(INVISIBLE);
		// Clearing the background drawable leaves the hidden info area with no backdrop; show()
		// sets it again.
		infoRelativeLayout.setBackgroundDrawable(null);
	}

	/**
	 * Only the text views change; the userName, campusName, collegeName and realDistanceString
	 * fields of this object are not written.
	 */
	public void setTextInfo(CharSequence distT, String username, String campus,
			String college) {
		distanceTextView.setText(distT);
		userNameTextView.setText(username);

		campusTextView.setText(campus);
		collegeTextView.setText(college);
	}

	public void setAvatarImage(Bitmap bmp) {
		avatarImageView.setImageBitmap(bmp);
	}

	/**
	 * These are only stored for getWinX() and getWinY(); nothing here positions the view with
	 * them.
	 */
	public void setWindowCoordinates(float windowX, float windowY) {
		winX = windowX;
		winY = windowY;
	}

	public float getWinX() {
		return winX;
	}

	public float getWinY() {
		return winY;
	}

	/**
	 * Returns the angle in degrees, in [0, 360), from the positive x axis turning toward positive
	 * z to the point (x, z). Points on an axis get their angle directly, and the origin gives 0.
	 * Otherwise atan(|z|/|x|) gives a first-quadrant angle that is mirrored into the point's
	 * quadrant. Example: x = -1, z = 1 gives atan(1) = 45, then 180 - 45 = 135.
	 */
	private float computeRelativeAngle(double x, double z) {
		float relativeAngle = 0;
		if (x == 0) {
			if (z > 0)
				relativeAngle = 90f;
			else if (z < 0)
				relativeAngle = 270f;
			else
				relativeAngle = 0;
		} else if (z == 0) {
			if (x > 0)
				relativeAngle = 0;
			else if (x < 0)
				relativeAngle = 180f;
			else
				relativeAngle = 0;
		} else {
			double tanv = Math.abs(z) / Math.abs(x);
			float atv = (float) Math.atan(tanv);
			relativeAngle = (float) Math.toDegrees(atv);
			if (x > 0 && z > 0)
				relativeAngle = relativeAngle; // 第一象限
			else if (x < 0 && z > 0)
				relativeAngle = 180 - relativeAngle;
			else if (x < 0 && z < 0)
				relativeAngle = 180 + relativeAngle;
			else
				relativeAngle = 360 - relativeAngle;
		}
		return relativeAngle;
	}

	public float getRelativeAngle() {
		// The arguments are swapped, so the angle runs from the Z axis toward X. For example,
		// openglX = 1 and openglZ = 0 become computeRelativeAngle(0, 1), which returns 90.
		return computeRelativeAngle(openglZ, openglX);
	}

	/**
	 * The icon must be focusable before requestFocus() can succeed. The focus change that follows
	 * fires the listener that calls show(), and bringToFront() raises this marker above its
	 * siblings.
	 */
	public void setLocViewFocus() {
		locImageView.setFocusable(true);
		locImageView.setFocusableInTouchMode(true);
		locImageView.requestFocus();
		contentView.bringToFront();
	}

	/**
	 * Only makes the icon unfocusable; this method does not call hide() itself.
	 */
	public void removeLocViewFocus() {
		locImageView.setFocusable(false);
	}

	public void setOpenglCoordinates(double x, double z) {
		openglX = x;
		openglZ = z;
	}
}
