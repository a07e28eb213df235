/*
 * Parses the MY08 response: four length and URL pairs, each length read as an int and followed by
 * its URL text.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY08 extends CPacketBody {
	public final static String ActionID = "MY08";

	public String serviceUseguideUrl;					//서비스이용 가이드보기 Url
	public String widgetUseguideUrl; 					//위젯이용 가이드보기 Url
	public String termsOfUseUrl; 						//서비스이용약관 Url
	public String privacyPolicyUrl; 					//개인정보처리방침 Url
	public int serviceUseguideUrlLen;
	public int widgetUseguideUrlLen;
	public int termsOfUseUrlLen;
	public int privacyPolicyUrlLen;

	public CTR_MY08() {

		// Lengths sit at even positions and the -1 entries at the odd URL positions; the setType
		// call below applies to positions 1, 3, 5 and 7, the URLs.
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				3,
				-1,
				3,
				-1,
				3,
				-1,
				3,
				-1,
		});

		// 필드타입 설정
		FieldSpec.setType(bodyFields, 2, new int[]{
				1, 3, 5, 7,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		// An empty value list leaves all eight fields unchanged.
		List<String> fieldValueList = bodyValueList;

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			serviceUseguideUrlLen		= DataUtils.getIntAt(fieldValueList, index++);
			serviceUseguideUrl			= DataUtils.getStringAt(fieldValueList, index++);
			widgetUseguideUrlLen 		= DataUtils.getIntAt(fieldValueList, index++);
			widgetUseguideUrl 			= DataUtils.getStringAt(fieldValueList, index++);
			termsOfUseUrlLen 			= DataUtils.getIntAt(fieldValueList, index++);
			termsOfUseUrl 				= DataUtils.getStringAt(fieldValueList, index++);
			privacyPolicyUrlLen 		= DataUtils.getIntAt(fieldValueList, index++);
			privacyPolicyUrl 			= DataUtils.getStringAt(fieldValueList, index++);
		}
	}
}
