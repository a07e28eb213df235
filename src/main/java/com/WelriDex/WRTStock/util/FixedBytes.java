package com.WelriDex.WRTStock.util;

import java.io.UnsupportedEncodingException;

public class FixedBytes {

	/**
	 * 문자열을 특정 길이의 고정길이 bytes 로 변환한다.
	 * null 이면 빈 문자열로 대체된다.
	 */
	public static byte[] encodeFixed(String s, int fixedSize, String charsetName) throws
			UnsupportedEncodingException
	{
		if( s == null ) {
			s = "";
		}
		byte[] loadedBytes = s.getBytes(charsetName);
		// A longer encoding is cut at fixedSize bytes and may split a multi-byte character.
		return fitBytes(loadedBytes, fixedSize);
	}

	/**
	 * 바이트를 원하는 길이로 맞춰서 리턴한다. 모자라는 부분은 0 으로 채운다.
	 */
	public static byte[] fitBytes(byte[] input, int fixedLength) {
		// An exact fit returns the same array, not a copy.
		if( fixedLength == input.length ) {
			return input;
		}
		byte[] result = new byte[fixedLength];
		System.arraycopy(input, 0, result, 0, Math.min(input.length, fixedLength));
		return result;
	}
}
