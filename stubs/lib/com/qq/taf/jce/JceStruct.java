// Stand-in for the outside JCE library (com.qq.taf.jce), which no registry serves: the base of the
// tagged structs. Only what the project calls; the encoding is JceOutputStream/JceInputStream's.
package com.qq.taf.jce;

public abstract class JceStruct {

	public abstract void writeTo(JceOutputStream os);

	public abstract void readFrom(JceInputStream is);

	public void display(StringBuilder sb, int level) {
	}

	/** The struct's fields, tagged, as writeTo writes them. */
	public byte[] toByteArray() {
		JceOutputStream os = new JceOutputStream();
		writeTo(os);
		return os.toByteArray();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		display(sb, 0);
		return sb.toString();
	}
}
