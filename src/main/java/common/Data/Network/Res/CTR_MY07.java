package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY07 extends CPacketBody {
	public final static String ActionID = "MY07";

	public String termsOfTstockUrl; 				// 테마스톡 이용약관 다운로드Url
	public String collectionOfPersonalInfoUrl; 		// 개인정보 수집 및 이용동의 다운로드Url
	public String disclosureOfPersonalUrl; 			// 개인정보 제3자 제공동의 다운로드Url
	public int termsOfTstockUrlLen;
	public int collectionOfPersonalInfoUrlLen;
	public int disclosureOfPersonalInfoUrlLen;

	public CTR_MY07() {

		// Each URL is a -1 entry right after its 3-wide length entry. setType marks positions 1, 3
		// and 5, the URL entries, so moving a field means updating those positions.
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				3,						// 테마스톡 이용약관 다운로드길이
				-1,							// 테마스톡 이용약관 다운로드Url
				3,			// 개인정보 수집 및 이용동의 다운로드길이
				-1,				// 개인정보 수집 및 이용동의 다운로드Url
				3,			// 개인정보 제3자 제공동의 다운로드길이
				-1,					// 개인정보 제3자 제공동의 다운로드Url
		});

		// 필드타입 설정
		FieldSpec.setType(bodyFields, 2, new int[]{
				1, 3, 5,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		List<String> fieldValueList = bodyValueList;

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			termsOfTstockUrlLen				= DataUtils.getIntAt(fieldValueList, index++);
			termsOfTstockUrl				= DataUtils.getStringAt(fieldValueList, index++);
			collectionOfPersonalInfoUrlLen 	= DataUtils.getIntAt(fieldValueList, index++);
			collectionOfPersonalInfoUrl 	= DataUtils.getStringAt(fieldValueList, index++);
			disclosureOfPersonalInfoUrlLen	= DataUtils.getIntAt(fieldValueList, index++);
			disclosureOfPersonalUrl			= DataUtils.getStringAt(fieldValueList, index++);
		}
	}
}
