package com.WelriDex.WRTStock.UI.Login;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewSwitcher;

import common.UI.Component.Content.CBaseView;
import common.util.Logger;

/**
 * Login screen switcher that holds at most two child views and slides between them. Disappearing
 * animations report through onSwitchStart/onSwitchEnd and appearing ones through
 * onMoveStart/onMoveEnd. When a side has no animation, the same events are fired directly, so a
 * switch still delivers each event.
 */
public class CLoginContentSwitcher extends ViewSwitcher {
	public static final int ANIMATION_NONE = 0;
	public static final int ANIMATION_LEFT_TO_RIGHT = 1;
	/**
	 * The values 11 to 14 are only keys for createAnimation. ANIMATION_NONE and
	 * ANIMATION_LEFT_TO_RIGHT select the mode passed to setAnimationType.
	 */
	public static final int ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_NEXT = 11;
	public static final int ANIMATION_APPEAR_NEXT_VIEW = 14;
	public static final int ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_BACK = 13;
	public static final int ANIMATION_APPEAR_BACK_VIEW = 12;

	private static final String TAG = CLoginContentSwitcher.class.getSimpleName();
	/**
	 * Every animation built here runs for 500 ms.
	 */
	private final int animationDuration = 500;

	public static interface SwitcherEventListener {
		public void onSwitchStart();

		public void onSwitchEnd();

		public void onMoveStart();

		public void onMoveEnd();
	}

	/**
	 * The animations stay null until the first changed layout, so switches before that run without
	 * animation.
	 */
	private int animationType = ANIMATION_LEFT_TO_RIGHT;

	/**
	 * Once set to true it is not reset here. While it is false, the setters below return without
	 * doing anything.
	 */
	private boolean animationEnabled = false;

	private Animation moveNextInAnimation;

	private Animation moveNextOutAnimation;

	private Animation moveBackInAnimation;

	private Animation moveBackOutAnimation;

	private SwitcherEventListener eventListener;

	private Animation.AnimationListener disappearListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			if (eventListener != null) {
				eventListener.onSwitchStart();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (eventListener != null) {
				eventListener.onSwitchEnd();
			}
		}
	};

	private Animation.AnimationListener appearListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
			if (eventListener != null) {
				eventListener.onMoveStart();
			}
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			if (eventListener != null) {
				eventListener.onMoveEnd();
			}
		}
	};

	public CLoginContentSwitcher(Context context) {
		super(context);
		onInitialize();
	}

	/**
	 * 생성될 때 호출되는 초기화 메소드
	 */
	private void onInitialize() {
	}

	/**
	 * 애니메이션을 만들어 참조값을 리턴한다.
	 * @param animationTypeDef 애니메이션 정의값
	 * @return 애니메이션, 정의되지 않은 값이면 null
	 */
	private Animation createAnimation(int animationTypeDef) {
		// Offsets come from the current width. With a width of 480 px, moving next slides the old
		// view from 0 to -480 and the new one from 480 to 0. Moving back mirrors both. A width of
		// 0 gives translations that do not move.
		Animation animation;
		switch (animationTypeDef) {
		case ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_NEXT:
			animation = new TranslateAnimation(0, -this.getWidth(), 0, 0);
			break;
		case ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_BACK:
			animation = new TranslateAnimation(0, this.getWidth(), 0, 0);
			break;
		case ANIMATION_APPEAR_NEXT_VIEW:
			animation = new TranslateAnimation(this.getWidth(), 0, 0, 0);
			break;
		case ANIMATION_APPEAR_BACK_VIEW:
			animation = new TranslateAnimation(-this.getWidth(), 0, 0, 0);
			break;
		default:
			animation = null;
		}
		return animation;
	}

	/**
	 * 애니메이션 종류에 따라 애니메이션을 설정한다.
	 */
	private void setupAnimations() {
		if (animationType == ANIMATION_LEFT_TO_RIGHT) {
			animationEnabled = true;
			// 다음 화면으로 갈 때 현재 view가 사라지는 애니메이션
			setDisappearCurrentViewForMoveNextAnimation(ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_NEXT);
			// 다음 view가 나타나는 애니메이션
			setAppearNextViewAnimation(ANIMATION_APPEAR_NEXT_VIEW);
			// 뒤로 갈 때 현재 view가 사라지는 애니메이션
			setDisappearCurrentViewForMoveBackAnimation(ANIMATION_DISAPPEAR_CURRENT_VIEW_FOR_MOVE_BACK);
			// 뒤로 돌아갈 때 이전 view가 나타나는 애니메이션
			setAppearBackViewAnimation(ANIMATION_APPEAR_BACK_VIEW);
		} else {
			// Either way the four animations end up null. The setters return early if animations
			// were never enabled, and otherwise ANIMATION_NONE makes createAnimation return null.
			setDisappearCurrentViewForMoveNextAnimation(ANIMATION_NONE);
			setAppearNextViewAnimation(ANIMATION_NONE);
			setDisappearCurrentViewForMoveBackAnimation(ANIMATION_NONE);
			setAppearBackViewAnimation(ANIMATION_NONE);
		}
	}

	/**
	 * 뒤로 돌아갈 때 나타나는 뷰의 애니메이션을 설정한다.
	 * @param animationTypeDef 애니메이션 정의값
	 */
	private void setAppearBackViewAnimation(int animationTypeDef) {
		if (!animationEnabled) {
			return;
		}
		Animation animation = createAnimation(animationTypeDef);
		setAppearBackViewAnimation(animation);
	}

	/**
	 * 뒤로 돌아갈 때 나타나는 뷰의 애니메이션을 설정한다.
	 * @param animation 애니메이션
	 */
	private void setAppearBackViewAnimation(Animation animation) {
		if (!animationEnabled) {
			return;
		}
		// A null animation is stored as it is, and the move methods then fire the listener events
		// themselves.
		this.moveBackInAnimation = animation;
		if (this.moveBackInAnimation != null) {
			this.moveBackInAnimation.setDuration(animationDuration);
			this.moveBackInAnimation.setAnimationListener(appearListener);
		}
	}

	/**
	 * 다음 뷰가 나타나는 애니메이션을 설정한다.
	 * @param animationTypeDef 애니메이션 정의값
	 */
	private void setAppearNextViewAnimation(int animationTypeDef) {
		if (!animationEnabled) {
			return;
		}
		Animation animation = createAnimation(animationTypeDef);
		setAppearNextViewAnimation(animation);
	}

	/**
	 * 다음 뷰가 나타나는 애니메이션을 설정한다.
	 * @param animation 애니메이션
	 */
	private void setAppearNextViewAnimation(Animation animation) {
		if (!animationEnabled) {
			return;
		}
		this.moveNextInAnimation = animation;
		if (this.moveNextInAnimation != null) {
			this.moveNextInAnimation.setDuration(animationDuration);
			this.moveNextInAnimation.setAnimationListener(appearListener);
		}
	}

	/**
	 * 뒤로 돌아갈 때 현재 뷰가 사라지는 애니메이션을 설정한다.
	 * @param animationType 애니메이션 정의값
	 */
	private void setDisappearCurrentViewForMoveBackAnimation(int animationType) {
		if (!animationEnabled) {
			return;
		}
		Animation animation = createAnimation(animationType);
		setDisappearCurrentViewForMoveBackAnimation(animation);
	}

	/**
	 * 뒤로 돌아갈 때 현재 뷰가 사라지는 애니메이션을 설정한다.
	 * @param animation 애니메이션
	 */
	private void setDisappearCurrentViewForMoveBackAnimation(Animation animation) {
		if (!animationEnabled) {
			return;
		}
		this.moveBackOutAnimation = animation;
		if (this.moveBackOutAnimation != null) {
			this.moveBackOutAnimation.setDuration(animationDuration);
			this.moveBackOutAnimation.setAnimationListener(disappearListener);
		}
	}

	/**
	 * 다음 화면으로 갈 때 현재 뷰가 사라지는 애니메이션을 설정한다.
	 * @param animationTypeDef 애니메이션 정의값
	 */
	private void setDisappearCurrentViewForMoveNextAnimation(int animationTypeDef) {
		if (!animationEnabled) {
			return;
		}
		Animation animation = createAnimation(animationTypeDef);
		setDisappearCurrentViewForMoveNextAnimation(animation);
	}

	/**
	 * 다음 화면으로 갈 때 현재 뷰가 사라지는 애니메이션을 설정한다.
	 * @param animation 애니메이션
	 */
	private void setDisappearCurrentViewForMoveNextAnimation(Animation animation) {
		if (!animationEnabled) {
			return;
		}
		this.moveNextOutAnimation = animation;
		if (this.moveNextOutAnimation != null) {
			this.moveNextOutAnimation.setDuration(animationDuration);
			this.moveNextOutAnimation.setAnimationListener(disappearListener);
		}
	}

	/**
	 * 다음 또는 이전 화면으로 바꿀 뷰를 넣는다. 자식 뷰는 두 개까지만 둔다.
	 * @param view
	 */
	private void setOtherView(CBaseView view) {
		// ViewSwitcher refuses a third child, so the hidden child is removed first. The displayed
		// view stays, and the new one is appended for showNext or showPrevious to bring in. With
		// two children, both directions reach it.
		if (getChildCount() == 2) {
			removeView(getNextView());
		}
		addView(view);
	}

	/**
	 * 기존 뷰를 모두 지우고 첫번째 뷰를 애니메이션 없이 설정한다.
	 * @param view
	 */
	public void setView(CBaseView view) {
		// Animations are cleared before the children change, so removing and adding views plays
		// nothing. All four events still fire, in this order.
		setInAnimation(null);
		setOutAnimation(null);
		if (eventListener != null) {
			eventListener.onSwitchStart(); // 이벤트 리스너가 등록되었다면 호출.
		}
		removeAllViews();
		if (eventListener != null) {
			eventListener.onSwitchEnd(); // 이벤트 리스너가 등록되었다면 호출.
		}
		if (eventListener != null) {
			eventListener.onMoveStart(); // 이벤트 리스너가 등록되었다면 호출.

		}
		addView(view);

		if (eventListener != null) {
			eventListener.onMoveEnd(); // 이벤트 리스너가 등록되었다면 호출.
		}
	}

	/**
	 * 다음 화면으로 이동한다. 자식 뷰가 없으면 setView와 같다.
	 * @param view 
	 */
	public void showNextView(CBaseView view) {
		// Cleared so the child changes below are not animated. The move animations are set only
		// right before showNext.
		setInAnimation(null);
		setOutAnimation(null);

		int childCount = getChildCount();
		if (Logger.DEBUG) Logger.debug(TAG, "nextView():hildCount="+childCount);
		// With no children there is no current view to compare with or slide out.
		if (childCount == 0) {
			setView(view);
			return;
		}
		// getCurrentView is not null here because at least one child exists. Views are compared by
		// runtime class, not by identity.
		String nextViewClassName = view.getClass().getName();
		String currentViewClassName = getCurrentView().getClass().getName();
		if (nextViewClassName.equals(currentViewClassName)) { // 같은 클래스의 화면이면 애니메이션 없이 교체한다.
			if (Logger.DEBUG) Logger.debug(TAG, "nextView():same:childCount="+childCount);
			if (eventListener != null) {
				eventListener.onSwitchStart(); // 이벤트 리스너가 등록되었다면 호출.
				eventListener.onMoveStart(); // 이벤트 리스너가 등록되었다면 호출.

			}

			setOtherView(view);
			showNext();

			if (eventListener != null) {
				eventListener.onSwitchEnd(); // 이벤트 리스너가 등록되었다면 호출.
				eventListener.onMoveEnd(); // 이벤트 리스너가 등록되었다면 호출.
			}
		} else {
			if (Logger.DEBUG) Logger.debug(TAG, "nextView():other:childCount="+childCount);
			// 다른 화면으로 이동할 때는 애니메이션을 사용한다.
			setOtherView(view);

			setInAnimation(moveNextInAnimation);
			setOutAnimation(moveNextOutAnimation);
			// Events whose animation is null are fired here and again after showNext, so they
			// bracket the switch. The other events come from the animation listeners.
			if (moveNextOutAnimation == null && eventListener != null) {
				eventListener.onSwitchStart(); // 이벤트 리스너가 등록되었다면 호출.

			}
			if (moveNextInAnimation == null && eventListener != null) {
				eventListener.onMoveStart(); // 이벤트 리스너가 등록되었다면 호출.

			}

			showNext();

			// 애니메이션이 없으면 리스너를 직접 호출한다.
			if (moveNextOutAnimation == null && eventListener != null) {
				eventListener.onSwitchEnd(); // 이벤트 리스너가 등록되었다면 호출.
			}
			if (moveNextInAnimation == null && eventListener != null) {
				eventListener.onMoveEnd(); // 이벤트 리스너가 등록되었다면 호출.
			}
		}
	}

	/**
	 * 이전 화면으로 돌아갑니다.
	 * @param view 
	 */
	public void showPreviousView(CBaseView view) {
		// Unlike showNextView, there is no empty or same-class check here. The view is always
		// added and shown with the back animations.
		setInAnimation(null);
		setOutAnimation(null);
		setOtherView(view); // 돌아가서 보여줄 뷰를 넣는다.
		setInAnimation(moveBackInAnimation);
		setOutAnimation(moveBackOutAnimation);
		if (moveBackOutAnimation == null && eventListener != null) {
			eventListener.onSwitchStart(); // 이벤트 리스너가 등록되었다면 호출.
		}
		if (moveBackInAnimation == null && eventListener != null) {
			eventListener.onMoveStart(); // 이벤트 리스너가 등록되었다면 호출.
		}
		showPrevious();
		if (moveBackOutAnimation == null && eventListener != null) {
			eventListener.onSwitchEnd(); // 이벤트 리스너가 등록되었다면 호출.
		}
		if (moveBackInAnimation == null && eventListener != null) {
			eventListener.onMoveEnd(); // 이벤트 리스너가 등록되었다면 호출.
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) { // 레이아웃이 바뀌면 현재 크기에 맞춰 애니메이션을 다시 설정한다.
			setupAnimations();
		}
	}

	/**
	 * 사용할 애니메이션 종류를 설정한다.
	 * ANIMATION_LEFT_TO_RIGHT이면 좌우 애니메이션을 사용한다.
	 * @param animationType 애니메이션 종류
	 * @see #ANIMATION_LEFT_TO_RIGHT
	 */
	public void setAnimationType(int animationType) {
		// Only stored here. It takes effect when setupAnimations runs on the next changed layout.
		this.animationType = animationType;
	}

	/**
	 * Only one listener is kept. A later call replaces it, and null stops all events.
	 */
	public void setOnConntentSwitcherEventListener(SwitcherEventListener listener) {
		this.eventListener = listener;
	}
}
