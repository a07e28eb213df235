/*
 * Response body for action OR06 that reads one string, saveYn, from a single-code reply spec. No
 * request spec is set in the constructor, and saveYn stays null when the body is missing or empty.
 */
package common.Data.Network.Res;

import android.os.Parcelable;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_OR06 extends CPacketBody implements Parcelable {
	public static final String ActionID = "OR06";

	public String saveYn;

	public CTR_OR06() {

		bodyFields = FieldSpec.fromCodes((short) 1, new int[]{
				1	// 오늘하루동안 보지 않기 설정 결과
		});
	}

	@Override
	public void parse(byte[] inBytes) {
		super.parse(inBytes);
		if(bodyValueList == null) { return; }
		final List<String> data = bodyValueList;
		int index = 0;
		if(data.size() > index) {
			saveYn = DataUtils.getStringAt(data, index++);
		}
	}
}
