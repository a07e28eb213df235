/*
 * Holds one label and value pair, both set by the constructor.
 */
package com.WelriDex.WRTStock.UI.Order;

import common.Data.BaseInfo;

public class CAccountDepositInfo extends BaseInfo {
	public String lable;
	public String value;
	
	public CAccountDepositInfo(String lable, String value) {
		this.lable = lable;
		this.value = value;
	}
}
