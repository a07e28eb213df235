/*
 * A ListView that sets its own divider when constructed: a dashed bitmap, tiled, 0.66 dp high and
 * converted to pixels for the current display. It also forwards every scroll change to an optional
 * listener.
 */
package common.UI.Component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ListView;

import common.UI.R;
import common.util.DisplayUtil;

/**
 * 在原有基础上增加滚动位置变化事件，使用横向分割线
 */
public class CListView extends ListView {

	private IScrollChangedListener mScrollChangedListener;

	public CListView(Context context) {
		super(context);
		initView();
	}

	public CListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		Context context = getContext();
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.int_list_bg_dashline);
		BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
		// REPEAT tiling repeats the dash bitmap across the row width instead of stretching one
		// copy.
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		setDivider(drawable);
		float dp = 0.66f;
		// The height is given in dp so the line keeps the same physical thickness on screens of
		// different density.
		setDividerHeight(DisplayUtil.dipToPx(context, dp));
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// The superclass runs first, and the listener is told only after it has handled the
		// change.
		if (mScrollChangedListener != null) {
			mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
		}
	}

	/**
	 * set scroll listener
	 * 
	 * @param listener
	 */
	public void setScrollChangedListener(IScrollChangedListener listener) {
		mScrollChangedListener = listener;
	}
}
