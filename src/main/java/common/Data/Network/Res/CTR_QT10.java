/*
 * Decodes a single-item response whose header holds twelve values (code through jangId) and whose
 * body holds two repeated blocks of price/volume pairs. parse reads the header from bodyValueList
 * after super.parse. It then calls parseRepeat twice with rowCount fixed at 5: the first result
 * fills askRowList and the second fills bidRowList. RowData can also be rebuilt from a Parcel
 * through its CREATOR.
 */
package common.Data.Network.Res;

import android.os.Parcel;
import android.os.Parcelable;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_QT10 extends CPacketBody 
{
    public final static String ActionID = "QT10";
    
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
    // List
    /**
     * 매도호가 배열 [MULTIPLE]
     */
    public List<RowData>  askRowList  = null;
    /**
     * 매수호가 배열 [MULTIPLE]
     */
    public List<RowData>  bidRowList  = null;

    public CTR_QT10() 
    {
        // The request layout has a single entry.
        sendBodyFields = FieldSpec.fromCodes((short) 1, new int[] {6});

    	// These twelve entries match the twelve header reads in parse, code through jangId. There
    	// is no count entry, because the row count is a constant set in parse.
    	int[] bodyFields_s = { 6, 20, 1, 9, 1, 9, 5, 9, 9, 9, 10, 1 };
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s);
        
        // There are two entries per row, price then volume, and the same row layout serves both
        // the ask and the bid blocks.
        int[] bodyRowFields_s = { 20, 12 };
        bodyRowFields = FieldSpec.fromCodes((short) 1, 
        		bodyRowFields_s);
        
        // Indices 1 and 10 match name and siseTime in the header read order.
        FieldSpec.setType(bodyFields, 2, new int[] { 1, 10 });
        // Index 0 matches price, the first value read from each row.
        FieldSpec.setType(bodyRowFields, 2, new int[] { 0 });
    }
    
    @Override
    public void parse(byte[] buf) 
    {
        // The header reads below depend on the bodyValueList left by this call; a null list
        // returns before either block is touched.
        super.parse(buf);
        
        if (bodyValueList == null)
            return;

        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        // Set basic
        if (cnt > 0)
        {
        	// idx runs from 0 to 11 across the twelve header values; codeType, changeType and
        	// jangId are the int reads.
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
        }

        // Set info list
        rowCount = 5;
        // rowCount is fixed at 5 for the first block, and the bodyValueRowList seen after this
        // call becomes the ask side.
        super.parseRepeat(buf);
        
        // Returning here when the first block is null or empty also skips the second parseRepeat.
        // In that case bidRowList keeps its previous value, which is null on a fresh object.
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList = bodyValueRowList;
        List<String> fvRowList;
        int colCount;
        // The loop uses the number of rows actually returned, not the 5 assigned above; this name
        // does not shadow the inherited rowCount.
        int listRowCount = rowFieldsList.size();   // row count
        
        askRowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < listRowCount; ir++) 
        {
            fvRowList = rowFieldsList.get(ir);
            colCount = fvRowList.size();
            
            // Empty rows are skipped, so askRowList may hold fewer than five entries.
            if (colCount <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            // Each row maps to price then volume, matching bodyRowFields_s.
            rowInfo.price                     = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.volume                   = DataUtils.getStringAt(fvRowList, rCol++);

            askRowList.add(rowInfo);
        }
        
        // Set info list
        rowCount = 5;
        // rowCount is set to 5 again before the second call. askRowList already holds its own
        // RowData objects, so the list read next is used only for the bid side.
        super.parseRepeat(buf);
        
        // If the second block is empty, the method returns with askRowList filled and bidRowList
        // left at its previous value.
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList2 = bodyValueRowList;
        List<String> fvRowList2;
        int colCount2;
        int listRowCount2 = rowFieldsList2.size();   // row count
        
        // The bid list is created fresh, so bids from an earlier parse are dropped.
        bidRowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < listRowCount2; ir++) 
        {
            fvRowList2 = rowFieldsList2.get(ir);
            colCount2 = fvRowList2.size();
            
            if (colCount2 <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            rowInfo.price                     = DataUtils.getStringAt(fvRowList2, rCol++);
            rowInfo.volume                   = DataUtils.getStringAt(fvRowList2, rCol++);

            // Bid rows are appended in the order they come back from the second block.
            bidRowList.add(rowInfo);
        }
    }

    // tr row responses
    public static class RowData extends BaseInfo 
    {
        /**
         * 호가 가격
         */
        public String     price             = null;
        /**
         * 호가 잔량
         */
        public String      volume           = null;
        
        
        /**
         * parse uses this public no-argument constructor. The private Parcel constructor is
         * reached only through CREATOR.
         */
        public  RowData(){}
        
        /**
         * Reads price then volume from the parcel. Parcel values come back in the order they were
         * written, so a writer must use this same order.
         */
        private RowData(Parcel pc)
        {
        	price       = pc.readString();
        	volume      = pc.readString();
        }
        
        /**
         * Android looks up this static CREATOR field to rebuild RowData objects, and arrays of
         * them, from a Parcel.
         */
        public static final Parcelable.Creator<RowData> CREATOR = new Parcelable.Creator<RowData>() 
    	{
    		public RowData createFromParcel(Parcel pc) 
    		{
    			return new RowData(pc);
    		}

    		public RowData[] newArray(int size)
    		{
    			// Returns an array of nulls of the requested size, as Parcelable.Creator expects.
    			return new RowData[size];
    		}
    	};
    }
}
