/*
 * Base for company pages: a vertical LinearLayout whose first child is a top summary bar showing
 * the current event's quote. It holds the event info, the latest quote and the pending-reload flag
 * for subclasses. Event changes from the bar go through onUpdateEventChanged. The same code only
 * refreshes the quote through getData, while a new code calls the subclass's requestEventChanged.
 * Quotes come from a synchronous QT11 request or from pushed CTR_4097 packets, and each builds a
 * new CTopSummaryInfo for the bar. Subclasses must call initForTopSummaryView before anything
 * reads mEventInfo.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_4097;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Component.Content.CBaseView;
import common.UI.Interest.CInterestTopSummaryView;
import common.UI.Interest.CTopSummaryInfo;
import common.UI.R;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

public abstract class CInterestCompanyAbstractView extends CBaseView {
	protected static final String TAG = CInterestCompanyAbstractView.class.getSimpleName();

	protected CInterestTopSummaryView mTopSummaryView;

	/**
	 * Stays null until the first QT11 reply, and price pushes are ignored until then.
	 */
	protected CTopSummaryInfo mTopSummaryInfo;

	/**
	 * Read from DeviceInfoManager in initForTopSummaryView and null before that.
	 * onUpdateEventChanged and pushInternalCurrPrice read its code.
	 */
	protected CEventInfo mEventInfo;

	// Set when a reload was asked for while a batch was still running.
	protected boolean mPendingReload;

	public CInterestCompanyAbstractView(Context context) {
		super(context);

		initOperation();
	}

	public CInterestCompanyAbstractView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initOperation();
	}

	public CInterestCompanyAbstractView(Context context, Bundle bundle) {
		super(context, bundle);

		initOperation();
	}

	/**
	 * Initialized base component
	 */
	protected void initOperation() {
		// Vertical orientation puts the top bar above the views a subclass adds after it.
		setOrientation(LinearLayout.VERTICAL);
	}

	@Override
	public void onUpdateEventChanged(CEventInfo eventInfo) {
		Logger.warn(TAG, eventInfo.code);

		// In both branches the new event info replaces the held one and the bar is told first.
		// Only the follow-up differs: the same code only refreshes the quote, while a new code
		// reloads the whole page in the subclass.
		if (mEventInfo.code.equals(eventInfo.code)) {
			mEventInfo = eventInfo;

			if (mTopSummaryView != null) {
				mTopSummaryView.onUpdateEventChanged(eventInfo);
			}

			// 요청
			getData(); // 요청
		} else {
			mEventInfo = eventInfo;

			if (mTopSummaryView != null) {
				mTopSummaryView.onUpdateEventChanged(eventInfo);
			}

			requestEventChanged();
		}
	}

	protected void initForTopSummaryView() {
		mTopSummaryView = new CInterestTopSummaryView(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				(int) getContext().getResources().getDimensionPixelSize(R.dimen.interest_top_stockbar_height));
		params.bottomMargin = (int) getContext().getResources().getDimensionPixelSize(
				R.dimen.interest_top_stockbar_margin_bottom);
		addView(mTopSummaryView, params);
		mTopSummaryView.setOnTopSummaryListener(mTopSummaryListener);

		// This is the only place in this class that first sets mEventInfo, so the listener and
		// getData depend on this call.
		mEventInfo = DeviceInfoManager.getInstance().getEventInfo();
	}

	protected abstract void requestEventChanged();

	/**
	 * Runs a reload that was asked for while the last batch ran, through requestEventChanged.
	 */
	protected void runPendingReload() {
		// The flag is cleared before reloading. In CCompSummaryView, replies are dropped while the
		// flag is set, so clearing it afterwards would discard the new batch too.
		if (mPendingReload) {
			mPendingReload = false;
			requestEventChanged();
		}
	}

	private CInterestTopSummaryView.TopSummaryListener mTopSummaryListener = new CInterestTopSummaryView.TopSummaryListener() {
		@Override
		public void onEventChanged(CEventInfo eventInfo) {
			onUpdateEventChanged(eventInfo);
		}
	};

	protected void getData() {
		// A request made while progress is showing is dropped, not queued. Unlike the subclass's
		// requestDatus, no pending reload is recorded.
		if (isShowProgress()) {
			return;
		}
		showProgress();

		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					// A blocking request: the packet body returned here becomes result.data in
					// view.
					CPacketData packetData = context.sendRequest("QT11",
							new String[] { mEventInfo.code });
					return packetData.getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (context != null) {
						context.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);

				// Progress is hidden before the result is checked, so it also goes away on
				// failure.
				hideProgress();

				// Success needs code 0 and non-null data. Anything else, including a null body,
				// shows result.message in an alert.
				if (result.code == 0 && result.data != null) {
					CTR_QT11 response = (CTR_QT11) result.data;
					mEventInfo.name = response.name;
					mEventInfo.tradeSuspendFlag = response.tradeSuspendFlag;
					mEventInfo.mkAlertType = response.mkAlertType;
					mEventInfo.manageFlag = response.manageFlag;
					mTopSummaryInfo = new CTopSummaryInfo();
					mTopSummaryInfo.currPrice = response.currPrice;
					mTopSummaryInfo.change = response.change;
					mTopSummaryInfo.changeRatio = response.changeRatio;
					mTopSummaryInfo.changeType = response.changeType;

					Logger.warn(TAG, "S046 전문을 통해 전일종가(기준가)를 확인할 수 없음.");
					if (mTopSummaryView != null) {
						mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
					}
				} else {
					DialogHelper.showAlert(getContext(), result.message, 0);
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	@Override
	public void updateViewFlag(int flag) {
		// This base version only forwards the flag to the top bar.
		if (mTopSummaryView != null) {
			mTopSummaryView.updateViewFlag(flag);
		}
	}

	@Override
	public void pushPacketData(CPacketData packet) {
		if (packet == null) {
			return;
		}

		if (Logger.DEBUG) {
			Logger.verbose(TAG, "pushPacketData:actionID=" + packet.getActionID());
		}

		// Only CTR_4097 bodies are handled; any other packet type is ignored.
		if (packet.getPacketBody() instanceof CTR_4097) {
			pushInternalCurrPrice((CTR_4097) packet.getPacketBody());
		}
	}

	/**
	 * 현재가 Push 처리를 수행한다.
	 * 
	 * @param res
	 */
	protected void pushInternalCurrPrice(CTR_4097 res) {
		// Pushes for another code are skipped, and so are pushes that arrive before the first QT11
		// quote, while mTopSummaryInfo is still null.
		if (mEventInfo == null || mEventInfo.code.equals(res.code) == false) {
			return;
		}

		if (mTopSummaryInfo == null)
			return;

		// A new object is built on each push, so the bar never sees a quote that has only partly
		// changed.
		mTopSummaryInfo = new CTopSummaryInfo();
		mTopSummaryInfo.currPrice = res.currPrice;
		mTopSummaryInfo.change = res.change;
		mTopSummaryInfo.changeRatio = res.changeRatio;
		mTopSummaryInfo.changeType = res.changeType;

		Logger.warn(TAG, "CTR_4097 전문을 통해 전일종가(기준가)를 확인할 수 없음.");
		if (mTopSummaryView != null) {
			// Only price fields are passed here; the event info in the bar stays as the last QT11
			// reply set it.
			mTopSummaryView.updateView(mTopSummaryInfo);
		}
	}

	/**
	 * Used by the asynchronous QT11 path. It matches getData's success branch except for the
	 * trading flags, which the caller sets, and it leaves progress alone.
	 */
	protected void updateTopSummaryView(CTR_QT11 res) {
		mEventInfo.name = res.name;

		mTopSummaryInfo = new CTopSummaryInfo();
		mTopSummaryInfo.currPrice = res.currPrice;
		mTopSummaryInfo.change = res.change;
		mTopSummaryInfo.changeRatio = res.changeRatio;
		mTopSummaryInfo.changeType = res.changeType;

		Logger.warn(TAG, "S046 전문을 통해 전일종가(기준가)를 확인할 수 없음.");
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo, mTopSummaryInfo);
		}
	}
}
