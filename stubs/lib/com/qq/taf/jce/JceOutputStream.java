// Stand-in for the outside JCE library (com.qq.taf.jce), which no registry serves: writes tagged
// fields. Each field starts with a head byte (type in the low four bits, tag in the high four; tags
// from 15 up take a second byte), then: LONG 8 bytes; STRING/BYTES a 4-byte length and the bytes;
// LIST a 4-byte count and the elements at tag 0; MAP a 4-byte count and each key at tag 0 and value
// at tag 1; a struct is its fields between STRUCT_BEGIN and STRUCT_END. Null values are left out.
package com.qq.taf.jce;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

public class JceOutputStream {
	static final int LONG = 0;
	static final int STRING = 1;
	static final int BYTES = 2;
	static final int LIST = 3;
	static final int MAP = 4;
	static final int STRUCT_BEGIN = 5;
	static final int STRUCT_END = 6;

	private final ByteArrayOutputStream bos = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bos);

	public byte[] toByteArray() {
		return bos.toByteArray();
	}

	private void head(int type, int tag) throws IOException {
		if (tag < 15) {
			out.writeByte((tag << 4) | type);
		} else {
			out.writeByte(0xF0 | type);
			out.writeByte(tag);
		}
	}

	public void write(int n, int tag) {
		write((long) n, tag);
	}

	public void write(long n, int tag) {
		try {
			head(LONG, tag);
			out.writeLong(n);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public void write(String s, int tag) {
		if (s != null) {
			write(s.getBytes(StandardCharsets.UTF_8), tag, STRING);
		}
	}

	public void write(byte[] b, int tag) {
		if (b != null) {
			write(b, tag, BYTES);
		}
	}

	private void write(byte[] b, int tag, int type) {
		try {
			head(type, tag);
			out.writeInt(b.length);
			out.write(b);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public <T> void write(Collection<T> list, int tag) {
		if (list == null) {
			return;
		}
		try {
			head(LIST, tag);
			out.writeInt(list.size());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (T o : list) {
			writeObject(o, 0);
		}
	}

	public <K, V> void write(Map<K, V> map, int tag) {
		if (map == null) {
			return;
		}
		try {
			head(MAP, tag);
			out.writeInt(map.size());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<K, V> e : map.entrySet()) {
			writeObject(e.getKey(), 0);
			writeObject(e.getValue(), 1);
		}
	}

	public void write(JceStruct o, int tag) {
		if (o == null) {
			return;
		}
		try {
			head(STRUCT_BEGIN, tag);
			o.writeTo(this);
			head(STRUCT_END, 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void writeObject(Object o, int tag) {
		if (o instanceof Number) {
			write(((Number) o).longValue(), tag);
		} else if (o instanceof String) {
			write((String) o, tag);
		} else if (o instanceof byte[]) {
			write((byte[]) o, tag);
		} else if (o instanceof Collection) {
			write((Collection) o, tag);
		} else if (o instanceof Map) {
			write((Map) o, tag);
		} else if (o instanceof JceStruct) {
			write((JceStruct) o, tag);
		} else if (o == null) {
			// An element or map value must be there, so a null goes as "".
			write("", tag);
		} else {
			throw new IllegalArgumentException("write object error: unsupport type " + o.getClass());
		}
	}
}
