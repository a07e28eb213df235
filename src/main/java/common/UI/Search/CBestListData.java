/*
 * Holds one ranked list row as display strings, filled from a V003 response row in
 * CBestInterestLayout and read by CBestListAdapter; the company code is not displayed and is used
 * only to navigate on item click.
 */
package common.UI.Search;

public class CBestListData {
    String strCount;
    String strRank;
    String strCompanyCode;
    String strCompanyName;
    String strCurrentPrice;
    String strChangeType;
    String strYesterdayCompare;

    CBestListData(String strCount, String strRank, String strCompanyCode, String strCompanyName, String strCurrentPrice, String strChangeType, String strYesterdayCompare) {
        this.strCount = strCount;
        this.strRank = strRank;
        this.strCompanyCode = strCompanyCode;
        this.strCompanyName = strCompanyName;
        this.strCurrentPrice = strCurrentPrice;
        this.strChangeType = strChangeType;
        this.strYesterdayCompare = strYesterdayCompare;
    }
}
