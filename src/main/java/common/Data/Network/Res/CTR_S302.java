/*
 * Decodes a response holding a count followed by rows of two integers each. parse reads listCnt
 * from bodyValueList after super.parse and sets it as rowCount before parseRepeat. It then turns
 * each non-empty entry of bodyValueRowList into a RowData in rowList.
 */
package common.Data.Network.Res;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.Data.BaseInfo;
import common.util.DataUtils;

import java.util.ArrayList;
import java.util.List;

public class CTR_S302 extends CPacketBody 
{
    public final static String ActionID = "S302";
    
    /**
     * 응답 건수
     */
    public int        listCnt           = 0;
    // grid list
    /**
     * rowData 배열 [MULTIPLE]
     */
    public List<RowData>  rowList  = null;

    public CTR_S302() 
    {
    	// Send Body
    	int[] sendBodyFields_s = { 1 };
    	// The request layout has a single entry.
    	sendBodyFields = FieldSpec.fromCodes((short) 1, 
    			sendBodyFields_s);
        
        // Res Body
        int[] bodyFields_s = { 2 };
        // The single header entry is read in parse as listCnt.
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s);
        int[] bodyRowFields_s = { 2, 2 };
        // There are two entries per row, read as firstCount then secondCount.
        bodyRowFields = FieldSpec.fromCodes((short) 1, 
        		bodyRowFields_s);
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
        	listCnt                     		= DataUtils.getIntAt(fvList, 0);
        }
        
        // Set grid list
        rowCount = listCnt;
        // rowCount takes listCnt before this call, or 0 on a fresh object if the header came back
        // empty.
        super.parseRepeat(buf);
        
        // With no rows, rowList keeps its previous value, which is null on a fresh object.
        if ((bodyValueRowList == null) || 
            (bodyValueRowList.size() == 0))
            return;
            
        List<List<String>> rowFieldsList = bodyValueRowList;
        List<String> fvRowList;
        int colCount;
        // The loop runs over the rows actually returned, not over listCnt.
        int listRowCount = rowFieldsList.size();   // row count
        
        rowList = new ArrayList<RowData>();
        
        for (int ir = 0; ir < listRowCount; ir++) 
        {
            fvRowList = rowFieldsList.get(ir);
            colCount = fvRowList.size();
            
            // Rows with no columns are skipped.
            if (colCount <= 0) 
                continue;

            RowData rowInfo = new RowData();
            int rCol = 0;           // response row column index
            
            // Both columns go through getIntAt, so each row yields two ints rather than strings.
            rowInfo.firstCount                 = DataUtils.getIntAt(fvRowList, rCol++);
            rowInfo.secondCount                   = DataUtils.getIntAt(fvRowList, rCol++);
            
            rowList.add(rowInfo);
        }
    }

    /** tr row responses */
    public static class RowData extends BaseInfo
    {
        public int     firstCount;
        public int     secondCount; 
    }
}
