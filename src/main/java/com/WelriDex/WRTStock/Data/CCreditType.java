/*
 * Supplies fixed credit repayment types, each a code and a display name, as new lists on every
 * call. getAllCreditTypes joins the self list with the general list, so code "3" appears twice and
 * lookups stop at its first match. Both lookups turn a short form into a code, then scan the
 * joined list: one returns a name or a message, the other the object or null.
 */
package com.WelriDex.WRTStock.Data;

import common.Data.BaseInfo;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class CCreditType extends BaseInfo {
	public static final String LOG_TAG = "CCreditType";
	
	public String code;
	public String name;

	public CCreditType(String code, String name) {
		this.code = code;
		this.name = name;
	}

	// 자기융자상환 목록과 유통융자상환 목록을 합친다.
	private static ArrayList<CCreditType> getAllCreditTypes()
	{
		ArrayList<CCreditType> creditTypes = new ArrayList<>();
		creditTypes.addAll(getSelfCreditTypeList());
		creditTypes.addAll(getCreditTypeList());
		return creditTypes;
	}
	
	public static List<CCreditType> getSelfCreditTypeList() {
		ArrayList<CCreditType> creditTypes = new ArrayList<>();
		// 자기융자 상환
		creditTypes.add(new CCreditType("3", "자기융자상환"));
		return creditTypes;
	}

	public static String getCreditTypeName(final String creditType) {
		List<CCreditType> creditTypes = getAllCreditTypes();
		if(creditType == null)
		{
			Logger.error(LOG_TAG, "getModeCode() code가 null임 ");
			return "";
		}

		String code = creditType;
		// Only the exact strings 유융 and 자융 become codes 1 and 3; anything else is compared as a
		// code, so "1" yields 유통융자상환 while "유통융자" ends at the not-found message.
		if (code.equals("유융")) code = "1";
		else if (code.equals("자융")) code = "3";
		
		for(CCreditType creditInfo:creditTypes)
		{
			if(creditInfo.code.equals(code))
			{
				return creditInfo.name;
			}
		}
        Logger.error(LOG_TAG,"getCreditTypeStringFromCode() - 해당 코드 정보를 찾을 수 없습니다." + code);

		// A miss returns this message text rather than null, so a caller that displays the result
		// shows it as is.
		return "해당 신용 코드 정보를 찾을 수 없습니다.";
	}

	public interface CreditTypeListener
	{
		public void selectedCreditType(CCreditType creditType);
	}

	/**
	 * 유통융자상환 + 자기융자상환을 반환한다.
	 */
	public static List<CCreditType> getCreditTypeList() {
		ArrayList<CCreditType> codes = new ArrayList<>();
		// 유통융자상환
		codes.add(new CCreditType("1", "유통융자상환"));
		codes.add(new CCreditType("3", "자기융자상환"));
		
		return codes;
	}

	public static CCreditType findCreditType(String creditType) {
		List<CCreditType> creditTypes = getAllCreditTypes();
		if(creditType == null)
		{
			Logger.error(LOG_TAG, "getModeCode() code가 null임 ");
			return null;
		}

		String code = creditType;
		// Matching uses contains here, so a full name such as 자기융자상환 also maps to code "3"; the 유
		// forms are tested first.
		if (code.contains("유융") || code.contains("유통융자")) code = "1";
		else if (code.contains("자융") || code.contains("자기융자")) code = "3";
		
		for(CCreditType creditInfo:creditTypes)
		{
			if(creditInfo.code.equals(code))
			{
				return creditInfo;
			}
		}
        Logger.error(LOG_TAG,"getCreditTypeStringFromCode() - 해당 코드 정보를 찾을 수 없습니다." + code);
		return null;
	}

	public static int getCreditCodeFlag(String creditName) {
		int flag = 2;
		// Only "현금" and the empty string give 1; null fails both equals calls and gives 2, as does
		// any other name.
		if("현금".equals(creditName) || "".equals(creditName)) {
			flag = 1;
		} else {
			flag = 2;
		}
		return flag;
	}
}
