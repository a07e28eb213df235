/*
 * Single favorite-menu button: a FrameLayout that inflates either the first-button or the regular
 * layout into itself and keeps its check box and badge image. Selection state is mirrored onto the
 * check box, and the badge is shown or hidden by visibility.
 */
package common.UI.Menu.Favorite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import common.UI.R;

public class CFavoriteMenuButton extends FrameLayout {
	private Context mContext;
	private CheckBox mCheckBox;
	private ImageView mBadgeView;
	
	public CFavoriteMenuButton(Context context) {
		super(context);
		mContext = context;
		init(false);
	}

	public CFavoriteMenuButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init(false);
	}

	public CFavoriteMenuButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init(false);
	}

	public CFavoriteMenuButton(Context context, boolean isFirstButton) {
		super(context);
		mContext = context;
		init(isFirstButton);
	}
	
	private void init(boolean isFirstButton) {
		setFocusable(true);
		setClickable(true);

		// Only the boolean constructor can choose the first-button layout; the other constructors
		// use the regular one.
		int layoutId = isFirstButton ? R.layout.ui_menu_favorite_first_button : R.layout.ui_menu_favorite_button;
		LayoutInflater.from(mContext).inflate(layoutId, this);

		mCheckBox = (CheckBox) findViewById(R.id.button_check);
		mBadgeView = (ImageView) findViewById(R.id.button_badge);
	}
	
	public void hideBadge() {
		mBadgeView.setVisibility(View.GONE);
	}
	
	public void setImageResource(int resid) {
		// The resource is set as the check box background, not as an image source.
		mCheckBox.setBackgroundResource(resid);
	}

	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		// The check box is marked selected along with the frame so that its background can show
		// the selected state.
		mCheckBox.setSelected(selected);
	}

	public void showBadge() {
		mBadgeView.setVisibility(View.VISIBLE);
	}

}
