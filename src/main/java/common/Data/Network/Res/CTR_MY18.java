/*
 * Describes the MY18 response as five body fields, two of them variable length, and copies the
 * parsed values into public fields after the base parse.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY18 extends CPacketBody {
	public static final String ActionID = "MY18";

	public int optInDataLen;	// OPT-in동의 데이터 길이
	public String optInData;	// OPT-in동의 데이터
	public int optInUrlInfoLen;		// URL 정보 길이
	public String optInUrlInfo;		// URL 정보

	public String infoYn;
	
	public CTR_MY18() {
		super();

		// -1: 길이가 앞 필드 값으로 정해지는 가변 필드
		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 1, 3, -1, 4, -1});
		// The -1 entries sit at positions 2 and 4, the same positions passed to setType here.
		FieldSpec.setType(bodyFields, 2, new int[] { 2, 4 });		
	}

	@Override
	public void parse(byte[] data) {
		super.parse(data);
		
		// A null or empty value list leaves every field at its earlier value. Otherwise values are
		// read by position, so the index order must match bodyFields.
		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		if (valueList.size() > 0) {
			infoYn = DataUtils.getStringAt(valueList, 0);
			optInDataLen = DataUtils.getIntAt(valueList, 1);
			optInData = DataUtils.getStringAt(valueList, 2);
			optInUrlInfoLen = DataUtils.getIntAt(valueList, 3);
			optInUrlInfo = DataUtils.getStringAt(valueList, 4);
		}
	}
}
