/*
 * A Jce struct for one report request. writeTo puts the five fields under tags 0 to 4, and
 * readFrom reads them back by the same tags, so a field's tag must stay fixed once peers use it.
 * cmd and platformId are read as required, and the other three as optional. sBuffer holds the
 * bytes of an inner struct, as the class comment says.
 */
package common;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 上报请求包: 命令字, 平台, 产品, SDK版本, 数据(如 EventRecordPackage)
 */
public final class RequestPackage extends JceStruct {
    public int cmd = 0;
    public int platformId = 0;
    public String productId = "";
    public String sdkVersion = "";
    public byte[] sBuffer = null;

    public RequestPackage() {
    }

    public RequestPackage(int cmd, int platformId, String productId, String sdkVersion, byte[] sBuffer) {
        this.cmd = cmd;
        this.platformId = platformId;
        this.productId = productId;
        this.sdkVersion = sdkVersion;
        this.sBuffer = sBuffer;
    }

    /**
     * Each tag here must match the tag read in readFrom.
     */
    public void writeTo(JceOutputStream os) {
        os.write(cmd, 0);
        os.write(platformId, 1);
        os.write(productId, 2);
        os.write(sdkVersion, 3);
        os.write(sBuffer, 4);
    }

    public void readFrom(JceInputStream is) {
        // Passing true marks the tag as required, so a stream without tags 0 and 1 is not read as
        // a valid request.
        this.cmd = is.read(cmd, 0, true);
        this.platformId = is.read(platformId, 1, true);
        this.productId = is.readString(2, false);
        this.sdkVersion = is.readString(3, false);
        this.sBuffer = is.read(sBuffer, 4, false);
    }

    /**
     * Writes the fields by name into sb for logs, indented by level.
     */
    public void display(StringBuilder sb, int level) {
        JceDisplayer _jd = new JceDisplayer(sb, level);
        _jd.display(cmd, "cmd");
        _jd.display(platformId, "platformId");
        _jd.display(productId, "productId");
        _jd.display(sdkVersion, "sdkVersion");
        _jd.display(sBuffer, "sBuffer");
    }
}
