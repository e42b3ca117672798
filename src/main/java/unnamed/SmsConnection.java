package unnamed;

import java.io.IOException;

/**
 * What ConnectionFactory returns for an "sms://" URL: the message address plus the mode and
 * auto-flush settings every StreamConnection takes.
 */
public class SmsConnection extends StreamConnection
{

    public final String address;
    int mode;
    boolean autoFlush;

    public SmsConnection(String address)
    {
        this.address = address;
    }

    public void setMode(int iomode) throws IOException
    {
        mode = iomode;
    }

    public void setAutoFlush(boolean flag)
    {
        autoFlush = flag;
    }
}
