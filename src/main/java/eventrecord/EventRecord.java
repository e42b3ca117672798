/*
 * A Jce struct for one event record: a name, a time, a type and a map of string values, under tags
 * 0 to 3. equals compares all four fields, while hashCode uses only the name. readFrom needs a
 * sample map to learn how to read the map under tag 3.
 */
package eventrecord;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 一条事件记录
 */
public final class EventRecord extends JceStruct implements Cloneable {
    /**
     * A sample map shared by all instances and built on the first readFrom. The Jce reader takes
     * the key and value types of tag 3 from it.
     */
    static Map<String, String> cacheValueMap;
    public String name = "";
    public long time = 0;
    public String type = "";
    public Map<String, String> valueMap = null;

    public EventRecord() {
    }

    public EventRecord(String name, long time, String type, Map<String, String> valueMap) {
        this.name = name;
        this.time = time;
        this.type = type;
        this.valueMap = valueMap;
    }

    public boolean equals(Object o) {
        if (!(o instanceof EventRecord)) {
            return false;
        }

        EventRecord t = (EventRecord) o;
        return JceUtil.equals(name, t.name) && time == t.time && JceUtil.equals(type, t.type)
                && JceUtil.equals(valueMap, t.valueMap);
    }

    public int hashCode() {
        // Equal records have equal names, so hashing only the name stays consistent with equals. A
        // null name hashes to 0.
        return name == null ? 0 : name.hashCode();
    }

    public void writeTo(JceOutputStream os) {
        os.write(name, 0);
        os.write(time, 1);
        os.write(type, 2);
        os.write(valueMap, 3);
    }

    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream is) {
        if (null == cacheValueMap) {
            cacheValueMap = new HashMap<String, String>();
            // One "" -> "" entry gives the reader a String key and a String value to copy types
            // from.
            cacheValueMap.put("", "");
        }
        // name and time are required, while type and valueMap are optional.
        this.name = is.readString(0, true);
        this.time = is.read(time, 1, true);
        this.type = is.readString(2, false);
        this.valueMap = (Map<String, String>) is.read(cacheValueMap, 3, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _jd = new JceDisplayer(sb, level);
        _jd.display(name, "name");
        _jd.display(time, "time");
        _jd.display(type, "type");
        _jd.display(valueMap, "valueMap");
    }
}
