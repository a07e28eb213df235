package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

/**
 * Response made of six pairs, each a 3-wide length followed by a -1 field that holds the URL.
 */
public class CTR_MY36 extends CPacketBody {
	public static final String ActionID = "MY36";	// 약관 조회
	public int termsOfTstockUrlLen; 						//이용약관 URL 길이
	public String termsOfTstockUrl; 							//이용약관 URL
	public int collectionOfPersonalInfoUrlLen; 				//개인정보 수집 URL 길이
	public String collectionOfPersonalInfoUrl; 					//개인정보 수집 URL
	public int disclosureOfPersonalInfoUrlLen; 				//개인정보 위탁 관련 고시 URL 길이 
	public String disclosureOfPersonalUrl; 					//개인정보 위탁 관련 고시 URL 
	public int ravasTermsPersonUrlLen; 						//계열사 약관(개인회원용) URL 길이
	public String ravasTermsPersonUrl; 							//계열사 약관(개인회원용) URL
	public int ravasTermsServiceUrlLen; 						//계열사 약관(정보통신서비스용) URL 길이 
	public String ravasTermsServiceUrl; 							//계열사 약관(정보통신서비스용) URL
	public int ravasTermsMarketingUrlLen; 					//계열사 약관(마케팅이용) URL 길이 
	public String ravasTermsMarketingUrl;						//계열사 약관(마케팅이용) URL

	public CTR_MY36() {
		super();

		// -1: 길이가 앞 필드 값으로 정해지는 가변 필드
		bodyFields = FieldSpec.fromCodes((short)1,
				new int[] { 3, -1,
						3, -1,
						3, -1,
						3, -1,
						3, -1,
						3, -1});
		// These are the odd positions, the six -1 URL fields; adding or removing a pair shifts all
		// of them.
		FieldSpec.setType(bodyFields, 2, new int[] {1, 3, 5, 7, 9, 11 });
	}

	/**
	 * Reads alternate between length and URL, following the pair order of bodyFields.
	 */
	@Override
	public void parse(byte[] data) {
		super.parse(data);

		if (bodyValueList == null) return;
		List<String> valueList = bodyValueList;
		// An empty value list leaves all twelve fields at their previous values.
		if (valueList.size() > 0) {
			int idx = 0;
			termsOfTstockUrlLen = DataUtils.getIntAt(valueList, idx++);
			termsOfTstockUrl = DataUtils.getStringAt(valueList, idx++);
			collectionOfPersonalInfoUrlLen = DataUtils.getIntAt(valueList, idx++);
			collectionOfPersonalInfoUrl = DataUtils.getStringAt(valueList, idx++);
			disclosureOfPersonalInfoUrlLen = DataUtils.getIntAt(valueList, idx++);
			disclosureOfPersonalUrl = DataUtils.getStringAt(valueList, idx++);
			ravasTermsPersonUrlLen = DataUtils.getIntAt(valueList, idx++);
			ravasTermsPersonUrl = DataUtils.getStringAt(valueList, idx++);
			ravasTermsServiceUrlLen = DataUtils.getIntAt(valueList, idx++);
			ravasTermsServiceUrl = DataUtils.getStringAt(valueList, idx++);
			ravasTermsMarketingUrlLen = DataUtils.getIntAt(valueList, idx++);
			ravasTermsMarketingUrl = DataUtils.getStringAt(valueList, idx++);
		}
	}
}
