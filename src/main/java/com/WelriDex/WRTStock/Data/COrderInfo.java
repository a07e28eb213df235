/*
 * Carries one order's account, user, order type, credit type, event, PIN and order numbers. The
 * event is kept with a code copied from it, and the password is kept only in the form
 * ScrambleCodec.encrypt3 returns. Both order numbers sit in COrderNumber holders created with the
 * object, so their setters and getters never meet a null holder.
 */
package com.WelriDex.WRTStock.Data;

import com.WelriDex.WRTStock.util.DisplayFormat;

import common.Data.BaseInfo;
import common.Data.CEventInfo;
import common.Data.CUserInfo;
import common.Data.UserCredentials;
import common.UI.Order.COrderNumber;
import common.util.ScrambleCodec;

public class COrderInfo extends BaseInfo
{
	public UserCredentials account;
	public CUserInfo user;
	public COrderType orderType;
	public CCreditType creditType; // 신용구분
	private CEventInfo event;
	private String eventCode; // 이벤트코드
    private byte[] encryptedPassword;

	public String getEventCode() {
		return eventCode==null?null:eventCode;
	}

	public void setEvent(final CEventInfo eventInfo)
	{
		this.event = eventInfo;
		// eventInfo must not be null, since its code is read here; only getEventName guards
		// against a missing event.
		this.eventCode = DisplayFormat.keepAsIs(this.event.code);
	}

    public void setEncryptedPassword(final String pwd) {
        encryptedPassword = ScrambleCodec.encrypt3(pwd);
    }

	public String getEventName()
	{
		return event==null?null:event.name;
	}

	private String pin;
	public void setPin(String pin)
	{
		this.pin = pin;
	}
	public String getPin()
	{
		return pin;
	}
	
	private COrderNumber orderNumber = new COrderNumber();
	public void setOrderNumber(String orderNumber)
	{
		this.orderNumber.setValue(orderNumber);
	}
	public String getOrderNumber()
	{
		return orderNumber.getValue();
	}
	
	//원주문 번호
	private COrderNumber originalOrderNumber = new COrderNumber();
	public void setOriginalOrderNumber(String orderNumber)
	{
		this.originalOrderNumber.setValue(orderNumber);
	}
	public String getOriginalOrderNumber()
	{
		return originalOrderNumber.getValue();
	}
}
