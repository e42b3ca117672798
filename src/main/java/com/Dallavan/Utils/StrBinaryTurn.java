package com.Dallavan.Utils;

/**
 * The encoding of the IP file's lines: each char of the text as its code in binary digits,
 * separated by spaces, so a line never holds a line break.
 */
public class StrBinaryTurn {

	public static String StrToBinstr(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(Integer.toBinaryString(str.charAt(i)));
		}
		return sb.toString();
	}

	public static String BinstrToStr(String binStr) {
		StringBuilder sb = new StringBuilder();
		for (String code : binStr.split(" ")) {
			if (code.length() > 0) {
				sb.append((char) Integer.parseInt(code, 2));
			}
		}
		return sb.toString();
	}
}
