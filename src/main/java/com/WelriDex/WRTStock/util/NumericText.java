/*
 * Static helpers for numeric text: byte sign conversion, array sum, inserting a decimal point from
 * a scale, and fixed-width padding that logs its result.
 */
package com.WelriDex.WRTStock.util;

import common.util.Logger;

public abstract class NumericText {


	/**
	 * signed to unsigned
	 */
	public static int toUnsigned(byte signed) {
		int value = signed;
		// Maps the negative byte range onto 128..255: (byte)0xFF is -1 and becomes 255.
		if (value < 0)
			value += 256;
		return value;
	}

	public static int sum(int[] array) {
		// Plain int addition, so a total beyond Integer.MAX_VALUE wraps around.
		int result = 0;
		for (int i = 0; i < array.length; i++)
			result += array[i];
		return result;
	}

	/**
	 * 지정된 데이터 길이에서 뒤에서 numScale 만큼이 소수점이 되도록 문자열을 변경한다. Decimal point의 앞자리 숫자가 0일때는 0이
	 * 없더라도 보충한다.
	 */
	public static String insertDecimal(String str, int numScale) {
		final StringBuilder sb = new StringBuilder();
		final int length = str.length();
		// ("12345", 2) gives "123.45", and ("45", 2) gives "0.45". A shorter input is
		// zero-filled: ("5", 2) gives "0.05".
		if (length > numScale) {
			sb.append(str.substring(0, length - numScale)).append(".").append(str.substring(length - numScale));
		} else {
			sb.append("0.");
			// Adds numScale minus length zeros; when length equals numScale nothing is added,
			// giving just "0." before the digits.
			for (int i = length; i < numScale; i++)
				sb.append('0');
			sb.append(str);
		}
		return sb.toString();
	}


	public static String fitRight(String sourceText, int size, String fillText) {
		final StringBuilder sb = new StringBuilder();
		// Output covers exactly size positions: a longer source is cut, ("abcdef", 3, "0") gives
		// "abc", and ("ab", 4, "0") gives "ab00"; a multi-character fillText makes the result
		// longer than size.
		for(int i=0; i<size; i++)
		{
			if( sourceText.length() <= i )
			{
				sb.append(fillText);
			}else
			{
				sb.append(sourceText.charAt(i));
			}
		}
		Logger.debug("CTradeResUtils", " sb.toString() = " + sb.toString() + " size : " + sb.toString().length());
		return sb.toString();
	}


	public static String padLeft(String sourceText, int size, String fillText) {
		final StringBuilder sb = new StringBuilder();
		int length = sourceText.length();
		// A source already at or above size comes back untouched, not cut.
		if(length >= size)
			return  sourceText;

		int rsize = size - sourceText.length();
		// ("7", 3, "0") adds two fills and returns "007".
		for(int i=0; i<rsize ; i++)
		{
				sb.append(fillText);
		}
		Logger.debug("CTradeResUtils", " sb.toString() = " + sb.toString() + " size : " + sb.toString().length());
		return  sb.toString()+ sourceText;
	}
}
