/*
 * Shows a company's financial data in one of three modes (the CI04, CI05 and CI06 requests) under
 * a top summary view. On first attach it builds the summary and a CCompFinanceLayout, then
 * requestInit gives the layout an empty packet for the current mode and calls requestDatus.
 * requestDatus sends QT11 and the mode's CI request through mAsyncCallback, which applies replies
 * on the view's thread. Tab changes from the layout come in through the requestCTR_S07x methods,
 * which set mMode and fetch one packet synchronously through CFinanceConnListener. The shown
 * progress state gates both paths: requestDatus defers through mPendingReload, while preRun drops
 * the call.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_CI04;
import common.Data.Network.Res.CTR_CI05;
import common.Data.Network.Res.CTR_CI06;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Menu.IContentPageEventListener;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

public class CCompFinanceView extends CInterestCompanyAbstractView implements CCompFinanceLayout.ICompFinanceDelegate, 
																				IContentPageEventListener {

	protected static final String TAG = "CCompFinanceView";
	/**
	 * Each mode equals 70 plus the numeric suffix of its CI action ID, and onReceived relies on
	 * this; for example, "CI05" gives 70 + 5 = 75.
	 */
	private static final int MODE_074 = 74;
	private static final int MODE_075 = 75;
	private static final int MODE_076 = 76;
	
	private CCompFinanceLayout mCompFinanceLayer;
	/**
	 * Starts at MODE_074, so the first load requests CI04. onReceived compares each CI reply
	 * against this value, so it must be set before that mode's request goes out.
	 */
	private int mMode = MODE_074;
	
	public CCompFinanceView(Context context) {
		super(context);
	}

	public CCompFinanceView(Context context, Bundle bundle) {
		super(context, bundle);
	}

	public CCompFinanceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initView() {
		
		initForTopSummaryView();
		mCompFinanceLayer = new CCompFinanceLayout(getContext(), this);
		addView(mCompFinanceLayer);

		requestInit();
	}

	/**
	 * Sends QT11 and the CI request for mMode through mAsyncCallback, and the replies arrive
	 * there, not in onResult. A call made while progress is shown runs once the batch has ended.
	 */
	private void requestDatus() {
		if (isShowProgress()) {
			mPendingReload = true;
			return;
		}

		// Progress is shown before the task starts, so any further call in the meantime takes the
		// deferred branch above.
		showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() {

				ConnectionContext context = ConnectionManager.getInstance().getConnection();
				try {
					context.open();
					// API 요청 qt11 
					context.sendAsyncRequest(mAsyncCallback, "QT11", new String[] {mEventInfo.code});

					switch (mMode) {
						case MODE_074:
							context.sendAsyncRequest(mAsyncCallback, "CI04", new String[] {
									mEventInfo.code,
									mCompFinanceLayer.getTermType(),
									mCompFinanceLayer.getIfrsType(),
							});
							break;
						case MODE_075:
							context.sendAsyncRequest(mAsyncCallback, "CI05", new String[] {
									mEventInfo.code,
									mCompFinanceLayer.getTermType(),
									mCompFinanceLayer.getIfrsType(),
							});
							break;
						case MODE_076:
							context.sendAsyncRequest(mAsyncCallback, "CI06", new String[] {
									mEventInfo.code,
									mCompFinanceLayer.getTermType(),
									mCompFinanceLayer.getIfrsType(),
							});
							break;
						// An unknown mode returns without a CI request, leaving only the QT11
						// reply outstanding.
						default:
							Logger.error(TAG, "모드 값이 잘못되었습니다.");
							return null;
					}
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

				// Code -1 means run failed. No reply reaches mAsyncCallback to hide progress, so
				// it is hidden here and the deferred reload is given its turn.
				if (result.code == -1) {
					CCompFinanceView.this.hideProgress();
					DialogHelper.showAlert(CCompFinanceView.this.getContext(), result.message, 0);
					runPendingReload();
				}
			}

		};
		new BackgroundTask().execute(new BackgroundTask.Task[] {task});
	}
	
	private void requestInit() {
		
		// The summary view may be absent; the financial request still goes out.
		if (null != mTopSummaryView) {
			
			mTopSummaryView.updateView(mEventInfo);
		}
		
		// An empty packet for the mode clears the layout before the reply arrives. No default
		// branch exists, so an unknown mode leaves the layout as it was.
		switch (mMode) {
			case MODE_074:
				mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI04());
				break;
			case MODE_075:
				mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI05());
				break;
			case MODE_076:
				mCompFinanceLayer.setUpdateDataTransfer(new CTR_CI06());
				break;
		}		
		requestDatus();		
	}
	
	RequestTracker mAsyncCallback = new RequestTracker() {
		@Override
		public void onError(String actionID, String code, final String msg) {
			super.onError(actionID, code, msg);
			
			// post moves the progress and dialog handling onto the view's UI thread.
			CCompFinanceView.this.post(new Runnable() {
				@Override
				public void run() {
					CCompFinanceView.this.hideProgress();
					DialogHelper.showAlert(CCompFinanceView.this.getContext(), msg, 0);
					runPendingReload();
				}
			});
		}
		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);

			if (Logger.enabled) {
				Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());
			}

			CCompFinanceView.this.post(new Runnable() {
				@Override
				public void run() {
					final String actionID = packetData.getActionID();

					// The QT11 reply is applied only if its code matches the current event, so a
					// reply for a previously selected item is ignored.
					if("QT11".equals(actionID) && mEventInfo.code.equals(((CTR_QT11) packetData.getPacketBody()).code)) {

						final CTR_QT11 packetBody = (CTR_QT11)packetData.getPacketBody();
						mEventInfo.tradeSuspendFlag = packetBody.tradeSuspendFlag;
						mEventInfo.mkAlertType = packetBody.mkAlertType;
						mEventInfo.manageFlag = packetBody.manageFlag;
						CCompFinanceView.this.updateTopSummaryView(packetBody);
					} else if (("CI04".equals(actionID) || "CI05".equals(actionID) || "CI06".equals(actionID))
							&& 70 + Integer.parseInt(actionID.substring(2)) == mMode && !mPendingReload) {

						// The cast follows actionID (CI04 -> MODE_074 ... CI06 -> MODE_076). A reply
						// for a tab the user left while it loaded, or of a superseded batch, is not
						// shown.
						switch (70 + Integer.parseInt(actionID.substring(2))) {
							case MODE_074:
								final CTR_CI04 packetBody074 = (CTR_CI04)packetData.getPacketBody();
								mCompFinanceLayer.setUpdateDataTransfer(packetBody074);
								break;
							case MODE_075:
								final CTR_CI05 packetBody075 = (CTR_CI05)packetData.getPacketBody();
								mCompFinanceLayer.setUpdateDataTransfer(packetBody075);
								break;
							case MODE_076:
								final CTR_CI06 packetBody076 = (CTR_CI06)packetData.getPacketBody();
								mCompFinanceLayer.setUpdateDataTransfer(packetBody076);
								break;
						}
					}

					// This check sits outside the branches, so progress also ends when the last
					// reply is one that was ignored. It waits until the QT11 and CI replies are
					// both counted out.
					if (getRemainCount() == 0) {
						CCompFinanceView.this.hideProgress();
						runPendingReload();
					}
				}
			});
		}
	};
	
	//레이어 생성해서 보여주기
	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		initView();
	}
	
	@Override
	public void preContentPageOut() {
		// Leaving the page drops the shared connection, which any request still in flight was
		// using.
		ConnectionManager.getInstance().disconnect();
	}
	
	@Override
	public void requestCTR_S074(String m_iDatusPeriodType, String m_iFinanceType) {		
		// The mode is set before the fetch, so async CI04/05/06 replies of the old mode fail the
		// mMode test in onReceived.
		mMode = MODE_074;
		//RQ를 보내는 부분
		new CFinanceConnListener<CTR_CI04>().preRun("CI04", m_iDatusPeriodType, m_iFinanceType);
	}

	@Override
	public void requestCTR_S075(String m_iDatusPeriodType, String m_iFinanceType) {		
		mMode = MODE_075;
		
		new CFinanceConnListener<CTR_CI05>().preRun("CI05", m_iDatusPeriodType, m_iFinanceType);
	}

	@Override
	public void requestCTR_S076(String m_iDatusPeriodType, String m_iFinanceType) {		
		mMode = MODE_076;
		
		new CFinanceConnListener<CTR_CI06>().preRun("CI06", m_iDatusPeriodType, m_iFinanceType);
	}

	@Override
	protected void requestEventChanged() {
		requestInit();				
	}
	
	@Override
	public void updateViewFlag(int viewFlag) {
	
		CEventInfo eventInfo = DeviceInfoManager.getInstance().getEventInfo();
		
		Logger.debug(TAG, "jdoe.updateViewFlag+" + mEventInfo.code.equals(eventInfo.code));
		// Event info is replaced and the summary told only when the item code changed; requestInit
		// reloads either way.
		if (!mEventInfo.code.equals(eventInfo.code)) {
			
			mEventInfo = eventInfo;
			mTopSummaryView.onUpdateEventChanged(eventInfo);
		}
			
		requestInit();
	}
	
	/**
	 * Fetches one CI packet with a blocking sendRequest on a background task and hands it to the
	 * layout in view. The fields carry preRun's arguments into run.
	 */
	private class CFinanceConnListener<T> {
		private String mTermType;
		private String mIfrsType;
		private String mActionId;
		
		public void preRun(String actionId, String m_iDatusPeriodType, String m_iFinanceType) {
			// Unlike requestDatus, a call made while progress shows is dropped, not deferred.
			if (isShowProgress()) {
				return;
			}

			showProgress();
			mActionId = actionId;
			mTermType = m_iDatusPeriodType;
			mIfrsType = m_iFinanceType;
			new BackgroundTask().execute(new BackgroundTask.Task[] {new BackgroundTask.Task() {
				@Override
				public Object run() {
					ConnectionContext context = ConnectionManager.getInstance().getConnection();
					try {
						context.open();
						CPacketData packetData = 
								context.sendRequest(mActionId, new String[] {
										mEventInfo.code,
										mTermType,
										mIfrsType,
								});
						// The packet body returned here reaches view as result.data when the
						// result code is 0.
						return packetData.getPacketBody();
					} catch (Exception e) {
						throw e;
					} finally {
						context.close();
					}
				}

				@Override
				public void view(BackgroundTask.TaskResult result) {
					super.view(result);

					// Progress is hidden and the deferred reload run before the result is handled,
					// whatever the result code.
					CCompFinanceView.this.hideProgress();
					runPendingReload();

					// -2 is only logged and -1 shows the error message. On 0 the body is routed by
					// its runtime type rather than by mActionId.
					switch (result.code) {
						case -2:
							Logger.info(TAG, "취소함");
							break;
						case -1:
							DialogHelper.showAlert(CCompFinanceView.this.getContext(), result.message, 0);
							break;
						case 0:
							Object obj = result.data;
							if(obj instanceof CTR_CI04) {
								final CTR_CI04 packetBody = (CTR_CI04)obj;
								mCompFinanceLayer.setUpdateDataTransfer(packetBody);
							} else if(obj instanceof CTR_CI05) {
								final CTR_CI05 packetBody = (CTR_CI05)obj;
								mCompFinanceLayer.setUpdateDataTransfer(packetBody);
							} else if(obj instanceof CTR_CI06) {
								final CTR_CI06 packetBody = (CTR_CI06)obj;
								mCompFinanceLayer.setUpdateDataTransfer(packetBody);
							} else {
								
								// A body of any other type reaches no layout; the user gets an
								// alert and the error is logged.
								DialogHelper.showAlert(CCompFinanceView.this.getContext(), "수행할 수 없습니다.", 0);
								Logger.error(TAG, "해당 전문에 대한 처리를 추가해야 합니다.");
							}
							break;
						default:
							break;
					}
				}
			}});
		}
	}
}
