// Stand-in for the outside JCE library (com.qq.taf.jce), which no registry serves: reads back the
// tagged fields JceOutputStream writes (the format is described there). Fields are read in rising
// tag order; fields with other tags are skipped; a missing field gives the value passed in (null
// for a List, Map or JceStruct, whose value passed in is only the type's template), or an error
// when it is required.
package com.qq.taf.jce;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JceInputStream {
	private final ByteBuffer bs;

	public JceInputStream(byte[] bs) {
		this.bs = ByteBuffer.wrap(bs);
	}

	/** Moves to the field with this tag and reads its head; returns its type, or -1 if absent. */
	private int skipToTag(int tag, boolean isRequire) {
		try {
			while (bs.hasRemaining()) {
				int pos = bs.position();
				int b = bs.get() & 0xFF;
				int type = b & 0x0F;
				int t = b >> 4;
				if (t == 15) {
					t = bs.get() & 0xFF;
				}
				if (type == JceOutputStream.STRUCT_END || t > tag) {
					bs.position(pos);
					break;
				}
				if (t == tag) {
					return type;
				}
				skipField(type);
			}
		} catch (BufferUnderflowException e) {
			throw new IllegalStateException("jce data too short", e);
		}
		if (isRequire) {
			throw new IllegalStateException("require field not exist, tag " + tag);
		}
		return -1;
	}

	private void skipField(int type) {
		switch (type) {
		case JceOutputStream.LONG:
			bs.position(bs.position() + 8);
			break;
		case JceOutputStream.STRING:
		case JceOutputStream.BYTES:
			bs.position(bs.position() + bs.getInt());
			break;
		case JceOutputStream.LIST:
		case JceOutputStream.MAP: {
			int n = bs.getInt() * (type == JceOutputStream.MAP ? 2 : 1);
			for (int i = 0; i < n; i++) {
				skipField(head());
			}
			break;
		}
		case JceOutputStream.STRUCT_BEGIN:
			skipToEnd();
			break;
		default:
			throw new IllegalStateException("skipField with invalid type " + type);
		}
	}

	private int head() {
		int b = bs.get() & 0xFF;
		if ((b >> 4) == 15) {
			bs.get();
		}
		return b & 0x0F;
	}

	private void skipToEnd() {
		int type;
		while ((type = head()) != JceOutputStream.STRUCT_END) {
			skipField(type);
		}
	}

	private void expect(int type, int want) {
		if (type != want) {
			throw new IllegalStateException("type mismatch, " + type + " for " + want);
		}
	}

	public long read(long n, int tag, boolean isRequire) {
		int type = skipToTag(tag, isRequire);
		if (type < 0) {
			return n;
		}
		expect(type, JceOutputStream.LONG);
		return bs.getLong();
	}

	public int read(int n, int tag, boolean isRequire) {
		return (int) read((long) n, tag, isRequire);
	}

	public byte[] read(byte[] b, int tag, boolean isRequire) {
		int type = skipToTag(tag, isRequire);
		if (type < 0) {
			return b;
		}
		if (type != JceOutputStream.STRING) {
			expect(type, JceOutputStream.BYTES);
		}
		byte[] r = new byte[bs.getInt()];
		bs.get(r);
		return r;
	}

	public String readString(int tag, boolean isRequire) {
		byte[] b = read((byte[]) null, tag, isRequire);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	public JceStruct read(JceStruct o, int tag, boolean isRequire) {
		int type = skipToTag(tag, isRequire);
		if (type < 0) {
			return null;
		}
		expect(type, JceOutputStream.STRUCT_BEGIN);
		JceStruct r;
		try {
			r = o.getClass().getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("read struct error: " + o.getClass(), e);
		}
		r.readFrom(this);
		skipToEnd();
		return r;
	}

	/**
	 * Reads a field of the prototype's type: a number, String, byte[], JceStruct, or a List/Map whose
	 * first element/entry gives the element types.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public <T> Object read(T o, int tag, boolean isRequire) {
		if (o instanceof Integer) {
			return read(((Integer) o).intValue(), tag, isRequire);
		} else if (o instanceof Long) {
			return read(((Long) o).longValue(), tag, isRequire);
		} else if (o instanceof String) {
			String s = readString(tag, isRequire);
			return s == null ? o : s;
		} else if (o instanceof byte[]) {
			return read((byte[]) o, tag, isRequire);
		} else if (o instanceof JceStruct) {
			return read((JceStruct) o, tag, isRequire);
		} else if (o instanceof List) {
			int type = skipToTag(tag, isRequire);
			if (type < 0) {
				return null;
			}
			expect(type, JceOutputStream.LIST);
			Object proto = ((List) o).get(0);
			int n = bs.getInt();
			ArrayList r = new ArrayList(n);
			for (int i = 0; i < n; i++) {
				r.add(read(proto, 0, true));
			}
			return r;
		} else if (o instanceof Map) {
			int type = skipToTag(tag, isRequire);
			if (type < 0) {
				return null;
			}
			expect(type, JceOutputStream.MAP);
			Map.Entry proto = (Map.Entry) ((Map) o).entrySet().iterator().next();
			int n = bs.getInt();
			HashMap r = new HashMap();
			for (int i = 0; i < n; i++) {
				Object k = read(proto.getKey(), 0, true);
				r.put(k, read(proto.getValue(), 1, true));
			}
			return r;
		}
		throw new IllegalArgumentException("read object error: unsupport type " + o);
	}
}
