/*
 * Decodes a response with a header of siseTime and a count, followed by rows of eighteen values
 * per item: code, name, price and change values, open/high/low, accVolume, accAmount, marketCap,
 * listedShares and several codes. The request layout has a repeated part as well as a plain one.
 * parse reads the header from bodyValueList after super.parse and passes listCnt to parseRepeat
 * through rowCount. It then maps each non-empty row of bodyValueRowList to a RowData in rowList.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_S306 extends CPacketBody 
{
    public final static String ActionID = "S306";
    
    /**
     * 시세 시간
     */
    public String       siseTime          = null;
    /**
     * 응답 건수
     */
    public int       listCnt           = 0;
    // list
    /**
     * rowData 배열 [MULTIPLE]
     */
    public List<RowData>  rowList  = null;

    public CTR_S306() 
    {
    	// The plain request part has a single entry; the repeated request part has its own layout
    	// below.
    	int[] sendBodyFields_s = { 2 };
        sendBodyFields = FieldSpec.fromCodes((short) 1, 
                sendBodyFields_s);
        
        // Each repeated request row has a single entry.
        int[] sendBodyRowFields_s = { 6 };
        sendBodyRowFields = FieldSpec.fromCodes((short) 1, 
                sendBodyRowFields_s);
        
        // The two header entries are read in parse as siseTime then listCnt.
        int[] bodyFields_s = { 10, 2 };
        bodyFields = FieldSpec.fromCodes((short) 1, 
                bodyFields_s);

        // These eighteen entries per row match the eighteen reads in parse from code to
        // statusCode; this array and the read order must change together.
        int[] bodyRowFields_s = { 6, 20, 9,1,9,5,12,9,9,9,9,9,7,1,7,5,10, 1 };
        bodyRowFields = FieldSpec.fromCodes((short) 1, 
        		bodyRowFields_s);
        
        // Index 0 is siseTime in the header.
        FieldSpec.setType(bodyFields, 2, new int[] {0});
        // Index 1 is name in each row.
        FieldSpec.setType(bodyRowFields, 2, new int[] {1});
    }

    /**
     * Zero is the standard Parcelable answer for contents that hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void parse(byte[] buf) 
    {
        super.parse(buf);
        
        if (bodyValueList == null)
            return;
        
        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        if (cnt > 0)
        {
        	// The header uses fixed indices 0 and 1 rather than a running counter.
        	siseTime                     		= DataUtils.getStringAt(fvList, 0);
        	listCnt                     		= DataUtils.getIntAt(fvList, 1);
        }
        
        // Set grid list
        rowCount = listCnt;
        // rowCount is assigned from listCnt just before this call, and stays 0 on a fresh object
        // when the header list is empty.
        super.parseRepeat(buf);
        
        // With no rows, rowList keeps its previous value, which is null on a fresh object.
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList = bodyValueRowList;
        List<String> fvRowList;
        int colCount;
        // The loop uses the rows actually returned, which can differ from listCnt.
        int listRowCount = rowFieldsList.size();   // row count
        
        rowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < listRowCount; ir++) 
        {
            fvRowList = rowFieldsList.get(ir);
            colCount = fvRowList.size();
            
            // Rows with no columns add no RowData.
            if (colCount <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            // rCol runs from 0 to 17. changeType, flagCode and statusCode are read as ints, and
            // every other column as a string.
            rowInfo.code                 = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.name                 = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.currPrice            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.changeType           = DataUtils.getIntAt(fvRowList, rCol++);
            rowInfo.change               = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.changeRatio          = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.openPrice            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.highPrice            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.lowPrice             = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.accVolume            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.accAmount            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.marketCap            = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.listedShares         = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.flagCode             = DataUtils.getIntAt(fvRowList, rCol++);
            
           // extraA to extraC sit between flagCode and statusCode, so statusCode is the last
           // column read.
           rowInfo.extraA               = DataUtils.getStringAt(fvRowList, rCol++);
           rowInfo.extraB               = DataUtils.getStringAt(fvRowList, rCol++);
           rowInfo.extraC               = DataUtils.getStringAt(fvRowList, rCol++);

           rowInfo.statusCode               = DataUtils.getIntAt(fvRowList, rCol++);           

            rowList.add(rowInfo);
        }
    }

    /**
     * The body is empty, so this override writes none of the parsed fields into dest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    /**
     *  tr row responses 
     */
    public static class RowData extends BaseInfo 
    {
        /**
         * 종목 코드
         */
        public String     code           = null;
        /**
         * 종목명
         */
        public String     name           = null;
        /**
         * 현재가
         */
        public String     currPrice      = null;
        /**
         * 전일대비 구분
         */
        public int      changeType;
        /**
         * 전일대비
         */
        public String     change         = null;
        /**
         * 등락률
         */
        public String     changeRatio    = null;
        /**
         * 시가
         */
        public String     openPrice      = null;
        /**
         * 고가
         */
        public String     highPrice      = null;
        /**
         * 저가
         */
        public String     lowPrice       = null;
        /**
         * 누적 거래량
         */
        public String     accVolume      = null;
        /**
         * 누적 거래 대금
         */
        public String     accAmount      = null;
        /**
         * 시가 총액
         */
        public String     marketCap      = null;
        /**
         * 상장 주식수
         */
        public String     listedShares   = null;
        /**
         * 플래그 코드
         */
        public int      flagCode;
        
        public String extraA    = null;
    	public String extraB    = null;		
    	public String extraC	= null;
    	
    	public int statusCode;

    }
}
