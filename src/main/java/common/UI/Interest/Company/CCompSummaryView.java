/*
 * A company summary page: a top quote bar with a CCompSummaryLayout below it. On first attach it
 * builds both and sends asynchronous QT11 and CI03 requests for the current event code. Replies
 * arrive in mAsyncCallback and are posted to the UI thread: QT11 updates the event flags and the
 * top bar, and CI03 fills the layout. The progress indicator acts as a busy flag. A reload asked
 * for during a batch only sets mPendingReload, and the end of the batch, whether it finished or
 * failed, starts that reload through runPendingReload.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_CI03;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Menu.IContentPageEventListener;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

public class CCompSummaryView extends CInterestCompanyAbstractView implements
		IContentPageEventListener {
	protected static final String TAG = CCompSummaryView.class.getSimpleName();

	private CCompSummaryLayout mCompSummaryLayout;

	public CCompSummaryView(Context context) {
		super(context);
	}

	public CCompSummaryView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	public CCompSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		initView();
	}

	private void initView() {
		initForTopSummaryView();

		// Built without a response, so it shows nothing until requestInit resets it and the CI03
		// reply arrives.
		mCompSummaryLayout = new CCompSummaryLayout(getContext());
		addView(mCompSummaryLayout);

		requestInit();
	}

	private void requestInit() {
		if (mTopSummaryView != null) {
			mTopSummaryView.updateView(mEventInfo);
		}

		// Replaces the previous company's values with an empty response before the new request
		// goes out.
		mCompSummaryLayout.setUpdateDataTransfer(new CTR_CI03());

		requestDatus();
	}

	@Override
	protected void requestEventChanged() {
		requestInit();
	}

	/**
	 * While a batch is running, this only marks a reload. The batch's end calls runPendingReload,
	 * which leads back here through requestEventChanged and requestInit.
	 */
	private void requestDatus() {
		if (isShowProgress()) {
			mPendingReload = true;
			return;
		}

		showProgress();

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() {
				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					// Replies come back through mAsyncCallback rather than the task result, which
					// is why run returns null.
					context.sendAsyncRequest(mAsyncCallback, "QT11",
							new String[] { mEventInfo.code });
					context.sendAsyncRequest(mAsyncCallback, "CI03",
							new String[] { mEventInfo.code });
				} catch (Exception e) {
					throw e;
				} finally {
					if (context != null) {
						context.close();
					}
				}
				return null;
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				// Only a task failure (code -1) is handled here. On success the progress indicator
				// stays up until the callback sees no requests left.
				if (result.code == -1) {
					hideProgress();

					DialogHelper.showAlert(getContext(), result.message, 0);
					runPendingReload();
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}

	@Override
	public void preContentPageOut() {
		// Leaving the page drops the shared connection held by ConnectionManager.
		ConnectionManager.getInstance().disconnect();
	}

	@Override
	public void updateViewFlag(int flag) {
		// The held code is compared with the device manager's current event. If they differ, the
		// new event is adopted and passed to the top bar. The page reloads in both cases.
		CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();

		Logger.debug(TAG,
				"mrsohn.updateViewFlag+"
						+ mEventInfo.code.equals(eventInfo.code));
		if (!mEventInfo.code.equals(eventInfo.code)) {
			mEventInfo = eventInfo;
			mTopSummaryView.onUpdateEventChanged(mEventInfo);
		}

		requestInit();
	}

	RequestTracker mAsyncCallback = new RequestTracker() {
		@Override
		public void onError(String calledActionID, String packetName,
				final String errorMessage) {
			super.onError(calledActionID, packetName, errorMessage);

			// post moves the error handling onto the UI thread: it hides progress, shows the
			// message, then runs any reload that was waiting.
			post(new Runnable() {
				@Override
				public void run() {
					hideProgress();

					DialogHelper.showAlert(getContext(), errorMessage, 0);
					runPendingReload();
				}
			});
		};

		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);

			if (Logger.DEBUG) {
				Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());
			}

			post(new Runnable() {
				@Override
				public void run() {
					String actionID = packetData.getActionID();
					// While a reload is pending, the data from this batch is dropped because a
					// newer request will follow. The remaining-count check below still runs, so
					// the batch end can still start that reload.
					if (mPendingReload) {
						// Response belongs to a superseded batch; ignore its data.
					} else if ("QT11".equals(actionID)) {
						CTR_QT11 res = (CTR_QT11) packetData.getPacketBody();
						// The trading flags are copied onto the shared event info here, because
						// updateTopSummaryView sets only the name and price fields.
						mEventInfo.tradeSuspendFlag = res.tradeSuspendFlag;
						mEventInfo.mkAlertType = res.mkAlertType;
						mEventInfo.manageFlag = res.manageFlag;
						updateTopSummaryView(res);
					} else if ("CI03".equals(actionID)) {
						CTR_CI03 res = (CTR_CI03) packetData.getPacketBody();
						mCompSummaryLayout.setUpdateDataTransfer(res);
					}

					// Progress is hidden only when getRemainCount reports zero, which is after the
					// last of the batch's requests has been answered.
					if (getRemainCount() == 0) {
						hideProgress();
						runPendingReload();
					}
				}
			});
		}
	};
}
