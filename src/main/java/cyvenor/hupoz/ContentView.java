/*
 * Keeps a card's pixel size in width and height. The size is measured with no limit as soon as
 * inflation ends, then updated on every layout size change.
 */
package cyvenor.hupoz;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/*
 * AR页面上一个用户卡片的根布局(ar_content_view_layout)，width/height 为其像素大小，
 * 供摆放时以定位图标对准屏幕坐标
 */
public class ContentView extends RelativeLayout {
	public int width;
	public int height;

	public ContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 卡片加入界面前先量出自身大小
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		width = getMeasuredWidth();
		height = getMeasuredHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
}
