// Stand-in for the outside JCE library (com.qq.taf.jce): writes a struct's fields as indented text.
package com.qq.taf.jce;

import java.util.Collection;

public class JceDisplayer {
	private final StringBuilder sb;
	private final int level;

	public JceDisplayer(StringBuilder sb, int level) {
		this.sb = sb;
		this.level = level;
	}

	private void name(String fieldName, int lv) {
		for (int i = 0; i < lv; i++) {
			sb.append('\t');
		}
		if (fieldName != null) {
			sb.append(fieldName).append(": ");
		}
	}

	public JceDisplayer display(Object o, String fieldName) {
		name(fieldName, level);
		if (o instanceof JceStruct) {
			sb.append("{\n");
			((JceStruct) o).display(sb, level + 1);
			name(null, level);
			sb.append("}\n");
		} else if (o instanceof byte[]) {
			// Only the length is written here, while the library's JceDisplayer also writes the
			// bytes themselves.
			sb.append(((byte[]) o).length).append(" bytes\n");
		} else {
			sb.append(o).append('\n');
		}
		return this;
	}

	public <T> JceDisplayer display(Collection<T> c, String fieldName) {
		if (c == null) {
			return display((Object) null, fieldName);
		}
		name(fieldName, level);
		sb.append(c.size()).append(", [\n");
		JceDisplayer inner = new JceDisplayer(sb, level + 1);
		for (T o : c) {
			inner.display(o, null);
		}
		name(null, level);
		sb.append("]\n");
		return this;
	}
}
