/*
 * Holds an AES key and IV as strings in a process-wide instance and encrypts text with
 * AES/CBC/PKCS5 padding, returning Base64. Callers set the key and IV, check isReady, then call
 * encrypt. clear() drops both values and the shared instance, so the next getInstance starts
 * empty.
 */
package common.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	public static final String TAG = "c";
	public static AesCipher instance;
	private String iv;
	private String key;
	
	public static AesCipher getInstance(){
		if(instance == null)
			instance = new AesCipher();
		return instance;
	}
	
	private String encodeBase64(byte[] cipherText) {
		return  new String (Base64.encode(cipherText, 0));
	}
	
	public void setIv(String iv){
		this.iv = iv;
	}
	
	public void clear(){
		iv = null;
		key = null;
		instance = null;
	}
	
	public void setKey(String key){
		this.key = key;
	}

	public String getIv(){
		return iv;
	}

	public String encrypt(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// Key and IV bytes come straight from the strings, so their encoded lengths must suit AES:
		// 16, 24 or 32 bytes for the key and 16 for the IV, or init throws. A null key or IV
		// throws NullPointerException here.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv.getBytes()));
        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        return encodeBase64(encrypted);
	}

	public String getKey(){
		return key;
	}
	
	public boolean isReady(){
		if(TextUtils.isEmpty(iv) || TextUtils.isEmpty(key))
			return  false;
		return true;
	}
}
