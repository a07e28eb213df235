/*
 * Groups caller-supplied views, each with an ImageView that shows a check or uncheck image.
 * Holders in radio mode form a single-choice group: clicking one unchecks every checked radio
 * holder, checks the clicked one and records it as the selection. Non-radio holders always show
 * the unchecked image and only forward clicks to their listener. Click handlers find their holder
 * through the clicked view's tag. validate fills in a missing selection, and clear detaches all
 * base views and resets the state.
 */
package common.UI.Component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import common.util.Logger;

import java.util.ArrayList;

public class CSupportRadioButtonViewController {
	private static final String TAG = CSupportRadioButtonViewController.class.getSimpleName();
	private Context mContext;
	private int mCheckImgResourceid;						// 선택된 이미지
	private int mUnCheckImgResourceid;					// 선택해제된 이미지

	/**
	 * <pre>
	 * 추가된 Button들의 Holder배열
	 *
	 **/
	private ArrayList<CSupportRadioButtonViewHolder> mList = new ArrayList<CSupportRadioButtonViewHolder>();
	/**
	 * <pre>
	 * 추가된 Button들중 라디오버튼으로 선택된 Holder
	 *
	 **/
	private CSupportRadioButtonViewHolder mSelectButtonHolder = null;

	/**
	 *
	 * <pre>
	 * RadioButtonViewHolder 데이터를 클릭한쪽으로 알리는 콜백 인터페이스
	 *
	 *
	 **/
	public interface ISupportRadioButtonHolderClickListener {
		/**
		 * Receives the extra object that was given when the holder was registered.
		 */
		void onSupportRadioButtonHolderClicked(Object extra);
	}

	/**
	 * <pre>
	 * RadioButton View Holder
	 * </pre>
	 *
	 **/
	public static class CSupportRadioButtonViewHolder {
		private ViewGroup mRootView;
		private View mBaseView;
		private ImageView mImageView;
		private Object mExtra;
		private boolean isRadioButtonMode;						// radioButton 만의 모드
		private boolean isChecked;
		private int mCheckImgResourceid;						// 선택된 이미지
		private int mUnCheckImgResourceid;						// 선택해제된 이미지
		private Context mContext;
		/**
		 * This field is package-visible so the controller's click handlers can call it directly.
		 */
		ISupportRadioButtonHolderClickListener mListener;

		/**
		 *
		 * @param rootView baseView를 감싸는 view
		 * @param _isRadioButtonMode 라디오버튼 동작이 되는 모드인지
		 * @param _isDefaultCheck (라디오버튼이라면) default 체크상태인지
		 */
		private CSupportRadioButtonViewHolder(Context _context, ViewGroup rootView, View baseView, ImageView attachView, Object extra, boolean _isRadioButtonMode,
				boolean _isDefaultCheck, int checkImgResourceid, int unCheckImgResourceid, ISupportRadioButtonHolderClickListener listener) {
			super();

			mContext = _context;
			mRootView = rootView;
			mBaseView = baseView;
			mImageView = attachView;
			mExtra = extra;
			isRadioButtonMode = _isRadioButtonMode;
			// A default check is dropped outside radio mode, so non-radio holders always start
			// unchecked.
			if (!isRadioButtonMode && _isDefaultCheck) {
				Logger.warn(TAG, "라디오버튼으로 동작하지 않는 상태에서 ischecked가 true로 넘어와서 무시됨");
				_isDefaultCheck = false;
			}

			mCheckImgResourceid = checkImgResourceid;
			mUnCheckImgResourceid = unCheckImgResourceid;

			// The indicator image is set here, so the holder shows its state from construction
			// onward.
			if (_isDefaultCheck)
				setChecked();
			else
				setUnChecked();

			mListener = listener;
		}

		private void setChecked() {
			// Outside radio mode a check request is turned into the unchecked state and image.
			if (!isRadioButtonMode) {
				Logger.warn(TAG, "setChecked() 라디오버튼모드로 동작하지 않는 상태에서 호출됨");
				isChecked = false;
				mImageView.setImageResource(mUnCheckImgResourceid);
				return;
			}

			isChecked = true;
			mImageView.setImageResource(mCheckImgResourceid);

		}

		private void setUnChecked() {
			if (!isRadioButtonMode) {
				isChecked = false;
				Logger.warn(TAG, "setUnChecked() 라디오버튼으로 동작하지 않는 상태에서 호출됨");
			} else {
				// 라디오버튼이라면 UnChecked
				isChecked = false;
			}

			mImageView.setImageResource(mUnCheckImgResourceid);
		}

		public Object getExtra() {
			return mExtra;
		}
	}

	/**
	 *
	 * @param checkResourceId isChecked resourcesId
	 * @param unCheckResourceId isUnChecked resourcesId
	 */
	public CSupportRadioButtonViewController(Context _context, int checkResourceId, int unCheckResourceId) {
		super();

		mContext = _context;
		mCheckImgResourceid = checkResourceId;
		mUnCheckImgResourceid = unCheckResourceId;
	}

	/**
	 * Checks four guards first: the list exists, the holder is not null, it is registered with
	 * this controller, and it is in radio mode. Any failed guard leaves the selection unchanged.
	 */
	private void setChecked(CSupportRadioButtonViewHolder radioButtonHolder) {
		if (mList == null) {
			mSelectButtonHolder = null;
			Logger.warn(TAG, "selectRadioButtonHolder - list가 null임 !!");
			return;
		}

		if (radioButtonHolder == null) {
			Logger.warn(TAG, "selectRadioButtonHolder - parameter가 null임 !!");
			return;
		}

		if (!mList.contains(radioButtonHolder)) {
			Logger.warn(TAG, "selectRadioButtonHolder - parameter가 등록되지 않은 Object임 !!");
			return;
		}

		if (!radioButtonHolder.isRadioButtonMode) {
			Logger.warn(TAG, "selectRadioButtonHolder - parameter가 Radio버튼 동작이 disable된 Object임 !!");
			return;
		}

		// All radio holders are unchecked before the target is checked, so at most one stays
		// checked even when the target was already checked.
		for (CSupportRadioButtonViewHolder _item : mList) {
			if (!_item.isRadioButtonMode)
				continue;

			if (_item.isChecked) {
				//-- 기존에 체크됬던 홀더 isUnChecked 처리
				_item.setUnChecked();
			}
		}

		mSelectButtonHolder = radioButtonHolder;
		mSelectButtonHolder.setChecked();
	}

	/**
	 * <pre>
	 * Processing 하고 싶다면 (예를들어 텍스트 변경하고 싶다면) RadioButtonHolder 추가된이후 해야한다.
	 *
	 **/
	public void addSupportRadioButtonHolder(ViewGroup rootView, View baseview, ImageView attachView, Object extra, boolean isRadioButtonMode,
			boolean isDefaultCheck,
			ISupportRadioButtonHolderClickListener listener) {
		final CSupportRadioButtonViewHolder holder = new CSupportRadioButtonViewHolder(mContext, rootView, baseview, attachView, extra, isRadioButtonMode,
				isDefaultCheck,
				mCheckImgResourceid, mUnCheckImgResourceid, listener);
		mList.add(holder);

		if (isRadioButtonMode) {
			// Only the first default-checked radio holder, while nothing is selected, becomes the
			// selection. For example, adding A and then B, both with isDefaultCheck true, leaves A
			// checked and B unchecked with a warning.
			if (mSelectButtonHolder == null && holder.isChecked) {
				mSelectButtonHolder = holder;

				mSelectButtonHolder.setChecked();
			} else {
				if (holder.isChecked)
					Logger.warn(TAG, "addSupportRadioButtonHolder - 기존에 디폴트 값으로 넘어온 항목이 존재하여 isChecked가 무시됨");

				holder.setUnChecked();
			}

			// Each branch stores the holder as the base view's tag, replacing any earlier tag. The
			// handler updates the selection before the callback runs, so the listener already sees
			// the new holder from getSelectButtonHolder.
			if (listener != null) {
				baseview.setClickable(true);
				baseview.setTag(holder);
				baseview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CSupportRadioButtonViewHolder item = (CSupportRadioButtonViewHolder) v.getTag();
						setChecked(item);

						// item 콜백
						item.mListener.onSupportRadioButtonHolderClicked(item.mExtra);
					}
				});
			} else {
				baseview.setClickable(true);
				baseview.setTag(holder);
				baseview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CSupportRadioButtonViewHolder item = (CSupportRadioButtonViewHolder) v.getTag();
						setChecked(item);
					}
				});
			}
		} else {
			holder.setUnChecked();

			// A non-radio holder without a listener gets no click handler and is not made
			// clickable.
			if (listener != null) {
				baseview.setClickable(true);
				baseview.setTag(holder);
				baseview.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CSupportRadioButtonViewHolder item = (CSupportRadioButtonViewHolder) v.getTag();

						// item 콜백
						item.mListener.onSupportRadioButtonHolderClicked(item.mExtra);
					}
				});
			}
		}
	}

	/**
	 * <pre>
	 * 모든 뷰를 클리어합니다.
	 *
	 **/
	public void clear() {
		if (mList != null) {
			for (CSupportRadioButtonViewHolder _item : mList) {
				// Each base view is removed from the root it was registered with, taking the
				// caller's views out of the hierarchy.
				_item.mRootView.removeView(_item.mBaseView);
			}
		}

		mList.clear();
		mSelectButtonHolder = null;
	}

	/**
	 * Returns null until a radio holder is selected by default, by a click or by validate, and
	 * again after clear.
	 */
	public CSupportRadioButtonViewHolder getSelectButtonHolder() {
		return mSelectButtonHolder;
	}

	/**
	 * <pre>
	 * onClick Event 처리하기 전에 supportRadioLayout의 설정값이 정상적인지 확인해야함
	 * onClickEvent에서 처리하지 않고, 안정성을 위해 어느시점에서건 호출
	 * </pre>
	 */
	public void validate() {
		// This runs only when nothing is selected. It picks the first radio-mode holder in
		// insertion order and checks it. It does nothing if a selection already exists or if no
		// radio holders were added.
		if (mSelectButtonHolder == null && mList != null) {

			for (CSupportRadioButtonViewHolder _holder : mList) {
				if (!_holder.isRadioButtonMode) {
					continue;
				}

				mSelectButtonHolder = _holder;
				break;
			}
			//-- 안전하게 라디오버튼 체크
			if (mSelectButtonHolder != null) {
				mSelectButtonHolder.setChecked();
			}
		}
	}
}
