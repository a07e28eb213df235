/*
 * Maps numeric market codes, price-movement codes and category codes to drawable and colour
 * resources, applies them to TextViews, and formats or masks strings for display. The movement
 * code aType is shared by the arrow, colour and widget helpers: 1 and 2 pick rising resources, 4
 * and 5 pick falling ones, and other values give 0, null or the green default. Drawable getters
 * set bounds from the intrinsic size because setCompoundDrawables draws each drawable at its
 * current bounds.
 */
package common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import common.Data.CEventInfo;
import common.UI.R;
import common.UI.Search.CEventDataManager;

import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ViewUtil {

	/**
	 * Shared patterns with comma grouping; for example, 1234.56 formats as 1,234.56, 1,234.6,
	 * 1,234.560000 and 1,235 with the four formats.
	 */
	private static final DecimalFormat formatTwoDecimals = new DecimalFormat("#,##0.00");
	private static final DecimalFormat formatOneDecimal = new DecimalFormat("#,##0.0");
	private static final DecimalFormat formatSixDecimals = new DecimalFormat("#,##0.000000");
	private static final DecimalFormat formatInteger = new DecimalFormat("#,###");
	
	/**
	 * Ten star drawables, indexed 0 to 9.
	 */
	private static int[] starIcons = new int[] {
		R.drawable.int_now_star01,
		R.drawable.int_now_star02,
		R.drawable.int_now_star03,
		R.drawable.int_now_star04,
		R.drawable.int_now_star05,
		R.drawable.int_now_star06,
		R.drawable.int_now_star07,
		R.drawable.int_now_star08,
		R.drawable.int_now_star09,
		R.drawable.int_now_star10,
	};
	
	/**
	 * Codes outside 1 to 8 leave icon at 0, which is not a resource id.
	 */
	public static int getMarketIcon( int marketType )
	{
		int icon = 0;
		
		switch( marketType )
		{
		case 1 : icon = R.drawable.int_now_kospi;break; //코스피
		case 2 : icon = R.drawable.int_now_kosdaq;break; //코스닥
		case 3 : icon = R.drawable.int_now_manage;break; //관리종목
		case 4 : icon = R.drawable.int_now_warn;break; //투자경고
		case 5 : icon = R.drawable.int_now_alert;break; //투자위험
		case 6 : icon = R.drawable.int_now_danger;break; //투자주의
		case 7 : icon = R.drawable.int_now_stop;break; //투자정지
		case 8 : icon = R.drawable.int_now_lazy;break; //불성실공시
		}		
		
		return icon;
	}
	
	/**
	 * Uses the same 1 to 8 codes as getMarketIcon; any other code returns an empty string.
	 */
	public static String getMarketName( int marketType )
	{
		String name = "";
		
		switch( marketType )
		{
		case 1 : name = "KOSPI";break;
		case 2 : name = "KOSDAQ";break;
		case 3 : name = "MANAGE";break;
		case 4 : name = "WARN";break;
		case 5 : name = "ALERT";break;
		case 6 : name = "DANGER";break;
		case 7 : name = "STOP";break;
		case 8 : name = "LAZY";break;
		}
		
		return name;
	}
	
	/**
	 * Turns two values into a movement code: a fall gives 5, a rise gives 2, and no change gives
	 * 3. For example, compareState(10, 7) returns 5, which the colour helpers show in blue.
	 */
	public static int compareState (int prevState, int currentState) 
	{
		return prevState > currentState ? 5 : prevState < currentState ? 2 : 3 ;
	}
	
	/**
	 * Codes 1 and 2 share the rising title arrow and 4 and 5 share the falling one; anything else
	 * returns 0.
	 */
	public static int getTitleArrowIcon(Context mContext, int aType ) 
	{
		int icon = 0;

		switch( aType )
		{
			case 1 : //상한 
			case 2 : //상승 
				icon = R.drawable.int_title_ver_arrowrise;
				break;
			case 4 : //하한 
			case 5 : //하락 
				icon = R.drawable.int_title_ver_arrowdrop;
				break;
		}

		return icon;
	}

	public static String getTodayDate()
	{
		// Uses the device's default time zone and a new formatter on each call, giving a
		// four-digit year, two-digit month and two-digit day joined by dots.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		return sdf.format(date);
	}
	
	public static void setArrowIcon(Context mContext, TextView textView, int aType, int side ) 
	{
		Drawable drawable = ViewUtil.getArrowDrawable(mContext, aType);
		
		// A null drawable clears all four compound drawables, so an earlier arrow on the view is
		// removed.
		if( drawable == null )
		{
			textView.setCompoundDrawables(null, null, null, null);
		}
		else 
		{
			// Side 3 puts the arrow on the left; any other value puts it on the right.
			if( side == 3 )
			{
				textView.setCompoundDrawables(drawable, null, null, null);
			}
			else 
			{
				textView.setCompoundDrawables(null, null, drawable, null);
			}
			
			// Adds 3dp of gap, converted to pixels, only when an arrow is shown.
			textView.setCompoundDrawablePadding(DisplayUtil.dipToPx(mContext, 3.0F));
		}
	}

	public static void setTopArrowIcon(Context mContext, TextView textView, int aType ) 
	{
		// Uses the top-arrow set, which also covers code 3, and always places the arrow on the
		// left.
		Drawable drawable = ViewUtil.getTopArrowDrawable(mContext, aType);
		
		if( drawable == null )
		{
			textView.setCompoundDrawables(null, null, null, null);
		}
		else 
		{
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setCompoundDrawablePadding(DisplayUtil.dipToPx(mContext, 3.0F));
		}
	}
	
	public static void setLeftArrowIcon(Context mContext, TextView textView, int aType ) 
	{
		setArrowIcon(mContext, textView, aType, 3);
	}
	
	public static void setLeftIcon(Context mContext, TextView textView, int aType ) 
	{
		// Takes its drawable from the title-arrow set and places it on the left, or clears the
		// view when there is none.
		Drawable drawable = ViewUtil.getTitleArrowDrawable(mContext, aType);
		
		if( drawable == null )
		{
			textView.setCompoundDrawables(null, null, null, null);
		}
		else 
		{
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setCompoundDrawablePadding(DisplayUtil.dipToPx(mContext, 3.0F));
		}
	}
	
	public static void setArrowIconAndColor(Context mContext, TextView textView, int aType ) 
	{
		// Puts the arrow on the left and gives the text the matching colour from getFontColor.
		setArrowIcon(mContext, textView, aType, 3);
		setFontColor(mContext, textView, aType);
	}
	
	public static void setFontColor(Context mContext, TextView textView, int aType ) 
	{
		textView.setTextColor(ViewUtil.getFontColor(mContext, aType) );
	}
	
	public static void setTitleTextColor(Context mContext, TextView textView, int aType ) 
	{
		textView.setTextColor(ViewUtil.getTitleFontColor(mContext, aType) );
	}
	
	public static Bitmap createEmptyBitmap()
	{
		// Returns a 1x1 RGB_565 bitmap as the smallest possible image.
		return Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
	}
	
	/**
	 * Any Exception from CEventDataManager is printed and replaced by a fresh CEventInfo, so the
	 * caller gets an object instead of an exception.
	 */
	public static CEventInfo loadEventInfo( Context mContext, CEventInfo info ) {
		try
		{
			return CEventDataManager.getEventInfo( mContext, info );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return new CEventInfo();
	}
	
	/**
	 * Same fallback as loadEventInfo, but the lookup is by id.
	 */
	public static CEventInfo loadEventInfoById( Context mContext, String id ) {
		try
		{
			return CEventDataManager.getEventInfo( mContext, id );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		return new CEventInfo();
	}
	
	// formatting methods
	
	public static String formatPrice(float value)
	{
		return formatTwoDecimals.format(value);
	}
	
	public static String formatPriceString( String value )
	{
		// DataUtils.parseFloat decides what unparsable text becomes; "1234.5" prints as 1,234.50.
		float price = DataUtils.parseFloat(value);
		return formatTwoDecimals.format(price);
	}
	
	public static String formatPercent( String value )
	{
		// Adds a percent sign after two decimals, so "3.1" becomes 3.10%.
		return formatPriceString(value) + "%";
	}
	
	public static String formatWholeNumber( String value )
	{
		// Parses to long and groups thousands with no decimals, so "1234567" becomes 1,234,567.
		long size = DataUtils.parseLong(value);
		return formatInteger.format(size);
	}
	
	// 앞에 붙은 0을 제거함 (모두 0이면 빈 문자열)
	public static String stripLeadingZeros( String str ) 
	{
		String ret = "";
		char[] chars = str.toCharArray();
		
		// Keeps the substring from the first non-zero character, so "00120" gives "120"; an empty
		// string gives "" and null throws.
		for( int i = 0; i < chars.length; i++ )
		{
			if( chars[i] != '0' )
			{
				ret = str.substring( i, str.length() );
				break;
			}
		}
		
		return ret;
	}
	
	// utility methods
	
	public static String padLeftZeros(String inputString, int length) {
		
		if (inputString == null) return null;
		
		int inputStringlength = inputString.length();
		
		// Prepends one zero for each missing character, so ("42", 5) gives "00042"; input that is
		// already long enough is returned unchanged, not truncated.
		if (inputStringlength < length) {
			
			for (int i = inputStringlength; i < length; i++) {
				
				inputString = "0" + inputString;
			}
		}
		
		return inputString;
	}
	
	public static String defaultIfNull(String str, String defaultStr)
	{
		return str == null ? defaultStr : str;
	}
	
	public static String toHexString(byte[] bytes) {
		
		StringBuilder hexString = new StringBuilder();
		
		for (byte b : bytes) {
			
			// Each byte becomes two lowercase hex digits, high nibble first. Masking before the
			// shift drops sign extension, so byte -1 gives "ff" and 10 gives "0a".
			int h = (b & 0xF0) >> 4;
			int l = b & 0x0F;
			
			hexString.append(Integer.toString(h, 16));
			hexString.append(Integer.toString(l, 16));
		}
		
		return hexString.toString();
	}
	
	public static String maskString(String password) {
		
		// Returns one asterisk per character, which keeps the length; null stays null.
		if (password == null) return password;
		
		StringBuilder strBuilder = new StringBuilder(password.length());
	    
		for (char i : password.toCharArray()) {
			
			strBuilder.append('*');
		}
		
		return strBuilder.toString();
	}
	
	public static String maskEmail(String email) {
		
		// Group 1 is the run of non-space characters before an @ that is followed by at least
		// three more non-space characters.
		Pattern pattern = Pattern.compile("\\b(\\S+)@(\\S+.\\S+)");
		Matcher matcher = pattern.matcher(email);
		
		if (matcher.find()) {
			
			String mask = matcher.group(1);
			
			int length = mask.length();
			
			if (length < 4) {
				
				// 마스킹을 할 수 없는 경우 전체를 마스킹함.
				
				char[] array = new char[length];
				Arrays.fill(array, '*');
				
				return email.substring(0, matcher.start(1)) + String.valueOf(array) + email.substring(matcher.end(1));
				
			} else {
				
				return email.replaceAll("\\b(\\S+)[^@][^@][^@]+@(\\S+)", "$1**@$2");
			}
			
		} else {
			
			// Without a match, for example when there is no @, the input is returned as is.
			return email;
		}
	}
	
	/**
	 * Unknown codes give -1, unlike the 0 used by the arrow helpers. B and F share list_icon_10,
	 * and G and J share list_icon_4. catNo must not be null.
	 */
	public static int getListIcon( String catNo )
	{
		int icon = -1;
		
		if( catNo.equals("2") )
		{
			icon = R.drawable.list_icon_11;
		}
		else if( catNo.equals("3") )
		{
			icon = R.drawable.list_icon_2;
		}
		else if( catNo.equals("4") )
		{
			icon = R.drawable.list_icon_8;
		}
		else if( catNo.equals("5") )
		{
			icon = R.drawable.list_icon_1;
		}
		else if( catNo.equals("A") )
		{
			icon = R.drawable.list_icon_3;
		}
		else if( catNo.equals("B") )
		{
			icon = R.drawable.list_icon_10;
		}
		else if( catNo.equals("C") )
		{
			icon = R.drawable.list_icon_5;
		}
		else if( catNo.equals("D") )
		{
			icon = R.drawable.list_icon_12;
		}
		else if( catNo.equals("E") )
		{
			icon = R.drawable.list_icon_6;
		}
		else if( catNo.equals("F") )
		{
			icon = R.drawable.list_icon_10;
		}
		else if( catNo.equals("G") )
		{
			icon = R.drawable.list_icon_4;
		}
		else if( catNo.equals("H") )
		{
			icon = R.drawable.list_icon_7;
		}
		else if( catNo.equals("I") )
		{
			icon = R.drawable.list_icon_9;
		}
		else if( catNo.equals("J") )
		{
			icon = R.drawable.list_icon_4;
		}
		
		return icon;
	}
	
	/**
	 * Uses the same code table as getListIcon with the logo button drawables, the same shared
	 * entries and the same -1 default.
	 */
	public static int getLogoButtonIcon( String catNo )
	{
		int icon = -1;
		
		if( catNo.equals("2") )
		{
			icon = R.drawable.logo_btn_b_11;
		}
		else if( catNo.equals("3") )
		{
			icon = R.drawable.logo_btn_b_2;
		}
		else if( catNo.equals("4") )
		{
			icon = R.drawable.logo_btn_b_8;
		}
		else if( catNo.equals("5") )
		{
			icon = R.drawable.logo_btn_b_1;
		}
		else if( catNo.equals("A") )
		{
			icon = R.drawable.logo_btn_b_3;
		}
		else if( catNo.equals("B") )
		{
			icon = R.drawable.logo_btn_b_10;
		}
		else if( catNo.equals("C") )
		{
			icon = R.drawable.logo_btn_b_5;
		}
		else if( catNo.equals("D") )
		{
			icon = R.drawable.logo_btn_b_12;
		}
		else if( catNo.equals("E") )
		{
			icon = R.drawable.logo_btn_b_6;
		}
		else if( catNo.equals("F") )
		{
			icon = R.drawable.logo_btn_b_10;
		}
		else if( catNo.equals("G") )
		{
			icon = R.drawable.logo_btn_b_4;
		}
		else if( catNo.equals("H") )
		{
			icon = R.drawable.logo_btn_b_7;
		}
		else if( catNo.equals("I") )
		{
			icon = R.drawable.logo_btn_b_9;
		}
		else if( catNo.equals("J") )
		{
			icon = R.drawable.logo_btn_b_4;
		}
		
		return icon;
	}

	/**
	 * Codes 1 and 4 pick the tall variants and 2 and 5 the normal ones; other codes, including 3,
	 * give 0, and getArrowDrawable then returns null.
	 */
	public static int getArrowIcon( int aType )
	{
		int icon = 0;
		switch( aType )
		{
			case 1 : //상한 
				icon = R.drawable.int_arrowrise_tall;
				break;
			case 2 : //상승 
				icon = R.drawable.int_arrowrise;
				break;
			case 4 : //하한 
				icon = R.drawable.int_arrowdrop_tall;
				break;
			case 5 : //하락 
				icon = R.drawable.int_arrowdrop;
				break;
		}
		return icon;
	}
	
	public static Drawable getArrowDrawable( Context context, int aType ) 
	{
		int arrowDrawable = ViewUtil.getArrowIcon(aType);
		Drawable drawable;
			
		// 0 means no arrow, so null is returned instead of loading resource 0.
		if( arrowDrawable == 0 )
		{
			drawable = null;
		}
		else 
		{
			// Bounds are set to the intrinsic size because setCompoundDrawables uses whatever
			// bounds the drawable already has.
			drawable = context.getResources().getDrawable(arrowDrawable);
			if( drawable != null )
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		
		return drawable;
	}
	
	public static Drawable getTopArrowDrawable( Context context, int aType ) 
	{
		// Unlike getArrowIcon, code 3 maps to an arrow here.
		int arrowDrawable = 0;
		switch( aType )
		{
			case 1 : //상한 
				arrowDrawable = R.drawable.int_top_arrowrise_tall;
				break;
			case 2 : //상승 
				arrowDrawable = R.drawable.int_top_arrowrise;
				break;
			case 3 : //환산주가 
				arrowDrawable = R.drawable.int_top_arrowrate;
				break;
			case 4 : //하한 
				arrowDrawable = R.drawable.int_top_arrowdrop_tall;
				break;
			case 5 : //하락 
				arrowDrawable = R.drawable.int_top_arrowdrop;
				break;
		}
		Drawable drawable;
			
		if( arrowDrawable == 0 )
		{
			drawable = null;
		}
		else 
		{
			drawable = context.getResources().getDrawable(arrowDrawable);
			if( drawable != null )
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		
		return drawable;
	}
	
	public static Drawable getTitleArrowDrawable( Context context, int aType ) 
	{
		// Shares the title-arrow table with getTitleArrowIcon and applies the same null and bounds
		// handling as getArrowDrawable.
		int arrowDrawable = ViewUtil.getTitleArrowIcon(context, aType);
		Drawable drawable;
			
		if( arrowDrawable == 0 )
		{
			drawable = null;
		}
		else 
		{
			drawable = context.getResources().getDrawable(arrowDrawable);
			if( drawable != null )
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		}
		
		return drawable;
	}
	
	public static int getFontColor( Context context, int aType ) 
	{
		int color = 0;
		
		// Codes 1 and 2 map to red, 4 and 5 to blue, and everything else, including 3 and 0, to
		// green. The method returns the resolved colour value, not the resource id.
		switch( aType )
		{
			case 1 : //상한 
			case 2 : //상승 
				color = R.color.font_red;
				break;
			case 4 : //하한 
			case 5 : //하락 
				color = R.color.font_blue;
				break;
			default :
				color = R.color.font_green;
				break;
		}
		
		return context.getResources().getColor(color);
	}
	
	public static int getTitleFontColor( Context context, int aType ) 
	{
		int color = 0;
		
		// Splits the codes the same way as getFontColor but uses the title colour set.
		switch( aType )
		{
			case 1 : //상한 
			case 2 : //상승 
				color = R.color.title_font_red;
				break;
			case 4 : //하한 
			case 5 : //하락 
				color = R.color.title_font_blue;
				break;
			default :
				color = R.color.title_font_green;
				break;
		}
		
		return context.getResources().getColor(color);
	}
	
	public static int getWidgetFontColor( Context context, int aType ) 
	{
		int color = 0;
		
		// Splits the codes the same way as getFontColor but uses the widget colour set.
		switch( aType )
		{
			case 1 : //상한 
			case 2 : //상승 
				color = R.color.widget_font_red;
				break;
			case 4 : //하한 
			case 5 : //하락 
				color = R.color.widget_font_blue;
				break;
			default :
				color = R.color.widget_font_green;
				break;
		}
		
		return context.getResources().getColor(color);
	}
	
	public static int getWidgetIcon1( int aType )
	{
		int icon = 0;
		// Codes 1 and 4 select the red2 and blue2 variants and 2 and 5 the plain ones; other codes
		// give 0.
		switch( aType )
		{
			case 1 : //상한 
				icon = R.drawable.widget_red2_icon_1;
				break;
			case 2 : //상승 
				icon = R.drawable.widget_red_icon_1;
				break;
			case 4 : //하한 
				icon = R.drawable.widget_blue2_icon_1;
				break;
			case 5 : //하락 
				icon = R.drawable.widget_blue_icon_1;
				break;
		}
		
		return icon;
	}
	
	public static int getWidgetIcon2( int aType )
	{
		int icon = 0;
		// Makes the same selection as getWidgetIcon1 over the second icon set.
		switch( aType )
		{
			case 1 : //상한 
				icon = R.drawable.widget_red2_icon_2;
				break;
			case 2 : //상승 
				icon = R.drawable.widget_red_icon_2;
				break;
			case 4 : //하한 
				icon = R.drawable.widget_blue2_icon_2;
				break;
			case 5 : //하락 
				icon = R.drawable.widget_blue_icon_2;
				break;
		}
		
		return icon;
	}
}
