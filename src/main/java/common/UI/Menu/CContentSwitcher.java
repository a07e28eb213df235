package common.UI.Menu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewAnimator;

import common.UI.Component.Content.CBaseView;
import common.util.Logger;

/**
 * Hosts content pages as ViewAnimator children, matched by their tag as a CMenuItemInfo. A child
 * whose tag is null counts as an old screen and is removed at the start of the next initView,
 * nextView or backView.
 */
public class CContentSwitcher extends ViewAnimator {
	private static final String	TAG	= CContentSwitcher.class.getSimpleName();
	public static final int		CONTENT_SWITCHER_NO_ANIMATION = 0;
	public static final int		CONTENT_SWITCHER_DEFAULT_ANIMATION = 1;
	public static final int		PRE_DEFINED_ANIMATION_NONE                   = 0 ;
	public static final int		PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_OUT = 11;
	public static final int		PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_IN = 12;
	public static final int		PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_OUT = 13;
	public static final int		PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_IN = 14;
	/**
	 * Once a disappear animation ends with more than this many children, the first child's tag is
	 * cleared so the next navigation removes it.
	 */
	private static final int	MAX_VIEW_COUNT = 3;
	
	private Animation			_animationAppearNextView;							// next(새로운)뷰 출현 애니메이션
	private Animation			_animationAppearBackView;							// back(이전)뷰 출현 애니메이션
	private Animation			_animationDisappearCurrentViewForMoveBack;			// back(이전)뷰 이동시 현재 뷰 사라짐 애니메이션
	private Animation			_animationDisappearCurrentViewForMoveNext;			// next(새로운)뷰 이동시 현재 뷰 사라짐 애니메이션
	private int					animationType = CONTENT_SWITCHER_DEFAULT_ANIMATION;
	private final int			_ANIM_DURATION	= 500;
	private IContentPageContainerListener _listener;									// 내부 이벤트 전달용 리스너

	private boolean				_checkInit = false;


	/******************************************************
	 * Constructor
	 ******************************************************/
	public CContentSwitcher(Context context) {
		super(context);
		initOperation();
	}

	public CContentSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOperation();
	}

	/******************************************************
	 * Init
	 ******************************************************/
	private void initOperation() {
	}

	// Overriding
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The translate offsets come from getWidth(), so animations are rebuilt whenever the size
		// changes. Built before layout, they would move by 0 pixels.
		if (changed) {
			initAnimatipn();
		}
	}

	private void initAnimatipn() {
		// Back navigation brings the previous view in from the left. For example, a width of 720
		// moves it from x = -720 to 0.
		int type = PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_IN;
		
		if(animationType != CONTENT_SWITCHER_DEFAULT_ANIMATION) {
			type = PRE_DEFINED_ANIMATION_NONE;
			setDisappearCurrentViewForMoveNextAnimation(PRE_DEFINED_ANIMATION_NONE);
			setAppearNextViewAnimation(PRE_DEFINED_ANIMATION_NONE);
			setDisappearCurrentViewForMoveBackAnimation(PRE_DEFINED_ANIMATION_NONE);
		} else {
			// _checkInit is set only here, and every setter below returns early while it is false.
			// With a non-default type at the first layout, all four animation fields stay null, so
			// nextView and backView fire the listener events themselves.
			_checkInit = true;
			setDisappearCurrentViewForMoveNextAnimation(PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_OUT);
			setAppearNextViewAnimation(PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_IN);
			setDisappearCurrentViewForMoveBackAnimation(PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_OUT);
		}
		setAppearBackViewAnimation(type);
	}

	/******************************************************
	 * Set Animation
	 ******************************************************/
	public void setAnimationType(int type) {
		// Applied only at the next onLayout call where changed is true.
		animationType = type;
	}

	/** Back이동시 현재 뷰 사라짐 애니메이션 설정 */
	private void setDisappearCurrentViewForMoveBackAnimation(int preDefinedAniation) {
		if (!_checkInit) {
			return;
		}

		Animation animation = makeAnimation(preDefinedAniation);
		setDisappearCurrentViewForMoveBackAnimation(animation);
	}

	/** Back이동시 현재 뷰 사라짐 애니메이션 설정 */
	private void setDisappearCurrentViewForMoveBackAnimation(Animation animation) {
		if (!_checkInit) {
			return;
		}

		_animationDisappearCurrentViewForMoveBack = animation;

		if (_animationDisappearCurrentViewForMoveBack != null) {
			// 애니메이션 속도 지정
			_animationDisappearCurrentViewForMoveBack.setDuration(_ANIM_DURATION);

			_animationDisappearCurrentViewForMoveBack
					.setAnimationListener(_animationDisappearCurrentViewListener);
		}

	}

	/** Back이동시 이전 뷰 등장 애니메이션 설정 */
	private void setAppearBackViewAnimation(int preDefinedAniation) {
		if (!_checkInit) {
			return;
		}

		Animation animation = makeAnimation(preDefinedAniation);
		setAppearBackViewAnimation(animation);
	}

	/** Back이동시 이전 뷰 등장 애니메이션 설정 */
	private void setAppearBackViewAnimation(Animation animation) {
		if (!_checkInit) {
			return;
		}

		_animationAppearBackView = animation;
		if (_animationAppearBackView != null) {
			// 애니메이션 속도 지정
			_animationAppearBackView.setDuration(_ANIM_DURATION);

			_animationAppearBackView
					.setAnimationListener(_animationAppearOtherViewListener);
		}

	}

	/** Next이동시 현재 뷰 사라짐 애니메이션 설정 */
	private void setDisappearCurrentViewForMoveNextAnimation(int preDefinedAniation) {
		if (!_checkInit) {
			return;
		}

		Animation animation = makeAnimation(preDefinedAniation);
		setDisappearCurrentViewForMoveNextAnimation(animation);
	}

	/** Next이동시 현재 뷰 사라짐 애니메이션 설정 */
	private void setDisappearCurrentViewForMoveNextAnimation(Animation animation) {
		if (!_checkInit) {
			return;
		}

		_animationDisappearCurrentViewForMoveNext = animation;

		if (_animationDisappearCurrentViewForMoveNext != null) {
			// 애니메이션 속도 지정
			_animationDisappearCurrentViewForMoveNext.setDuration(_ANIM_DURATION);

			_animationDisappearCurrentViewForMoveNext
					.setAnimationListener(_animationDisappearCurrentViewListener);
		}
	}
	/** Next이동시 새 뷰 등장 애니메이션 설정 */
	private void setAppearNextViewAnimation(int preDefinedAniation) {
		if (!_checkInit) {
			return;
		}

		Animation animation = makeAnimation(preDefinedAniation);
		setAppearNextViewAnimation(animation);
	}

	/** Next이동시 새 뷰 등장 애니메이션 설정 */
	private void setAppearNextViewAnimation(Animation animation) {
		if (!_checkInit) {
			return;
		}

		_animationAppearNextView = animation;

		if (_animationAppearNextView != null) {
			// 애니메이션 속도 지정
			_animationAppearNextView.setDuration(_ANIM_DURATION);

			_animationAppearNextView
					.setAnimationListener(_animationAppearOtherViewListener);
		}
	}

	/**
	 * Returns null for PRE_DEFINED_ANIMATION_NONE or any unlisted value. Offsets are in pixels of
	 * the current width.
	 */
	private Animation makeAnimation(int preDefinedAnimation) {
		Animation animation = null;

		switch (preDefinedAnimation) {
		case PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_IN:
			animation = new TranslateAnimation(getWidth(), 0, 0, 0);
			break;
		case PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_IN:
			animation = new TranslateAnimation(-getWidth(), 0, 0, 0);
			break;
		case PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_LEFT_OUT:
			animation = new TranslateAnimation(0, -getWidth(), 0, 0);
			break;
		case PRE_DEFINED_ANIMATION_HORIZONTAL_LINEAR_RIGHT_OUT:
			animation = new TranslateAnimation(0, getWidth(), 0, 0);
			break;
		}

		return animation;
	}


	/******************************************************
	 * Listener, Listener Setting
	 ******************************************************/
	/** 화면 전환 애니메이션 리스너 */
	private Animation.AnimationListener _animationDisappearCurrentViewListener = new Animation.AnimationListener() {

		// Shared by both disappear animations. Start maps to "will disappear" and end maps to "did
		// disappear".
		@Override
		public void onAnimationStart(Animation animation) {
			// 정의한 시점에서 다음 뷰 등장에 따른 메뉴의 상태 정의를 위한 이벤트
			if (_listener != null) {
				_listener.onCurrentPageWillToDisappear();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {

			// 정의한 시점에서 다음 뷰 등장에 따른 메뉴의 상태 정의를 위한 이벤트
			if (_listener != null) {
				_listener.onCurrentPageDidToDisappear();
			}

			// 최대 보유 가능한 수를 초과하면 최초 등록된 View의 태그를 제거하여 다음에 제거되도록 함
			if (getChildCount() > MAX_VIEW_COUNT) {
				// Clearing the oldest child's tag marks it for removal by removeNullTagView.
				getChildAt(0).setTag(null);
			}
		}
	};

	private Animation.AnimationListener _animationAppearOtherViewListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (_listener != null) {
				_listener.onOtherPageWillToAppear();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (_listener != null) {
				_listener.onOtherPageDidToAppear();
			}

		}
	};

	/** 컨텐츠 스위처 이벤트 리스너 지정 */
	public void setOnConntentSwitcherEventListener(IContentPageContainerListener listener) {
		_listener = listener;
	}


	/******************************************************
	 * View Manager
	 ******************************************************/
	private void addCurrentView(CBaseView view) {

		if (view != null) {
			addView(view);
		}
	}

	private void markOldestViewForRemoval() {
		// 최대 보유 가능한 수를 초과하면 최초 등록된 View의 태그를 제거하여 다음에 제거되도록 함
		if (getChildCount() > MAX_VIEW_COUNT) {
			getChildAt(0).setTag(null);
		}
	}

	private void removeNullTagView() {

		/** 태그가 존재하지 않는 뷰는 구(과거)화면으로 판단하여 화면 내의 제거 */
		int count = getChildCount();

		// Iterates from the end so removeViewAt does not shift the indices still to be visited.
		for (int i = count-1; i >= 0; i--) {
			if (getChildAt(i).getTag() == null) {
				removeViewAt(i);
			}
		}
	}

	/**
	 * Shows the view without animation. Will-disappear, will-appear and did-disappear fire
	 * synchronously in that order. Did-appear is posted 100 ms later.
	 */
	public void initView(final CBaseView view, final CMenuItemInfo menuItemInfo) {
		if (Logger.enabled) {
			Logger.debug(TAG, "initView()");
		}

		// 초기 애니매이션 제거
		setInAnimation(null);
		setOutAnimation(null);

		// 이벤트 발생
		if (_listener != null) {
			_listener.onCurrentPageWillToDisappear();
		}

		// 기존 자식 태에가 없는 뷰에 대한 제거
		removeNullTagView();

		// 이벤트 발생
		if (_listener != null) {
			_listener.onOtherPageWillToAppear();
		}

		if (_listener != null) {
			_listener.onCurrentPageDidToDisappear();
		}

		// 뷰 로딩
		addCurrentView(view);

		showCurrentView(view, menuItemInfo);

		// 잠시 후 등장 완료 이벤트 발생
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (_listener != null) {
					_listener.onOtherPageDidToAppear();
				}
			}
		},100);
	}

	public void nextView(CBaseView view, CMenuItemInfo menuItemInfo) {
		if (Logger.enabled) {
			Logger.debug(TAG, "nextView()");
		}

		// 초기 애니매이션 제거
		setInAnimation(null);
		setOutAnimation(null);

		// An empty container has no current view to compare with, so it falls back to initView.
		if (getChildCount() == 0) {
			initView(view, menuItemInfo);
			return;
		}

		// A view of the same class as the current one is swapped without animation, and all four
		// events fire synchronously. Views are compared by class name only.
		if (view != null && view.getClass().getName().equals(getCurrentView().getClass().getName())) {
			/** 뷰가 변경되지 않았을 경우
			 * 애니매이션을 작동시키지 않고 해당 뷰를 nextView하여 시킨다.
			 */

			 // 이벤트 발생
			if (_listener != null) {
				_listener.onCurrentPageWillToDisappear();
				_listener.onOtherPageWillToAppear();
			}

			// 기존 자식 태에가 없는 뷰에 대한 제거
			removeNullTagView();

			addCurrentView(view);
			showCurrentView(view, menuItemInfo);
			markOldestViewForRemoval();


			if (_listener != null) {
				_listener.onCurrentPageDidToDisappear();
				_listener.onOtherPageDidToAppear();
			} else {
				return;
			}

		} else {

			// 기존 자식 태에가 없는 뷰에 대한 제거
			removeNullTagView();

			// Added before showCurrentView so the search by tag can find it.
			addCurrentView(view);

			// 현재 표시되는 cntent 화면 애니매이션 적용.
			setInAnimation(_animationAppearNextView);
			setOutAnimation(_animationDisappearCurrentViewForMoveNext);
			// A null animation never calls its listener, so its events are fired here instead.
			// This keeps each event fired once per transition.
			if (_animationDisappearCurrentViewForMoveNext == null
					&& _listener != null) {
				_listener.onCurrentPageWillToDisappear();
			}

			if (_animationAppearNextView == null && _listener != null) {
				_listener.onOtherPageWillToAppear();
			}

			showCurrentView(view, menuItemInfo);

			if (_animationDisappearCurrentViewForMoveNext == null
					&& _listener != null) {
				_listener.onCurrentPageDidToDisappear();
			}
			if (_animationDisappearCurrentViewForMoveNext == null) {
				markOldestViewForRemoval();
			}
			if (_animationAppearNextView == null && _listener != null) {
				_listener.onOtherPageDidToAppear();
			}
		}
	}

	/**
	 * Same sequence as the animated branch of nextView, using the back animations. It has no
	 * same-class shortcut and no fallback for an empty container.
	 */
	public void backView(CBaseView view, CMenuItemInfo menuItemInfo) {

		// 초기 애니매이션 제거
		setInAnimation(null);
		setOutAnimation(null);

		// 자식 태에가 없는 뷰에 대한 제거
		removeNullTagView();

		addCurrentView(view);

		// 현재 표시되는 cntent 화면 애니매이션 적용.
		setInAnimation(_animationAppearBackView);
		setOutAnimation(_animationDisappearCurrentViewForMoveBack);

		if (_animationDisappearCurrentViewForMoveBack == null
				&& _listener != null) {
			_listener.onCurrentPageWillToDisappear();
		}
		if (_animationAppearBackView == null && _listener != null) {
			_listener.onOtherPageWillToAppear();
		}

		showCurrentView(view, menuItemInfo);

		if (_animationDisappearCurrentViewForMoveBack == null
				&& _listener != null) {
			_listener.onCurrentPageDidToDisappear();
		}

		if (_animationDisappearCurrentViewForMoveBack == null) {
			markOldestViewForRemoval();
		}

		if (_animationAppearBackView == null && _listener != null) {
			_listener.onOtherPageDidToAppear();
		}
	}

	/**
	 * 특정 CBaseView를 활성화 시킴
	 */
	private void showCurrentView(CBaseView view, CMenuItemInfo menuItemInfo) {
		// Without a menu item, nothing is shown or updated.
		if (menuItemInfo == null) {
			return;
		}

		int viewIdx = -1;
		// Searches from the top for the child whose tag has the same viewID.
		for (int i = getChildCount() - 1; i >= 0; i--) {
			CMenuItemInfo tmpmenuItemInfo = (CMenuItemInfo)getChildAt(i).getTag();

			if (tmpmenuItemInfo != null
					&& tmpmenuItemInfo.viewID == menuItemInfo.viewID) {
				viewIdx = i;
				break;
			}
		}
		
		int disIdx = getDisplayedChild();
		if (Logger.enabled) {
			Logger.log(TAG, "setCurrentView()" + "view=" + view + ", viewIdx=" + viewIdx + ", disIdx=" + disIdx);
		}

		// Switches only when the match is not the child on screen (a page just added is hidden), so
		// the in and out animations run only on a real change.
		if (viewIdx != -1 && getChildAt(viewIdx).getVisibility() != VISIBLE) {
			setDisplayedChild(viewIdx);
		}

		// With no new view, the existing page becomes current and is refreshed with the menu
		// item's bundle.
		if (view == null) {
			CBaseView baseView = (CBaseView) getCurrentView();
			baseView.setBundle(menuItemInfo.bundle);
			baseView.updateViewFlag(1);
		}
	}

	/******************************************************
	 * Interface
	 ******************************************************/
	public interface IContentPageContainerListener {

		/** 화면에 현재보여줄 화면이 결정되었을때 */
		public void onOtherPageWillToAppear();

		/** 현재 화면이 사라지려고 할때 */
		public void onCurrentPageWillToDisappear();
		
		/** 현재화면이 사라졌을때 */
		public void onCurrentPageDidToDisappear();

		/** 현재에 표시된 화면에 사라진 화면전환이 완료되었을때 */
		public void onOtherPageDidToAppear();
	}
}
