/*
 * Keeps a password out of the visible text. setSecurityText shows one asterisk per character and
 * stores only a ScrambleCodec byte form, which getSecurityText decodes back to a string. A
 * separate encrypted string can be stored and read back as given. Both getters return "" when
 * nothing has been stored.
 */
package common.UI.Component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import common.util.Logger;
import common.util.ScrambleCodec;

import java.util.Arrays;

public class CSecurityEditText extends EditText {
	private String encPassword;
	private byte[] scrambledPassword;

	public CSecurityEditText(Context context){
		super(context);
	}

	public CSecurityEditText(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public CSecurityEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
	}

	public String getEncryptText(){
		if (encPassword == null)
			return "";
		return encPassword;
	}

	public String getSecurityText(){
		if (scrambledPassword == null)
			return "";
		return ScrambleCodec.decrypt3(scrambledPassword);
	}

	// Only lays out when the size or position actually changed
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom){
		if (changed){
			if (Logger.DEBUG)
				Logger.debug("CSecurityEditText", "onLayout():changed=" + changed);

			super.onLayout(changed, left, top, right, bottom);
		}
	}

	public void setEncryptText(String encText){
		encPassword = encText;
	}

	/**
	 * For example, "abc" shows "***" and keeps the scrambled bytes of "abc". A null or empty
	 * password clears the shown text and sets scrambledPassword to null, so getSecurityText then
	 * returns "".
	 */
	public void setSecurityText(String password){
		byte[] src = null;
		if (password != null && password.length() > 0){
			char[] hide = new char[password.length()];
			Arrays.fill(hide, '*');
			setText(new String(hide));

			src = ScrambleCodec.encrypt3(password);
		} else {
			setText("");
		}

		scrambledPassword = src;
	}
}
