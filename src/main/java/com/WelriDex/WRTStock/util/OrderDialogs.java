/*
 * Builds the dialogs for the order screens. List pickers for account, credit type and order type
 * pass the tapped list element to a listener. Confirm dialogs show an order's details before a
 * caller-supplied positive listener runs, and complete dialogs show the result and can jump to the
 * order/execution menu. A few alerts cover login and password limits. Confirm and complete dialogs
 * fill their value labels through setLabelText in one colour from getAccentColor, and most of them
 * return an unshown CCustomDialog, so the caller must call show(). The static mugSmartInstalled
 * flag is written by showMugSmartDialog and read again when that dialog's positive button is
 * clicked.
 */
package com.WelriDex.WRTStock.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.WelriDex.WRTStock.Data.CAccountInfo;
import com.WelriDex.WRTStock.Data.CCreditType;
import com.WelriDex.WRTStock.Data.COrderInfo;
import com.WelriDex.WRTStock.Data.COrderType;
import com.WelriDex.WRTStock.R;
import com.WelriDex.WRTStock.UI.Order.COrderSubMenuFactory;

import common.Data.UserCredentials;
import common.UI.CBaseActivity;
import common.UI.Component.CCustomDialog;
import common.util.DialogHelper;
import common.util.ViewUtil;

import java.util.Calendar;
import java.util.List;

/**
 * Every member is static, and each method takes the Context to build on, so the class is never
 * instantiated.
 */
public class OrderDialogs {

	/**
	 * Holds the result of the latest package lookup in showMugSmartDialog. Because it is public
	 * and static, it is shared by every dialog that method creates.
	 */
	public static boolean mugSmartInstalled = false;

	/**
	 * Every confirm and complete dialog colours its value labels with this result through
	 * setLabelText. showCmaRpConfirmDialog passes 0 because it has no account type of its own.
	 */
	private static int getAccentColor(int modeId) {
		// 모든 모드에 같은 색 사용
		return Color.parseColor("#ff592e1b");
	}

	/**
	 * The picker is shown immediately and returned so the caller can dismiss it later.
	 */
	public static Dialog showDatePicker(Context context, DatePickerDialog.OnDateSetListener callBack) {
		Calendar calendar = Calendar.getInstance();
		// Opens on today's date from the default calendar. Calendar.MONTH is zero-based, which is
		// what DatePickerDialog expects, so the callback also receives a zero-based month (March
		// arrives as 2).
		DatePickerDialog dialog = new DatePickerDialog(context, callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.show();
		return dialog;
	}

	public static Dialog showServerMessageDialog(Context context, String serverMessage) {

		// Only an exact match on the server-trouble message ("communication with the server is not
		// smooth, try again") gets a note appended asking the user to check the result of every
		// trade. Any other text is shown unchanged, and null never matches the literal, so it
		// takes the plain path.
		if ("서버와의 통신상태가 원활하지 않습니다. 다시 시도해주세요.".equals(serverMessage)) {
			return DialogHelper.showAlert(context, serverMessage + "\n(모든 거래는 반드시 처리 결과를 확인하여 주십시오.)", Gravity.NO_GRAVITY);
		}

		return DialogHelper.showAlert(context, serverMessage, Gravity.NO_GRAVITY);
	}

	public static Dialog showAccountTypeDialog(Context context, List<UserCredentials> accountList, final CAccountInfo.AccountTypeListener listener) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.ui_common_list_row_text1, R.id.name_text);
		int len = accountList.size();
		for (int i = 0; i < len; i++) {
			// Each row shows the entry's account code. An empty list yields a dialog with only the
			// close button.
			adapter.add(accountList.get(i).getAccountCode());
		}
	
		DialogInterface.OnClickListener listClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row index. It indexes accountList directly because rows were
				// added in list order, so the list must not change while the dialog is open.
				listener.selectedAccountType(accountList.get(which));
			}
		};
	
		CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle("계좌번호 선택");
		dialog.setAdapter(adapter, listClick);
		// The close button has no listener, so closing the dialog reports nothing to listener.
		dialog.setPositiveButton("닫기", null);
		dialog.show();
		return dialog;
	}

	
	/**
	 * Follows the same pattern as the account picker, with each row labelled by a CCreditType's
	 * name. Tapping row n calls selectedCreditType with creditTypeList.get(n).
	 */
	public static Dialog showCreditTypeDialog(Context context, List<CCreditType> creditTypeList, final CCreditType.CreditTypeListener listener) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.ui_common_list_row_text1, R.id.name_text);
		int size = creditTypeList.size();
		for (int i = 0; i < size; i++) {
			CCreditType data = creditTypeList.get(i);
			adapter.add(data.name);
		}

		DialogInterface.OnClickListener listClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.selectedCreditType(creditTypeList.get(which));
			}
		};

		CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle("신용구분");
		dialog.setAdapter(adapter, listClick);
		dialog.setPositiveButton("닫기", null);
		dialog.show();
		return dialog;
	}

	/**
	 * Rows are labelled with each COrderType's name. Tapping row n passes orderTypeList.get(n) to
	 * selectedCodeType, so the list must keep its order while the dialog is open.
	 */
	public static Dialog showOrderTypeDialog(Context context, List<COrderType> orderTypeList, final COrderType.OrderTypeSelectListener listener) {

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.ui_common_list_row_text1, R.id.name_text);
		int size = orderTypeList.size();
		for (int i = 0; i < size; i++) {
			COrderType data = orderTypeList.get(i);
			adapter.add(data.name);
		}

		DialogInterface.OnClickListener listClick = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 주문 타입 선택
				listener.selectedCodeType(orderTypeList.get(which));
			}
		};

		CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle("주문구분");
		dialog.setAdapter(adapter, listClick);
		dialog.setPositiveButton("닫기", null);
		dialog.show();
		return dialog;
	}

	/**
	 * Each of the three buttons maps to one caller listener, and any of them may be null. The
	 * dialog is returned without show() being called.
	 */
	public static CCustomDialog showMultiLoginLimitDialog(final Context context, final DialogInterface.OnClickListener closePrevListener, final DialogInterface.OnClickListener closeCurrListener, final DialogInterface.OnClickListener settingListener) {

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_multi_login_limit_view, null, false);

		TextView messageText = (TextView) view.findViewById(R.id.message_text);
		final Button closePrevButton = (Button) view.findViewById(R.id.old_user_close_btn);
		final Button closeCurrButton = (Button) view.findViewById(R.id.curr_user_close_btn);
		final Button settingButton = (Button) view.findViewById(R.id.setting_btn);

		StringBuilder sb = new StringBuilder();
		// The message says a previous session's login is still registered, possibly from an
		// abnormal exit or a dropped connection. It notes that multi-login can be changed in
		// settings. It then explains the two close buttons: ending the existing session keeps this
		// one, and ending the current one keeps the existing session.
		sb.append("\n직전 사용시 비정상 종료나 연결끊김으로 인하여 접속정보가 남아있거나 다른 곳에서 이미 접속이 되어 있는 상태 입니다.\n");
		sb.append("멀티 접속 설정은 환경설정에서 변경 가능합니다.\n\n");
		sb.append("[기존 접속 종료] - 기존 접속 강제 종료 후 현재 접속이 유지 됩니다.\n");
		sb.append("[현재 접속 종료] - 기존 접속을 유지하고 현재 접속이 종료 됩니다.\n");
		messageText.setText(sb.toString());

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setContentView(view);

		closePrevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the dismiss listener first means no listener installed on the dialog
				// runs, including one a caller sets on the returned dialog. closePrevListener is
				// then the only callback. The which argument is 0 for every button, so callers
				// tell the buttons apart by which listener fires.
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				if (closePrevListener != null) {
					closePrevListener.onClick(dialog, 0);
				}
			}
		});

		closeCurrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same as the previous-session button: the dismiss listener is suppressed, so only
				// closeCurrListener reports the choice.
				dialog.setOnDismissListener(null);
				dialog.dismiss();
				if (closeCurrListener != null) {
					closeCurrListener.onClick(dialog, 0);
				}
			}
		});

		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the two close buttons, this one leaves the dismiss listener in place, so
				// any installed listener still runs for this button as well as settingListener.
				dialog.dismiss();
				if (settingListener != null) {
					settingListener.onClick(dialog, 0);
				}
			}
		});

		// Installs a listener with an empty body. It stays in place unless a caller replaces it on
		// the returned dialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dismissedDialog) {
			}
		});
		return dialog;
	}

	/**
	 * Shows the outcome of a modify or cancel order. Only modifyCancelType 1 is treated as a
	 * modify and shows the new price. Every other value takes the cancel layout.
	 */
	public static CCustomDialog showOrderCompleteDialog(final Context context, final COrderInfo info, int modifyCancelType, String orderNo, String wonjuNo, int accountTypeId, String accountName, String stockName, String orderAmount, String orderPrice) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_ordermc_complete_view, null, false);

		((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_orderno)).setText("주문번호 " + PacketUtil.parseIntSafe(orderNo));
		// Both the order number set just above and this original order number go through
		// PacketUtil parse calls and are concatenated to text. The labels therefore show those
		// calls' numeric results, not the raw strings.
		setLabelText(view, R.id.ui_dialog_order_complete_tv_wonjuno, accentColor, "" + PacketUtil.parseLongSafe(wonjuNo));
		setLabelText(view, R.id.ui_dialog_order_complete_tv_stockname, accentColor, stockName);
		// orderAmount is formatted with ViewUtil.formatWholeNumber and given the shares suffix,
		// and the modify price below gets the won suffix.
		setLabelText(view, R.id.ui_dialog_order_complete_tv_orderamount, accentColor, ViewUtil.formatWholeNumber(orderAmount) + "주");
		// 1: 정정, 그 외: 취소
		if (modifyCancelType == 1) {
			setLabelText(view, R.id.ui_dialog_order_complete_tv_orderprice, accentColor, ViewUtil.formatWholeNumber(orderPrice) + "원");
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("정정 주문 완료되었습니다.");
		} else {
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_orderamount_label)).setText("취소수량");
			// Hiding the price layer with GONE also removes its space, so the remaining rows close
			// up. Meanwhile the quantity label is renamed to cancel quantity.
			view.findViewById(R.id.ui_dialog_order_complete_layer_orderprice).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("취소 주문 완료되었습니다.");
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		// The OK button carries no listener. The second button, labelled orders/executions, jumps
		// to that menu instead.
		dialog.setPositiveButton("확인", null);
		dialog.setNegativeButton("주문/체결", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The context is cast to CBaseActivity when the button is tapped, so this dialog
				// must be built on that activity type. Any other Context throws ClassCastException
				// at that point.
				Bundle args = new Bundle();
				// Three depth ids select the menu path: a fixed top-level id, then the
				// order-account entry and the order-account-conclusion entry from
				// COrderSubMenuFactory.
				args.putInt("_intent_one_depth_id", 3000000);
				args.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT);
				args.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT_CONCLUTION);
				((CBaseActivity) context).doSelectMenu(args);
			}
		});

		return dialog;
	}

	/**
	 * Confirms a CMA-RP sell-all using only the account number formatted by DisplayFormat and the
	 * account name. OK runs positiveListener, and Cancel carries no listener. The dialog is
	 * returned unshown.
	 */
	public static CCustomDialog showCmaRpConfirmDialog(final Context context, final COrderInfo info, DialogInterface.OnClickListener positiveListener) {
		final int accentColor = getAccentColor(0);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_order_confirm_view_cma_rp, null, false);

		setLabelText(
				view,
				R.id.ui_dialog_order_confirm_tv_accountno,
				accentColor,
				DisplayFormat
						.formatAccountNumber(info.account.getAccountNo()));
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_accountname, accentColor, info.account.getAccountName());

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle("CMA-RP 전액매도");
		dialog.setView(view);
		dialog.setPositiveButton("확인", positiveListener);
		dialog.setNegativeButton("취소", null);

		return dialog;
	}

	/**
	 * Confirms a credit order. Account number, account name, stock name, order type, price,
	 * quantity and credit type are always filled, while the settlement-date row depends on
	 * orderMode.
	 */
	public static CCustomDialog showCreditOrderConfirmDialog(final Context context, final COrderInfo info, DialogInterface.OnClickListener positiveListener, int orderMode, int accountTypeId, String accountName, String creditTypeName, String cdate, boolean shouldShowPriceEditText) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_order_confirm_view_credit, null, false);

		setLabelText(
				view,
				R.id.ui_dialog_order_confirm_tv_accountno,
				accentColor,
				DisplayFormat
						.formatAccountNumber(info.account.getAccountNo()));
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_accountprdname, accentColor, info.account.getAccountName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_stockname, accentColor, info.getEventName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_ordertype, accentColor, getOrderTypeName(info.orderType));
		// If shouldShowPriceEditText is false, the price row shows "-" instead of a number.
		// Otherwise it is info.getOrderNumber() formatted with the won suffix. The quantity row
		// comes from info.getOriginalOrderNumber().
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderprice, accentColor, shouldShowPriceEditText ? ViewUtil.formatWholeNumber(info.getOrderNumber()) + "원" : "-");
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderamount, accentColor, ViewUtil
				.formatWholeNumber(info.getOriginalOrderNumber()) + "주");
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_credittype, accentColor, creditTypeName);

		// Only orderMode 2 is a sell: it keeps the cdate row and asks whether to sell. Every other
		// value is treated as a buy, which hides the cdate layer and asks whether to buy.
		switch (orderMode) {
			case 2: // 매도
				setLabelText(view, R.id.ui_dialog_order_confirm_tv_cdate, accentColor, cdate);

				((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 매도하시겠습니까?");
				break;
			default:
				view.findViewById(R.id.ui_dialog_order_confirm_layer_cdate).setVisibility(View.GONE);

				((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 매수하시겠습니까?");
				break;
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		dialog.setPositiveButton("확인", positiveListener);
		dialog.setNegativeButton("취소", null);

		return dialog;
	}

	/**
	 * Confirms a cash order with the same rows as the credit confirm, minus credit type and
	 * settlement date. OK runs positiveListener.
	 */
	public static CCustomDialog showCashOrderConfirmDialog(final Context context, final COrderInfo info, DialogInterface.OnClickListener positiveListener, int orderMode, int accountTypeId, String accountName, boolean shouldShowPriceEditText) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_order_confirm_view_cash, null, false);

		setLabelText(
				view,
				R.id.ui_dialog_order_confirm_tv_accountno,
				accentColor,
				DisplayFormat
						.formatAccountNumber(info.account.getAccountNo()));
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_accountprdname, accentColor, info.account.getAccountName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_stockname, accentColor, info.getEventName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_ordertype, accentColor, getOrderTypeName(info.orderType));
		// As in the credit confirm, the price shows "-" when shouldShowPriceEditText is false, so
		// a price-less order type displays no number.
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderprice, accentColor, shouldShowPriceEditText ? ViewUtil.formatWholeNumber(info.getOrderNumber()) + "원" : "-");
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderamount, accentColor, ViewUtil
				.formatWholeNumber(info.getOriginalOrderNumber()) + "주");

		// orderMode 2 asks whether to sell. Any other value asks whether to buy.
		switch (orderMode) {
			case 2: // 매도
				((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 매도하시겠습니까?");
				break;
			default:
				((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 매수하시겠습니까?");
				break;
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		dialog.setPositiveButton("확인", positiveListener);
		dialog.setNegativeButton("취소", null);
		return dialog;
	}

	/**
	 * Confirms a modify or cancel order, showing the original order number through
	 * PacketUtil.parseLongSafe and the quantity from info.getOriginalOrderNumber().
	 */
	public static CCustomDialog showMcOrderConfirmDialog(final Context context, final COrderInfo info, DialogInterface.OnClickListener positiveListener, int modifyCancelType, String wonjuNo, int accountTypeId, String accountName) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_ordermc_confirm_view, null, false);

		setLabelText(
				view,
				R.id.ui_dialog_order_confirm_tv_accountno,
				accentColor,
				DisplayFormat
						.formatAccountNumber(info.account.getAccountNo()));
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_accountprdname, accentColor, info.account.getAccountName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_wonjuno, accentColor, "" + PacketUtil.parseLongSafe(wonjuNo));
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_stockname, accentColor, info.getEventName());
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderamount, accentColor, ViewUtil
				.formatWholeNumber(info.getOriginalOrderNumber()) + "주");

		// 1: 정정, 그 외: 취소
		if (modifyCancelType == 1) {
			setLabelText(view, R.id.ui_dialog_order_confirm_tv_orderprice, accentColor, ViewUtil.formatWholeNumber(info.getOrderNumber()) + "원");
			((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 정정하시겠습니까?");
		} else {
			((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_orderamount_label)).setText("취소수량");
			view.findViewById(R.id.ui_dialog_order_confirm_layer_orderprice).setVisibility(View.GONE);
			((TextView) view.findViewById(R.id.ui_dialog_order_confirm_tv_message)).setText("위 내용으로 취소하시겠습니까?");
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		dialog.setPositiveButton("확인", positiveListener);
		dialog.setNegativeButton("취소", null);
		return dialog;
	}

	/**
	 * Builds a titled message dialog with a single OK button and returns it unshown.
	 */
	public static CCustomDialog showMessageDialog(final Context context, final COrderInfo info, String title, String message) {

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton("확인", null);

		return dialog;
	}

	/**
	 * Shows the result of a credit order. The quantity row is filled from balAmt, and the credit
	 * type and cdate rows are always set.
	 */
	public static CCustomDialog showCreditOrderCompleteDialog(final Context context, String orderNo, final COrderInfo info, String respIoAmt, String balAmt, int orderMode, int accountTypeId, String accountName, String creditTypeName, String cdate, boolean shouldShowPriceEditText) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_order_credit_complete_view, null, false);

		((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_orderno)).setText("주문번호 " + PacketUtil.parseIntSafe(orderNo));
		setLabelText(view, R.id.ui_dialog_order_complete_tv_stockname, accentColor, info.getEventName());
		setLabelText(view, R.id.ui_dialog_order_complete_tv_ordertype, accentColor, getOrderTypeName(info.orderType));
		// Following the confirm dialogs, the price shows "-" when shouldShowPriceEditText is
		// false.
		setLabelText(view, R.id.ui_dialog_order_complete_tv_orderprice, accentColor, shouldShowPriceEditText ? ViewUtil
				.formatWholeNumber(info.getOrderNumber()) + "원" : "-");
		setLabelText(view, R.id.ui_dialog_order_complete_tv_orderamount, accentColor, ViewUtil.formatWholeNumber(balAmt) + "주");
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_credittype, accentColor, creditTypeName);
		setLabelText(view, R.id.ui_dialog_order_confirm_tv_cdate, accentColor, cdate);

		// orderMode 2 reports a completed sell. Any other value reports a completed buy.
		if (orderMode == 2) {
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("매도 주문 완료되었습니다.");
		} else {
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("매수 주문 완료되었습니다.");
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		dialog.setPositiveButton("확인", null);
		// Like the modify/cancel complete dialog, this button needs context to be a CBaseActivity
		// and opens the order-account conclusion menu.
		dialog.setNegativeButton("주문/체결", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle args = new Bundle();
				args.putInt("_intent_one_depth_id", 3000000);
				args.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT);
				args.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT_CONCLUTION);
				((CBaseActivity) context).doSelectMenu(args);
			}
		});

		return dialog;
	}

	/**
	 * Shows the result of a cash order. Stock name and quantity come from the arguments, while
	 * order type and price are read from info.
	 */
	public static CCustomDialog showCashOrderCompleteDialog(final Context context, final String orderNo, final COrderInfo info, String stockName, String orderAmount, int orderMode, int accountTypeId, String accountName, boolean shouldShowPriceEditText) {
		final int accentColor = getAccentColor(accountTypeId);

		View view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_order_cash_complete_view, null, false);

		((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_orderno)).setText("주문번호 " + PacketUtil.parseIntSafe(orderNo));
		setLabelText(view, R.id.ui_dialog_order_complete_tv_stockname, accentColor, stockName);
		setLabelText(view, R.id.ui_dialog_order_complete_tv_ordertype, accentColor, getOrderTypeName(info.orderType));
		setLabelText(view, R.id.ui_dialog_order_complete_tv_orderprice, accentColor, shouldShowPriceEditText ? ViewUtil
				.formatWholeNumber(info.getOrderNumber()) + "원" : "-");
		setLabelText(view, R.id.ui_dialog_order_complete_tv_orderamount, accentColor, ViewUtil.formatWholeNumber(orderAmount) + "주");

		// orderMode 2 reports a completed sell. Any other value reports a completed buy.
		if (orderMode == 2) {
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("매도 주문 완료되었습니다.");
		} else {
			((TextView) view.findViewById(R.id.ui_dialog_order_complete_tv_message)).setText("매수 주문 완료되었습니다.");
		}

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle(accountName);
		dialog.setView(view);
		dialog.setPositiveButton("확인", null);
		// Like the other complete dialogs, this button casts context to CBaseActivity and opens
		// the order-account conclusion menu.
		dialog.setNegativeButton("주문/체결", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Bundle args = new Bundle();
				args.putInt("_intent_one_depth_id", 3000000);
				args.putInt("_intent_two_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT);
				args.putInt("_intent_three_depth_id", COrderSubMenuFactory.ORDER_ACCOUNT_CONCLUTION);
				((CBaseActivity) context).doSelectMenu(args);
			}
		});

		return dialog;
	}

	/**
	 * Every dialog that shows an order type reads it through here. A null info.orderType throws
	 * NullPointerException while the dialog is being built.
	 */
	private static String getOrderTypeName(COrderType data) {
		return data.name;
	}


	/**
	 * labelId must exist in parent's layout. Otherwise findViewById returns null and setText
	 * throws NullPointerException. The colour is set on each call, so every value label ends up in
	 * accentColor.
	 */
	private static void setLabelText(View parent, int labelId, int accentColor, String text) {
		TextView label = (TextView) parent.findViewById(labelId);
		label.setText(text);
		label.setTextColor(accentColor);
	}


	/**
	 * Tells the user that trading is locked after five wrong trading passwords and lists three
	 * recovery routes. The positive button launches or installs the companion app, depending on
	 * whether its package is found.
	 */
	public static Dialog showMugSmartDialog(final Context context, String title) {

		String installButtonLabel = null;
		try {
			// getPackageInfo throws when the package is not installed, and that exception selects
			// the install branch. Either outcome is also stored in the static flag and chosen as
			// the button label.
			context.getPackageManager().getPackageInfo("com.wooriwm.mugsmart", PackageManager.GET_META_DATA);
			mugSmartInstalled = true;
			installButtonLabel = "mugSmart 실행";

		} catch (Exception e) {
			mugSmartInstalled = false;
			installButtonLabel = "mugSmart 설치";
			// A missing package is an expected case here, yet it is still printed as a stack
			// trace.
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append("거래비밀번호 5회 오류로 거래가 제한되어 있습니다.\n\n");
		sb.append("1. 보안카드/OTP 발급 고객은 mug Smart를 통해 [거래비밀번호 재설정] 후 이용하시기 바랍니다.\n");
		sb.append("(mug Smart > 메뉴 > 뱅킹/서비스 > 비밀번호변경 > 거래비밀번호 변경, 보안카드/OTP 필요)\n");
		sb.append("\n");
		sb.append("2. 보안카드/OTP 미발급 고객은 mug Smart를 통해 [ID해지 후 ID재등록](거래비밀번호 설정) 하시기 바랍니다.\n");
		sb.append("(mug Smart > 메뉴 > 뱅킹/서비스 > ID등록/해지 > ID등록)\n");
		sb.append("\n");
		sb.append("3. 보안카드/OTP 분실 고객은 가까운 지점을 방문하셔서 ID해지 후 [ID재등록] 하시기 바랍니다.");

		final CCustomDialog dialog = new CCustomDialog(context);
		dialog.setTitle("알림");
		dialog.setMessage(sb.toString());
		dialog.setNegativeButton("확인", null);
		// The label reflects the state when the dialog was built, but the click handler below
		// reads the flag again.
		dialog.setPositiveButton(installButtonLabel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This reads the static flag at click time. A later call to this method that
				// changes the flag therefore also changes what an already open dialog's button
				// does.
				if (mugSmartInstalled) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// An installed app is opened through its custom URI scheme with ACTION_VIEW.
					intent.setData(Uri.parse("mugsmart://"));
					context.startActivity(intent);
				} else {
					// If the app is not installed, the store's details page is opened through the
					// market scheme. BROWSABLE and SINGLE_TOP are set on that intent.
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.wooriwm.mugsmart"));
					marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					marketIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					try {
						// If no app handles the market URI, startActivity throws. The handler then
						// shows an alert saying the store app is not installed, instead of
						// crashing.
						context.startActivity(marketIntent);
					} catch (Exception e) {
						DialogHelper.showAlert(context, "구글 플레이 스토어 어플리케이션이 설치되어 있지 않습니다.", Gravity.NO_GRAVITY);
					}
				}
			}
		});

		// Unlike the confirm and complete dialogs, this one is shown here before it is returned.
		dialog.show();
		return dialog;
	}

}
