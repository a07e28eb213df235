/*
 * Shows a swipeable pager of event summaries with a nickname label, and runs a dialog for
 * registering or changing that nickname on the server. Callers push data through the updateView
 * overloads, which all funnel into bindViewData; page swipes write the chosen event back to
 * DeviceInfoManager and notify the TopSummaryListener. checkRegistNickname asks the server (MY15)
 * for the device's nickname and opens the register popup when none comes back; the popup validates
 * input and sends MY16 or MY17, and each success runs the check again. mNickNameDialog and the
 * popup view fields are shared by every popup path and cleared on dismiss.
 */
package common.UI.Interest.Consult;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.InterestGroupManager;
import common.Data.Network.CPacketBody;
import common.Data.Network.PacketHelper;
import common.Data.Network.Res.CTR_MY15;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CTextView;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryEventView;
import common.UI.Interest.CInterestTopSummaryPagerAdapter;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.DisplayUtil;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CConsultTopSummaryView extends CBaseView {
	private static final String TAG = CConsultTopSummaryView.class.getSimpleName();

	/**
	 * Popup modes passed to showNickNamePopup: REGIST finishes the activity on cancel, MODIFY only
	 * closes the dialog.
	 */
	private final int REGIST = 0, MODIFY = 1;
	
	private final Context mContext;
	
	private ViewPager mViewPager;
	private CInterestTopSummaryEventView mTopSummaryView;
	private CInterestTopSummaryPagerAdapter mAdapter;
	/**
	 * Backs the pager adapter, so a pager position is also an index into this list, as
	 * onPageSelected relies on.
	 */
	private final List<CEventInfo> mEventInfoList = new ArrayList<CEventInfo>();
	private CEventInfo mEventInfo;
	/**
	 * Last summary pushed in; reapplied to the current event's page whenever bindViewData runs
	 * with isSummary set.
	 */
	private CTopSummaryInfo mTopSummaryInfo;
	private CInterestTopSummaryView.TopSummaryListener mListener;

	private CTextView mNickTextView;
	private CCustomDialog mNickNameDialog;
	private LinearLayout mPopupProgress;
	private EditText mPopupNickEditText;
	private Button mPopupNickOkButton, mPopupNickCancelButton;
	private ImageButton mPopupDelButton;
	private View mArrowView;
	
	public CConsultTopSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}
	
	public CConsultTopSummaryView(Context context, Bundle params) {
		super(context, params);
		mContext = context;
		initView();
	}

	public CConsultTopSummaryView(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	/**
	 * Shared by every constructor, so the pager and arrow view exist before any updateView call.
	 */
	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(mContext);
		View view = layoutInflater.inflate(R.layout.ui_interest_top_summary, null, false);
		addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		mViewPager = (ViewPager) findViewById(R.id.pager_view);
		
		mArrowView = findViewById(R.id.arrow_view);
	}

	/**
	 * isEventUpdate rebuilds the whole pager from mEventInfo, while isSummary only pushes
	 * mTopSummaryInfo into the page that matches mEventInfo.code; both end by refreshing the
	 * nickname label from the stored loginCode.
	 */
	private void bindViewData(boolean isEventUpdate, boolean isSummary) {
		if ( isEventUpdate && mEventInfo != null ) {
			mEventInfoList.clear();
			if ( mAdapter != null ) {
				// Detaches the old adapter before the backing list is refilled below, so the pager
				// does not keep showing pages from the old list.
				mViewPager.setAdapter(null);
			}
			// A zero codeType means the event is looked up again through CEventDataManager; if
			// that throws, the event passed in is used unchanged.
			if ( mEventInfo.codeType == 0 ) {
				try {
					mEventInfo = CEventDataManager.getEventInfo(mContext, mEventInfo);
				} catch (Exception exception) {
					// keep the given event info
				}
			}
			// An event with no group gets a single page; a grouped event gets one page per group
			// member, falling back to a single page when the group lookup returns null or an empty
			// list.
			if ( mEventInfo.groupID == 0 ) {
				mEventInfoList.add(mEventInfo);
			} else {
				List<CEventInfo> eventObjList = InterestGroupManager.getInstance().getEventsByGroup(mEventInfo.groupID);

				if ( eventObjList == null || eventObjList.size() == 0 ) {
					mEventInfoList.add(mEventInfo);
				} else {
					mEventInfoList.addAll(eventObjList);
				}
				if (Logger.enabled) { Logger.info(TAG, "eventInfoList size=" + mEventInfoList.size()); }
			}

			mAdapter = new CInterestTopSummaryPagerAdapter(mContext, mEventInfoList, mEventInfo.code, mListener, true);
			mViewPager.setAdapter(mAdapter);
			// Example: a group of three events with the current one last gives currIdx 2, so the
			// pager opens on the third page and, with a count above one, the arrow hint is shown.
			int currIdx = mEventInfo.getIndexFrom(mEventInfoList);
			if ( currIdx != -1 ) {
				// The page listener is removed while the start page is set, so this programmatic
				// move does not reach onPageSelected and overwrite the device's current event or
				// notify the listener.
				mViewPager.setOnPageChangeListener(null);
				mViewPager.setCurrentItem(currIdx, false);
			}
			mViewPager.setOnPageChangeListener(mPageChangeListener);
			mTopSummaryView = mAdapter.getSummaryEventView(mEventInfo.code);
			LinearLayout layout2 = (LinearLayout)mTopSummaryView.findViewById(R.id.right_layout2);
			layout2.setVisibility(View.VISIBLE);
			mNickTextView = (CTextView)mTopSummaryView.findViewById(R.id.counsel_nick_name_textview);
			if ( mTopSummaryView != null ) {
				mTopSummaryView.updateView(mEventInfo);
			}
			if (mAdapter != null && mAdapter.getCount() > 1) {
				showArrowView();
			}
			if (Logger.enabled) { Logger.info(TAG, "currIdx=" + currIdx + ", mEventInfo=" + mEventInfo.code + "|" + mEventInfo.name + "|" + mEventInfo.groupID); }
		}
		// Needs an adapter from an earlier event update; a summary that arrives before any event
		// update is stored but not shown until the next rebuild.
		if ( isSummary && mTopSummaryInfo != null && mEventInfo != null && mAdapter != null ) {
			mTopSummaryView = mAdapter.getSummaryEventView(mEventInfo.code);
			LinearLayout layout2 = (LinearLayout)mTopSummaryView.findViewById(R.id.right_layout2);
			layout2.setVisibility(View.VISIBLE);
			if ( mTopSummaryView != null ) {
				mTopSummaryView.updateView(mTopSummaryInfo);
			}
			if (Logger.enabled) { Logger.info(TAG, "isSummary=" + isSummary + ", mEventInfo=" + mEventInfo.code); }
		}
		if ( mTopSummaryView == null ) {
			return;
		}
		mTopSummaryView.mRightLayout.setVisibility(View.GONE);
		String nickName = DeviceInfoManager.getInstance().getUserInfo().loginCode;
		setNickNameTextView(nickName, mClickListener);
	}

	/**
	 * Repeated calls restart the timer, so the arrow stays visible until 2000 ms after the last
	 * call.
	 */
	private void showArrowView() {
		removeCallbacks(mArrowRunnable);
		mArrowView.setVisibility(View.VISIBLE);
		postDelayed(mArrowRunnable, 2000);
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		// Only stores the event; nothing is redrawn until one of the updateView overloads runs.
		mEventInfo = eventInfo;
	}

	@Override
	public void updateViewFlag(int updateViewFlag) {
		// Takes the current event from DeviceInfoManager, the same place onPageSelected writes to
		// on a swipe.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}
	
	/**
	 * Keeps the current pager and event and only refreshes the summary on the current event's
	 * page.
	 */
	public void updateView(CTopSummaryInfo summaryInfo) {
		mTopSummaryInfo = summaryInfo;
		
		if (Logger.enabled) { Logger.info(TAG, "CInterestTopSummaryView.updateView3.mEventInfo=" + mEventInfo.code); }
		bindViewData(false, true);
	}
	
	/**
	 * Rebuilds the pager for the new event, then applies the summary to its page in the same pass.
	 */
	public void updateView(CEventInfo eventInfo, CTopSummaryInfo summaryInfo2) {
		mEventInfo = eventInfo;
		mTopSummaryInfo = summaryInfo2;
		
		if (Logger.enabled) { Logger.info(TAG, "CInterestTopSummaryView.updateView.mEventInfo=" + mEventInfo.code); }
		bindViewData(true, true);
	}

	public void setOnTopSummaryListener(CInterestTopSummaryView.TopSummaryListener listener) {
		mListener = listener;
	}
	
	/**
	 * Rebuilds the pager for the new event without applying a summary.
	 */
	public void updateView(CEventInfo eventInfo) {
		mEventInfo = eventInfo;
		
		if (Logger.enabled) { Logger.info(TAG, "CInterestTopSummaryView.updateView2.mEventInfo=" + mEventInfo.code); }
		bindViewData(true, false);
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			if ( mAdapter != null ) {
				if (Logger.enabled) { Logger.info(TAG, "mPageChangeListener:position=" + position); }
				if ( mAdapter.getCount() > 1 ) {
					showArrowView();
				}
				
				CEventInfo eventInfo = mEventInfoList.get(position);
				DeviceInfoManager.getInstance().setEventInfo(eventInfo);
				
				if ( mListener != null ) {
					mListener.onEventChanged(eventInfo);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	private Runnable mArrowRunnable = new Runnable() {

		@Override
		public void run() {
			mArrowView.setVisibility(View.INVISIBLE);
		}
	};
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (Logger.enabled) { Logger.verbose(TAG, "onSizeChanged()w=" + w + ", h=" + h); }
		super.onSizeChanged(w, h, oldw, oldh);	
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (Logger.enabled) {
			Logger.verbose(TAG, "onMeasure()widthMeasureSpec=" + widthMeasureSpec + ", heightMeasureSpec="
					+ heightMeasureSpec);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (Logger.enabled) {
			Logger.verbose(TAG, "onLayout()changed=" + changed);
		};
		
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Inflates a new popup on each call and points the shared popup fields at its views, so later
	 * clicks and progress calls always act on the newest dialog.
	 */
	private void showNickNamePopup(int The_REGIST_or_The_MODIFY, String curNickName) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popup = inflater.inflate(R.layout.ui_consult_hn_nickname_popup_layout, null, false);

		TextView expTextView = (TextView) popup.findViewById(R.id.popup_consult_exp_textview);
		mPopupNickEditText = (EditText) popup.findViewById(R.id.popup_consult_nick_name_edittext);
		mPopupDelButton = (ImageButton) popup.findViewById(R.id.popup_consult_nick_remove_btn);
		mPopupNickOkButton = (Button) popup.findViewById(R.id.popup_counsel_nick_regist_btn);
		mPopupNickCancelButton = (Button) popup.findViewById(R.id.popup_counsel_nick_cancel_btn);
		mPopupProgress = (LinearLayout) popup.findViewById(R.id.popup_progress_bar_layout);
		
		// The text is set before the watcher is attached, so this first value does not pass
		// through mTextWatcher.
		mPopupNickEditText.setText(curNickName);
		mPopupNickEditText.setSelection(curNickName.length());
		mPopupDelButton.setOnClickListener(mClickListener);
		mPopupNickEditText.addTextChangedListener(mTextWatcher);

		mNickNameDialog = new CCustomDialog(mContext);
		mNickNameDialog.setView(popup, DisplayUtil.dipToPx(mContext, 280), DisplayUtil.dipToPx(mContext, 200));
		if ( The_REGIST_or_The_MODIFY == REGIST ) {
			mNickNameDialog.setTitle("필명 등록");
			expTextView.setText("최고의 전문가들과 100% 무료상담!!\n지금 필명을 등록하시고 바로 이용하세요.");
			mPopupNickOkButton.setText("등록");
			mPopupNickCancelButton.setOnClickListener(mRegistClickListener);
			mPopupNickOkButton.setOnClickListener(mRegistClickListener);
			mPopupDelButton.setVisibility(View.GONE);
			// Leaving the register dialog without a stored nickname closes the host activity,
			// since the consult screen needs a nickname.
			mNickNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// The field is cleared only if it still refers to this dialog, so a dialog
					// opened later keeps its reference.
					if ( mNickNameDialog == dialog ) {
						mNickNameDialog = null;
					}
					CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
					if ( userInfo.loginCode == null || "".equals(userInfo.loginCode) ) {
						((CBaseActivity) mContext).finish();
					}
				}
			});
		} else if ( The_REGIST_or_The_MODIFY == MODIFY ) {
			mNickNameDialog.setTitle("필명 변경");
			expTextView.setText("필명을 변경하세요.");
			mPopupNickOkButton.setText("변경");
			mPopupNickCancelButton.setOnClickListener(mModifyClickListener);
			mPopupNickOkButton.setOnClickListener(mModifyClickListener);
			mPopupDelButton.setVisibility(View.VISIBLE);
			mNickNameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if ( mNickNameDialog == dialog ) {
						mNickNameDialog = null;
					}
				}
			});
		}
		
		mNickNameDialog.show();
	}
	

	
	/**
	 * Works only while a nickname dialog is open, since mPopupProgress belongs to that dialog's
	 * layout.
	 */
	private void showPopupProgress() {
		if ( mNickNameDialog != null ) {
			if ( mPopupProgress != null ) {
				mPopupProgress.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void hidePopupProgress() {
		if ( mNickNameDialog != null ) {
			if ( mPopupProgress != null ) {
				mPopupProgress.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * Not held back by the progress gate: the quote request started just before it shows the
	 * progress, and a dropped check would never load the board. A zero resultCode with a result
	 * means a nickname is registered. Otherwise the register popup opens unless a dialog is already
	 * showing. checkFinish runs in both cases.
	 */
	protected void checkRegistNickname(final CHnConsultMainLayout.ICheckFinish checkFinish) {
		showProgress();

		// Holds the outer view so the task callback can hide this view's progress indicator.
		final CConsultTopSummaryView thi = this;

		BackgroundTask.Task task = new BackgroundTask.Task() {
			public Object run() {
				CPacketBody result = new CPacketBody();

				// A connection is taken for this single request and closed in finally whether the
				// request succeeds or throws.
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();

				try {
					connectionContext.open();

					result = connectionContext.sendRequest("MY15",new String[] {PacketHelper.getDeviceKey()}).getPacketBody();

				} catch (Exception e) {
					throw e;
				} finally {
					if (connectionContext != null) {
						connectionContext.close();
					}
				}

				return result;
			}
			@Override
			public void view(BackgroundTask.TaskResult taskResult) {
				super.view(taskResult);
				thi.hideProgress();
				// A non-zero code or a null result means no registered nickname; the popup opens
				// only when no nickname dialog is already up, so repeated checks do not stack
				// dialogs.
				if (taskResult.code == 0 && taskResult.data != null) {
					// 필명등록이 되어 있는 사용자
					CTR_MY15 result = (CTR_MY15) taskResult.data;
					CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
					userInfo.loginCode = result.userNickname;
					setNickNameTextView(userInfo.loginCode, mClickListener);
				} else {
					// 등록이 되어 있지 않은 사용자. 필명 등록 팝업을 띄운다.
					if ( mNickNameDialog == null ) {
						showNickNamePopup(REGIST, "");
					}
				}
				if ( checkFinish != null ) {
					checkFinish.onLoad();
				}
			}
		};
		new BackgroundTask().execute(task);
	}
	
	protected void modifyNickname() {
		// Shows the progress inside the open dialog, not the view-wide one used by
		// checkRegistNickname.
		showPopupProgress();
		// The nickname is read on the calling thread before the task starts, so the value sent and
		// the value stored on success are the same string.
		final String nickName = mPopupNickEditText.getText().toString();
		
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				CPacketBody result = new CPacketBody();
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();
					result = connectionContext.sendRequest("MY17", new String[] {PacketHelper.getDeviceKey(), nickName}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if ( connectionContext != null ) {
						connectionContext.close();
					}
				}
				return result;
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hidePopupProgress();
				if ( result.code == 0 && result.data != null ) {
					// The local loginCode is updated right away, and checkRegistNickname then
					// reloads the nickname from the server and redraws the label.
					mNickNameDialog.dismiss();
					mNickNameDialog = null;
					CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
					userInfo.loginCode = nickName;
					DialogHelper.showAlert(mContext, "필명이 변경 되었습니다", 0);
					checkRegistNickname(null);
				} else {
					if (Logger.enabled) { Logger.error(TAG, "result.errorStr"); }
					// On failure the dialog stays open with the server's message shown, so the
					// user can edit and resend.
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * Follows the same steps as modifyNickname but sends MY16; success stores the nickname, closes
	 * the dialog and runs the server check again.
	 */
	protected void registNickname() {
		showPopupProgress();
		final String nickName = mPopupNickEditText.getText().toString();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				CPacketBody result = new CPacketBody();
				ConnectionContext connectionContext = ConnectionManager.getInstance().getConnection();
				try {
					connectionContext.open();
					result = connectionContext.sendRequest("MY16", new String[] {PacketHelper.getDeviceKey(), nickName}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if ( connectionContext != null ) {
						connectionContext.close();
					}
				}

				return result;
			}
			
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hidePopupProgress();
				if ( result.code == 0 && result.data != null ) {
					CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
					userInfo.loginCode = nickName;

					mNickNameDialog.dismiss();

					mNickNameDialog = null;
					DialogHelper.showAlert(mContext, "필명이 등록 되었습니다", 0);
					checkRegistNickname(null);
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new BackgroundTask().execute(task);
	}

	protected void setNickNameTextView(String nickName, OnClickListener listener) {
		// A null or empty nickname leaves the label unchanged; otherwise the label is the nickname
		// followed by " 님", which onClickNickInput later strips off.
		if ( !"".equals(nickName) && nickName != null ) {
			mNickTextView.setText(nickName + " 님");
		}
		if (Logger.enabled) {
			mNickTextView.setOnClickListener(listener);
		}
	}

	/**
	 * Returns true only when the popup's text is at least two characters and contains only digits,
	 * ASCII letters and complete Hangul syllables; each failure shows an alert and returns false.
	 */
	public boolean isSpecialWord() {

		String inputStr = mPopupNickEditText.getText().toString();
		
		if ( inputStr != null && inputStr.length() < 2) {
			DialogHelper.showAlert(mContext, "필명은 2~15자리로 이용하실 수 있습니다.", 0);
			
			return false;
		}

		// Matches any character outside those ranges, so "ab!" and "a b" fail on the first match,
		// while "abc123" passes.
		Pattern pattern = Pattern.compile("[^0-9a-zA-Z가-힣]");
		Matcher match = pattern.matcher(inputStr);
		if( match.find() ) {
			DialogHelper.showAlert(mContext, "필명에 자음, 모음, 공백, 특수문자는 사용하실 수 없습니다.", 0);
			return false;
		}
				
		return true;
	}
	
//////////////////////////////////Listener Define
	
	private void onClickNickInput(View view) {
		// The label must already hold text written by setNickNameTextView; example: "abc 님" gives
		// "abc" to prefill the change popup.
		if ( view == mNickTextView ) {
			// strip the trailing " 님" suffix to get the current nickname
			String nickNameText = mNickTextView.getText().toString();
			String curNickName = nickNameText.substring(0, nickNameText.length()-2);
			if ( mNickNameDialog == null ) {
				showNickNamePopup(MODIFY, curNickName);
			}
		} else if ( view == mPopupDelButton ) {
			// The delete button clears the popup's text, which through mTextWatcher disables the
			// OK button and hides the delete button.
			if( mNickNameDialog != null) {
				mPopupNickEditText.setText("");
			}
		}
	}
	/**
	 * Handles both the nickname label and the popup's delete button, telling them apart by view
	 * identity.
	 */
	OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			onClickNickInput(view);
		}
	};

	
	private void onClickRegist(View view) {
		// The OK button registers only after isSpecialWord accepts the input; cancel in register
		// mode finishes the host activity, so mContext must be a CBaseActivity.
		if ( view == mPopupNickOkButton ) {
			if ( isSpecialWord() ) {
				registNickname();
			}
		} else if ( view == mPopupNickCancelButton ) {
			((CBaseActivity) mContext).finish();
		}
	}
	OnClickListener mRegistClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			onClickRegist(view);
		}
	};
	
	private void onClickModify(View view) {
		// Cancel in change mode only closes the dialog, keeping the registered nickname and the
		// screen.
		if ( view == mPopupNickOkButton ) {
			if ( isSpecialWord() ) {
				modifyNickname();
			}
		} else if ( view == mPopupNickCancelButton ) {
			mNickNameDialog.dismiss();
			mNickNameDialog = null;
		}
	}
	OnClickListener mModifyClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			onClickModify(view);
		}
	};
	
	
	/**
	 * Keeps the popup buttons in step with the text: empty text disables OK and hides delete, any
	 * text enables OK and shows delete.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String chkStr = s.toString();
			if ( chkStr.length() == 0 ) {
				mPopupNickOkButton.setEnabled(false);
				mPopupDelButton.setVisibility(View.GONE);
			} else {
				mPopupDelButton.setVisibility(View.VISIBLE);
				mPopupNickOkButton.setEnabled(true);
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
		}
	};

}
