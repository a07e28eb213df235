/*
 * Exposes one static entry point: it builds an MCBox helper from the context and a fixed string
 * constant, passes the given value to that helper, and returns its result.
 */
package common.util;

import android.content.Context;

import com.WelriDex.crypto.MCBox;

public class SecureText {

	public static final String decryptText(Context context, String value) {
		
		return MCBox.a(context, 
				"TgzKvqHzRNCwdgNauklHpasfQmwWXn7SOGF9kUfRey9HlncChBmP/wsIZtop8ajObYzAubwBdzJBVhwM/F49ieTMjQKQEx1dF6FDOSrnKdz4S+N7pjqlQCTsGZr8BtzDFonDaMzb/rEU8S/l1NdN36oWrfcmV7HnfiatnBPMS9YGXHCH+ziogxg8BwLLhv+/Nw21CA3iJATtW3luXxBL9XWSL3o77MzlEFPS2ZWZ3B51czlH2DfMuAqPt5flUXPj4Mhacc0yFcHFpcRV3W+Kq4yir5tGJHNaO/4L6z3efNrzmoGLvwifYy1hzVwBp6aDzKA2h5tHpITeTafz0TIUTg==")
				.a(value);
	}
	
}
