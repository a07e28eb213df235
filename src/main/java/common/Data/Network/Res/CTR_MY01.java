/*
 * Parses the MY01 response, a user grade that decides whether a phone number and an update date
 * are read after it.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_MY01 extends CPacketBody {

	public final static String ActionID = "MY01";


	public int userGrade;		//유저등급
	public String phoneNo;
	public String updateDate;

	public CTR_MY01() {
		sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				1,
				40,
		});
		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				1,
				11,
				14,
		});
	}

	@Override
	public void parse(byte[] bodyData) {
		super.parse(bodyData);
		if( bodyValueList == null ){
			return;
		}

		// An empty value list leaves all three fields as they were.
		List<String> fieldValueList = bodyValueList;

		// 일반
		if(fieldValueList.size() > 0) {
			int index = 0;

			// For any grade other than 2 or 3, such as 1, the next two values are not read, and
			// phoneNo and updateDate become "".
			userGrade 	= DataUtils.getIntAt(fieldValueList, index++);

			// 등급 2, 3 에만 전화번호와 변경일자가 있다
			if( userGrade == 2 || userGrade == 3 ){

				phoneNo = DataUtils.getStringAt(fieldValueList, index++);
				updateDate = DataUtils.getStringAt(fieldValueList, index++);

			}else{
				phoneNo = "";
				updateDate = "";
			}
		}
	}
}
