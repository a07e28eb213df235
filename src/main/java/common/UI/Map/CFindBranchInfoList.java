/*
 * Loads branch records for one firm code into a single shared list that the search screen reads.
 * addBranches clears the list and picks a loader by code. Eight loaders read a tab-separated asset
 * file branches_info_<code>.txt row by row, each with its own column layout; one parses an XML
 * feed fetched over the network and normalises phone numbers through phoneNumberParsing. Codes
 * without a loader, and unknown codes, leave the list empty. Loaders append as they go and
 * addBranches logs any exception, so a failed load keeps the rows read before the failure.
 */
package common.UI.Map;

import android.content.Context;
import android.content.res.AssetManager;

import common.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CFindBranchInfoList extends ArrayList<CFindBranchInfo> {
	private static final long serialVersionUID = 1973667292404099146L;
	private static final String TAG = CFindBranchInfoList.class.getSimpleName();
	/**
	 * Created eagerly; the private constructor keeps it the only instance, so every loader and
	 * every reader share one list.
	 */
	private static CFindBranchInfoList instance = new CFindBranchInfoList();
	
	// 지점 조회 URL과 파싱 관련 tag
	final private String HD_BRANCH_TAG = "item";
	/**
	 * Child element names whose text fills the matching CFindBranchInfo field inside each item
	 * element.
	 */
	final private String HD_BRANCH_NAME = "branchName";
	final private String HD_BRANCH_ADDRESS = "address";
	final private String HD_BRANCH_PHONE_NO = "phoneNo";
	final private String HD_BRANCH_LATITUDE = "latitude";
	final private String HD_BRANCH_LONGITUDE = "longitude";
	final private String HD_BRANCH_LIST_URL = "http://m.branches.example/app/branch_list.xml";
	
	public static CFindBranchInfoList getInstance() {
		return instance;
	}
	
	private CFindBranchInfoList() {}
	
	/**
	 * Reads the whole asset into memory, then turns each newline-separated row into a branch from
	 * tab-separated columns: name 0, address 1, phone 2, latitude 3, longitude 4. A row with fewer
	 * than five columns throws ArrayIndexOutOfBoundsException, which ends the load in addBranches.
	 */
	private void parseDSBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		// The buffer is sized from available(), and read() then fills it completely or throws.
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		// The bytes decode with the platform default charset. A trailing newline adds no empty
		// last row, because split drops trailing empty strings.
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);
			item.setAddress(colToken[1]);
			item.setPhoneNo(colToken[2]);
			item.setLongitude(colToken[4]);
			item.setLatitude(colToken[3]);
			add(item);
		}
	}
	
	/**
	 * Same row reading with a wider layout: name 2, address joined from columns 5 and 9 with a
	 * line break, phone 6, longitude 7, latitude 8. Each row needs at least ten columns.
	 */
	private void parseDYBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[2]);
			item.setAddress(colToken[5]+"\n"+colToken[9]);
			item.setPhoneNo(colToken[6]);
			item.setLongitude(colToken[7]);
			item.setLatitude(colToken[8]);
			add(item);
		}
	}
	
	/**
	 * Streams the XML feed and builds one branch per item element, ignoring both parameters.
	 * lastTag remembers the latest start tag, so the next non-blank text goes to the field it
	 * names. Whitespace-only text between elements is skipped, so it cannot overwrite a field.
	 * Each item is appended on its end tag, and the finally block closes the network stream on
	 * success or failure.
	 */
	private void parseHDBranchInfo(Context context, String stockFirmCode) throws IOException, XmlPullParserException {
		Logger.info(TAG, "Get Branch List Beginning");
		Logger.log(TAG, "Before Branch List Size  : " +  getInstance().size());
		
		URL url 							= new URL(HD_BRANCH_LIST_URL);
		XmlPullParserFactory parserFactory 	= XmlPullParserFactory.newInstance();
		XmlPullParser parser 				= parserFactory.newPullParser();
		InputStream in 						= url.openStream();
		try {
		parser.setInput(in, "EUC-KR");
		String lastTag = null;
		CFindBranchInfo noticeItem 			= null;
		// getInstance() is this same object, so items land in the list that addBranches just
		// cleared.
		CFindBranchInfoList banchInfoList 	= getInstance();
		
		for (int parserEvent = parser.getEventType(); parserEvent != XmlPullParser.END_DOCUMENT; parserEvent = parser.next())		{
			switch (parserEvent) {
			
			case XmlPullParser.START_TAG:
				if (parser.getName().trim().equals(HD_BRANCH_TAG)) {
					noticeItem = new CFindBranchInfo();
				}
				lastTag = parser.getName().trim();
				break;
				
			case XmlPullParser.TEXT:				
				if (parser.getText().trim().length() > 0) {
					if (lastTag.equals(HD_BRANCH_NAME)) 
						noticeItem.setName(parser.getText().trim());
					else if (lastTag.equals(HD_BRANCH_ADDRESS)) 
						noticeItem.setAddress(parser.getText().trim());
					else if (lastTag.equals(HD_BRANCH_PHONE_NO)) 
						noticeItem.setPhoneNo(phoneNumberParsing(parser.getText()));
					else if (lastTag.equals(HD_BRANCH_LATITUDE)) 
						noticeItem.setLatitude(parser.getText().trim());
					else if (lastTag.equals(HD_BRANCH_LONGITUDE))
						noticeItem.setLongitude(parser.getText().trim());
				}

				break;				
			
			case XmlPullParser.END_TAG:
				if (parser.getName().trim().equals(HD_BRANCH_TAG)) {
					banchInfoList.add(noticeItem);

				}
				break;
			}
		}			
		} finally {
			in.close();
		}
	}
	
	/**
	 * Column layout: name 0, address 1, longitude 2, latitude 3, phone 4.
	 */
	private void parseNHBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();			
			item.setName(colToken[0]);
			item.setAddress(colToken[1]);
			item.setPhoneNo(colToken[4]);
			item.setLongitude(colToken[2]);
			item.setLatitude(colToken[3]);
			
			add(item);
		}
	}
	
	/**
	 * Column layout: name 0, latitude 1, longitude 2, address 3, phone 4.
	 */
	private void parseSHBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);
			item.setAddress(colToken[3]);
			item.setPhoneNo(colToken[4]);
			item.setLongitude(colToken[2]);
			item.setLatitude(colToken[1]);
			add(item);
		}
	}
	
	/**
	 * Column layout: name 0, address 2, phone 3, longitude 4, latitude 5; column 1 is not read.
	 */
	private void parseSKBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);
			item.setAddress(colToken[2]);
			item.setPhoneNo(colToken[3]);
			item.setLongitude(colToken[4]);
			item.setLatitude(colToken[5]);
			add(item);
		}
	}
	
	/**
	 * Column layout: name 0, address 1, phone 2, latitude 3, longitude 4, the same as
	 * parseDSBranchInfo.
	 */
	private void parseSYBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);
			item.setAddress(colToken[1]);
			item.setPhoneNo(colToken[2]);
			item.setLongitude(colToken[4]);
			item.setLatitude(colToken[3]);
			add(item);
		}
	}
	
	/**
	 * Column layout: name 0, address 1, longitude 2, latitude 3, phone 4, the same as
	 * parseNHBranchInfo.
	 */
	private void parseTXBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);			
			item.setAddress(colToken[1]);
			item.setPhoneNo(colToken[4]);
			item.setLongitude(colToken[2]);
			item.setLatitude(colToken[3]);
			add(item);
		}
	}
	
	/**
	 * Same column layout as parseTXBranchInfo.
	 */
	private void parseWTBranchInfo(Context context, String stockFirmCode) throws IOException {
		AssetManager am = context.getResources().getAssets();
		String branchesInfo = "branches_info_" + stockFirmCode + ".txt";
		InputStream in = am.open(branchesInfo, AssetManager.ACCESS_BUFFER);
		byte[] buf = new byte[in.available()];
		read(in, buf, 0);
		in.close();
		String[] rowToken = new String(buf).split("\n");
		if (Logger.enabled) Logger.log(TAG, "token length=" + rowToken.length);
		
		String[] colToken;
		for (int i = 0, cnt = rowToken.length; i < cnt; i++) {
			colToken = rowToken[i].split("\t");
			if (Logger.enabled) Logger.log(TAG, "["+i+"] length=" + colToken.length);
			
			CFindBranchInfo item = new CFindBranchInfo();
			item.setName(colToken[0]);			
			item.setAddress(colToken[1]);
			item.setPhoneNo(colToken[4]);
			item.setLongitude(colToken[2]);
			item.setLatitude(colToken[3]);
			add(item);
		}
	}
	
	/**
	 * Formats a phone number as area-middle-last after trimming it and removing spaces. A leading
	 * "02" gives a two-digit area code and anything else takes three digits; the last four
	 * characters form the final group. So "02 1234 5678" becomes "02-1234-5678" and "0311234567"
	 * becomes "031-123-4567". Input too short for these cuts, such as "12345", or null input
	 * raises an exception, and the method returns an empty string.
	 */
	private String phoneNumberParsing(String phoneNumber) {
		try{
			String formattedPhone = phoneNumber.trim().replace(" ", "");
			int lenPhoneNo = formattedPhone.length() ;
			String areaCode = "";
			String firstPhoneNo = "";
			String lastPhoneNo = "";
			int firstStartIndex = 0;
			int firstEndIndex = 0;
	
			if (formattedPhone.indexOf("02") == 0) {
				firstEndIndex = 2;
				firstStartIndex = 2;
			} else {
				firstEndIndex = 3;
				firstStartIndex = 3;
			}
	
			areaCode = formattedPhone.substring(0 , firstEndIndex );
			firstPhoneNo = formattedPhone.substring(firstStartIndex, lenPhoneNo - 4);
			lastPhoneNo = formattedPhone.substring(lenPhoneNo -4, lenPhoneNo);
	
			return new StringBuffer().append(areaCode)
							 .append("-").append(firstPhoneNo)
							 .append("-").append(lastPhoneNo).toString();
		}
		catch(Exception e) {
			return "";
		}
	}
	
	/**
	 * Fills buf from pos to its end, looping because one read may return fewer bytes than asked.
	 * It returns buf.length - pos, or throws IOException if the stream ends first.
	 */
	private int read(InputStream in, byte[] buf, int pos) throws IOException {
		int len = buf.length - pos;
		int nloop = 0;
	
		while (nloop < len) {
			int n = in.read(buf, pos + nloop, len - nloop);
			if (n == -1)
				throw new IOException("stream EOF [returned " + n + "]");
	
			nloop += n;
		}
		
		return nloop;
	}	
	
	/**
	 * Replaces the list contents for stockFirmCode; calling clear() first keeps repeated calls
	 * from mixing firms. The search screen calls it from its background task. Codes with empty
	 * branches, and unmatched codes including null, leave the list empty. Any loader exception,
	 * such as a missing asset or a short row, is logged and swallowed, so callers see no error.
	 */
	public void addBranches(Context context, String stockFirmCode) {
		this.clear();
		
		if (Logger.enabled) Logger.log(TAG, "stockFirmCode=" + stockFirmCode);
 		
		try {
			// codes with an empty branch make no branch list
			if ("1".equals(stockFirmCode) || "2".equals(stockFirmCode)) {
				
			}
			else if ("3".equals(stockFirmCode)) {
				parseSKBranchInfo(context, stockFirmCode);
			}
			else if ("4".equals(stockFirmCode)) {
				parseDYBranchInfo(context, stockFirmCode);
			}
			else if ("5".equals(stockFirmCode)) {
				parseHDBranchInfo(context, stockFirmCode);
			}
			else if ("6".equals(stockFirmCode) || "7".equals(stockFirmCode)) {
				
			}
			else if ("8".equals(stockFirmCode)) {
				parseSYBranchInfo(context, stockFirmCode);
			}
			else if ("A".equals(stockFirmCode)) {
				
			}
			else if ("B".equals(stockFirmCode)) {
				parseNHBranchInfo(context, stockFirmCode);
			}
			else if ("C".equals(stockFirmCode) || "D".equals(stockFirmCode) || "E".equals(stockFirmCode)) {
				
			}
			else if ("F".equals(stockFirmCode)) {
				parseWTBranchInfo(context, stockFirmCode);
			}
			else if ("G".equals(stockFirmCode)) {
				parseTXBranchInfo(context, stockFirmCode);
			}
			else if ("H".equals(stockFirmCode)) {
				parseSHBranchInfo(context, stockFirmCode);
			}
			else if ("I".equals(stockFirmCode)) {
				parseDSBranchInfo(context, stockFirmCode);
			}
			else if ("J".equals(stockFirmCode) || "P".equals(stockFirmCode)) {
				
			}
			else if ("Z".equals(stockFirmCode)) {
				
			}
		}
		catch(Exception e) {
			Logger.error(TAG, "addBranches", e);
		}
	}
}
