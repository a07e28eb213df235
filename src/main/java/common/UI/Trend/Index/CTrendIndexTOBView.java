/*
 * Shows a market index's summary on a top layer and its item list in a content layer, for KOSPI or
 * KOSDAQ as chosen by the entry bundle. getContentView builds the content layer and sets the top
 * layer's market. Every refresh path (initConn, requestInit, the KOSPI/KOSDAQ requests and
 * setOnReload) clears the list and runs CIndexTOBConnListener.preRun. preRun sends IX02 and IX06
 * on one connection in a background task and, on success, gives IX02 to the top layer and IX06 to
 * the content layer. Leaving the page disconnects the singleton ConnectionManager.
 */
package common.UI.Trend.Index;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import common.Data.Network.CPacketBody;
import common.Data.Network.Res.CTR_IX02;
import common.Data.Network.Res.CTR_IX06;
import common.UI.Menu.IContentPageEventListener;
import common.UI.Trend.CTrendTopIndexDisplayAbstractView;
import common.UI.Trend.ITrendLayerPullToRefreshControll;
import common.network.BackgroundTask;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.DialogHelper;
import common.util.Logger;

public class CTrendIndexTOBView extends CTrendTopIndexDisplayAbstractView implements CTrendIndexTOBLayer.CTrendIndexTOBLayerListener, IContentPageEventListener {

	/**
	 * 진입 모드 키
	 */
	public static final String KEY_MODE = "keymode";
	/**
	 * 코스피(1)/코스닥(2) 구분용 키
	 */
	public static final String KEY_JISU = "keyjisu";

	/** 컬럼 필드명 */
	public static final String[] Columns = {"현재가", "전일비", "등락", "수량(천주)", "금액(백만)"};

	/**
	 * 컨텐츠 레이어
	 */
	private CTrendIndexTOBLayer mContentLayer;
	/**
	 * 진입 시 전달받은 모드
	 */
	private String baseMode;

	/** 진입 시 지수 구분(2: 코스닥, 그 외: 코스피) */
	private int baseJisu = 1;

	private ITrendLayerPullToRefreshControll mRefreshControll;

	public CTrendIndexTOBView(Context context, Bundle params) {
		super(context, params);
		this.baseMode = params.getString(KEY_MODE);
		// A missing KEY_JISU defaults to 1, and only the value 2 later selects KOSDAQ in
		// getContentView, so any other number shows KOSPI.
		baseJisu = params.getInt(KEY_JISU, 1);
	}

	public CTrendIndexTOBView(Context context, AttributeSet attrs) {
		super(context, attrs);
		baseJisu = 1;
	}

	public CTrendIndexTOBView(Context context) {
		super(context);
		baseMode = null;
		baseJisu = 1;
	}

	/** 현재 탭에서 TR용 모드정보를 얻어온다. */
	private String getCurrentModeStringForS327() {
		// Maps the top layer's mode to the IX06 market argument: mode 1 gives "1", mode 2 gives
		// "2", and any other mode logs a warning and falls back to "1" (KOSPI).
		if (mTopLayer.getMode() == 1) {
			return "1";
		} else if (mTopLayer.getMode() == 2) {
			return "2";
		}
		Logger.warn(TAG, "getCurrentModeStringForS323 : 현재 지수구분 정보가 잘못되어 기본(코스피)으로 동작합니다.");
		return "1";
	}

	@Override
	public void changeOrientation(int orientation) {
		if (mContentLayer != null) {
			mContentLayer.changeOrientation(orientation);
		}
	}

	/** {@inheritDoc} */
	@Override
	protected View getContentView() {
		// Runs before any request, so the market set here on the top layer is what the first IX02
		// and IX06 requests read through getModeString and getMode.
		if (baseJisu != 2) {
			mTopLayer.setKospi();
		} else {
			mTopLayer.setKosdaq();
		}
		mContentLayer = new CTrendIndexTOBLayer(getContext(), this);
		return mContentLayer;
	}

	@Override
	protected void initConn() {
		requestInit();
	}

	@Override
	public void preContentPageOut() {
		ConnectionManager.getInstance().disconnect();
	}

	@Override
	protected void requestInit() {
		// Depends on getContentView having already created mContentLayer. The list is emptied
		// before the fetch so that old rows do not stay visible while the new data loads.
		mContentLayer.listClear();
		new CIndexTOBConnListener().preRun();
	}

	@Override
	public void requestKosdaqRequest() {
		// Both market switches re-run the same fetch. The market sent comes from mTopLayer's mode
		// at the time the request is built, not from a parameter.
		requestInit();
	}

	@Override
	public void requestKospiRequest() {
		requestInit();
	}

	@Override
	public void setOnReload() {
		mContentLayer.listClear();
		new CIndexTOBConnListener().preRun();
	}

	@Override
	public void setPullToRefreshControll(ITrendLayerPullToRefreshControll refreshControll) {
		this.mRefreshControll = refreshControll;
	}

	/**
	 * 지수개요(IX02)와 목록(IX06) 정보를 요청하여 화면에 반영할 수 있도록 모델링한 클래스
	 */
	protected class CIndexTOBConnListener {
		/**
		 * 지수개요(IX02)와 목록(IX06) 정보를 요청한다.
		 */
		public void preRun() {
			// A visible progress indicator means a fetch is in flight, so a second call returns
			// without requesting and leaves the pull-to-refresh titles untouched.
			if (isShowProgress()) {
				return;
			}
			if(null != mRefreshControll) {
				mRefreshControll.setEmptyViewTitleDataQuery();
			}

			showProgress();
			new BackgroundTask().execute(new Task() {
				@Override
				public Object run() {
					// Slot 0 holds the IX02 response and slot 1 the IX06 response, and view()
					// casts them in that order.
					CPacketBody[] data = new CPacketBody[2];

					ConnectionContext conn = ConnectionManager.getInstance().getConnection();
					try {
						conn.open();
						// IX02 is sent with "01" plus the top layer's mode string, and IX06 with
						// the mapped market code. Both use the one open connection, which finally
						// closes even when a send throws.
						data[0] = conn.sendRequest("IX02", new String[]{"01", mTopLayer.getModeString()}).getPacketBody();
						data[1] = conn.sendRequest("IX06", new String[]{getCurrentModeStringForS327()}).getPacketBody();
					} catch (Exception e) {
						throw e;
					} finally {
						if (conn != null)
							conn.close();
					}
					return data;
				}

				@Override
				public void view(TaskResult data) {
					if(null != mRefreshControll) {
						mRefreshControll.setEmptyViewTitleNoData();
					}
					super.view(data);

					hideProgress();
					// Code -2 is a cancel and only logs, -1 shows data.message in an alert, and 0
					// applies both responses; other codes do nothing.
					switch (data.code) {
						case -2: // 취소
							Logger.info(TAG, "취소함");
							break;
						case -1: // 오류
							DialogHelper.showAlert(getContext(), data.message, 0);
							break;
						case 0: // 성공
							CPacketBody[] body = (CPacketBody[]) data.data;
							CTR_IX02 ix02 = (CTR_IX02) body[0];
							CTR_IX06 ix06 = (CTR_IX06) body[1];
							mTopLayer.setTr(ix02);	// 지수개요
							mContentLayer.setTr(ix06);
							break;
						default:
							break;
					}
				}
			});
		}
	}

}
