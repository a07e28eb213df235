/*
 * Parses the LS01 response: a header holding a version, an address length, an address and a list
 * count, followed by rows of code and name. parse reads the four header values in order, passes
 * listCnt to rowCount before parseRepeat, and then builds one RowData for each non-empty row.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_LS01 extends CPacketBody {
	public final static String ActionID = "LS01";

	public String lockVersion; 				// 잠금화면버전
	public String downloadUrlLen;			// 파일주소길이
	public String downloadUrl;				// 파일주소
	public int listCnt; 					// 리스트개수
	public List<RowData> rowList = null;

	public CTR_LS01() {

		sendBodyFields = FieldSpec.fromCodes((short)1, new int[]{
				1,
				2,
		});

		// One entry for each header value, in the order parse reads them; the -1 sits at the
		// address position, and the setType call below applies to position 2, downloadUrl.
		bodyFields = FieldSpec.fromCodes((short)1, new int[]{
				10,		// 잠금화면버전
				4,		// 파일주소길이
				-1,		// 파일주소
				2,		// 리스트개수
		});

		bodyRowFields = FieldSpec.fromCodes((short)1, new int[]{
				6, 20,
		});

		// 필드타입 설정
		FieldSpec.setType(bodyFields, 2, new int[]{
				2,
		});
		// Position 1 of each row is the name.
		FieldSpec.setType(bodyRowFields, 2, new int[]{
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

		// -- 일반필드 설정
		if( fieldValueList.size() > 0 ){
			int index = 0;

			// 일반
			lockVersion = DataUtils.getStringAt(fieldValueList, index++);
			// Kept as text; it is not converted to a number.
			downloadUrlLen = DataUtils.getStringAt(fieldValueList, index++);
			downloadUrl = DataUtils.getStringAt(fieldValueList, index++);
			// Copied to rowCount before parseRepeat. With an empty header list it keeps its
			// earlier value, 0 on a new object.
			listCnt = DataUtils.getIntAt(fieldValueList, index++);

		}

		// -- 반복리스트 설정
		rowCount = listCnt;

		// -- 반복리스트 읽기
		super.parseRepeat(bodyData);

		// When there are no rows, rowList keeps its earlier value, null on a new object. Rows with
		// no values are skipped, so rowList may be shorter than listCnt.
		if( bodyValueRowList == null || bodyValueRowList.size() == 0 ){
			return;
		}

		List<List<String>> rowList1 = bodyValueRowList;
		int rowIndex = 0;

		this.rowList = new ArrayList<RowData>();

		for(int i=0, size=rowList1.size(); i<size; i++){

			List<String> fieldValueList1 = rowList1.get(i);

			// -- 반복필드 설정
			if( fieldValueList1.size() > 0 ){

				RowData rowData = new RowData();

				rowIndex = 0;

				rowData.code		= DataUtils.getStringAt(fieldValueList1, rowIndex++);
				rowData.name		= DataUtils.getStringAt(fieldValueList1, rowIndex++);

				rowList.add(rowData);
			}

		}
	}

	public static class RowData extends BaseInfo {

		public String code;
		public String name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

}
