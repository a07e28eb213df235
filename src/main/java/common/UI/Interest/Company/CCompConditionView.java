/*
 * Shows a company's condition data in one of two tabs and keeps a summary of the selected stock at
 * the top up to date. On first attach, the layout is built and cleared with an empty CTR_CI01 or
 * CTR_CI02 body for the current mode. A batch is then sent asynchronously: QT11 for the summary,
 * plus CI01 or CI02 by mode, with all replies handled by mAsyncCallback. The layout's delegate
 * calls requestCTR_S071 or requestCTR_S072 to switch tabs; each sets mMode and fetches that tab
 * alone with a blocking request on a background task. A batch asked for while progress shows is
 * deferred through the pending-reload flag, but a tab request at that time is simply dropped.
 */
package common.UI.Interest.Company;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.Toast;

import common.Data.CEventInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.CPacketData;
import common.Data.Network.Res.CTR_CI01;
import common.Data.Network.Res.CTR_CI02;
import common.Data.Network.Res.CTR_QT11;
import common.UI.Menu.IContentPageEventListener;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.RequestTracker;
import common.util.DialogHelper;
import common.util.Logger;

public class CCompConditionView extends CInterestCompanyAbstractView implements CCompConditionLayout.ICompConditionDelegate,
		IContentPageEventListener {
	
	/**
	 * The mode selects the CI01 tab (71) or the CI02 tab (72); mMode starts at 71 and is changed
	 * only by requestCTR_S071 and requestCTR_S072.
	 */
	private static final int MODE_071 = 71;
	private static final int MODE_072 = 72;
	
	protected static final String TAG = CCompConditionView.class.getSimpleName();
	
	private CCompConditionLayout mCompConditionLayer;
	
	private int mMode = MODE_071;
	
	public CCompConditionView(Context context, Bundle bundle) {
		super(context, bundle);
	}
	
	public CCompConditionView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void preContentPageOut() {
		// Leaving the page disconnects the shared ConnectionManager connection that every request
		// in this view uses.
		ConnectionManager.getInstance().disconnect();
	};
	
	public CCompConditionView(Context context) {
		super(context);
	}

	/**
	 * Runs from onFirstAttachedToWindow; the layout must exist before requestInit, which writes to
	 * it and, in mode 72, reads its IFRS type for the batch.
	 */
	private void initView() {
		
		initForTopSummaryView();
		
		mCompConditionLayer = new CCompConditionLayout(getContext(), this);
		this.addView(mCompConditionLayer);
		
		requestInit();
	}
	
	/**
	 * Fetches the CI01 tab with one blocking request off the UI thread, returning without
	 * reloading if progress already shows. In view, every case first hides progress and runs any
	 * deferred reload; then code 0 hands the body to the layout, -1 shows the message and -2 is
	 * only logged.
	 */
	private class CS071ConnListener {
		public void preRun() {
			if( isShowProgress() ) return;
			showProgress();
			
			BackgroundTask iApp = new BackgroundTask();
			iApp.execute(new Task() {
				@Override
				public Object run() {

					ConnectionContext conn = ConnectionManager.getInstance().getConnection();
					try {
						conn.open();

						// sendRequest returns only with the reply, and close in finally releases
						// the connection whether the send succeeds or throws.
						Object result = (CTR_CI01) conn.sendRequest("CI01", 
								new String[] { mEventInfo.code }).getPacketBody();
						
						return result;
					} catch( Exception e ) {
						throw e;
					} finally {
						conn.close();
					}
				}
				
				@Override
				public void view(TaskResult result) {
					super.view(result);
					
					hideProgress();
					runPendingReload();
					
					switch( result.code ) {
					case -1 : {
						DialogHelper.showAlert(getContext(), result.message, Toast.LENGTH_SHORT);
					} break;
					case 0 : {
						CTR_CI01 res = (CTR_CI01) result.data;
						
						mCompConditionLayer.setUpdateDataTransfer(res);
					} break;
					case -2 : {
						Logger.info(TAG, "취소함");
					} break;
					}
				}
			});
		}
	}
	
	/**
	 * Same flow as CS071ConnListener, but for CI02 with the stock code and the chosen IFRS type;
	 * mIfrsType is stored before the task starts so that run sends this call's value.
	 */
	private class CS072ConnListener {
		private String mIfrsType;
		
		public void preRun(String ifrsType) {
			if( isShowProgress() )
				return;
			showProgress();
			mIfrsType = ifrsType;
			
			BackgroundTask task = new BackgroundTask();
			task.execute(new Task() {
				@Override
				public Object run() {

					ConnectionContext conn = ConnectionManager.getInstance().getConnection();
					try {
						conn.open();

						CTR_CI02 res = (CTR_CI02) conn.sendRequest("CI02", 
								new String[] { mEventInfo.code, mIfrsType } ).getPacketBody();
						
						return res;
					} catch( Exception e ) {
						throw e;
					} finally {
						conn.close();
					}
				}
				
				@Override
				public void view(TaskResult result) {
					super.view(result);
					
					hideProgress();
					runPendingReload();
					
					switch( result.code ) {
					case -1 : {
						DialogHelper.showAlert(getContext(), result.message, Toast.LENGTH_SHORT);
					} break;
					case 0 : {
						CTR_CI02 res = (CTR_CI02) result.data;
						
						mCompConditionLayer.setUpdateDataTransfer(res);
					} break;
					case -2 : {
						Logger.info(TAG, "취소함");
					} break;
					}
				}
			});
		}
	}
	
	/**
	 * Receives every reply of a requestDatus batch and posts its work with post so views are
	 * touched from the view's own thread.
	 */
	RequestTracker mAsyncCallback = new RequestTracker() {
		@Override
		public void onError(String transactionId, String errorCode, String errorMessage) {
			// An error hides progress and alerts at once, without waiting for the rest of the
			// batch.
			super.onError(transactionId, errorCode, errorMessage);
			post(new Runnable() {
				@Override
				public void run() {
					hideProgress();
					DialogHelper.showAlert(getContext(), errorMessage, Toast.LENGTH_SHORT);
					runPendingReload();
				}
			});
		}
		
		@Override
		public void onReceived(final CPacketData packetData) {
			super.onReceived(packetData);

			if( Logger.debugEnabled )
				Logger.debug(TAG, "onReceived():" + packetData.toSimpleString());
			
			post(new Runnable() {
				@Override
				public void run() {
					final String actionId = packetData.getActionID();
					// A QT11 reply is applied only when its code matches the current stock, so a
					// late reply for a stock selected earlier cannot overwrite mEventInfo.
					if( "QT11".equals(actionId) && mEventInfo.code.equals(((CTR_QT11) packetData.getPacketBody()).code) ) {
						CTR_QT11 res = (CTR_QT11) packetData.getPacketBody();
						mEventInfo.tradeSuspendFlag	= res.tradeSuspendFlag; //매매정지
			            mEventInfo.mkAlertType		= res.mkAlertType;		//시장경고
			            mEventInfo.manageFlag		= res.manageFlag;		//관리종목구분
			            mEventInfo.codeType			= res.codeType;			//종목구분
					            
						mEventInfo.code				= res.code;
						updateTopSummaryView(res);
					} else if( !mPendingReload && (("CI01".equals(actionId) && mMode == MODE_071) || ("CI02".equals(actionId) && mMode == MODE_072)) ) {
						// CI01 and CI02 bodies are cast by the action ID, so a reply is read by
						// the type that was actually requested. A reply for a tab the user left
						// while it loaded, or of a superseded batch, is not shown.
						switch( "CI01".equals(actionId) ? MODE_071 : MODE_072 ) {
						case MODE_071 : {
							mCompConditionLayer.setUpdateDataTransfer((CTR_CI01)packetData.getPacketBody());
						} break;
						case MODE_072 : {
							mCompConditionLayer.setUpdateDataTransfer((CTR_CI02)packetData.getPacketBody());
						} break;
						}
					}
					
					// Progress hides, and a deferred batch starts, only once getRemainCount
					// reports zero, so a QT11 plus CI01 batch ends on whichever reply is handled
					// last.
					if( getRemainCount() == 0 ) {
						hideProgress();
						runPendingReload();
					}
				}
			});
		}
	};

	@Override
	protected void onFirstAttachedToWindow() {
		super.onFirstAttachedToWindow();
		
		initView();
	}
	
	/**
	 * run only queues QT11 and the tab request and returns null, so view sees just a failure to
	 * send; results arrive later through mAsyncCallback.
	 */
	private void requestDatus() {
		// While progress is showing, a new request waits for the running batch to end, so only
		// one batch is ever in flight.
		if( isShowProgress() ) {
			mPendingReload = true;
			return;
		}
		
		showProgress();

		Task task = new Task() {
			@Override
			public Object run() {
				ConnectionContext conn = ConnectionManager.getInstance().getConnection();
				try {
					conn.open();
					
					// 종목정보
					conn.sendAsyncRequest(mAsyncCallback, "QT11", new String[] {
						mEventInfo.code
					});
						
					switch( mMode ) {
					case MODE_071 : {
						conn.sendAsyncRequest(mAsyncCallback, "CI01", new String[] { 
							mEventInfo.code
						});
					} break;
					case MODE_072 : {
						conn.sendAsyncRequest(mAsyncCallback, "CI02", new String[] { 
							mEventInfo.code,
							mCompConditionLayer.getIfrsType(),
						});
					} break;
					default : {
						Logger.error(TAG, "모드 값이 잘못되었습니다.");
					} break;
					}
					
				} catch (Exception e) {
					throw e;
				} finally {
					if( conn != null )
						conn.close();
				}
				
				return null;
			}
			
			@Override
			public void view(TaskResult result) {
				super.view(result);
				
				switch( result.code ) {
				// On success, progress stays up here until mAsyncCallback has handled all replies.
				case -1 : {
					hideProgress();
					DialogHelper.showAlert(getContext(), result.message, Toast.LENGTH_SHORT);
					runPendingReload();
				} break;
				}
			}
		};

		BackgroundTask backgroundTask = new BackgroundTask();
		backgroundTask.execute(task);
	}
	
	/**
	 * Clears the layout with an empty body of the current mode's type so that old figures do not
	 * stay on screen while the new batch loads.
	 */
	private void requestInit() {
		
		if( mTopSummaryView != null ) {
			mTopSummaryView.updateView(mEventInfo);
		}
		
		switch( mMode ) {
		case MODE_071 : {
			mCompConditionLayer.setUpdateDataTransfer(new CTR_CI01());
		} break;
		case MODE_072 : {
			mCompConditionLayer.setUpdateDataTransfer(new CTR_CI02());
		} break;
		}
		
		requestDatus();
	}

	@Override
	protected void requestEventChanged() {
		requestInit();
	}

	@Override
	public void updateViewFlag(int flag) {
		CEventInfo info = DeviceInfoManager.getInstance().getEventInfo();
		
		Logger.debug(TAG, "tester.updateViewFlag+" + mEventInfo.code.equals(info.code));

		if( ! mEventInfo.code.equals(info.code) ) {
			mEventInfo = info;

			mTopSummaryView.onUpdateEventChanged(info);
		}
		
		requestInit();
	}

	@Override
	public void requestCTR_S071() {
		// Setting the mode first makes later batches ask for CI01 and makes mAsyncCallback accept
		// only CI01 replies.
		mMode = MODE_071;
		new CS071ConnListener().preRun();
	}

	@Override
	public void requestCTR_S072(String ifrsType) {
		// Setting mode 72 first makes later batches send CI02 with the layout's current IFRS type.
		mMode = MODE_072;
		new CS072ConnListener().preRun(ifrsType);
	}
}
