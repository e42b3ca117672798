package com.Dallavan.communication;

/**
 * APN types. The SDK numbers its 12 APN types from 1; the config server's (jce) protocol numbers
 * the same types from 0, and keys the sorted lists by that number.
 */
public class ScheAPNUtil {

	public static int NormalapnTypeTojceApnType(int normalApnType) {
		return normalApnType - 1;
	}
}
