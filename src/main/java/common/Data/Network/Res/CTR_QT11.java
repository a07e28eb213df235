/*
 * Decodes a single-item response that has one flat header of eighteen values and no repeated rows.
 * The values are code and name, codeType, five status flags kept as strings, price and change
 * values, accVolume, open/high/low, siseTime and jangId. The constructor sets a one-entry request
 * layout and the eighteen-entry response layout. parse reads the values super.parse leaves in
 * bodyValueList in that same order.
 */
package common.Data.Network.Res;

import android.os.Parcel;

import common.Data.Network.CPacketBody;
import common.Data.Network.FieldSpec;
import common.util.DataUtils;

import java.util.List;

public class CTR_QT11 extends CPacketBody 
{
    public final static String ActionID = "QT11";
    
    // basic
    /**
     * 종목 코드
     */
    public String     code                  = null;
    /**
     * 종목명
     */
    public String     name                  = null;
    /**
     * 시장
     */
    public int        codeType;
    /**
     * 관리 구분
     */
    public String     manageFlag            = null;
    /**
     * 시장 경보 유형
     */
    public String     mkAlertType           = null;
    /**
     * 불성실 공시 구분
     */
    public String     unfaithDiscFlag       = null;
    /**
     * 거래 정지 구분
     */
    public String     tradeSuspendFlag      = null;
    /**
     * 단기 과열 구분
     */
    public String     shortTermFlag         = null;
    /**
     * 현재가
     */
    public String     currPrice              = null;
    /**
     * 전일대비 구분
     */
    public int        changeType;
    /**
     * 전일대비
     */
    public String     change                = null;
    /**
     * 등락률
     */
    public String     changeRatio           = null;
    /**
     * 누적 거래량
     */
    public String     accVolume              = null;
    /**
     * 시가
     */
    public String     openPrice             = null;
    /**
     * 고가
     */
    public String     highPrice             = null;
    /**
     * 저가
     */
    public String     lowPrice              = null;
    /**
     * 시세 시간
     */
    public String     siseTime              = null;
    /**
     * 장 구분
     */
    public int        jangId;

    public CTR_QT11() 
    {
    	// The request carries a single entry.
    	int[] sendBodyFields_s = { 6 };
        sendBodyFields = FieldSpec.fromCodes((short) 1, 
        		sendBodyFields_s);
 
    	// These eighteen entries match, one for one, the eighteen reads in parse from code to
    	// jangId. The order of this array and the order of the reads must stay aligned.
    	int[] bodyFields_s = { 6, 20, 1, 1, 2, 1, 1, 1, 9, 1, 9, 5, 12, 9, 9, 9, 10, 1 };
        bodyFields = FieldSpec.fromCodes((short) 1, 
        		bodyFields_s);
        // Indices 1 and 16 correspond to name and siseTime in the read order.
        FieldSpec.setType(bodyFields, 2, new int[] { 1, 16 });
    }
    
    /**
     * Zero is the standard Parcelable answer for contents that hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The body is empty, so this override writes none of the parsed fields into dest.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public void parse(byte[] buf) 
    {
        // Every read below comes from the bodyValueList this call leaves behind.
        super.parse(buf);

        // A null list returns at once and leaves every field at its previous value.
        if (bodyValueList == null)
            return;

        List<String> fvList = bodyValueList;
        int cnt = fvList.size();        // byte buffer field count

        // Set basic
        if (cnt > 0)
        {
        	// idx runs from 0 to 17. Only codeType, changeType and jangId go through getIntAt; the
        	// flags such as manageFlag and mkAlertType stay strings.
        	int idx = 0;

        	code                        = DataUtils.getStringAt(fvList, idx++);
        	name                        = DataUtils.getStringAt(fvList, idx++);
        	codeType                    = DataUtils.getIntAt(fvList, idx++);
        	manageFlag                  = DataUtils.getStringAt(fvList, idx++);
        	mkAlertType                 = DataUtils.getStringAt(fvList, idx++);
        	unfaithDiscFlag             = DataUtils.getStringAt(fvList, idx++);
        	tradeSuspendFlag            = DataUtils.getStringAt(fvList, idx++);
        	shortTermFlag               = DataUtils.getStringAt(fvList, idx++);
        	currPrice                    = DataUtils.getStringAt(fvList, idx++);
        	changeType                  = DataUtils.getIntAt(fvList, idx++);
        	change                      = DataUtils.getStringAt(fvList, idx++);
        	changeRatio                 = DataUtils.getStringAt(fvList, idx++);
        	accVolume                 = DataUtils.getStringAt(fvList, idx++);
        	openPrice                   = DataUtils.getStringAt(fvList, idx++);
        	highPrice                   = DataUtils.getStringAt(fvList, idx++);
        	lowPrice                    = DataUtils.getStringAt(fvList, idx++);
        	siseTime                    = DataUtils.getStringAt(fvList, idx++);
        	jangId                      = DataUtils.getIntAt(fvList, idx++);
        }
    }
}
