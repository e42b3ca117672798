/*
 * Wraps a list of EventRecord values as a JCE struct so it can be written to a JceOutputStream and
 * read back from a JceInputStream, with the list carried at tag 0. writeTo and readFrom form the
 * serialization pair. readFrom hands the stream a shared static prototype list so it knows which
 * element type to decode. display renders the same list into debug text.
 */
package eventrecord;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;

/**
 * 事件数据打包
 */
public final class EventRecordPackage extends JceStruct implements Cloneable {
	/**
	 * Prototype list holding one empty EventRecord, created lazily by readFrom on first use and
	 * then shared by every instance; only the type of its element matters for decoding.
	 */
	static ArrayList<EventRecord> cacheList;
	public ArrayList<EventRecord> list = null;

    public EventRecordPackage() {
        setList(list);
    }

    public EventRecordPackage(ArrayList<EventRecord> list) {
        setList(list);
    }

    public String className() {
        return "eventrecord.EventRecordPackage";
    }

    public String fullClassName() {
        return "eventrecord.EventRecordPackage";
    }

    public ArrayList<EventRecord> getList() {
        return list;
    }

    public void setList(ArrayList<EventRecord> list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
	public boolean equals(Object o) {
        if (!(o instanceof EventRecordPackage)) {
            return false;
        }

        EventRecordPackage t = (EventRecordPackage)o;
        return (JceUtil.equals(list, t.list));
    }

    public int hashCode() {
        try {
            throw new Exception("Need define key first!");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        return 0;
    }

    /**
     * Object.clone copies fields shallowly, so the copy and the original share the same list
     * object.
     */
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException ex) {
        }
        return o;
    }

    public void writeTo(JceOutputStream os) {
        // Tag 0 here must match the tag readFrom reads, or a written package will not decode.
        os.write(list, 0);
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
	public void readFrom(JceInputStream is) {
        if(null == cacheList) {
            cacheList = new ArrayList();
            cacheList.add(new EventRecord());
        }
        // The true argument marks tag 0 as required, and the decoded list replaces whatever list
        // this instance held before.
        this.setList( (ArrayList)is.read(cacheList, 0, true));
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _jd = new JceDisplayer(sb, level);

        _jd.display(list, "list");
    }
}
