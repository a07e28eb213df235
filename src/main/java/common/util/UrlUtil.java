/*
 * Static string checks and rewrites used for link handling: they detect store, package-download,
 * security-app and custom-scheme links, phone links and toApp links, and they make two small text
 * fixes.
 */
package common.util;

public class UrlUtil
{
	/**
	 * Replaces every &#8211; numeric entity with a plain hyphen; src must not be null.
	 */
	public static String replaceDashEntity( String src )
	{
		return src.replaceAll("&#8211;", "-");
	}
	
	public static boolean isExternalAppLink( String href )
	{
		// Mixes substring, suffix and prefix tests, so one match anywhere in the href is enough; a
		// null href throws.
		return href.contains("market://") || 
			   href.endsWith(".apk") ||
			   href.contains("http://market.android.com") ||
			   href.contains("https://play.google.com") ||
			   href.contains("vguard") || 
			   href.contains("v3mobile") || 
			   href.endsWith("ansimclick") || 
			   href.contains("smhyundaiansimclick://") || 
			   href.contains("smshinhanansimclick://") || 
			   href.contains("smshinhancardusim://") || 
			   href.contains("hanaansim://") || 
			   href.contains("citiansimmobilevaccine://") ||
			   href.contains("droidxantivirus") || 
			   href.contains("http://m.ahnlab.com/kr/site/download") ||
			   href.contains("ilkansimmobilevaccine://") ||
			   href.contains("paypin://");
	}
	
	public static boolean isTelLink( String href )
	{
		return href.startsWith("tel:");
	}
	
	public static boolean isToAppLink( String href )
	{
		// indexOf(...) == 0 is a prefix test, so only the exact casings toApp and toapp match, and
		// TOAPP does not.
		return href.indexOf("toApp") == 0 || href.indexOf("toapp") == 0; 
	}
	
	public static String convertNewlinesToBr( String str )
	{
		// Text that already contains a <br> tag, in any case, is left untouched, so a string is
		// not converted twice; null passes straight through.
		if (str != null && str.toLowerCase().indexOf("<br>") == -1) {
			return str.replaceAll("\n", "<br>");
		}
		return str;
	}
}
