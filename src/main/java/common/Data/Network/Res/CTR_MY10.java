/*
 * Parses two Y/N flags by fixed positions 0 and 1 and exposes them as booleans.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY10 extends CPacketBody {
	public final static String ActionID = "MY10";

	// 약관 표시 여부 Y/N
	public String termsDispYn;
	// 동의 사용자 여부 Y/N
	public String agreeUserYn;

	public CTR_MY10() {
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				1,
				1,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		// An empty value list leaves both flags null.
		List<String> fieldValueList = bodyValueList;
		if( fieldValueList.size() > 0 ){
			// 일반
			termsDispYn = DataUtils.getStringAt(fieldValueList, 0);
			agreeUserYn = DataUtils.getStringAt(fieldValueList, 1);
		}
	}

	/**
	 * True only for an exact "Y". "N", lowercase "y" or null (before parse, or after an empty
	 * body) all give false.
	 */
	public boolean isTermsDisplay(){
		return "Y".equals(termsDispYn);
	}

	public boolean isAgreeUser(){
		return "Y".equals(agreeUserYn);
	}
}
