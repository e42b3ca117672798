/*
 * A Jce struct for one report answer, the counterpart of RequestPackage. Fields go under tags 0 to
 * 3 in writeTo, and readFrom reads them by the same tags. result and cmd are read as required, and
 * serverTime and sBuffer as optional.
 */
package common;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * 上报响应包: 结果, 命令字, 服务器时间, 数据(如测速列表)
 */
public final class ResponsePackage extends JceStruct {
    public int result = 0;
    public int cmd = 0;
    public long serverTime = 0;
    public byte[] sBuffer = null;

    public ResponsePackage() {
    }

    public ResponsePackage(int result, int cmd, long serverTime, byte[] sBuffer) {
        this.result = result;
        this.cmd = cmd;
        this.serverTime = serverTime;
        this.sBuffer = sBuffer;
    }

    public void writeTo(JceOutputStream os) {
        os.write(result, 0);
        os.write(cmd, 1);
        os.write(serverTime, 2);
        // sBuffer holds the encoded payload of the answer, such as the speed-test list.
        os.write(sBuffer, 3);
    }

    public void readFrom(JceInputStream is) {
        this.result = is.read(result, 0, true);
        this.cmd = is.read(cmd, 1, true);
        // serverTime is a long under tag 2 and optional, like sBuffer.
        this.serverTime = is.read(serverTime, 2, false);
        this.sBuffer = is.read(sBuffer, 3, false);
    }

    public void display(StringBuilder sb, int level) {
        JceDisplayer _jd = new JceDisplayer(sb, level);
        _jd.display(result, "result");
        _jd.display(cmd, "cmd");
        _jd.display(serverTime, "serverTime");
        _jd.display(sBuffer, "sBuffer");
    }
}
