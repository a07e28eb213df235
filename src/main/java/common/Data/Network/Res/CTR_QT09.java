/*
 * Decodes a response made of a header of thirteen values for one item (code, name, codeType,
 * prices, change values, siseTime, jangId, listCnt) followed by repeated rows of date, price,
 * change and volume. The constructor sets the request and response layouts. parse reads the header
 * from the bodyValueList that super.parse leaves behind. It then sets the inherited rowCount from
 * listCnt, calls parseRepeat, and turns each non-empty entry of bodyValueRowList into a RowData in
 * rowList.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_QT09 extends CPacketBody 
{
    public final static String ActionID = "QT09";
    
    /**
     * 종목 코드
     */
    public String     code          = null;
    /**
     * 종목명
     */
    public String     name          = null;
    /**
     * 시장
     */
    public int        codeType;
    /**
     * 현재가
     */
    public String     currPrice     = null;
    /**
     * 전일대비 구분
     */
    public int        changeType;
    /**
     * 전일대비
     */
    public String     change        = null;
    /**
     * 등락률
     */
    public String     changeRatio   = null;
    /**
     * 시가
     */
    public String     openPrice     = null;
    /**
     * 고가
     */
    public String     highPrice     = null;
    /**
     * 저가
     */
    public String     lowPrice      = null;
    /**
     * 시세 시간
     */
    public String     siseTime      = null;
    /**
     * 장 구분
     */
    public int        jangId;
    /**
     * 응답 건수
     */
    public int        listCnt       = 0;
    // List
    /**
     * rowData 배열 [MULTIPLE]
     */
    public List<RowData>  rowList  = null;

    public CTR_QT09() 
    {
        // The request layout has two entries, while the response header below has thirteen; the
        // two lists are set independently.
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] {6, 8});

    	// These thirteen entries pair one-to-one, in order, with the thirteen reads in parse, from
    	// code through listCnt, so adding or removing a header field means changing both together.
    	int[] bodyFields_s = { 6, 20, 1, 9, 1, 9, 5, 9, 9, 9, 10, 1, 2 };
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s);
        
        // There are six entries, one for each value read into a RowData in parse: date, price,
        // changeType, change, changeRatio and volume. tradeType has no entry and parse never sets
        // it.
        int[] bodyRowFields_s = { 8, 9, 1, 9, 5, 12 };
        bodyRowFields = FieldSpec.fromCodes((short) 1, 
        		bodyRowFields_s);
        
        // Indices 1 and 10 are the positions of name and siseTime in the header read order; keep
        // them in step if a field is inserted before either one.
        FieldSpec.setType(bodyFields, 2, new int[] { 1, 10 });
    }
    
    /**
     * Zero is the standard Parcelable answer for contents that hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The body is empty, so this override puts none of the parsed fields into dest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void parse(byte[] buf) 
    {
        // super.parse must run first because every read below comes from the bodyValueList it
        // fills; a null list leaves all fields at their previous values.
        super.parse(buf);
        
        if (bodyValueList == null)
            return;

        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        // Set basic
        if (cnt > 0)
        {
        	// idx advances from 0 to 12 in the same order as bodyFields_s. codeType, changeType,
        	// jangId and listCnt go through getIntAt, and the rest stay strings.
        	int idx = 0;

        	code                        = DataUtils.getStringAt(fvList, idx++);
        	name                        = DataUtils.getStringAt(fvList, idx++);
        	codeType                    = DataUtils.getIntAt(fvList, idx++);
        	currPrice                   = DataUtils.getStringAt(fvList, idx++);
        	changeType                  = DataUtils.getIntAt(fvList, idx++);
        	change                      = DataUtils.getStringAt(fvList, idx++);
        	changeRatio                 = DataUtils.getStringAt(fvList, idx++);
        	openPrice                   = DataUtils.getStringAt(fvList, idx++);
        	highPrice                   = DataUtils.getStringAt(fvList, idx++);
        	lowPrice                    = DataUtils.getStringAt(fvList, idx++);
        	siseTime                    = DataUtils.getStringAt(fvList, idx++);
        	jangId                      = DataUtils.getIntAt(fvList, idx++);
            // listCnt is the last header value, and it becomes rowCount just before parseRepeat.
            listCnt                     = DataUtils.getIntAt(fvList, idx++);
        }

        // Set info list
        rowCount = listCnt;
        // rowCount is assigned from listCnt before this call. When the header list was empty,
        // listCnt keeps its prior value, which is 0 on a fresh object.
        super.parseRepeat(buf);
        
        // With no rows (null or empty), rowList keeps its previous value, null on a fresh object,
        // rather than becoming an empty list.
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList = bodyValueRowList;
        List<String> fvRowList;
        int colCount;
        // This local shadows the inherited rowCount, so the loop walks the rows actually returned,
        // which can differ from listCnt.
        int rowCount = rowFieldsList.size();   // row count
        
        // A new list is created on every successful parse, so rows from an earlier call are
        // dropped.
        rowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < rowCount; ir++) 
        {
            fvRowList = rowFieldsList.get(ir);
            colCount = fvRowList.size();
            
            // Entries with no columns add no RowData, so rowList can be shorter than
            // bodyValueRowList.
            if (colCount <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            // rCol runs from 0 to 5 in bodyRowFields_s order; changeType is the only column read
            // as an int.
            rowInfo.date                        = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.price                       = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.changeType                  = DataUtils.getIntAt(fvRowList, rCol++);
            rowInfo.change                      = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.changeRatio                 = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.volume                      = DataUtils.getStringAt(fvRowList, rCol++);
            rowList.add(rowInfo);
        }
    }

    // tr row responses
    public static class RowData extends BaseInfo
    {
        /**
         * 일자 (YYYYMMDD)
         */
        public String     date                = null;
        /**
         * 종가
         */
        public String     price               = null;
        /**
         * 전일대비 구분
         */
        public int        changeType;
        /**
         * 전일대비
         */
        public String     change              = null;
        /**
         * 등락률
         */
        public String     changeRatio         = null;
        /**
         * 거래량
         */
        public String     volume              = null;
        /**
         * 체결 구분 (일별 행에는 오지 않는다: 0)
         */
        public int        tradeType;
    }
    
}
