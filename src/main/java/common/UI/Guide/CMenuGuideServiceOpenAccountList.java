package common.UI.Guide;

/**
 * One broker of the open-account guide, as OR03 lists it: broker code and name, whether account
 * opening is not ready ("Y"), the account guide page and the call-centre number.
 */
public class CMenuGuideServiceOpenAccountList {
	public String prdtType;
	public String prdtName;
	public String readyYn;
	public String accountInfoUrl;
	public String phoneNo;
}
