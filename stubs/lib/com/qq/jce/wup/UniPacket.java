// Stand-in for the outside WUP library (com.qq.jce.wup), which no registry serves: a request/answer
// envelope holding named JCE structs. encode() writes, as JCE fields: 0 request id, 1 servant name,
// 2 function name, 3 map name -> struct class name, 4 map name -> struct bytes; get() rebuilds the
// struct from its class name.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

import java.util.HashMap;
import java.util.Map;

public class UniPacket {
	private int requestId = 0;
	private String servantName = "";
	private String funcName = "";
	private HashMap<String, String> types = new HashMap<String, String>();
	private HashMap<String, byte[]> values = new HashMap<String, byte[]>();

	public void setRequestId(int requestId) {
		this.requestId = requestId;
	}

	public void setServantName(String servantName) {
		this.servantName = servantName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public <T> void put(String name, T t) {
		// Only a JceStruct is accepted here, while the library's UniPacket also takes numbers,
		// strings, lists and maps.
		if (name == null || !(t instanceof JceStruct)) {
			throw new IllegalArgumentException("put a JceStruct under a name");
		}
		types.put(name, t.getClass().getName());
		values.put(name, ((JceStruct) t).toByteArray());
	}

	/**
	 * The library's encode puts the packet's 4-byte total length in front, but these bytes start
	 * straight at the first field.
	 */
	public byte[] encode() {
		JceOutputStream os = new JceOutputStream();
		os.write(requestId, 0);
		os.write(servantName, 1);
		os.write(funcName, 2);
		os.write(types, 3);
		os.write(values, 4);
		return os.toByteArray();
	}

	@SuppressWarnings("unchecked")
	public void decode(byte[] buffer) {
		types = new HashMap<String, String>();
		values = new HashMap<String, byte[]>();
		if (buffer == null || buffer.length == 0) {
			return;
		}
		JceInputStream is = new JceInputStream(buffer);
		requestId = is.read(0, 0, false);
		servantName = is.readString(1, false);
		funcName = is.readString(2, false);
		Map<String, String> tp = new HashMap<String, String>();
		tp.put("", "");
		Map<String, byte[]> vp = new HashMap<String, byte[]>();
		vp.put("", new byte[0]);
		types = (HashMap<String, String>) is.read(tp, 3, true);
		values = (HashMap<String, byte[]>) is.read(vp, 4, true);
	}

	@SuppressWarnings("unchecked")
	public <T> T get(String name) {
		String type = types.get(name);
		byte[] data = values.get(name);
		if (type == null || data == null) {
			return null;
		}
		try {
			JceStruct o = (JceStruct) Class.forName(type).getDeclaredConstructor().newInstance();
			o.readFrom(new JceInputStream(data));
			return (T) o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("get " + name + " error: " + type, e);
		}
	}
}
