/*
 * Encodes WG15 request values and decodes the response, which carries three row sections in order:
 * interest rows of fifteen values, index rows of seven and news rows of three. Each section is
 * read by its own private method, which calls the inherited parse for the section header and
 * parseRepeat for its rows. Before the index and news sections, parse swaps bodyFields and
 * bodyRowFields to that section's layout; the interest section uses the layout set in the
 * constructor. getSendBytes also rewrites the send layouts while it encodes its three parts, and
 * both methods leave the layouts as they last set them.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.BaseInfo;
import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CTR_WG15 extends CPacketBody {
    public static final String ActionID = "WG15";
    public String nowTime;

    public static class InterestRowData extends BaseInfo {
        public String code;
        public String name;
        public int c;
        public String price;
        public int changeType;
        public String change;
        public String changeRatio;
        public String h;
        public String openPrice;
        public String highPrice;
        public String lowPrice;
        public String upperLimit;
        public String lowerLimit;
        public String n;
        public int o;
    }

    public int interestListCnt = 0;
    public List<InterestRowData> interestRowList = null;

    public static class IndexRowData extends BaseInfo {
        public String a;
        public String name;
        public String price;
        public int changeType;
        public String change;
        public String changeRatio;
        public String g;
    }

    public int indexListCnt = 0;
    public List<IndexRowData> indexRowList = null;

    public static class NewsRowData extends BaseInfo {
        public String newsId;
        public String title;
        public String c;
    }

    public int newsListCnt = 0;
    public List<NewsRowData> newsRowList = null;

    public CTR_WG15() {
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
        sendBodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6});
        bodyFields = FieldSpec.fromCodes((short) 1, new int[]{19, 2});
        // Fifteen row codes, one per InterestRowData field in order, at indices 0 to 14.
        bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{6, 20, 1, 9, 1, 9, 5, 12, 9, 9, 9, 9, 9, 10, 1});
        FieldSpec.setType(bodyFields, 2, new int[]{0});
        // Type 2 marks nowTime in the header, and name (index 1) and n (index 13) in each interest
        // row.
        FieldSpec.setType(bodyRowFields, 2, new int[]{1, 13});
    }

    // The response holds three sections in turn: interest, index and news;
    // the field layout is switched before each following section is parsed.
    @Override
    public void parse(byte[] resBodyBytes) {
        // This call has to come first because it relies on the constructor's layouts, which the
        // blocks below replace.
        parseInterest(resBodyBytes);
        {
            // The index and news headers carry only the row count, so bodyFields drops to the
            // single code 2.
            this.bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
            // Seven codes, one per IndexRowData field; the same row layout and types as CTR_WG12.
            this.bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{3, 20, 9, 1, 9, 5, 14});
            // Type 2 goes on name and g, which are indices 1 and 6 of each index row.
            FieldSpec.setType(this.bodyRowFields, 2, new int[]{1, 6});
            parseIndex(resBodyBytes);
        }
        {
            this.bodyFields = FieldSpec.fromCodes((short) 1, new int[]{2});
            this.bodyRowFields = FieldSpec.fromCodes((short) 1, new int[]{10, 128, 14});
            // Only the news title at index 1 gets type 2 here, while WG13 also marks index 2 with
            // the same row codes.
            FieldSpec.setType(this.bodyRowFields, 2, new int[]{1});
            // Each section method returns on its own, so a null header list in the interest or
            // index section does not stop the later sections from being read.
            parseNews(resBodyBytes);
        }
    }

    /**
     * Fills nowTime, interestListCnt and interestRowList from the first section, taking header
     * index 0 as the time and index 1 as the row count.
     */
    private void parseInterest(byte[] resBodyBytes) {
        super.parse(resBodyBytes);
        if (bodyValueList == null)
            return;
        List<String> list = bodyValueList;
        int listSize = list.size();
        if (listSize > 0) {
            nowTime = DataUtils.getStringAt(list, 0);
            interestListCnt = DataUtils.getIntAt(list, 1);
        }

        // The inherited rowCount must hold this section's count before parseRepeat runs; the loop
        // below declares its own rowCount, which shadows the field.
        rowCount = interestListCnt;
        super.parseRepeat(resBodyBytes);
        do {
            // With no rows, interestRowList stays null; rows with no values are skipped, so the
            // list can hold fewer entries than interestListCnt.
            if (bodyValueRowList == null || bodyValueRowList.size() == 0)
                break;
            List<List<String>> rowListOfList = bodyValueRowList;

            interestRowList = new ArrayList<InterestRowData>();
            for (int i = 0, rowCount = rowListOfList.size(); i < rowCount; i++) {
                List<String> rowList = rowListOfList.get(i);
                listSize = rowList.size();
                if (listSize > 0) {
                    InterestRowData data = null;
                    data = new InterestRowData();
                    data.code = DataUtils.getStringAt(rowList, 0);
                    data.name = DataUtils.getStringAt(rowList, 1);
                    // Indices 2, 4 and 14 become ints through getIntAt, and all other values stay
                    // strings.
                    data.c = DataUtils.getIntAt(rowList, 2);
                    data.price = DataUtils.getStringAt(rowList, 3);
                    data.changeType = DataUtils.getIntAt(rowList, 4);
                    data.change = DataUtils.getStringAt(rowList, 5);
                    data.changeRatio = DataUtils.getStringAt(rowList, 6);
                    data.h = DataUtils.getStringAt(rowList, 7);
                    data.openPrice = DataUtils.getStringAt(rowList, 8);
                    data.highPrice = DataUtils.getStringAt(rowList, 9);
                    data.lowPrice = DataUtils.getStringAt(rowList, 10);
                    data.upperLimit = DataUtils.getStringAt(rowList, 11);
                    data.lowerLimit = DataUtils.getStringAt(rowList, 12);
                    data.n = DataUtils.getStringAt(rowList, 13);
                    data.o = DataUtils.getIntAt(rowList, 14);
                    interestRowList.add(data);
                }
            }
        } while (false);

    }

    /**
     * Reads the second section: its header holds only the count at index 0, then seven values per
     * row map to IndexRowData in field order.
     */
    private void parseIndex(byte[] resBodyBytes) {
        super.parse(resBodyBytes);
        if (bodyValueList == null)
            return;
        List<String> list = bodyValueList;
        int listSize = list.size();
        if (listSize > 0) {
            indexListCnt = DataUtils.getIntAt(list, 0);
        }

        // As in parseInterest, the count goes into rowCount before the rows are read, and with no
        // rows indexRowList stays null.
        rowCount = indexListCnt;
        super.parseRepeat(resBodyBytes);
        do {
            if (bodyValueRowList == null || bodyValueRowList.size() == 0)
                break;
            List<List<String>> rowListOfList = bodyValueRowList;

            indexRowList = new ArrayList<IndexRowData>();
            for (int i = 0, rowCount = rowListOfList.size(); i < rowCount; i++) {
                List<String> rowList = rowListOfList.get(i);
                listSize = rowList.size();

                if (listSize > 0) {
                    IndexRowData data = null;
                    data = new IndexRowData();
                    data.a = DataUtils.getStringAt(rowList, 0);
                    data.name = DataUtils.getStringAt(rowList, 1);
                    data.price = DataUtils.getStringAt(rowList, 2);
                    data.changeType = DataUtils.getIntAt(rowList, 3);
                    data.change = DataUtils.getStringAt(rowList, 4);
                    data.changeRatio = DataUtils.getStringAt(rowList, 5);
                    data.g = DataUtils.getStringAt(rowList, 6);
                    indexRowList.add(data);
                }
            }
        } while (false);

    }

    /**
     * Reads the last section: a count at header index 0, then rows of newsId, title and c, all
     * kept as strings.
     */
    private void parseNews(byte[] resBodyBytes) {
        super.parse(resBodyBytes);
        if (bodyValueList == null)
            return;
        List<String> list = bodyValueList;
        int listSize = list.size();
        if (listSize > 0) {
            newsListCnt = DataUtils.getIntAt(list, 0);
        }

        rowCount = newsListCnt;
        super.parseRepeat(resBodyBytes);
        do {
            // newsRowList stays null when there are no rows, and rows with no values are dropped.
            if (bodyValueRowList == null || bodyValueRowList.size() == 0) {
                break;
            }
            List<List<String>> rowListOfList = bodyValueRowList;
            newsRowList = new ArrayList<NewsRowData>();
            for (int i = 0, rowCount = rowListOfList.size(); i < rowCount; i++) {
                List<String> rowList = rowListOfList.get(i);
                listSize = rowList.size();

                if (listSize > 0) {
                    NewsRowData data = null;
                    data = new NewsRowData();
                    data.newsId = DataUtils.getStringAt(rowList, 0);
                    data.title = DataUtils.getStringAt(rowList, 1);
                    data.c = DataUtils.getStringAt(rowList, 2);
                    newsRowList.add(data);
                }
            }
        } while (false);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    // Values come as two counted sections (a count followed by that many rows)
    // and one trailing single value; each part is encoded with its own layout.
    @Override
    public byte[] getSendBytes(String[] sendBodyValues) {
        // A null or empty array returns null without encoding anything. Otherwise the array must
        // hold a count n1, then n1 values, then a count n2, then n2 values, then one last value,
        // which is 3 + n1 + n2 values in all.
        if (sendBodyValues == null || sendBodyValues.length == 0)
            return null;
        byte[] result = null;
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        do {
            int count = 0, sendValueIdx = 0;
            try {
                // sendValueIdx walks the input once, and each count is copied as the first element
                // of val so the count and its rows are encoded together; for example,
                // {"2","A","B","1","C","X"} is encoded as {"2","A","B"}, then {"1","C"}, then
                // {"X"}.
                int len = DataUtils.parseInt(sendBodyValues[sendValueIdx++]);
                String[] val = new String[len + 1];
                int tIdx = 0;
                val[tIdx++] = sendBodyValues[sendValueIdx - 1];
                for (count = 0; count < len; count++) {
                    val[tIdx++] = sendBodyValues[sendValueIdx++];
                }
                // The first part is encoded with the send layouts set in the constructor.
                os.write(super.getSendBytes(val));
                // The second part keeps the same body code but changes the row layout to code 3 in
                // place of 6.
                this.sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
                this.sendBodyRowFields = FieldSpec.fromCodes((short) 1, new int[] { 3 });
                len = DataUtils.parseInt(sendBodyValues[sendValueIdx++]);
                val = new String[len + 1];
                tIdx = 0;
                val[tIdx++] = sendBodyValues[sendValueIdx - 1];
                for (count = 0; count < len; count++) {
                    val[tIdx++] = sendBodyValues[sendValueIdx++];
                }
                os.write(super.getSendBytes(val));
                this.sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] { 2 });
                // With no row layout, the last value is encoded as a single field.
                this.sendBodyRowFields = null;
                os.write(super.getSendBytes(new String[] { sendBodyValues[sendValueIdx++] }));
                os.flush();
                result = os.toByteArray();
                os.close();
            } catch (IOException err) {
                break;
            }
        } while (false);
        return result;
    }
}
