/*
 * Shows the signed-in user's accounts with their smartphone-service state and lets the user
 * register or cancel one account, or register all accounts at once, after a trading-password
 * check. On first attach, getDataUrl fetches the guide-page URL list, then processSmartConract
 * loads the per-account service state (E3281), which sortAccount merges with the user's order
 * accounts into list rows. A row button opens a single-account popup; the two header buttons open
 * a guide popup or the bulk-request popup. Both request popups go through checkPopupPwd, then
 * checkAccountPw (E0999), then E3882 or E3883. After success, mHandler waits five seconds and
 * calls getDataAllAccount (E9245), which rebuilds the user's holdings and loads the list again.
 */
package com.WelriDex.WRTStock.UI.Order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.Data.GlobalConfig;
import com.WelriDex.WRTStock.Data.Network.PacketBuilder;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE0999;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3281;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3882;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE3883;
import com.WelriDex.WRTStock.Data.Network.Res.CResWRTrE9245;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyInputManager;
import com.WelriDex.WRTStock.ExterenalLib.keypad.TransKeyListener;
import com.WelriDex.WRTStock.Network.CWRDataManager;
import com.WelriDex.WRTStock.Network.CWRNetworkBase;
import com.WelriDex.WRTStock.Network.NetworkFacade;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Login.AccountListAdapter;
import com.WelriDex.WRTStock.UI.Login.AccountListItem;
import com.WelriDex.WRTStock.util.DisplayFormat;
import com.WelriDex.WRTStock.util.OrderDialogs;

import common.Data.CDeviceInfo;
import common.Data.CUserInfo;
import common.Data.DeviceInfoManager;
import common.Data.Network.Res.CTR_WR01;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.UI.Component.CSecurityEditText;
import common.UI.Component.CWebView;
import common.UI.Component.Content.CBaseView;
import common.network.BackgroundTask;
import common.network.ConnectionManager;
import common.network.ConnectionContext;
import common.network.ServerInfo;
import common.util.DialogHelper;
import common.util.Logger;
import common.util.ViewUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CAccntContractView extends CBaseView {
	private final String TAG = CAccntContractView.class.getSimpleName();
	/**
	 * Message code that mHandler reacts to; it is posted after a successful register or cancel to
	 * schedule the account reload.
	 */
	private final int REQ_SUCCESS = 100;
	/**
	 * Delay in milliseconds (5 * 1000 = 5000) before the reload message reaches mHandler.
	 */
	private final long DELAY_SECOND = 5 * 1000;
	private final String REGISTED = "신청";
	private final String CANCELED = "해지";
	/**
	 * Request-type values sent as the first E3882 field: REGIST when the account is not yet
	 * selected, CANCEL when it already is.
	 */
	private final String REGIST = "2";
	private final String CANCEL = "4";
    private Context mContext;

	private ListView mListView;
	private CSecurityEditText mPopupPwdText;

	/**
	 * The one popup open at a time; each show method returns early while it is showing, and each
	 * popup's dismiss listener sets it back to null.
	 */
	private Dialog mPopupDialog;
	private CheckBox mPopupAgreeCheckbox;
	private TransKeyListener mKeyPadController;
	/**
	 * Progress layout inside whichever request popup was opened last; its VISIBLE state doubles as
	 * the guard that stops a second password check or request from starting.
	 */
	private LinearLayout mPopupProgress;
	/**
	 * Guide-page rows from the WR01 reply; the popups read fixed indexes 0, 2 and 3 from it, and
	 * it stays null until getDataUrl succeeds.
	 */
	private List<CTR_WR01.RowData> mUrlArr;

	private Button mNoticeBtn;
	private Button mAllAccntReqBtn;
	/**
	 * Handles the two header buttons; when the URL list is still null it starts a fetch, but the
	 * popup opens at once, so its web view may load before the list arrives.
	 */
	View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		switch (v.getId()) {
			case R.id.account_contract_notice_button:
				if (null == mUrlArr) { // url 데이터 아직 못가져왔을경우 처리
					getDataUrl();
				}
				showUseInfoDialog(); // 안내 팝업
				break;
			case R.id.all_account_contract_req_button:
				if (null == mUrlArr) { // url 데이터 아직 못가져왔을경우 처리
					getDataUrl();
				}
				showAllAccntReqPopup();  			  //스마트폰 이용 일괄신청 팝업
				break;
		}
		}
	};

	public CAccntContractView(Context context, Bundle data) {
		super(context);
		mContext = context;
		initView();

	}
public CAccntContractView(final Context context) {
    super(context);
    this.mContext = context;
    initView();                 //화면에 보여주기
}
    /** 거래비밀번호 확인 후 신청/해지 전문 송신
	 * @param isAllReq 일괄등록여부
	 */

	private void checkAccountPw(final CAccountInfo accountInfo,	final String accPwd, final boolean isAllReq) {
	    // Starts only when no popup progress is showing, then shows it until view() runs. The
	    // E0999 request carries the entered password, and the reply carries an error count and a
	    // message. With no errors it reads the first order account and goes on to
	    // requestAllAccountConract when isAllReq is true, otherwise to
	    // requestAccountConractCancel.
	    if(mPopupProgress!=null&&mPopupProgress.getVisibility()==View.VISIBLE){return;}
	    if(mPopupProgress!=null) {
            mPopupProgress.setVisibility(View.VISIBLE);
        }

	    BackgroundTask.Task task = new BackgroundTask.Task() {
	        @Override
	        public Object run() throws Exception {
		        NetworkFacade facade = NetworkFacade.getInstance();
		        try {
                facade.connect();
                String macAddress = DisplayFormat.getMacAddress(mContext);

                // The request is sent with connect, request, send, then getDataManager, and
                // disconnect always runs in finally; a data-manager error becomes an exception, so
                // view() sees a nonzero code.
                byte[] request = facade.request("E0999", new String[] {"MM", PacketBuilder.getDeviceKey(false), " ",
                        GlobalConfig.secondaryValue, "E", accPwd, macAddress});
                facade.send("E0999",request);

                CWRDataManager dm = facade.getDataManager();
                if(Logger.DEBUG) {
                    Logger.debug(TAG, " dm.isError" + dm.isError);
                }
                if (dm.isError) {
                    throw new Exception(dm.errMsg);
                }
                Object entity = dm.getBodyInfo();
                return entity;
                } catch (Exception e) {
                throw e;
                } finally {
                if (facade != null) {
                    facade.disconnect();
                }
                }
	        };
	
	        @Override
	        public void view(BackgroundTask.TaskResult result) {
	            super.view(result);
                mPopupProgress.setVisibility(View.GONE);

                // On a failed call or empty body, the password field is cleared in both its shown
                // and secure forms, so the user has to type it again.
                if (result.code != 0 || result.data == null ) {

                    hideProgress();
                    mPopupPwdText.setText("");
                    mPopupPwdText.setSecurityText("");
                    DialogHelper.showAlert(mContext, result.message, 0);
                    return;
                }

                // entry1 is the password error count and entry0 the server message; the rest of
                // view() branches on these two.
                CResWRTrE0999 packetBody = (CResWRTrE0999) result.data;
                int bsLockGb = packetBody.entry1;       // 거래비밀번호 오류 횟수
                String message = packetBody.entry0;
                // Example: a count of 3 shows the "3 errors, 5 or more blocks all trading" text; a
                // count of 5 or more shows the server message, with the text replaced when the
                // message equals the code checked here. Either way, no request follows.
                if (bsLockGb >= 1) {
                    if (bsLockGb < 5) {
                        OrderDialogs.showServerMessageDialog(mContext, "거래비밀번호 " + bsLockGb + "회 오류\n5회이상 잘못 입력시 모든 거래가 제한 됩니다.\n한영자 또는 대소 문자를 확인하세요.");
                    } else {
                        if (Logger.DEBUG) {
                            Logger.debug(TAG, "messagez5=" + message + ", bsLockGbz1" + packetBody.entry2 + ", tradPswdChkz1=" + packetBody.entry3);
                        }
                        if ("92550".equals(message)) {
                            message = "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.";
                            OrderDialogs.showServerMessageDialog(mContext, message);
                        } else {
                            OrderDialogs.showServerMessageDialog(mContext, message);
                        }
                    }
                    return;
                }

                // The same code with a zero error count also stops the flow. The field is cleared
                // only when the task's error code names a password failure.
                if ("92550".equals(message)) {
                    if ("ACCOUNT_PW_FAIL".equals(result.errorCode)) {
                        mPopupPwdText.setText("");
                        mPopupPwdText.setSecurityText("");
                    }
                    message = "거래비밀번호가 변경되어 이용이 불가능합니다. 프로그램 종료 후 재실행/로그인하여 이용해주시기 바랍니다.";
                    OrderDialogs.showServerMessageDialog(mContext, message);
                    return;
                }
                    CUserInfo userInfo = null;
                    String accountNo;
                    // The bulk request uses the first order account's number; an empty order list
                    // raises IndexOutOfBoundsException, which is turned into a "no tradable
                    // account" message instead of a request.
                    try {
                        userInfo = DeviceInfoManager.getInstance().getUserInfo();
                        accountNo = userInfo.orderList.get(0).getAccountNo();
                    } catch (IndexOutOfBoundsException e) {
                        message = "거래가능한 계좌가 없습니다.";
                        OrderDialogs.showServerMessageDialog(mContext, message);
                        return;
                }

                if(isAllReq) {
                    requestAllAccountConract(accountNo);
                }else {
                    requestAccountConractCancel(accountInfo);
                }
            }
        };
        // CWRNetworkBase runs the task: run() works off the UI thread, and view() receives its
        // result or failure.
        new CWRNetworkBase(mContext).execute(task);
    }

	/** 일괄팝업 체크 */
	private boolean checkPopupPwd() {
		// Checks the password first, then the agreement box; only the first missing item is
		// reported. A null field or null checkbox skips that check. The single-account popup never
		// sets the checkbox, and the bulk popup's dismiss listener nulls it.
		String message = "";
		
		if(mPopupPwdText != null && mPopupPwdText.getSecurityText().length() == 0){
			message = "거래비밀번호를 입력해주세요.";
			DialogHelper.showAlert(mContext, message, 0);
			return false;
		}
		
		if(mPopupAgreeCheckbox!= null && !mPopupAgreeCheckbox.isChecked()){
			message = "유의사항에 동의해 주십시오.";
			DialogHelper.showAlert(mContext, message, 0);
			return false;
		}
		
		return true;
	}

	/**
	 * Reloads the account holdings after a request succeeds, guarded by the activity-wide progress
	 * indicator so that repeated triggers do not overlap. The reply replaces userInfo.holdings,
	 * then processSmartConract loads the list again.
	 */
	private void getDataAllAccount() {
	    final CBaseActivity activity = ((CBaseActivity) this.mContext);
	    if (activity.isShowProgress()) {
	        return;
	    }
	    activity.showProgress();
	    BackgroundTask.Task task = new BackgroundTask.Task() {
	        @Override
	        public Object run() throws Exception {
		        NetworkFacade facade = NetworkFacade.getInstance();
		        try {
		            facade.connect();
		
		            CDeviceInfo deviceInfo = DeviceInfoManager.getInstance().getDeviceInfo();
		            CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
		            String ip = ViewUtil.defaultIfNull(DisplayFormat.formatIpAddress(), "");
		            String mac = DisplayFormat.getMacAddress(activity);
		            String deviceKey = ViewUtil.defaultIfNull(deviceInfo.sha1Alt, "");
		            String terminalValue = PacketBuilder.getDeviceKey(false);

					// E9245 is built from the device and user data read above; a null IP or device
					// key is sent as an empty string.
					byte[] request = facade.request("E9245", new String[] {"1", " ", userInfo.accountId, "E",
							userInfo.getSecretOne(), "MM", terminalValue, ip, mac, " ", deviceKey, "4.1", "0.1", "Y", " ",
							" ", " ", "", "                        "});
					facade.send("E9245", request);

		            CWRDataManager dm = facade.getDataManager();
					// 디버깅을 위한 콘솔 로그
					if (Logger.DEBUG) {
						Logger.debug(TAG, "dm.isError : " + dm.isError);
					}
		            if (dm.isError) {
			            throw new Exception(dm.errMsg);
		            }
		            Object entity = dm.getBodyInfo();
		            return entity;
		        } catch (Exception e) {
		            throw e;
		        } finally {
		            if (facade != null) {
		                facade.disconnect();
		            }
		        }
	        };
	
	        @Override
	        public void view(BackgroundTask.TaskResult result) {
	            super.view(result);
	            activity.hideProgress();
	            if (result.code == 0 && result.data != null) {
	            	CResWRTrE9245 packetBody = (CResWRTrE9245) result.data;
	                // 계좌 보유 조회 정보 저장
	                CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
	                // Holdings are cleared before the rows are read, so a reply with null rows
	                // leaves the holdings empty rather than unchanged.
	                userInfo.holdings.clear();
	                if (packetBody.rows != null) {
	                    for (int i = 0; i < packetBody.rows.size(); i++) {
		                    CResWRTrE9245.RowData row = packetBody.rows.get(i);
		                    CAccountInfo accountInfo = new CAccountInfo();					//생성
		                    accountInfo.accountNo = row.cell0;
		                    accountInfo.accountName = row.cell4;
		                    accountInfo.accountAlias = row.cell1;
		
		                    accountInfo.accountCode = DisplayFormat.formatAccountNumber(row.cell0);		//계좌번호
		                    accountInfo.setExtra(row.cell3);
		
		                    //전체 서비스 사용 가능 구분 코드( 0:미사용 , 1:사용 ) cell16
		                    boolean isFullSvcAppOrg = "1".equals(row.cell16);
		                    // An account is kept only when cell16 is "1" and cell20 is "1" or "3".
		                    // For example, cell16 "1" with cell20 "2" is dropped. cell3 is kept as
		                    // extra and is later sent as the E3882 certificate text.
		                    accountInfo.selected = isFullSvcAppOrg;
		
		                    //본인 계좌 여부
		                    if ((row.cell20.equals("1") || row.cell20.equals("3")) && accountInfo.selected) {
			                    userInfo.holdings.add(accountInfo);
		                    }
	                       }
	                }
	
	                // Runs only after a successful reply; on failure only the alert shows, and the
	                // list is not reloaded.
	                processSmartConract();
	            } else {
	                DialogHelper.showAlert(mContext, result.message, 0);
	            }
	        }
	    };
	    new CWRNetworkBase(mContext).execute(task);
	}

	/**
	 * Uses the view's own progress flag, not the activity's, so it does not block
	 * processSmartConract, which it calls when done.
	 */
	private void getDataUrl() {
		if (isShowProgress()) {
			return;
		}
		showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
			@Override
			public Object run() throws Exception {
				ConnectionManager cm = ConnectionManager.getInstance();
				ServerInfo server = cm.getServerInfo();
				ConnectionContext connection = null;
				// 서버 정보가 없으면 기본 연결, 있으면 같은 서버로 새 연결
				if (server == null) {
					connection = cm.getConnection();
				} else {
					connection = cm.getConnection(new ServerInfo(server.getAddress(), server.getPort(), 1));
				}
				CTR_WR01 entity = null;
				try {
					connection.open();
					entity = (CTR_WR01) connection.sendRequest("WR01", new String[] {}).getPacketBody();
				} catch (Exception e) {
					throw e;
				} finally {
					if (connection != null) {
						connection.close();
					}
				}
				return entity;
			}
	
			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				hideProgress();
				// The list is replaced only on success; the list load below runs either way, so
				// the account list appears even when the URLs could not be fetched.
				if (result.code == 0 && result.data != null) {
					CTR_WR01 packetBody = (CTR_WR01) result.data;
					mUrlArr = packetBody.rowList;
				} 
				processSmartConract();
			}
		};
		new BackgroundTask().execute(task);
	}

	/**
	 * Inflates the screen layout to fill this view and wires both header buttons to
	 * mClickListener.
	 */
	private void initView() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View rootView = inflater.inflate(R.layout.ui_activity_account_contract_view, null, false);
		addView(rootView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mListView = (ListView) rootView.findViewById(R.id.contract_account_list);
		mNoticeBtn = (Button) rootView.findViewById(R.id.account_contract_notice_button);
		mAllAccntReqBtn = (Button) rootView.findViewById(R.id.all_account_contract_req_button);

		// 버튼 클릭 리스너 등록
		mNoticeBtn.setOnClickListener(mClickListener);
		mAllAccntReqBtn.setOnClickListener(mClickListener);
	}
	
	/**
	 * Loads each account's smartphone-service state with E3281 and fills the list. It returns
	 * early while the activity's progress is showing, so a call made during another load is
	 * dropped, not queued.
	 */
	private void processSmartConract()  {
		final CBaseActivity activity = ((CBaseActivity)this.mContext);
		if(activity.isShowProgress()){return;}
		activity.showProgress();
		BackgroundTask.Task task = new BackgroundTask.Task() {
		@Override
			public Object run() throws Exception {
		NetworkFacade facade = NetworkFacade.getInstance();
		try {
			facade.connect();
			// The second field is the user's third secret value; the other fields are fixed
			// request values.
			byte[] request = facade.request("E3281", new String[] {"3", DeviceInfoManager.getInstance().getUserInfo().getSecretThree(), "", "0", " ", "Y"});

			facade.send("E3281", request);
			
			CWRDataManager dm = facade.getDataManager();
				// 디버깅을 위한 콘솔 로그
			if(Logger.DEBUG) Logger.debug(TAG, "dm.isError : " + dm.isError);
			if(dm.isError){
			throw new Exception(dm.errMsg);
            }
			Object entity = dm.getBodyInfo();
			return entity;
			} catch(Exception e){
			throw e;
			} finally {
				if(facade!=null){
					facade.disconnect();
				}
			}
		}; 
		
		@Override
		public void view(BackgroundTask.TaskResult result) {
			super.view(result);
			activity.hideProgress();
			// Null rows leave the list as it was. Success with rows rebuilds the adapter, and a
			// failed call only shows an alert.
			if (result.code == 0 && result.data != null) {
				CResWRTrE3281 packetBody = (CResWRTrE3281) result.data;
                
                List<CAccountInfo> accountNoList = null;
                Map<String,CResWRTrE3281.RowData> accountNoMap = null;
                
                if(packetBody.rows != null){
	                accountNoList = new ArrayList<CAccountInfo>();
	                accountNoMap = new HashMap<String,CResWRTrE3281.RowData>();
	                for (int i = 0; i < packetBody.rows.size(); i++) {
		                CResWRTrE3281.RowData row = packetBody.rows.get(i);
                        CAccountInfo accountInfo = new CAccountInfo();

                        accountInfo.accountNo = row.accountNo; 				//계좌번호
                        accountInfo.accountName = row.accountName; 				//계좌명
                        // tradeYn "Y" marks the service as in use; any other value, including
                        // null, counts as not in use.
                        accountInfo.selected = "Y".equals(row.tradeYn);

						// Maps each account number to its reply row, so sortAccount can read an
						// account's state by number; a repeated number keeps the later row.
						accountNoMap.put(accountInfo.accountNo, row);				//key , value

		                if (Logger.DEBUG) {
			                Logger.info(TAG, "CResWRTrE3281.accountNo=" + accountInfo.accountNo + ", mobileUse="
			                        + row.tradeYn + ":" + accountInfo.selected);
		                }

		                accountNoList.add(accountInfo);
	                }
	                // sortAccount sorts accountNoList in place and returns rows built from the
	                // user's order accounts, not from these E3281 objects.
	                List<AccountListItem> sortedAccountNoList = sortAccount(accountNoList, accountNoMap);//계좌 서비스 이용내역 정렬
	                setAccountResultList(sortedAccountNoList);
                }
			} else {
			  DialogHelper.showAlert(mContext, result.message, 0);
			}
		};
	};
	new CWRNetworkBase(mContext).execute(task);
	}	
	/***
	 * 서버 전문 송신하는 부분
	 *
	 */

	// 계좌별 신청/해지
	private void requestAccountConractCancel(final CAccountInfo accountInfo) {
		// Same popup-progress guard as checkAccountPw; checkAccountPw's view() hides the progress
		// before calling here, so this chained call is not blocked.
		if(mPopupProgress!=null&&mPopupProgress.getVisibility()==View.VISIBLE){return;}
		if(mPopupProgress!=null)mPopupProgress.setVisibility(View.VISIBLE);
		
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				NetworkFacade facade = NetworkFacade.getInstance();
                try {
                    facade.connect();
	                // The certificate text comes from the account's extra, which getDataAllAccount
	                // fills from cell3.
	                String certText = accountInfo.getExtra().toString();

					// The password is read from the popup field inside run(), so the value sent is
					// whatever the field holds when the task starts.
					byte[] request = facade.request("E3882", new String[] {accountInfo.selected ? CANCEL : REGIST,
							accountInfo.accountNo, " ", certText, " ", GlobalConfig.secondaryValue, "E",
							mPopupPwdText.getSecurityText()});
					facade.send("E3882", request);
					
					CWRDataManager dm = facade.getDataManager();
					// 디버깅을 위한 콘솔 로그
					if(Logger.DEBUG) Logger.debug(TAG, "dm.isError : " + dm.isError);
					if(dm.isError){
						throw new Exception(dm.errMsg);
					}
					Object entity = dm.getBodyInfo();
					return entity;
				} catch (Exception e) {
					throw e;
				} finally {
					if (facade != null) {
						facade.disconnect();
					}
				}
			};

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				mPopupProgress.setVisibility(View.GONE);
				if (result.code == 0 && result.data != null) {
					CResWRTrE3882 packetBody = (CResWRTrE3882) result.data;
					String message = "";
					message = "신청 하였습니다.";
					// The wording follows the selection state from before the request: selected
					// means it was just cancelled, otherwise it was just registered.
					if (accountInfo.selected) {
						message = "해지 되었습니다.";
					}
					DialogHelper.showAlert(mContext, "스마트폰 서비스를 " + message + "\n계좌를 다시 스마트폰에서 이용하기 원하시는 경우, 스마트폰이용신청을 해주시기 바랍니다."
							,0
							,new DialogInterface.OnDismissListener() {											// 리스너
								@Override
								public void onDismiss(DialogInterface dialog) {
									// Closing the alert dismisses the request popup and schedules
									// the reload after DELAY_SECOND; if the popup is no longer
									// showing, no reload is scheduled.
									if(mPopupDialog.isShowing() == true){
										mPopupDialog.dismiss();
										mHandler.sendEmptyMessageDelayed(REQ_SUCCESS, DELAY_SECOND); 			// 계좌 정보 재조회
									}
								}
							});
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new CWRNetworkBase(mContext).execute(task);
	}

	

	
	// 전계좌 일괄등록
	private void requestAllAccountConract(final String accntNo) {				// 전계좌
		 final CBaseActivity activity = ((CBaseActivity)mContext);
		// Uses the same popup-progress guard as the single-account path; the account number comes
		// from checkAccountPw as the first order account.
		if(mPopupProgress!=null&&mPopupProgress.getVisibility()==View.VISIBLE){return;}
		if(mPopupProgress!=null)mPopupProgress.setVisibility(View.VISIBLE);
		
		BackgroundTask.Task task = new BackgroundTask.Task() {

			@Override
			public Object run() throws Exception {
				NetworkFacade facade = NetworkFacade.getInstance();
				try {
					facade.connect();
					
					Object entity;

					// E3883 sends a fixed "2" type, the account number and "0"; the server then
					// applies the bulk registration.
					byte[] request = facade.request("E3883", new String[] {"2", accntNo, "0"});
					facade.send("E3883", request);
					
					CWRDataManager dm = facade.getDataManager();
					// 디버깅을 위한 콘솔 로그
					if(Logger.DEBUG) Logger.debug(TAG, "dm.isError : " + dm.isError);
					if(dm.isError){
						throw new Exception(dm.errMsg);
					}
					entity = dm.getBodyInfo();
					return entity;
				} catch (Exception e) {
					throw e;
				} finally {
					if (facade != null) {
						facade.disconnect();
					}
				}
			}

			@Override
			public void view(BackgroundTask.TaskResult result) {
				super.view(result);
				mPopupProgress.setVisibility(View.GONE);
				if (result.code == 0 && result.data != null) {
					CResWRTrE3883 packetBody = (CResWRTrE3883) result.data;
					DialogHelper.showAlert(mContext, "스마트폰 이용 일괄 신청 완료 하였습니다.\n반영에 다소 시간이 걸릴수 있으니 거래 계좌가 않보이시는 경우 재접속 후 이용 바랍니다."
							, 0
							,new DialogInterface.OnDismissListener() {												// 리스너
								@Override
								public void onDismiss(DialogInterface dialog) {
									// As in the single-account path, the reload is scheduled only
									// if the bulk popup is still showing when the alert closes.
									if(mPopupDialog.isShowing()){
										mPopupDialog.dismiss();
										mHandler.sendEmptyMessageDelayed(REQ_SUCCESS, DELAY_SECOND);
									}
								}
							});
				} else {
					DialogHelper.showAlert(mContext, result.message, 0);
				}
			}
		};
		new CWRNetworkBase(this.mContext).execute(task);
	}

	
	/**
	 * A new adapter is set on each load; its row button opens the single-account popup for that
	 * row's account.
	 */
	private void setAccountResultList(List<AccountListItem> accountNoList) {
		AccountListAdapter adapter = new AccountListAdapter(mContext, accountNoList, new AccountListAdapter.OnAccountButtonClickListener() {

			@Override
			public void buttonClick(CAccountInfo accountInfo) {
				showSingleAccntReqPopup(accountInfo);
			}
		});
		mListView.setAdapter(adapter);
	}

	/**
	 * Builds the bulk-request popup. It fills the shared fields for agreement checkbox, progress
	 * layout and password field, which the later password check and request read. It returns early
	 * while any popup is open.
	 */
	private void showAllAccntReqPopup() {		 						//일괄팝업
		if(mPopupDialog != null && mPopupDialog.isShowing()){return;}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popupView = inflater.inflate(R.layout.ui_dialog_account_contract_view_all_req, null, false);
		Button reqBtn = (Button) popupView.findViewById(R.id.all_account_contract_popup_req_button);
		Button cancelBtn = (Button) popupView.findViewById(R.id.all_account_contract_popup_cancel_button);
		mPopupAgreeCheckbox = (CheckBox) popupView.findViewById(R.id.account_contract_popup_agree_checkbox);
		mPopupProgress = (LinearLayout) popupView.findViewById(R.id.progress_bar_layout);
		LinearLayout popupcontentLayout = (LinearLayout)popupView.findViewById(R.id.all_account_contract_popup_content_layout);
		
		CWebView summaryStockWebView = new CWebView(mContext);
		try{
			// Index 2 of the URL list is loaded here; a null list or short list throws, which is
			// caught and logged, leaving the web view blank.
			summaryStockWebView.loadUrl(mUrlArr.get(2).url);
		}catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		popupcontentLayout.addView(summaryStockWebView);
		mPopupPwdText = (CSecurityEditText) popupView.findViewById(R.id.ui_shared_top_account_pwd);
		
		// 거래 비밀번호 키패드
		mKeyPadController = new TransKeyInputManager(mContext);
		
		// The 10004 given to the keypad matches the request code that onLayoutActivityResult
		// passes back to the keypad.
		mKeyPadController.register(mPopupPwdText, 1, 16, "거래비밀번호", 10004, 5);

		// 일괄등록버튼
		reqBtn.setOnClickListener(mPopupClickListener);
		//취소
		cancelBtn.setOnClickListener(mPopupClickListener);

		final CCustomDialog dialog = new CCustomDialog(mContext);
		dialog.setTitle("스마트폰 이용 일괄신청");
		dialog.setView(popupView);
		dialog.show();
		
		mPopupDialog = dialog;
		// The dismiss listener resets the checkbox and popup fields, so a later checkPopupPwd from
		// another popup skips the agreement check.
		mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
				mPopupAgreeCheckbox = null;
				mPopupDialog = null;
			}
		});
	}
	
	// 계좌별 서비스 이용 신청 팝업 
	private void showSingleAccntReqPopup(final CAccountInfo accountInfo) {
		// Opens the register or cancel popup for one account; the account's selected flag chooses
		// the guide page, button text and title.
		if(mPopupDialog != null && mPopupDialog.isShowing()){return;}
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View popupView = inflater.inflate(R.layout.ui_dialog_account_contract_view_single_req, null, false);
		
		
		LinearLayout popupcontentLayout = (LinearLayout)popupView.findViewById(R.id.single_account_contract_popup_content_layout);
		CWebView useInfoWebView = new CWebView(mContext);
		try{
			// Selected accounts show the cancel guide at index 3 and others the register guide at
			// index 0; lookup failures are logged and the page stays blank.
			if(accountInfo.selected){
				useInfoWebView.loadUrl(mUrlArr.get(3).url);			// 해지 안내
			}else{
				useInfoWebView.loadUrl(mUrlArr.get(0).url);		// 신청 안내
			}
		}catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		popupcontentLayout.addView(useInfoWebView);
		Button reqBtn = (Button) popupView.findViewById(R.id.single_account_contract_popup_req_button);
		Button cancelBtn = (Button) popupView.findViewById(R.id.single_account_contract_popup_cancel_button);
		Button accntBtn = (Button) popupView.findViewById(R.id.ui_shared_top_account);
		accntBtn.setText(accountInfo.accountCode);
		
		mPopupProgress = (LinearLayout) popupView.findViewById(R.id.progress_bar_layout);
		
		mPopupPwdText = (CSecurityEditText) popupView.findViewById(R.id.ui_shared_top_account_pwd);			// 거래비밀번호 입력창
		// 거래 비밀번호 키패드
		mKeyPadController = new TransKeyInputManager(mContext);
		mKeyPadController.register(mPopupPwdText, 1, 16, "거래비밀번호", 10004, 5);
		// 단일등록 및 해지 버튼
		reqBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkPopupPwd()) {
					// The request type later sent in E3882 comes from accountInfo.selected, so the
					// same object must keep its state until the request ends.
					checkAccountPw(accountInfo, mPopupPwdText.getSecurityText(), false);
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mPopupDialog.dismiss();
			}
		});
		
		String btnTitle = "신청";
		if(accountInfo.selected){
			btnTitle = "해지";
		}
		reqBtn.setText(btnTitle);

		final CCustomDialog dialog = new CCustomDialog(mContext);
		dialog.setTitle("스마트폰 서비스 " + btnTitle);
		dialog.setView(popupView);
		dialog.show();
		// This popup resets only mPopupDialog on dismiss; mPopupProgress and mPopupPwdText keep
		// pointing at its views until another popup replaces them.
		mPopupDialog = dialog;
		mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
                mPopupDialog = null;
			}
		});
	}

	/**
	 * Shows the guide page in a plain confirm dialog; it has no password field or progress, so it
	 * never starts a request.
	 */
	private void showUseInfoDialog() {									//안내	
		if(mPopupDialog != null && mPopupDialog.isShowing()){return;}
		
		CWebView useInfoWebView = new CWebView(mContext);
		try{
			// Same index 2 page as the bulk popup; a missing list or entry is logged, and the
			// dialog still opens.
			useInfoWebView.loadUrl(mUrlArr.get(2).url);
		}catch (Exception e) {
			Logger.error(TAG, e.getMessage(), e);
		}
		
		LinearLayout parent = new LinearLayout(mContext);
		parent.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		parent.addView(useInfoWebView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		final CCustomDialog dialog = new CCustomDialog(mContext);
		dialog.setTitle("안내");
		dialog.setView(parent);
		dialog.setPositiveButton("확인", null);
		dialog.show();
		
		mPopupDialog = dialog;
		mPopupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
                mPopupDialog = null;
			}
		});
	}
	
	/**
	 * Handles the bulk popup's two buttons; the request passes a null account because the bulk
	 * path reads the account from the user's order list instead.
	 */
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_account_contract_popup_req_button:					//전계좌신청
				if (checkPopupPwd()) {
					checkAccountPw(null, mPopupPwdText.getSecurityText(), true);
				}
				break;
			case R.id.all_account_contract_popup_cancel_button:
				mPopupDialog.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Receives the REQ_SUCCESS message posted five seconds after a successful request and starts
	 * the holdings reload; other message codes are ignored.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == REQ_SUCCESS){
				getDataAllAccount();
			}
		}
	};
	
	public interface ICallBack{
		void call();
	}
	
	@Override
	public boolean onLayoutBackPressed() {
		return false;
	}
	
	/**
	 * The first attach starts the whole load chain: guide URLs, then the account list.
	 */
	@Override
	public void onFirstAttachedToWindow() {
		getDataUrl();
	}
	
	@Override
	public boolean onLayoutActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		// Only request code 10004, the one the keypad registered, goes to the keypad controller;
		// all results then go on to the base class.
		case 10004:
			mKeyPadController.onActivityResult(requestCode, resultCode, data);
			break;
		}
		
		return super.onLayoutActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void resumeView() {
		super.resumeView();
	} 
	// 보유계좌 서비스 이용여부 세팅
	private List<AccountListItem> sortAccount(final List<CAccountInfo> accountNoList, Map<String, CResWRTrE3281.RowData> accountNoMap) {
		//정렬
		Collections.sort(accountNoList, new Comparator<CAccountInfo>() {
			@Override
			public int compare(CAccountInfo lhs, CAccountInfo rhs) {
				// Sorts by the account number from index 5 on, ignoring the first five characters;
				// each number must have at least five characters or substring throws.
				// Collections.sort is stable, so equal tails keep their reply order.
				return lhs.accountNo.substring(5).compareTo(rhs.accountNo.substring(5));
			}
		});
		
		// Order accounts keyed by account number; the list rows are built from these objects, and
		// their selected flag is overwritten with the E3281 state.
		CUserInfo userInfo = DeviceInfoManager.getInstance().getUserInfo();
		Map<String, CAccountInfo> accountNoInfoMap = new HashMap<String, CAccountInfo>();
		
		for(int i=0;i<userInfo.orderList.size();i++) {
			CAccountInfo account = (CAccountInfo) userInfo.orderList.get(i);

			accountNoInfoMap.put(account.accountNo, account);
			if(Logger.DEBUG) Logger.debug(TAG, "accountNoInfoMapKey["+i+"]="+account.accountNo+", mobileUse="+account.selected);
		};
		
		Map<String, CAccountInfo> sameAccntNoMap = new HashMap<String, CAccountInfo>(); 		// 같은 계좌번호가 연속된 경우 중복 처리 방지
		List<AccountListItem> result = new ArrayList<AccountListItem>();
		// Walks neighbouring pairs with key as the current group's first number. Example: sorted
		// "11122333", "11199333", "44455666". At j=0 the first two match, so one row is added
		// labelled "11122333" with the order account for "11199333", and key stays. At j=1
		// "44455666" differs, and "11122333" is skipped because it is already in sameAccntNoMap,
		// so key moves on. After the loop "44455666" is added, giving two rows.
		if(accountNoList.size()>= 2){
			String key = accountNoList.get(0).accountNo;
			String key2;
			for(int j = 0; j<accountNoList.size()-1; j++){
				key2 = accountNoList.get(j+1).accountNo;
				// Two numbers count as the same account when the first three characters and
				// everything from index 5 match, so they differ at most in characters 3 and 4.
				if(key.substring(0, 3).equals(key2.substring(0, 3)) && key.substring(5).equals(key2.substring(5))) {
					// key와 key+1 계좌가 일치 하는 경우
					if(sameAccntNoMap.get(key) == null) {
						CAccountInfo accountInfo1 = accountNoList.get(j + 1);

						sameAccntNoMap.put(key, accountInfo1);

						if(Logger.DEBUG) Logger.debug(TAG, "putMap[" + j + "] key=" + key + ",key2=" + key2);

						CAccountInfo orderAccountInfo = accountNoInfoMap.get(key2);
						if(orderAccountInfo != null) {
							orderAccountInfo.selected = accountInfo1.selected;
							result.add(new AccountListItem(key,orderAccountInfo));
							if(Logger.DEBUG) Logger.debug(TAG, "accountNoInfoMapKey=" + orderAccountInfo.accountNo + ", mobileUse=" + orderAccountInfo.selected);
						}
						}

					// Skips the key advance, so the next pair still compares against the group's
					// first number.
					continue;
				}
					// A number that had no match adds its own order account, if one exists, with
					// the selected flag taken from its E3281 row when there is one.
					CAccountInfo ai = accountNoInfoMap.get(key);                    // 보유계좌
					if (ai != null && sameAccntNoMap.get(key) == null) {
						CResWRTrE3281.RowData row = accountNoMap.get(key);
						if(row != null) {
							ai.selected = "Y".equals(row.tradeYn);
						}
						AccountListItem item = new AccountListItem(key,ai);
						result.add(item);

						if(Logger.DEBUG) Logger.debug(TAG, "accountNoInfoMapKey=" + ai.accountNo + ", mobileUse=" + ai.selected + ", key=" + key);
					}

					// Moves key on only after a non-matching pair, so each group is handled once,
					// when its last member is compared.
					key = accountNoList.get(j + 1).accountNo;

				if(Logger.DEBUG) Logger.debug(TAG, "키변경=" + j);
			}
			// The loop never handles the final key as the first of a pair, so it is added here
			// under the same rules.
			CAccountInfo lastAi = accountNoInfoMap.get(key);
			if (lastAi != null && sameAccntNoMap.get(key) == null) {
				CResWRTrE3281.RowData row = accountNoMap.get(key);
				if(row != null) {
					lastAi.selected = "Y".equals(row.tradeYn);
				}
				result.add(new AccountListItem(key, lastAi));
			}
		}else if(accountNoList.size() == 1){
			String key = accountNoList.get(0).accountNo;
			// With one account, the row uses the order-map lookup as it is, without a null check
			// and without updating selected from the E3281 row. An empty list returns no rows.
			AccountListItem item = new AccountListItem(key,accountNoInfoMap.get(key));
			result.add(item);
		}

		return result;
	}

}
