/*
 * Parses the MY13 response into a join flag, a join date and a free-use flag, all kept private and
 * read through accessors.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY13 extends CPacketBody {
	public final static String ActionID = "MY13";

	// 가입 여부 Y/N
	private String joinUserYn;
	// 가입날짜
	private String joinDate;
	// 무료사용자여부
	private String freeUseYn;

	public CTR_MY13() {

		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				1,
				8,
				1,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		List<String> fieldValueList = bodyValueList;
		if( fieldValueList.size() > 0 ){
			joinUserYn = DataUtils.getStringAt(fieldValueList, 0);
			joinDate = DataUtils.getStringAt(fieldValueList, 1);
			freeUseYn = DataUtils.getStringAt(fieldValueList, 2);
		}
	}

	/**
	 * True only for an exact "Y"; isFreeUser follows the same rule.
	 */
	public boolean isJoinUser(){
		return "Y".equals(joinUserYn);
	}

	/**
	 * Returns the text as received, or null if parse found no values.
	 */
	public String getJoinDate() {
		return joinDate;
	}

	public boolean isFreeUser(){
		return "Y".equals(freeUseYn);
	}
}
