/*
 * Parses the QT01 response into listCnt and RowData entries. The third value of each row is a
 * packed string that is split by character position. The isZiped flag is set on construction. The
 * base class splits the one-field header, and its value becomes rowCount for the repeat parse.
 * Each non-empty row is then unpacked.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;
import common.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 원격 키 맵 리스트 조회
 */
public class CTR_QT01 extends CPacketBody {
    public static final String ActionID = "QT01";

    public static class RowData extends BaseInfo {
        public String a;
        public String b;
        public int c;    // 키맵 버전
        public String d; // 오른쪽, 아래 방향 입력창 유무
        public String e; // 더블솔, 그랜드솔 우측창 분리 유무
        public String f; // 쇼트컷 컨트롤 위치 변경 유무
        public String g; // 숨김 메뉴 보임 유무
        public String h; // 더보기 위치 버튼 유무
        public int i;    // 사용 자판 스타일
    }

    public int listCnt;
    public List<RowData> rowList = null;

    public CTR_QT01() {
        isZiped = true;
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{4}); // 조회 목록 개수
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 12});
        FieldSpec.setType(bodyRowFields, 2, new int[]{1});
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if( bodyValueList == null ) return;

        List<String> rl = this.bodyValueList;
        if(rl.size() > 0) listCnt = DataUtils.getIntAt(rl, 0);
        rowCount = listCnt;
        super.parseRepeat(buffer);

        // With no rows, parse returns early and rowList stays null on a fresh instance.
        if( bodyValueRowList == null || bodyValueRowList.size() == 0 ) return;
        List<List<String>> rows = bodyValueRowList;
        rowList = new ArrayList<CTR_QT01.RowData>();

        for(int i = 0, count = rows.size(); i < count; i++) {
            List<String> row = rows.get(i);

            if(row.size() > 0) {
                CTR_QT01.RowData info = new CTR_QT01.RowData();
                info.a = DataUtils.getStringAt(row, 0);
                info.b = DataUtils.getStringAt(row, 1);
                String str = DataUtils.getStringAt(row, 2);

                Logger.debug(TAG, "str["+i+"]"+str);

                // Slices by fixed offsets: character 0 goes to c, 1 to d, 2 and 3 to e, 4 to f, 5
                // to g, 6 to h, and the rest to i. Example: "3Y01YNY12" gives c 3, d "Y", e "01",
                // f "Y", g "N", h "Y" and i 12. A string shorter than 7 characters throws
                // StringIndexOutOfBoundsException.
                info.c = DataUtils.parseInt(str.substring(0, 1));
                info.d = str.substring(1, 2);
                info.e = str.substring(2, 4);
                info.f = str.substring(4, 5);
                info.g = str.substring(5, 6);
                info.h = str.substring(6, 7);
                info.i = DataUtils.parseInt(str.substring(7));

                rowList.add(info);
            }
        }
    }
}
