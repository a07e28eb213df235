/*
 * Builds the PO02 request and parses its response. getSendBytes lets the base class encode params;
 * when there is more than one inquiry, it appends extra padded values taken from the positions
 * after the header and row parameters. parse reads a count from the one-field header and uses it
 * as rowCount for the repeat parse. It then maps each non-empty seven-value row into RowData,
 * which has five float values.
 */
package common.Data.Network.Res;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.ByteArrayPadder;
import common.util.DataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 엔진 문의
 */
public class CTR_PO02 extends CPacketBody {
    public static final String ActionID = "PO02";

    public static class RowData extends BaseInfo {
        public String stockCode;
        public String stockName;
        public float conditionValue1;
        public float conditionValue2;
        public float conditionValue3;
        public float conditionValue4;
        public float conditionValue5;
    }

    public int count;
    public List<RowData> rowList;

    public CTR_PO02() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{1});
        sendBodyRowFields = FieldSpec.fromCodes((short) 2, new int[]{7, 10, 10});

        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{4}); // 조회 목록 개수
        bodyRowFields = FieldSpec.fromCodes((short) 2, new int[]{6, 20, 12, 12, 12, 12, 12});
    }

    @Override
    public byte[] getSendBytes(String[] params) {
        byte[] sendBytes = super.getSendBytes(params);

        // params[0] holds the inquiry count, so params must not be empty; a count of 0 or 1
        // returns the base bytes unchanged.
        int totalCount = DataUtils.parseInt(params[0]);
        if (totalCount > 1) {
            // 복수 문의의 경우 추가 정보를 본문 뒤에 붙인다
            int startIndex = sendBodyFields.length + sendBodyRowFields.length*totalCount;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            try {
                baos.write(sendBytes);

                // Appends totalCount - 1 values that start after the single header parameter and
                // the three parameters per row. Example: totalCount 3 gives startIndex 1 + 3*3 =
                // 10, so params[10] and params[11] are appended, and params needs at least 12
                // entries. A null entry there throws NullPointerException.
                for (int i=0, size = totalCount - 1; i < size; i++) {
                    // getBytes() encodes with the platform default charset before the value is
                    // padded.
                    baos.write(ByteArrayPadder.padBytes(params[startIndex + i].getBytes(), 1));
                }

                baos.flush();
                sendBytes = baos.toByteArray();
            } catch (IOException ex) {
                // keep the bytes built by the superclass
            } finally {
                // Closing a ByteArrayOutputStream has no effect on its buffer; this try exists
                // only to handle the checked exception.
                try {
                    baos.close();
                } catch (IOException ignored) {}
            }
        }

        return sendBytes;
    }

    @Override
    public void parse(byte[] buffer) {
        super.parse(buffer);
        if (bodyValueList == null) return;

        List<String> rl = this.bodyValueList;
        if (rl.size() > 0) {
            count = DataUtils.getIntAt(rl, 0);
        }
        rowCount = count;
        super.parseRepeat(buffer);

        if (bodyValueRowList != null && bodyValueRowList.size() != 0) {
            List<List<String>> rows = bodyValueRowList;
            rowList = new ArrayList<RowData>();

            for (int i = 0, rowSize = rows.size(); i < rowSize; i++) {
                List<String> row = rows.get(i);

                if (row.size() > 0) {
                    RowData info = new RowData();
                    info.stockCode = DataUtils.getStringAt(row, 0);
                    info.stockName = DataUtils.getStringAt(row, 1);
                    info.conditionValue1 = DataUtils.getFloatAt(row, 2);
                    info.conditionValue2 = DataUtils.getFloatAt(row, 3);
                    info.conditionValue3 = DataUtils.getFloatAt(row, 4);
                    info.conditionValue4 = DataUtils.getFloatAt(row, 5);
                    info.conditionValue5 = DataUtils.getFloatAt(row, 6);
                    rowList.add(info);
                }
            }
        }
    }
}
