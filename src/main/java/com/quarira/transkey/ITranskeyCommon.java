package com.quarira.transkey;

import android.content.Context;
import android.telephony.TelephonyManager;

public class ITranskeyCommon {
	static String [] resourceNamePrefixes = { 
		"transkey_input_eng_",
		"transkey_input_cap_",
		"transkey_input_key_",
		"transkey_input_sym_",
		"transkey_input_key_"		
	};
	static String passwordLabel = "transkey_input_password";
	/**
	 * Returns the resource name for the given key index and keypad type.
	 * @param keyPadType Keypad type
	 * @param keyIndex Index of the key
	 * @return Resource name for the key
	 */
	public static String getKeyResourceName(int keyPadType, int keyIndex) {
		// key index -4 maps to the space resource
		if (keyIndex == -4) {
			return "transkey_input_eng_26";
		}
		int keyCode = 0;
		switch(keyPadType) {
		case 4:
			keyCode = KeypadView.alnumLayoutCodes[keyIndex];
			break;
		case 5:
			keyCode = KeypadView.capsLayoutCodes[keyIndex];
			break;
		case 6:
			keyCode = KeypadView.symbolLayoutCodes[keyIndex];
			break;
		case 7:
			keyCode = KeypadView.numberLayoutCodes[keyIndex];
			break;
		case 8:
			keyCode = KeypadView.specialLayoutCodes[keyIndex];
			break;
		case 9:
			keyCode = KeypadView.digitKeyCodes[keyIndex];
			break;
		}
		char ch = (char) TransKeyCipher.mapKeyCode(keyCode);
		int resIndex = 0;
		String resName = "";
		if (Character.isLowerCase(ch)) {
			resIndex = ch - 'a';
			resName = resourceNamePrefixes[0] + resIndex;
			
		} else if (Character.isUpperCase(ch)) {
			resIndex = ch - 'A';
			resName = resourceNamePrefixes[1] + resIndex;
			
		} else if (Character.isDigit(ch)) {
			resName = resourceNamePrefixes[2] + keyIndex;
			
		} else if (Character.isSpace(ch)) {
			resName = "transkey_input_eng_26";
			
		} else {
			if (keyIndex >= 10 && keyIndex < 21)
			{
				resName = resourceNamePrefixes[2] + keyIndex;
			}
			else
			{
				if(keyIndex >= 21) keyIndex-=11;
				resName = resourceNamePrefixes[3] + keyIndex;
			}
		
		}
		return resName;		
	}

	/**
	 * Builds a device key from the SIM serial number and the device ID.
	 * 
	 * @return the key as a hex string, or an empty string if either ID is unavailable
	 */
	public static String buildDeviceKey (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = manager.getSimSerialNumber();
		String imei = manager.getDeviceId();
		if (imsi == null) return "";
		if (imei == null) return "";
		byte [] szSeed = new byte[20];
		byte [] szIMEI = new byte[imsi.length() < 20 ? 20: imsi.length()];
		byte [] szIMSI = new byte[imei.length() < 20 ? 20: imei.length()];
		
		System.arraycopy(imsi.getBytes(), 0, szIMEI, 0, imsi.length());
		System.arraycopy(imei.getBytes(), 0, szIMSI, 0, imei.length());
		
		SSCrypto_SeedCBC.deriveKey(szSeed, szIMEI, szIMSI, 20);
		return TransKeyCipher.bytesToHex(szSeed);
	}

}
