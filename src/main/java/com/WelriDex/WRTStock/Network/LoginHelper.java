/*
 * Runs the account login exchange with the trading server on worker tasks and hands each result
 * back to the screen that started it. Public entry points such as loginWithMultiCheck,
 * connectServer, logout and confirmMultiLogin run a Task through CWRNetworkBase: run does the
 * blocking packet exchange and view shows progress, alerts or callbacks from the TaskResult. Each
 * exchange gets the shared NetworkFacade and sends packets in a fixed order: key setup, E9245
 * account lookup, a certificate check (t0033, or local signing via CertService), E0000/E0001
 * account records, ReqPush, and an optional E9227 device check. The results are written into the
 * shared CUserInfo and into GlobalConfig.primaryValue and GlobalConfig.secondaryValue. Reentry is
 * blocked either by the static connecting flag or by the activity's progress state.
 */
package com.WelriDex.WRTStock.Network;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.PacketBody;
import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.PacketException;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9226;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9227;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9229;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9245;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9299;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrt0033;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTry0002;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTry0009;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertService;
import com.WelriDex.WRTStock.ExterenalLib.Certificate.CertificateManager;
import com.WelriDex.WRTStock.ExterenalLib.cipher.KeyfinalCipher;
import com.WelriDex.WRTStock.UI.CMaster;
import com.WelriDex.WRTStock.UI.Login.CAccntContractReqActivity;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.NumericText;
import com.WelriDex.WRTStock.util.OrderDialogs;
import com.WelriDex.WRTStock.util.PacketUtil;

import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.PreferenceStore;
import common.Data.Network.Res.CTR_IN05;
import common.UI.CBaseActivity;
import common.UI.CCommonActivity;
import common.network.BackgroundTask.Task;
import common.network.BackgroundTask.TaskResult;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.util.CertGenerator;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ToastUtils;
import common.util.ViewUtil;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import lombok.SneakyThrows;

/**
 * 로그인, 멀티로그인, 로그아웃 등의 서버 통신 로직을 담당하는 헬퍼 클래스.
 */
public class LoginHelper {

	/**
	 * Tag passed to every Logger call in this class.
	 */
	private static final String LOG_TAG = "b";

	/**
	 * 네트워크 요청 중복 방지를 위한 플래그
	 */
	private static volatile boolean connecting = false;

	/**
	 * 서버와의 보안 연결(CipherKey)을 새로 확립합니다.
	 */
	@SneakyThrows
	public static Object ensureConnected() {
		// Builds a fresh KeyfinalCipher on each call and installs it on the facade only if
		// initCipher succeeds. Otherwise it throws the connection-failure message, so no
		// half-built cipher is left in place.
		try {
			KeyfinalCipher keyfinalCipher = new KeyfinalCipher();
			if (keyfinalCipher.initCipher()) {
				NetworkFacade.getInstance().setCipher(keyfinalCipher);
			} else {
				throw new Exception("서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.");
			}
		} catch (Exception e) {
			throw e;
		}
		// Returns null so the method can serve directly as a Task.run result, as connectServer
		// uses it.
		return null;
	}

	@SneakyThrows
	public static Object requestAccountInfo(CBaseActivity activity, String accountId, String secretOne) {
		CResWRTrE9245 e9245Response = null;
		NetworkFacade facade = NetworkFacade.getInstance();
		try {
			facade.connect();
			// The cipher is created only when the facade does not already hold a usable one, which
			// saves a key exchange on repeat calls.
			if (!facade.isCipherReady())
				ensureConnected();

			CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();

			String IPAddr = ViewUtil.defaultIfNull(DisplayFormat.formatIpAddress(), "");
			String mac = DisplayFormat.getMacAddress(activity);
			String uuid = ViewUtil.defaultIfNull(deviceInfo.uuid, "");
			final String m_deviceKey = PacketBuilder.getDeviceKey(false);

			// Positional E9245 field list of nineteen entries. performLogin and requestLogin build
			// the same layout, so a field change must be made in all three places.
			String[] params = {"1", " ", accountId, "E", secretOne, "MM", m_deviceKey,
					IPAddr, mac, " ", uuid, "4.1", "0.1", "Y", " ", " ", " ", "", "                        "};
			byte[] jsonMsg = facade.request("E9245", params);
			facade.send("E9245", jsonMsg);
			CWRDataManager manager = facade.getDataManager();
			// Failure is detected either by the isError flag or by a non-blank errMsg. The errMsg
			// text becomes the exception message that the Task reports.
			if (manager.isError || !DisplayFormat.isBlank(manager.errMsg)) {
				throw new Exception(manager.errMsg);
			}
			e9245Response = (CResWRTrE9245) manager.getBodyInfo();

			// E0000 record: account id fitted to 8, device key to 15, the literal "MM2", then the
			// MAC fitted to 12, all with space filler. With each field at its width this gives 38
			// characters.
			String accountList = NumericText.fitRight(accountId, 8, " ")
					+ NumericText.fitRight(m_deviceKey, 15, " ") + "MM2"
					+ NumericText.fitRight(mac, 12, " ");
			// Encoded as euc-kr so byte widths follow the server's character set rather than the
			// platform default.
			facade.send("E0000", accountList.getBytes("euc-kr"));
		} catch (Exception e) {
			throw e;
		} finally {
			// Disconnect sits in finally, so the socket is released on both success and failure.
			facade.disconnect();
		}
		return e9245Response;
	}

	/**
	 * Sends E0001: a three-digit account count followed by each order account number with
	 * non-digits removed. The order follows orderList.
	 */
	private static void sendAccountList(NetworkFacade facade, CUserInfo userInfo) throws UnsupportedEncodingException {
		// Example: two accounts give "002". Over 999 accounts, %03d simply prints more digits.
		String accountCount = String.format("%03d", userInfo.orderList.size());
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < userInfo.orderList.size(); i++) {
			CAccountInfo accountInfo = (CAccountInfo) userInfo.orderList.get(i);
			// "123-45-678" becomes "12345678". The numbers are joined with no separator, so the
			// server must split them by fixed length.
			sb.append(accountInfo.accountNo.replaceAll("[^0-9]", ""));
		}
		facade.send("E0001", (accountCount + sb.toString()).getBytes("euc-kr"));
	}

	/**
	 * E9299로 인증서 비밀번호 검증 결과(specifyKind: "T"/"F")를 서버에 등록하고 결과 코드를 확인합니다.
	 */
	private static void verifyCertPassword(NetworkFacade mFacade, String accountId, String specifyKind, String serial, String rcCert, String m_deviceKey, String IPAddr) throws Exception {
		// specifyKind is "T" after the local password check passed and "F" after it failed. The
		// server answer decides the outcome in both cases.
		String[] params = {"1", accountId, specifyKind, "MM", serial, rcCert, m_deviceKey, IPAddr};
		byte[] jsonMsg = mFacade.request("E9299", params);
		mFacade.send("E9299", jsonMsg);
		CWRDataManager manager = mFacade.getDataManager();
		CResWRTrE9299 e9299Response = (CResWRTrE9299) manager.getBodyInfo();
		// In the E9299 body, name carries the result code and number carries the server's failure
		// count, which is shown in the mismatch message.
		String resultCode = e9299Response.name;
		int failCnt = e9299Response.number;
		if (Logger.DEBUG)
			Logger.debug(LOG_TAG, " regResultCertPWDValid() resultCode : " + resultCode + ", failCount=" + failCnt);
		// Only "91000" returns normally. "91200" and "93200" throw the user-facing password
		// messages, and any other code throws a generic registration failure.
		if ("91000".equals(resultCode)) {
			// 정상적으로 비밀번호 인증됨.
		} else if ("91200".equals(resultCode)) {
			throw new Exception("공동인증서 비밀번호가 일치하지 않습니다. (오류횟수 " + failCnt + "회)\n5회 오류 시 로그인이 제한되며, 공동인증서를 재발급 받으셔야 합니다.");
		} else if ("93200".equals(resultCode)) {
			throw new Exception("공동인증서 비밀번호 5회 오류로 등록된 공동인증서를 사용하실 수 없습니다. 예시앱을 통해 공동인증서를 재발급 받으신 후 이용하시기 바랍니다.");
		} else {
			throw new Exception("공동인증서 오류등록 실패");
		}
	}

	/*
	 * 인증서 비밀번호를 확인한 뒤 서명과 공개키를 서버로 전송한다.
	 * 비밀번호가 틀리면 E9226 오류보고 후 결과를 등록한다.
	 */
	private static void verifyPublicCert(NetworkFacade mFacade, String actNo,
										 String encryptedSecondFlagPwd, String caPwd, String serial,
										 String rcCert, String m_deviceKey, String IPAddr) throws Exception {
		// Finds the local certificate, checks its password, then either signs and uploads or
		// reports the failed attempt through E9226 and E9299.
		CertService certService = CertificateManager.getInstance().getCertService();

		final int certIndex;

		// A negative position means no matching certificate is stored on the device, so login
		// stops with a download prompt.
		certIndex = certService.getCertPosition2(caPwd);
		if (certIndex < 0) {
			throw new Exception("인증센터 메뉴에서 공동인증서를 다운로드 받으세요.");
		}

		// 비밀번호 인증.
		if (certService.checkPassword(certIndex, encryptedSecondFlagPwd)) {

			// The successful check is registered with the server first. A rejection there throws
			// before any signing.
			verifyCertPassword(mFacade, actNo, "T", serial, rcCert, m_deviceKey, IPAddr);

			// Sign input is the account number fitted to 8 plus GlobalConfig.primaryValue fitted
			// to 12, so primaryValue must already be set by the caller's E9245 or t0033 step.
			String e4Str = NumericText.fitRight(actNo, 8, " ") + NumericText.fitRight(GlobalConfig.primaryValue, 12, " ");
			byte[] signInput = e4Str.getBytes("euc-kr");

			// 서명 생성.
			try {
				byte[] signOut = certService.signData2(certIndex, encryptedSecondFlagPwd, signInput);

				// Attribute 6 of the certificate is lowercased only when present. A null publisher
				// falls through to the y0009 branch.
				String publisher = certService.getCertInfo(certIndex, 6);
				if (publisher != null)
					publisher = publisher.toLowerCase();
				if (Logger.DEBUG)
					Logger.debug(LOG_TAG, " publisher : " + publisher + " signOut. len : " + signOut.length);

				// Fixed 8196-byte packet: four length characters at the front, then the signature
				// starting at offset 4. A signature longer than 8192 bytes would make the
				// arraycopy throw IndexOutOfBoundsException.
				byte[] bytesData = new byte[8196];
				byte[] dLen = NumericText.fitRight(String.valueOf(signOut.length), 4, "0").getBytes();
				System.arraycopy(dLen, 0, bytesData, 0, dLen.length);

				for (int i = dLen.length; i < bytesData.length; i++) {
					bytesData[i] = 0;
				}
				// Offset 4 is fixed, so the length prefix must be exactly four bytes long for the
				// signature not to overwrite it.
				System.arraycopy(signOut, 0, bytesData, 4, signOut.length);

				String resultCD = "";
				// The publisher string selects which verification transaction is sent. Both
				// responses put the result code in column0.
				if ("signkorea".equals(publisher)) {
					mFacade.send("y0002", bytesData);
					CResWRTry0002 responseData = (CResWRTry0002) mFacade.getDataManager().getBodyInfo();
					resultCD = responseData.column0;
				} else {
					mFacade.send("y0009", bytesData);
					CResWRTry0009 responseData = (CResWRTry0009) mFacade.getDataManager().getBodyInfo();
					resultCD = responseData.column0;
				}
				// Normalised to "" so checkCertResultCode can call equals safely. An empty code
				// gets the generic failure message.
				if (resultCD == null)
					resultCD = "";

				// 공개키 전송.
				byte[] publickeyBytes = certService.getPublicKey(certIndex);
				// PublicKey packet: the key length padded with "0" to four characters, then the
				// raw key bytes, in a buffer sized exactly 4 plus the key length.
				byte[] mpublicKey = new byte[4 + publickeyBytes.length];
				byte[] dPubkey = NumericText.padLeft(String.valueOf(publickeyBytes.length), 4, "0").getBytes();
				System.arraycopy(dPubkey, 0, mpublicKey, 0, dPubkey.length);
				System.arraycopy(publickeyBytes, 0, mpublicKey, 4, publickeyBytes.length);
				mFacade.send("PublicKey", mpublicKey);

				// The result code is checked only after the public key has been sent, so the key
				// goes out even when verification then fails.
				checkCertResultCode(resultCD);
			} catch (Exception e) {
				// Logged here and rethrown unchanged, so the Task still reports the original
				// message.
				Logger.error(LOG_TAG, "verifyCert", e);
				throw e;
			}
		} else {
			// 비밀번호가 틀리면 E9226 오류보고 전문 전송.
			String mac = null;
			CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
			// The MAC comes from the live activity when the facade has one, otherwise from the
			// stored device info.
			CBaseActivity activity = mFacade.getActivity();
			if (activity == null)
				mac = ViewUtil.defaultIfNull(deviceInfo.macAddress, "");
			else
				mac = DisplayFormat.getMacAddress(activity);

			// A blank MAC is sent as twelve zeros, keeping the field the same width.
			String[] params = {actNo, "MM", "", m_deviceKey, (mac.trim().length() == 0) ? "000000000000" : mac};
			byte[] jsonMsg = mFacade.request("E9226", params);

			if (Logger.DEBUG) {
				PacketUtil.dumpHex("CResWRTrE9226", jsonMsg, jsonMsg.length);
			}
			mFacade.send("E9226", jsonMsg);
			CResWRTrE9226 e9226Response = (CResWRTrE9226) mFacade.getDataManager().getBodyInfo();
			if (Logger.DEBUG)
				Logger.debug(LOG_TAG, "E9226 ResultCode=" + e9226Response.headerCode);

			// Reports the failed attempt as "F". The exception from verifyCertPassword is what
			// reports the wrong password to the caller.
			verifyCertPassword(mFacade, actNo, "F", serial, rcCert, m_deviceKey, IPAddr);
		}
	}

	/**
	 * Outcome hooks for connect, login and logout flows. The logout path only ever calls
	 * onSuccess.
	 */
	public interface LoginCallback {
		void onSuccess();

		void onFailed();
	}

	/**
	 * 백그라운드 스레드에서 서버와의 보안 연결(CipherKey)을 확립하고 결과를 콜백으로 전달합니다.
	 */
	public static void connectServer(final CBaseActivity activity, final LoginCallback callback) {
		// connecting is shared with logout, so while either is running, a call to the other
		// returns without doing anything. It is cleared only in view.
		if (connecting) return;
		connecting = true;

		Task task = new Task() {
			@Override
			public Object run() {
				NetworkFacade.getInstance().connect();
				// Any exception from connect or ensureConnected reaches view as a non-zero result
				// code.
				return LoginHelper.ensureConnected();
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				connecting = false;
				// Code 0 is success. On failure the callback runs first and the fixed connection
				// alert is shown after it.
				if (result.code == 0) {
					if (callback != null)
						callback.onSuccess();
				} else {
					if (callback != null)
						callback.onFailed();
					DialogHelper.showAlert(activity, "서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.", Toast.LENGTH_SHORT);
				}
			}
		};
		new CWRNetworkBase().execute(task);
	}

	/**
	 * Progress-managed variant of the callbacks. onFailed2 receives the TaskResult message.
	 */
	public interface ProgressCallback {
		void onSuccess2();

		void onFailed2(String errMsg);
	}

	/**
	 * 백그라운드 스레드에서 로그인 키(IN05/IN06)를 교환합니다.
	 * showProgress / hideProgress 를 내부에서 관리합니다.
	 */
	public static void connectWithProgress(final CBaseActivity activity, final ProgressCallback callback) {
		// The visible progress indicator doubles as the reentry guard: a second call while it
		// shows is dropped.
		if (activity.isShowProgress()) return;
		activity.showProgress();

		Task task = new Task() {
			@Override
			public Object run() {
				// sendLoginKey either returns true or throws, so reaching return null means
				// IN05/IN06 both succeeded.
				LoginHelper.sendLoginKey(activity);
				return null;
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				activity.hideProgress();
				if (result.code == 0) {
					if (callback != null)
						callback.onSuccess2();
				} else {
					if (callback != null)
						callback.onFailed2(result.message);
				}
			}
		};
		new CWRNetworkBase().execute(task);
	}

	/**
	 * 로그인 ID를 preferences에 저장하고, 메인화면으로 이동합니다.
	 */
	public static void saveLoginIdAndGoHome(CBaseActivity activity, String loginId) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(activity);
		final String loginPreferenceKey = "_login_pref_id";
		SharedPreferences.Editor editor = preferenceStore.getPreferences().edit();
		// The stored value is loginId as encrypt returns it. commit writes it
		// synchronously, before navigation begins.
		editor.putString(loginPreferenceKey, preferenceStore.encrypt(loginId));
		editor.commit();

		final Bundle bundle = new Bundle();
		// Menu ids handed to doSelectMenu to pick the destination screen after the id is stored.
		bundle.putInt("_intent_one_depth_id", 8000000);
		bundle.putInt("_intent_two_depth_id", 8010000);
		activity.doSelectMenu(bundle);
	}

	/**
	 * 계좌정보 조회 (E9245) 후 성공/실패 콜백을 호출합니다.
	 * showProgress / hideProgress 를 내부에서 관리합니다.
	 */
	public static void loginWithAccounts(final CBaseActivity activity,
										  final String accountId, final String secretOne,
										  final LoginCallback callback) {
		// Same progress-based guard as connectWithProgress.
		if (activity.isShowProgress()) return;
		activity.showProgress();

		Task task = new Task() {
			@Override
			public Object run() {
				return LoginHelper.requestAccountInfo(activity, accountId, secretOne);
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				activity.hideProgress();
				// Success needs both code 0 and a non-null E9245 body. Every other case shows the
				// message as an alert, and no onFailed call is made.
				if (result.code == 0 && result.data != null) {
					if (callback != null) callback.onSuccess();
				} else {
					DialogHelper.showAlert(activity, result.message, Toast.LENGTH_SHORT);
				}
			}
		};
		new CWRNetworkBase().execute(task);
	}

	/**
	 * 멀티로그인 서버 통신 로직을 처리합니다.
	 */
	public static void loginWithMultiCheck(final CBaseActivity activity, final String accountId, final String secretOne, final String caPwd, final LoginCallback callback) {
		if (activity.isShowProgress())
			return;
		activity.showProgress();

		// The worker runs requestLogin. view then decides between the multi-login dialog,
		// logoutAndGoHome, or an error alert.
		new CWRNetworkBase().execute(new Task() {
			@Override
			public Object run() throws Exception {
				return requestLogin(activity, accountId, secretOne, caPwd);
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				activity.hideProgress();
				if (result.code == 0) {
					// Slot 0 holds the E9245 body and slot 1 holds E9227, which is filled only
					// when the server flagged multi-login.
					PacketBody[] bodies = (PacketBody[]) result.data;
					CResWRTrE9245 e9245Response = null;
					CResWRTrE9227 e9227Response = null;
					if (bodies[0] != null) {
						e9245Response = (CResWRTrE9245) bodies[0];
					}
					if (bodies[1] != null) {
						e9227Response = (CResWRTrE9227) bodies[1];
					}

					// A headerName of "Y" in E9227 skips the device scan.
					if (e9227Response != null && !"Y".equals(e9227Response.headerName)) {
						final String m_deviceKey = PacketBuilder.getDeviceKey(false);
						// 조회된 단말 중 내 단말이 아닌 것이 있으면 멀티로그인으로 처리
						boolean isMultiLogin = false;
						// One row whose itemCode differs from this device key is enough to count
						// as a multi-login. For example, rows [myKey, otherKey] stop at index 1
						// with the flag set.
						for (int i = 0; i < e9227Response.totalCount; i++) {
							CResWRTrE9227.RowData row = e9227Response.rows.get(i);
							if (Logger.DEBUG)
								Logger.debug(LOG_TAG, "multi login E9227 receive device list[" + i + "]=" + row.itemCode);

							if (!m_deviceKey.equals(row.itemCode)) {
								isMultiLogin = true;
								break;
							}
						}
						if (isMultiLogin) {
							// Confirm sends E9229 through confirmMultiLogin with the caller's
							// callback, so on success it ends in logoutAndGoHome.
							DialogInterface.OnClickListener listenerConfirm = new DialogInterface.OnClickListener() { // 로그인
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// E9229 요청
									confirmMultiLogin(activity, accountId, m_deviceKey, callback);
								}
							};
							// Logs out through CCommonActivity.doLogout when the activity supports
							// it. Otherwise the activity is simply finished.
							DialogInterface.OnClickListener listenerLogout = new DialogInterface.OnClickListener() { // 내폰 로그아웃 처리
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (activity instanceof CCommonActivity) {
										CCommonActivity commonAct = (CCommonActivity) activity;
										commonAct.doLogout();
									} else {
										activity.finish();
									}
								}
							};
							// The third choice keeps the session: it stores the login id and
							// navigates home without calling the callback.
							DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									saveLoginIdAndGoHome(activity, accountId);
								}
							};
							OrderDialogs.showMultiLoginLimitDialog(activity, listenerConfirm, listenerLogout, listenerCancel).show();
							// Returning here leaves the rest of the flow to the dialog buttons, so
							// logoutAndGoHome is not reached on this path.
							return;
						}
					}
					logoutAndGoHome(activity, callback);
				} else {
					// "account_empty" is the sentinel message that requestLogin throws when no
					// account is usable on the phone.
					if ("account_empty".equals(result.message)) {
						CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
						// The alert appears only while holdings is still empty. Otherwise the
						// sentinel produces no feedback at all.
						if (userInfo.holdings.isEmpty()) {
							DialogHelper.showAlert(activity, "스마트폰 서비스 이용신청을 한 계좌만 보이도록 변경되었습니다.\n주문, 이체 등 메뉴에서 계좌가 보이지 않을 경우 스마트폰 이용신청 여부를 확인해주시기바랍니다.(메뉴>계좌>스마트폰이용신청)\n추가문의는 당사 고객센터로 연락주시기 바랍니다.(0000-0000)", Toast.LENGTH_LONG,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The id and secret are stored on the shared user info
											// before the contract request screen opens, so that
											// screen can reuse them.
											userInfo.accountId = accountId;
											userInfo.setSecretOne(secretOne);
											Intent intent = new Intent(activity, CAccntContractReqActivity.class);
											activity.startActivityForResult(intent, 0);
										}
									}, null);
						}
					} else {
						DialogHelper.showAlert(activity, result.message, Toast.LENGTH_SHORT);

					}
				}
			}
		});
	}

	/**
	 * Maps a five-digit certificate result code to an exception. "00000" is the only code that
	 * returns normally.
	 */
	private static void checkCertResultCode(String resultCD) throws Exception {
		String msg = null;
		if (resultCD.equals("00000")) {
			msg = null;
		} else if (resultCD.equals("90001")) {
			msg = "인증서 만료. 인증서를 새로 발급받아 스마트폰으로 복사하세요(" + resultCD + ")";
		} else if (resultCD.equals("90002")) {
			msg = "인증서 폐기. 인증서를 새로 발급받으세요.(" + resultCD + ")";
		} else if (resultCD.equals("90003")) {
			msg = "인증서 정지. 인증서를 새로 발급받으세요.(" + resultCD + ")";
		} else if (resultCD.equals("90004")) {
			msg = "인증서 미발급. 인증서를 새로 발급받으세요.(" + resultCD + ")";
		} else if (resultCD.equals("90005")) {
			msg = "인증서 미등록. 인증서를 새로 발급받으세요.(" + resultCD + ")";
		} else if (resultCD.equals("90006")) {
			msg = "Sing-Korea 통신 Error(" + resultCD + ")";
		} else if (resultCD.equals("90007")) {
			msg = "Old Serial Error(" + resultCD + ")";
		} else if (resultCD.equals("90009")) {
			msg = "재발급시 등록 실패(" + resultCD + ")";
		} else if (resultCD.equals("90011")) {
			msg = "인터넷지점 미인증 계좌(" + resultCD + ")";
		} else if (resultCD.equals("90012")) {
			msg = "인증서 폐지목록 갱신 실패(" + resultCD + ")";
		} else if (resultCD.equals("90013")) {
			msg = "인증서 비정상(" + resultCD + ")";
		} else {
			// Any unlisted code, including an empty one, gets the generic failure text with the
			// raw code appended.
			msg = "로그인 인증 실패 하였습니다. 고객센터로 문의 해주세요.(0000-0000): " + resultCD;
		}
		if (msg != null)
			throw new Exception(msg);
	}

	/**
	 * 백그라운드 스레드(Worker Thread)에서 실제로 수행되는 핵심 로그인 처리.
	 */
	public static void performLogin(String accountId, String secretOne, String caPwd) throws Exception {
		// Blocking login for a worker thread. It re-runs the E9245 lookup and certificate checks,
		// registers the device and push, and if needed posts the multi-login dialog to the
		// activity's main looper.
		NetworkFacade mFacade = NetworkFacade.getInstance();
		try {
			// 서버와의 보안 연결(CipherKey) 확립
			LoginHelper.ensureConnected();

			CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
			CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
			String IPAddr = ViewUtil.defaultIfNull(DisplayFormat.formatIpAddress(), "");
			String mac = ViewUtil.defaultIfNull(deviceInfo.macAddress, "");
			String uuid = ViewUtil.defaultIfNull(deviceInfo.uuid, "");
			final String m_deviceKey = PacketBuilder.getDeviceKey(false);

			// A blank MAC is replaced with twelve zeros here so E9245 and E0000 carry a
			// fixed-width value.
			if (0 == mac.trim().length())
				mac = "000000000000";

			String[] params = {"1", " ", accountId, "E", secretOne, "MM", m_deviceKey,
					IPAddr, mac, " ", uuid, "4.1", "0.1", "Y", " ", " ", " ", "", "                        "};

			// ---- E9245 전송 및 응답 확인 ----
			byte[] jsonMsg = mFacade.request("E9245", params);
			mFacade.send("E9245", jsonMsg);
			CWRDataManager manager = mFacade.getDataManager();
			if (manager.isError || !DisplayFormat.isBlank(manager.errMsg)) {
				throw new Exception(manager.errMsg);
			}

			// ---- E9245 최종 응답 ----
			CResWRTrE9245 e9245Response = (CResWRTrE9245) manager.getBodyInfo();
			// No account rows counts as failure. The message prefers the server errMsg, and falls
			// back to the lookup-failure text only when column10 is "0".
			if (e9245Response.rows == null || e9245Response.rows.size() == 0) {
				String errMsg = "";
				if (("0").equals(e9245Response.column10)) {
					errMsg = "계좌정보 조회에 실패하였습니다.";
				}
				if (manager.errMsg != null) {
					errMsg = manager.errMsg;
				}
				throw new Exception(errMsg);
			}

			// These values are written to the shared CUserInfo and GlobalConfig before any
			// certificate step, and later steps read them back.
			userInfo.userId = e9245Response.column19;
			userInfo.password = e9245Response.column12;
			userInfo.setSecretThree(e9245Response.column4);
			GlobalConfig.primaryValue = e9245Response.column13;
			GlobalConfig.secondaryValue = e9245Response.column5;

			// A column16 of "E" disables login and skips every certificate step, but the rest of
			// the flow still continues.
			if (e9245Response.column16.equals("E")) {
				userInfo.setLoginEnabled(false);
			} else {
				String caStatus = e9245Response.column14;
				if (!caStatus.equals("0") && !caStatus.equals("1") && !caStatus.equals("2")) {
					// Status "3" takes the t0033 result and then signs with the local certificate.
					if ("3".equals(caStatus)) {
						String[] t0033Params = new String[]{e9245Response.column4, e9245Response.column19};
						byte[] t0033Json = mFacade.request("t0033", t0033Params);
						mFacade.send("t0033", t0033Json);
						CWRDataManager t033Manager = mFacade.getDataManager();
						if (t033Manager.isError) {
							throw new Exception(t033Manager.errMsg);
						} else {
							CResWRTrt0033 rt0033 = (CResWRTrt0033) t033Manager.getBodyInfo();
							// Throws for every code except "00000", so only that code gets past
							// this call.
							checkCertResultCode(rt0033.column0);

							// t0033 replaces primaryValue and password, and verifyPublicCert then
							// signs with this newer primaryValue.
							GlobalConfig.primaryValue = rt0033.column2;
							userInfo.password = rt0033.column1;

							if ("00000".equals(rt0033.column0)) {
								verifyPublicCert(mFacade, accountId, caPwd, userInfo.password, e9245Response.column36, e9245Response.column37, m_deviceKey, IPAddr);
							}
						}
					} else {
						throw new Exception("CA 상태 구분이 없습니다. (" + caStatus + ")");
					}
				} else {
					// Statuses "0"–"2" accept "90000" as success. Any other code is checked, and
					// then the activity is told to log out before the throw.
					String[] t0033Params = new String[]{e9245Response.column4, e9245Response.column19};
					byte[] t0033Json = mFacade.request("t0033", t0033Params);
					mFacade.send("t0033", t0033Json);
					CWRDataManager t033Manager = mFacade.getDataManager();
					if (t033Manager.isError) {
						throw new Exception(t033Manager.errMsg);
					} else {
						CResWRTrt0033 rt0033 = (CResWRTrt0033) t033Manager.getBodyInfo();
						if (!"90000".equals(rt0033.column0))
							checkCertResultCode(rt0033.column0);

						GlobalConfig.primaryValue = rt0033.column2;
						userInfo.password = rt0033.column1;

						if (!"90000".equals(rt0033.column0)) {
							// Asks the facade's activity, which must be a CMaster here, to run its
							// logout with the no-certificate message before the exception leaves.
							if ("00000".equals(rt0033.column0)) {
								((CMaster) mFacade.getActivity()).postLogoutAction(false, "등록된 인증서가 없습니다. 예시금융 예시앱(예시앱 Lite) 설치후 공동인증서를 발급받으시거나 타기관에서 발급받은 인증서가 있을 경우 예시앱(예시앱 Lite) 인증센터 메뉴에서 타기관인증서등록을 하신 후 이용해주시기 바랍니다.");
								throw new PacketException("등록된 인증서가 없습니다. 예시금융 예시앱(예시앱 Lite) 설치후 공동인증서를 발급받으시거나 타기관에서 발급받은 인증서가 있을 경우 예시앱(예시앱 Lite) 인증센터 메뉴에서 타기관인증서등록을 하신 후 이용해주시기 바랍니다.");
							}
							((CMaster) mFacade.getActivity()).postLogoutAction(false, rt0033.column1);
							throw new Exception(rt0033.column1);
						}
					}
				}
			}

			String accountList = NumericText.fitRight(accountId, 8, " ") + NumericText.fitRight(m_deviceKey, 15, " ") + "MM2"
					+ NumericText.fitRight(mac, 12, " ");
			mFacade.send("E0000", accountList.getBytes("euc-kr"));
			// Sends whatever orderList the shared CUserInfo currently holds, because performLogin
			// does not refill it.
			sendAccountList(mFacade, userInfo);

			// ReqPush carries the account id as exactly 8 space-padded bytes.
			mFacade.send("ReqPush", padBytes(accountId, 8));

			// login successful
			CBaseActivity activity = mFacade.getActivity();
			// The handler exists only when the facade has an activity. Without one, the debug
			// toast and the multi-login dialog are both skipped.
			Handler handler = null;
			if (activity != null) {
				handler = new Handler(activity.getMainLooper());
			}
			String multiLoginFlag = e9245Response.column30;
			if (Logger.DEBUG && handler != null) { // 확인용
				final String multiFlag = multiLoginFlag;
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToastWithDuration(activity,
								"멀티 로그인 여부 : " + multiFlag, Toast.LENGTH_LONG);
					}
				});
			}
			if ("Y".equals(multiLoginFlag)) { // 멀티로그인 조회
				String[] e9227Param = {padString(accountId, 8), "MM",
						m_deviceKey};
				mFacade.send("E9227",
						mFacade.request("E9227", e9227Param));
				CWRDataManager e9227Manager = mFacade.getDataManager();
				if (e9227Manager.isError) {
					throw new Exception(e9227Manager.errMsg);
				} else {
					CResWRTrE9227 e9227Response = (CResWRTrE9227) e9227Manager.getBodyInfo();
					if (Logger.DEBUG)
						Logger.debug(LOG_TAG, "CResWRTrE9227\n"
								+ e9227Response.toString());

					// Same device scan as in loginWithMultiCheck, but here the dialog is posted
					// from the worker thread to the main looper.
					if (e9227Response != null && !"Y".equals(e9227Response.headerName)) { //OK
						// 조회된 단말 중 내 단말이 아닌 것이 있으면 멀티로그인으로 처리
						boolean isMultiLogin = false;
						for (int i = 0; i < e9227Response.totalCount; i++) {
							CResWRTrE9227.RowData row = e9227Response.rows.get(i);
							if (!m_deviceKey.equals(row.itemCode)) {
								isMultiLogin = true;
								break;
							}
						}
						if (Logger.DEBUG)
							Logger.debug(LOG_TAG, "isMultiLogin=" + isMultiLogin);
						if (isMultiLogin && handler != null) {
							handler.post(new Runnable() {
								@Override
								public void run() {
									DialogInterface.OnClickListener listenerConfirm = new DialogInterface.OnClickListener() { // 로그인
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// E9229 요청
											final String newDeviceKey = PacketBuilder.getDeviceKey(false);
											confirmMultiLogin(activity, accountId, newDeviceKey, null);
										}
									};
									DialogInterface.OnClickListener listenerLogout = new DialogInterface.OnClickListener() { // 내폰 로그아웃 처리
										@Override
										public void onClick(DialogInterface dialog, int which) {
											CCommonActivity commonAct = null;
											if (activity instanceof CCommonActivity) {
												commonAct = (CCommonActivity) activity;
											}
											if (commonAct == null) {
												// Non-common activities are finished with this fixed
												// result code so the activity that started them can
												// recognise the logout.
												activity.setResult(-123212321);
												activity.finish();
											} else {
												// The LOGOUT broadcast goes out before doLogout so
												// other local receivers can react first.
												LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.WelriDex.WRTStock.Action.LOGOUT"));
												commonAct.doLogout();
											}
										}
									};
									DialogInterface.OnClickListener listenerCancel = new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											saveLoginIdAndGoHome(activity, accountId);
										}
									};
									OrderDialogs.showMultiLoginLimitDialog(activity, listenerConfirm, listenerLogout, listenerCancel).show();
								}
							});
						}
					}
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			// The facade is always disconnected, including when the dialog is still pending on the
			// main thread.
			mFacade.disconnect();
		}
	}

	/**
	 * Exchanges login keys on its own connection: IN05 returns srk, CertGenerator turns it into
	 * request text, and IN06 sends that text with a length prefix.
	 */
	public static boolean sendLoginKey(CBaseActivity activity) {
		ConnectionContext ctx = ConnectionManager.getInstance().getConnection();
		try {
			ctx.open();
			CTR_IN05 packetBody = (CTR_IN05) ctx.sendRequest("IN05", null).getPacketBody();
			CertGenerator certGenerator = new CertGenerator(activity);
			String requestText = certGenerator.createCert(packetBody.srk);
			// Four-digit character count. For example, a 37-character text gives "0037" and a
			// 41-byte request. Texts of 10000 characters or more make the prefix longer than four
			// digits.
			String dLenText = String.valueOf(String.format("%04d", requestText.length()));
			byte[] dLen = dLenText.getBytes();
			byte[] request = requestText.getBytes();
			byte[] requestBytes = new byte[dLenText.length() + requestText.length()];
			System.arraycopy(dLen, 0, requestBytes, 0, dLen.length);
			System.arraycopy(request, 0, requestBytes, dLen.length, request.length);
			ctx.sendRequestBytes("IN06", requestBytes);
		} catch (Exception e) {
			throw e;
		} finally {
			// close runs on both success and failure.
			ctx.close();
		}
		// Reached only when both packets were sent. Every failure propagates instead of returning
		// false.
		return true;
	}

	/**
	 * Returns exactly length bytes: the source's default-charset bytes cut at length, then space
	 * filled. For example, ("1234", 8) gives "1234" plus four spaces. A null source gives all
	 * spaces.
	 */
	public static byte[] padBytes(String source, int length) {
		byte[] result = new byte[length];
		Arrays.fill(result, (byte) 0x20);
		if (source != null) {
			byte[] sourceBytes = source.getBytes();
			System.arraycopy(sourceBytes, 0, result, 0, Math.min(sourceBytes.length, length));
		}
		return result;
	}

	/**
	 * Worker-side login for loginWithMultiCheck. It does the E9245 lookup, rebuilds the account
	 * lists, runs the certificate checks, registers E0000 and ReqPush, and returns the E9245 and
	 * E9227 bodies for view.
	 */
	public static Object[] requestLogin(CBaseActivity activity, String accountId, String secretOne, String caPwd) throws Exception {
		CResWRTrE9245 e9245Response = null;
		CResWRTrE9227 e9227Response = null;
		// Stays length 2 even if an exception is thrown. Slot 1 stays null unless multi-login was
		// flagged.
		Object responses[] = new PacketBody[2];
		NetworkFacade facade = NetworkFacade.getInstance();
		try {
			facade.connect();
			if (!facade.isCipherReady())
				ensureConnected();

			CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
			CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();

			String IPAddr = ViewUtil.defaultIfNull(DisplayFormat.formatIpAddress(), "");
			String mac = DisplayFormat.getMacAddress(activity);
			String uuid = ViewUtil.defaultIfNull(deviceInfo.uuid, "");
			final String m_deviceKey = PacketBuilder.getDeviceKey(false);

			String[] params = {"1", " ", accountId, "E", secretOne, "MM", m_deviceKey,
					IPAddr, mac, " ", uuid, "4.1", "0.1", "Y", " ", " ", " ", "", "                        "};
			byte[] jsonMsg = facade.request("E9245", params);
			facade.send("E9245", jsonMsg);
			CWRDataManager manager = facade.getDataManager();
			if (manager.isError || !DisplayFormat.isBlank(manager.errMsg)) {
				throw new Exception(manager.errMsg);
			}
			e9245Response = (CResWRTrE9245) manager.getBodyInfo();
			if (e9245Response.rows == null || e9245Response.rows.size() == 0) {
				String errMsg = "";
				if (("0").equals(e9245Response.column10)) {
					errMsg = "계좌정보 조회에 실패하였습니다.";
				}
				if (manager.errMsg != null) {
					errMsg = manager.errMsg;
				}
				throw new Exception(errMsg);
			}

			userInfo.setSecretThree(e9245Response.column4);
			userInfo.userId = e9245Response.column19;
			userInfo.password = e9245Response.column12;
			GlobalConfig.primaryValue = e9245Response.column13;
			GlobalConfig.secondaryValue = e9245Response.column5;

			// Resets the session state and clears both lists before refilling them, so accounts
			// from a previous login never remain.
			userInfo.sessionState = 0;
			userInfo.holdings.clear();
			userInfo.orderList.clear();
			int rows = e9245Response.rows.size();
			for (int i = 0; i < rows; i++) {
				CResWRTrE9245.RowData row = e9245Response.rows.get(i);
				CAccountInfo orderAccntInfo = new CAccountInfo();
				orderAccntInfo.accountNo = row.cell0;
				orderAccntInfo.accountName = row.cell4;
				orderAccntInfo.accountAlias = row.cell1;
				orderAccntInfo.accountCode = DisplayFormat.formatAccountNumber(row.cell0);
				orderAccntInfo.setExtra(row.cell3);
				orderAccntInfo.selected = "1".equals(row.cell16);

				// An account is phone-usable only if cell20 is "1" or "3" and cell16 is "1". Every
				// row goes into orderList regardless.
				if ("1".equals(row.cell20) || "3".equals(row.cell20)) {
					if (Logger.DEBUG)
						Logger.info(LOG_TAG, "accountNo=" + orderAccntInfo.accountNo + ", mobileUse=" + orderAccntInfo.selected);

					if (orderAccntInfo.selected) {
						userInfo.holdings.add(orderAccntInfo);
					}
				}
				userInfo.orderList.add(orderAccntInfo);
			}
			// The sentinel is thrown before E0001 is sent, and loginWithMultiCheck looks for it by
			// exact message.
			if (userInfo.holdings.isEmpty()) {
				throw new Exception("account_empty");
			}
			if (userInfo.orderList.isEmpty()) {
				throw new Exception("주문 가능한 계좌정보가 존재하지 않습니다.");
			} else {
				// E0001 lists every order account, not only the phone-usable holdings.
				sendAccountList(facade, userInfo);
			}

			if (Logger.DEBUG) {
				Logger.warn(LOG_TAG, "login.CA_Status=" + e9245Response.column14);
			}

			// column16 "E" disables login. CA statuses "0"–"2" use t0033, "3" uses local signing,
			// and any other status stops the login.
			if ("E".equals(e9245Response.column16)) {
				userInfo.setLoginEnabled(false);
			} else if ("0".equals(e9245Response.column14) || "1".equals(e9245Response.column14) || "2".equals(e9245Response.column14)) {
				String[] t0033Params = new String[]{e9245Response.column4, e9245Response.column19};
				byte[] t0033Json = facade.request("t0033", t0033Params);
				facade.send("t0033", t0033Json);

				CWRDataManager t033Manager = facade.getDataManager();
				if (t033Manager.isError) {
					Logger.warn(LOG_TAG, t033Manager.errMsg);
					throw new Exception(t033Manager.errMsg);
				}
				CResWRTrt0033 rt0033 = (CResWRTrt0033) t033Manager.getBodyInfo();
				if (!"90000".equals(rt0033.column0))
					checkCertResultCode(rt0033.column0);

				GlobalConfig.primaryValue = rt0033.column2;
				userInfo.password = rt0033.column1;

				if (Logger.DEBUG) {
					Logger.warn(LOG_TAG, "t0033.resultCode=" + rt0033.column0);
				}

				// After the code check, any non-"90000" code still fails. "00000" means no
				// certificate is registered, and other codes throw the server text from column1.
				if (!rt0033.column0.equals("90000")) {
					if (rt0033.column0.equals("00000")) {
						throw new Exception("등록된 인증서가 없습니다. 예시금융 예시앱(예시앱 Lite) 설치후 공동인증서를 발급받으시거나 타기관에서 발급받은 인증서가 있을 경우 예시앱(예시앱 Lite) 인증센터 메뉴에서 타기관인증서등록을 하신 후 이용해주시기 바랍니다.");
					} else {
						throw new Exception(rt0033.column1);
					}
				}
			} else if ("3".equals(e9245Response.column14)) {
				// Status "3" signs with primaryValue as set from E9245 column13, because this path
				// does not call t0033.
				verifyPublicCert(facade, accountId, caPwd, userInfo.password, e9245Response.column36, e9245Response.column37, m_deviceKey, IPAddr);
			} else {
				throw new Exception("CA 상태 구분이 없습니다. (" + e9245Response.column14 + ")");
			}
			// Filled only after the certificate step succeeds, so view never sees an E9245 body
			// from a failed login.
			responses[0] = e9245Response;
			String accountList = NumericText.fitRight(accountId, 8, " ") + NumericText.fitRight(m_deviceKey, 15, " ") + "MM2"
					+ NumericText.fitRight(mac, 12, " ");
			facade.send("E0000", accountList.getBytes("euc-kr"));

			facade.send("ReqPush", padBytes(accountId, 8));

			// login successful
			if (Logger.DEBUG) { // 확인용
				final String multiFlag = e9245Response.column30;
				// The handler is built from the activity argument, which must not be null when
				// debug logging is on.
				Handler handler = new Handler(activity.getMainLooper());
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToastWithDuration(activity,
								"멀티 로그인 여부 : " + multiFlag, Toast.LENGTH_LONG);
					}
				});
			}
			// E9227 is queried only when E9245 column30 is "Y". The device check itself happens
			// later, in view.
			if ("Y".equals(e9245Response.column30)) { // 멀티로그인 조회
				String[] e9227Param = {padString(accountId, 8), "MM",
						m_deviceKey};
				if (Logger.DEBUG)
					Logger.debug(LOG_TAG,
							"multi login E9227 send deviceID=" + e9227Param[2]);

				facade.send("E9227",
						facade.request("E9227", e9227Param));
				CWRDataManager e9227Manager = facade.getDataManager();
				if (e9227Manager.isError) {
					throw new Exception(e9227Manager.errMsg);
				} else {
					e9227Response = (CResWRTrE9227) e9227Manager.getBodyInfo();
					responses[1] = e9227Response;
				}
			}
		} catch (Exception e) {
			throw e;
		} finally {
			facade.disconnect();
		}
		return responses;
	}

	/**
	 * 푸시 서비스 등록해제를 요청합니다.
	 */
	public static Object unregisterPush() {
		// Unregisters push for the stored account and clears the session. With no account id it
		// returns at once, with no network traffic and no clearing.
		CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
		if (!userInfo.hasAccountId()) {
			return null;
		}
		NetworkFacade facade = NetworkFacade.getInstance();
		try {
			// Send failures are ignored, so clearSession still runs after a failed unregister.
			facade.send("UnReqPush", facade.request("UnReqPush", new String[]{userInfo.accountId}));
		} catch (Exception e) {
		} finally {
			facade.disconnect();
		}
		userInfo.clearSession();
		return null;
	}

	/**
	 * String form of padBytes: default-charset bytes cut or space-padded to length, then decoded
	 * again. For example, ("12345678901", 8) gives "12345678".
	 */
	public static String padString(String str, int length) {
		byte[] padding = new byte[length];
		Arrays.fill(padding, (byte) 0x20);
		if (str != null) {
			byte[] bytes = str.getBytes();
			System.arraycopy(bytes, 0, padding, 0, Math.min(bytes.length, length));
		}
		return new String(padding);
	}

	/**
	 * 백그라운드에서 로그아웃(푸시 해제)을 수행하고 성공 콜백을 호출합니다.
	 */
	public static void logout(CBaseActivity activity, final LoginCallback callback) {
		// Shares the connecting guard with connectServer, so a logout started during a connect is
		// silently dropped.
		if (connecting) return;
		connecting = true;

		Task task = new Task() {
			@Override
			public Object run() {
				return LoginHelper.unregisterPush();
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				// Keep-alive is stopped and onSuccess is called whatever result code
				// unregisterPush produced.
				KeepAliveManager.getInstance().stop();
				connecting = false;
				if (callback != null) callback.onSuccess();
			}
		};
		new CWRNetworkBase().execute(task);
	}

	/**
	 * Sends E9229 for this account and device key. On success with a callback, it continues into
	 * logoutAndGoHome.
	 */
	public static void confirmMultiLogin(CBaseActivity activity, final String accountId, final String m_deviceKey, final LoginCallback callback) {
		if (activity.isShowProgress())
			return;
		activity.showProgress();

		new CWRNetworkBase().execute(new Task() {
			@Override
			public Object run() throws Exception {
				NetworkFacade mFacade = NetworkFacade.getInstance();
				CResWRTrE9229 e9229Response = null;
				try {
					mFacade.connect();
					if (Logger.DEBUG)
						Logger.debug(LOG_TAG, "multi login E9229 send lastIpaddr="
								+ m_deviceKey);

					// The account id is padded or cut to 8 bytes, matching the width used by
					// ReqPush and E9227.
					String reqParamT = padString(accountId, 8); // 계좌번호(앞 8자리)
					String[] req = new String[]{reqParamT, "MM", m_deviceKey, "1"};
					mFacade.send("E9229", mFacade.request("E9229", req));
					// ---- 최종 응답 ----
					CWRDataManager manager = mFacade.getDataManager();
					if (manager.isError) {
						throw new Exception(manager.errMsg);
					} else {
						e9229Response = (CResWRTrE9229) manager.getBodyInfo();
						if (Logger.DEBUG)
							Logger.debug(LOG_TAG,
									"multi login CResWRTrE9229\n"
											+ e9229Response);
					}
				} catch (Exception e) {
					throw e;
				} finally {
					mFacade.disconnect();
				}
				return e9229Response;
			}

			@Override
			public void view(TaskResult result) {
				super.view(result);
				activity.hideProgress();
				// With a null callback nothing happens, not even an error alert, so callers that
				// pass null get no feedback.
				if (callback != null) {
					if (result.code == 0) {
						logoutAndGoHome(activity, callback);
					} else {
						DialogHelper.showAlert(activity, result.message, Toast.LENGTH_SHORT);
					}
				}
			}

		});
	}

	/**
	 * Every error is swallowed. close runs only when a connection was obtained.
	 */
	public static void sendLoginLog2() {
		Logger.info(LOG_TAG, "sendLoginLog()");
		ConnectionContext ctx = null;
		try {
			ctx = ConnectionManager.getInstance().getConnection();
			ctx.open();
			// T001 is sent with no fields and no reply is awaited.
			ctx.sendWithoutWaiting("T001", (String[]) null);
		} catch (Exception e) {
		} finally {
			if (ctx != null)
				ctx.close();
		}
	}

	/**
	 * Starts the keep-alive watcher and reports success right away. The actual logout runs only
	 * when the watcher times out.
	 */
	public static void logoutAndGoHome(CBaseActivity activity, LoginCallback callback) {
		KeepAliveManager.getInstance().start(new KeepAliveManager.KeepAliveListener() {
			@Override
			public void onTimeout() {
				// On timeout it unregisters push through logout, which does nothing while
				// connecting is already set.
				LoginHelper.logout(activity, new LoginCallback() {
					@Override
					public void onSuccess() {
						// Skips the UI work when the activity is gone, so no broadcast or
						// navigation targets a finished screen.
						if (activity == null || activity.isFinishing() || activity.isDestroyed())
							return;

						LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.WelriDex.WRTStock.Action.LOGOUT"));
						CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
						userInfo.clearSession();

						Bundle bundle = new Bundle();
						bundle.putInt("_intent_one_depth_id", 3000000);
						// Menu id 3000000 is selected with the extra true flag after the session
						// has been cleared.
						activity.doSelectMenu(bundle, true);
					}

					@Override
					public void onFailed() {
					}
				});
			}
		});
		// The callback fires immediately after the watcher starts, not after any logout.
		if (callback != null)
			callback.onSuccess();
	}
}
