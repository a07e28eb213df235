/*
 * Decodes a response holding a count and a list of rows. Each row has a code, a name, a packed
 * detail string split by fixed offsets into seven parts, two trailing strings and three flags. The
 * constructor sets isZiped and the layouts. parse reads listCnt after super.parse, hands it to
 * parseRepeat through rowCount, and builds rowList from bodyValueRowList.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_QT13 extends CPacketBody 
{
    public final static String ActionID = "QT13";
    
    /**
     * 건수
     */
    public int        listCnt        = 0;
    // grid list
    /**
     * rowData 배열 [MULTIPLE]
     */
    public List<RowData>    rowList = null;

    public CTR_QT13() 
    {
    	// The inherited isZiped flag is set before parse can run.
    	isZiped = true;
    	
		int[] bodyFields_s = { 4 };
		bodyFields = FieldSpec.fromCodes((short) 1,
				bodyFields_s);

		// These eight entries match the eight reads per row: code, name, detail, extraText,
		// extraCode, flagA, flagB and flagC.
		int[] bodyRowFields_s = { 6, 20, 12, 12, 1, 1, 1, 1 };
		bodyRowFields = FieldSpec.fromCodes((short) 1,
				bodyRowFields_s);
		
		 // Index 1 matches name in the row read order.
		 FieldSpec.setType(bodyRowFields, 2, new int[] { 1 });
    }

    @Override
    public void parse(byte[] buf) 
    {
        super.parse(buf);
        
        if (bodyValueList == null)
            return;

        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        // Set basic
        if (cnt > 0)
        {
        	int idx = 0;

        	// listCnt is the only header value, read at index 0.
        	listCnt                     = DataUtils.getIntAt(fvList, idx++);
        }
 
        // Set grid list
        rowCount = listCnt;
        // rowCount comes from listCnt right before this call, and stays 0 on a fresh object when
        // the header came back empty.
        super.parseRepeat(buf);
        
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList = bodyValueRowList;
        List<String> fvRowList;
        int colCount;
        // This local shadows the inherited rowCount, so iteration follows the rows actually
        // present.
        int rowCount = rowFieldsList.size();   // row count
        
        rowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < rowCount; ir++) 
        {
            fvRowList = rowFieldsList.get(ir);
            colCount = fvRowList.size();
            
            // Empty rows are skipped, so rowList can be shorter than bodyValueRowList.
            if (colCount <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            rowInfo.code                 = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.name                 = DataUtils.getStringAt(fvRowList, rCol++);
            
            // detail field split by fixed positions
            String detail = DataUtils.getStringAt(fvRowList, rCol++);
            // Slices are taken by fixed offsets. For example, "9X45YZW01234" yields sign from "9",
            // kindCode "X", marketCode "45", tierCode "Y", statusCode "Z", tradeCode "W" and
            // quantity from "01234". Input shorter than 12 characters throws
            // StringIndexOutOfBoundsException from substring.
            rowInfo.sign = DataUtils.parseInt(detail.substring(0, 1));
        	rowInfo.kindCode = detail.substring(1, 2);
        	rowInfo.marketCode = detail.substring(2, 4);
        	rowInfo.tierCode = detail.substring(4, 5);
        	rowInfo.statusCode = detail.substring(5, 6);
        	rowInfo.tradeCode = detail.substring(6, 7);
        	rowInfo.quantity = DataUtils.parseInt(detail.substring(7, 12));
        	
            rowInfo.extraText           = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.extraCode           = DataUtils.getStringAt(fvRowList, rCol++);
            // flagA, flagB and flagC are the last three columns, rCol 5 to 7, and each is kept as
            // a string.
            rowInfo.flagA               = DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.flagB        		= DataUtils.getStringAt(fvRowList, rCol++);
            rowInfo.flagC               = DataUtils.getStringAt(fvRowList, rCol++);
            
            rowList.add(rowInfo);
        }
    }

    // tr row responses
    public static class RowData extends BaseInfo
    {
    	/**
         * 종목 코드
         */
        public String     code            = null;
        /**
         * 종목명
         */
        public String     name            = null;
    	public int sign;
    	public String kindCode;
    	public String marketCode;
    	public String tierCode;
    	public String statusCode;
    	public String tradeCode;
    	public int quantity;
    	public String  extraText = null;
    	public String  extraCode  = null;
    	public String    flagA   = null;
    	public String    flagB   = null;
    	public String    flagC   = null;
    }
}
