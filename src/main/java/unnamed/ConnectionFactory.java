/*
 * Opens a StreamConnection chosen by the scheme, the text before the first colon: socket, http or
 * sms. Any other scheme, or a URL with no colon, gives null.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;

public class ConnectionFactory
{

    public static StreamConnection open(String url)
            throws IOException
    {
        int i = url.indexOf(':');
        if (i != -1) {
            String s = url.substring(0, i);
            if (s.equals("socket")) {
                String s2 = url.substring(i + 1);
                i = s2.lastIndexOf(':');
                int port = Integer.parseInt(s2.substring(i + 1));
                InetAddress addr = InetAddress.getByName(s2.substring(2, i));
                Socket socket = new Socket(addr, port);
                return new SocketConnection(socket);
            } else if (s.equals("http")) {
                HttpURLConnection urlCon = (HttpURLConnection) new URL(url).openConnection();
                return new HttpConnection(urlCon);
            } else if (s.equals("sms")) {
                // Skips the "://" after the scheme.
                String s2 = url.substring(i + 3);
                return new SmsConnection(s2);
            }
        }
        return null;
    }

    /**
     * Opens as above, then applies the I/O mode and auto-flush setting.
     */
    public static StreamConnection open(String url, int iomode, boolean flag)
            throws IOException
    {
        StreamConnection connection = open(url);
        connection.setMode(iomode);
        connection.setAutoFlush(flag);
        return connection;
    }
}
