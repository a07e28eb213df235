/*
 * Requests one ND02 news article and reads the seven-field body, the last field variable length,
 * into code, name, news id, title, date, body length and body text. Title and body both pass
 * through UrlUtil.replaceDashEntity, and there are no repeated rows.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.UrlUtil;

import java.util.List;

public class CTR_ND02 extends CPacketBody {
	public static final String ActionID = "ND02";
	
	public CTR_ND02() {
		super();
		
		isZiped = false;
		sendBodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 10 });
		//	응답부.
		//	MPL
		bodyFields = FieldSpec.fromCodes((short)1, 
				new int[] { 6, 20, 10, 128, 14, 6, -1 });
		FieldSpec.setType(bodyFields, 2, new int[] {1, 3, 6 });
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	//===================================================
	//==	응답부.
	//===================================================
	public String code;		//	종목코드
	public String name;		//	종목명
	public String newsId;
	public String newsTitle;
	public String newsDate;
	public int newsBodyLen;
	public String newsBody;

	@Override
	public void parse(byte[] data) {
		super.parse(data);
		
		//	MPL
		if (this.bodyValueList == null) return;
		List<String> valueList = this.bodyValueList;
		if (valueList.size() > 0) {
			int idx = 0;
			this.code = DataUtils.getStringAt(valueList, idx++);
			this.name = DataUtils.getStringAt(valueList, idx++);
			this.newsId = DataUtils.getStringAt(valueList, idx++);
			this.newsTitle = UrlUtil.replaceDashEntity(DataUtils.getStringAt(valueList, idx++));
			this.newsDate = DataUtils.getStringAt(valueList, idx++);
			// newsBodyLen is the field just before the -1 entry in bodyFields, the variable-length
			// body text read next.
			this.newsBodyLen = DataUtils.getIntAt(valueList, idx++);
			this.newsBody = UrlUtil.replaceDashEntity(DataUtils.getStringAt(valueList, idx++));
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}
}
