/*
 * Process-wide cache of whether the user is a free user of the paid add-on service, refreshed at
 * most once per calendar day. checkFree answers from memory when today's date, as a yyyyMMdd
 * integer, is not later than the stored check date. Otherwise it sends the MY13 request on a
 * BackgroundTask and updates the cache only on success. initFree clears the cache so the next call
 * queries again.
 */
package common.UI.Pay;

import android.content.Context;

import common.Data.Network.Res.CTR_MY13;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CPayCache {
	private static final String TAG = CPayCache.class.getSimpleName();

	private boolean mIsFreeUser = false;
	/**
	 * Day of the last successful query as a yyyyMMdd integer. 0 means never; any real date is
	 * larger, so 0 forces a query.
	 */
	private int mCheckDate = 0;

	private static CPayCache _instance = null;

	private Context mAppContext = null;

	public interface IPayCacheCallBack {
		public void onVerifiedFreeUser(boolean isFreeUser);

		public void onVerifyFailedFreeUser(String resText);

	}

	/**
	 * Created on first use. The first caller's context supplies the application context that is
	 * kept; later contexts are ignored.
	 */
	public static CPayCache getInstance(Context context) {
		if (_instance == null) {
			_instance = new CPayCache(context);
		}

		return _instance;
	}

	private CPayCache(Context context) {
		mAppContext = context.getApplicationContext();

		initFree();
	}

	/**
	 * 부가서비스 가입 변경(해지/가입일 수 있음)이 없다고 판단되는 날자 계산
	 */
	private int getCurrDateInt() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		return Integer.parseInt(dateFormat.format(new Date()));
	}

	public void checkFree(final Context context, final IPayCacheCallBack callBack) {

		Logger.i(TAG, "isFree : 부가서비스 무료 사용자 조회");

		int currDateInt = getCurrDateInt();

		// Comparing yyyyMMdd integers orders days by date, so calls on the same day hit the cache,
		// and the first call on a later day queries again.
		if (currDateInt <= mCheckDate) {
			// 당일 조회 했으나 하루 내에 가입해지 변경이 없는 경우 중복 조회를 피하기
			// 위하여 내부 변수로 처리
			Logger.i(TAG, "isFree : 부가서비스 무료 사용자 조회 캐쉬데이터 이용 - " + mIsFreeUser + ", 체크데이트 : " + mCheckDate);
			callBack.onVerifiedFreeUser(mIsFreeUser);
			return;
		}

		Logger.i(TAG, "isFree : 부가서비스 무료 사용자 조회 캐쉬데이터 업데이트 조회");

		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() { // 백그라운드 스레드에서 수행될 연산

				ConnectionContext cc = ConnectionManager.getInstance().getConnection();
				try {
					cc.open();
					return cc.sendRequest("MY13", new String[0]).getPacketBody();
				} catch (Exception e) {
					// The exception is rethrown after finally closes the connection; it reaches
					// view as a non-zero result code.
					throw e;
				} finally {
					if (cc != null) {
						cc.close();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult safeResult) {
				super.view(safeResult);

				// On failure the cached values stay as they were, so the next call queries again,
				// and the server message goes to the callback.
				if (safeResult.code == 0 && safeResult.data != null) {
					CTR_MY13 mCTR_MY13 = (CTR_MY13) safeResult.data;
					// The date is read again when the result arrives rather than when the request
					// started.
					mCheckDate = getCurrDateInt();
					mIsFreeUser = mCTR_MY13.isFreeUser();

					Logger.i(TAG, "isFree : 부가서비스 무료 사용자 조회 캐쉬데이터 업데이트 - " + mIsFreeUser + ", 체크데이트 : " + mCheckDate);
					callBack.onVerifiedFreeUser(mIsFreeUser);
				} else {
					Logger.d(TAG, "isFree : 부가서비스 무료 사용자 조회 캐쉬데이터 업데이트 오류 - " + safeResult.message);
					callBack.onVerifyFailedFreeUser(safeResult.message);
				}
			}
		};

		new BackgroundTask().execute(task);
	}

	public void initFree() {
		Logger.i(TAG, "initFree ");
		mCheckDate = 0;
		mIsFreeUser = false;
	}

}
