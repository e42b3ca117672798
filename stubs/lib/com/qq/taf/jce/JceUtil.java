// Stand-in for the outside JCE library (com.qq.taf.jce): the helper the structs' equals() uses.
package com.qq.taf.jce;

public final class JceUtil {

	public static boolean equals(Object l, Object r) {
		return l == null ? r == null : l.equals(r);
	}
}
