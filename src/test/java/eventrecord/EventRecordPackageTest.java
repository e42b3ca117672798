/*
 * Builds a package of two EventRecords, writes it as JCE bytes and reads those bytes into an empty
 * package, which must then equal the original. The package is then also put into a UniPacket under
 * "detail", encoded, decoded and compared the same way.
 */
package eventrecord;

import static org.junit.Assert.assertEquals;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.Test;

public class EventRecordPackageTest {

	/** J38: a package of records is written as JCE, read back equal, also inside the upload envelope. */
	@Test
	public void writtenAndReadBack() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("A1", "用户");
		map.put("isok", "true");
		ArrayList<EventRecord> list = new ArrayList<EventRecord>();
		list.add(new EventRecord("login", 1234567890123L, "UA", map));
		// Edge case: a time of -1 and a null value map must still read back equal.
		list.add(new EventRecord("exit", -1, "UA", null));
		EventRecordPackage pkg = new EventRecordPackage(list);

		EventRecordPackage back = new EventRecordPackage();
		back.readFrom(new JceInputStream(pkg.toByteArray()));
		assertEquals(pkg, back);
		// Non-ASCII map values survive the byte round trip.
		assertEquals("用户", back.getList().get(0).valueMap.get("A1"));

		UniPacket out = new UniPacket();
		out.put("detail", pkg);
		UniPacket in = new UniPacket();
		in.decode(out.encode());
		assertEquals(pkg, in.get("detail"));
	}
}
