/*
 * Provides the lock screen's drag navigation. The user drags a handle button onto one of two
 * targets: one opens the main app screen through CLockScreenActivity.startMaster, the other
 * finishes the host activity. Both targets also respond to plain taps. While a touch is handled,
 * it flags CLockScreenLayout as dragging and dims the view passed in by the activity to 0.3 alpha.
 * On release or cancel, the handle returns to the position recorded at the first touch and the dim
 * is cleared. The context must be a CBaseActivity, since both actions cast it.
 */
package common.LockScreen.Service.UI;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import common.Data.DeviceInfoManager;
import common.UI.CBaseActivity;
import common.UI.Component.Content.CBaseView;
import common.UI.R;
import common.util.DisplayUtil;

public class CLockScreenNavigation extends CBaseView {

	private ImageButton smartMButton;
	/**
	 * The target button's original background, kept so applyStockButtonBackground can reset to it
	 * before choosing a variant.
	 */
	private Drawable smartMDefaultBackground;
	private ImageButton unlockButton;
	private ImageButton clearButton;

	private LinearLayout dragLayout;
	private View dimView;
	/**
	 * The reach of each target's hit box, in pixels, to the right of and below its top-left
	 * corner.
	 */
	private int dragRange;

	/**
	 * The home position is captured only on the very first ACTION_DOWN. savedY is set 26 dp above
	 * the handle's on-screen top.
	 */
	private boolean firstTouch = true;
	private int savedX;
	private int savedY;

	private Context context;
	private LayoutInflater inflater;

	public CLockScreenNavigation(Context context, View dimView) {
		super(context);

		this.dimView = dimView;
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		setupViews();
	}

	private void setupViews() {
		setOrientation(LinearLayout.VERTICAL);
		inflater.inflate(R.layout.ui_lockscreen_navigation_layout, this, true);

		clearButton = (ImageButton) findViewById(R.id.navigation_clear_button);
		clearButton.setOnTouchListener(touchListener);

		dragLayout = (LinearLayout) findViewById(R.id.navigation_drag_layout);

		DisplayUtil.setViewAlpha(dragLayout, 0);

		smartMButton = (ImageButton) findViewById(R.id.navigation_smartm_button);
		smartMDefaultBackground = smartMButton.getBackground();
		unlockButton = (ImageButton) findViewById(R.id.navigation_unlock_button);

		smartMButton.setOnClickListener(buttonClickListener);
		unlockButton.setOnClickListener(buttonClickListener);

		dragRange = DisplayUtil.dipToPx(context, 70);

		applyStockButtonBackground();
	}

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (id == R.id.navigation_smartm_button) {
				openMaster();
			} else if (id == R.id.navigation_unlock_button) {
				closeActivity();
			}
		}
	};

	/**
	 * Every event, including the release, first sets the dragging flag and the 0.3 dim; the
	 * release branch then clears the dim. Hit boxes are rebuilt each event from the targets'
	 * current screen positions. At density 2, a target at (100,500) accepts x 90..240 and y
	 * 490..640.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int touchAction = event.getAction();

			CLockScreenLayout.setDraging(true);

			DisplayUtil.setViewAlpha(dimView, 0.3f);

			int[] smartMLocation = new int[2];
			int[] unlockLocation = new int[2];

			smartMButton.getLocationOnScreen(smartMLocation);
			unlockButton.getLocationOnScreen(unlockLocation);

			HitBounds smartMBounds = new HitBounds(smartMLocation[0] - 10, smartMLocation[0] + dragRange,
					smartMLocation[1] - 10, smartMLocation[1] + dragRange);
			HitBounds unlockBounds = new HitBounds(unlockLocation[0] - 10, unlockLocation[0] + dragRange,
					unlockLocation[1] - 10, unlockLocation[1] + dragRange);

			switch (touchAction) {
			case MotionEvent.ACTION_DOWN:
				if (firstTouch) {
					int[] location = new int[2];
					clearButton.getLocationOnScreen(location);

					int gap = DisplayUtil.dipToPx(context, 26);

					savedX = location[0];
					savedY = location[1] - gap;

					firstTouch = false;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Positions the handle so its top-left corner sits 37 dp left and 57 dp above the
				// finger.
				int rawX = (int) event.getRawX();
				int rawY = (int) event.getRawY();

				int offsetX = DisplayUtil.dipToPx(context, 37);
				int offsetY = DisplayUtil.dipToPx(context, 57);

				// setX and setY exist from API 11 onward; older devices move the handle through
				// the margins of fresh RelativeLayout params.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearButton.setX(rawX - offsetX);
					clearButton.setY(rawY - offsetY);
				} else {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = rawX - offsetX;
					layoutParams.topMargin = rawY - offsetY;

					clearButton.setLayoutParams(layoutParams);
				}

				// The open-app target is tested first, so it wins where the boxes overlap. Its
				// action fires during the move itself, without waiting for the finger to lift.
				if (rawX >= smartMBounds.left && smartMBounds.right >= rawX && rawY >= smartMBounds.top
						&& smartMBounds.bottom >= rawY) {
					smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_act);

					clearButton.setVisibility(View.INVISIBLE);
					openMaster();
				} else if (rawX >= unlockBounds.left && unlockBounds.right >= rawX && rawY >= unlockBounds.top
						&& unlockBounds.bottom >= rawY) {
					unlockButton.setBackgroundResource(R.drawable.lock_btn_unlock_act);

					clearButton.setVisibility(View.INVISIBLE);
					closeActivity();
				} else {
					// Outside both boxes, both target backgrounds are restored and the handle is
					// shown again.
					applyStockButtonBackground();

					unlockButton.setBackgroundResource(R.drawable.lock_item_unlock);
					clearButton.setVisibility(View.VISIBLE);
				}

				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					clearButton.setX(savedX);
					clearButton.setY(savedY);
				} else {
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = savedX;
					layoutParams.topMargin = savedY;
					clearButton.setLayoutParams(layoutParams);
				}
				clearButton.setVisibility(View.VISIBLE);

				DisplayUtil.setViewAlpha(dimView, 0);
				break;
			}

			// Returning false passes the event to the button's own handling. Because the button is
			// clickable, it still takes the down event and receives the later moves.
			return false;
		}
	};

	/**
	 * Resets to the saved default first. That default stays when isTStockApp is true or the
	 * package name matches none of the listed ones; otherwise a package-specific drawable replaces
	 * it.
	 */
	private void applyStockButtonBackground() {
		String pkgName = DeviceInfoManager.getInstance().getAppInfo().packageName;
		smartMButton.setBackgroundDrawable(smartMDefaultBackground);

		if (DisplayUtil.isTStockApp())
			return;
		else if ("com.WelriDex.WRTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_nh);
		else if ("com.WelriDex.KWTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_kw);
		else if ("com.WelriDex.DSTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_ds);
		else if ("com.WelriDex.MRTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_mr);
		else if ("com.WelriDex.ETTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_eb);
		else if ("com.WelriDex.SHTStock".equals(pkgName))
			smartMButton.setBackgroundResource(R.drawable.lock_btn_tstock_sh);
	}

	/**
	 * Bounds are inclusive on all four edges in the touch checks.
	 */
	private class HitBounds {

		private int left;
		private int right;
		private int top;
		private int bottom;

		public HitBounds(int left, int right, int top, int bottom) {
			this.left = left;
			this.right = right;
			this.top = top;
			this.bottom = bottom;
		}
	}

	private void openMaster() {
		CLockScreenActivity.startMaster(context, null);
	}

	private void closeActivity() {
		((CBaseActivity)context).finish();
	}

	/**
	 * Sets the dragging flag true and then false, so each child attach leaves it false.
	 */
	@Override
	protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
		super.attachViewToParent(child, index, params);

		CLockScreenLayout.setDraging(true);
		CLockScreenLayout.setDraging(false);
	}
}
