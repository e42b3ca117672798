/*
 * Wraps an HttpURLConnection as a StreamConnection and tracks whether it has connected and closed.
 * Streams refuse to open after close, and getResponseCode connects on first use. Setting the
 * X-Online-Host header replaces the wrapped connection with one routed through a fixed HTTP proxy,
 * copying the method, I/O flags and request headers from the old one.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class HttpConnection extends StreamConnection
{
    private boolean closed;
    private boolean connected;
    HttpURLConnection connection;

    public HttpConnection(HttpURLConnection urlcon)
    {
        super();
        connection = urlcon;
    }

    private void connectViaProxy(String proxyUrlStr) throws IOException {
        // 代理地址
        String host = "10.0.0.172";
        int port = 80;

        String target = "http://" + proxyUrlStr;
        URL url = new URL(target);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
        HttpURLConnection previous = connection;
        Map<String, List<String>> previousHeaders = previous.getRequestProperties();
        connection = (HttpURLConnection) url.openConnection(proxy);
        // The method and I/O flags set below are then replaced by the previous connection's
        // values. Charset and Content-Type stay unless the previous headers name them too.
        connection.setConnectTimeout(10000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestMethod(previous.getRequestMethod());
        connection.setDoOutput(previous.getDoOutput());
        connection.setDoInput(previous.getDoInput());
        for (Map.Entry<String, List<String>> header : previousHeaders.entrySet()) {
            // setRequestProperty rejects a null key, so such entries are skipped.
            if (header.getKey() == null) continue;
            boolean first = true;
            for (String v : header.getValue()) {
                // The first value replaces any default of that name; later values are appended, so
                // multi-valued headers survive the copy.
                if (first) connection.setRequestProperty(header.getKey(), v);
                else connection.addRequestProperty(header.getKey(), v);
                first = false;
            }
        }

    }

    /**
     * Synchronized so concurrent callers connect once.
     */
    private synchronized void connectIfNeeded() throws IOException
    {
        if(!connected)
        {
            connection.connect();
            connected = true;
        }
    }

    public InputStream openInputStream() throws IOException
    {
        if(closed)
        {
            throw new IOException();
        } else
        {
            return connection.getInputStream();
        }
    }

    public void setMode(int i)
    {
        // 1 is read-only, 2 write-only, 3 both; other values leave the flags as they are.
        // HttpURLConnection accepts these only before it connects.
        switch(i)
        {
        case 1:
            connection.setDoOutput(false);
            connection.setDoInput(true);
            break;

        case 2:
            connection.setDoOutput(true);
            connection.setDoInput(false);
            break;

        case 3:
            connection.setDoOutput(true);
            connection.setDoInput(true);
            break;
        }
    }
    public void setMethod(java.lang.String method) throws ProtocolException {
        if(connection != null) {
            connection.setRequestMethod(method);
        }
    }

    public void setHeader(String name, String value) throws IOException
    {
        // 该头的值作为目标地址，改为经代理重新建立连接
        if(name.equalsIgnoreCase("X-Online-Host")) {
            connectViaProxy(value);
        }

        // Runs after any proxy switch, so the header also lands on the new connection.
        connection.setRequestProperty(name, value);
    }

    public void setAutoFlush(boolean flag)
    {
    }

    public OutputStream openOutputStream()
            throws IOException
    {
        if(closed)
            throw new IOException();
        else
            return connection.getOutputStream();
    }

    public DataInputStream openDataInput()
            throws IOException
    {
        return new DataInputStream(openInputStream());
    }


    public int getResponseCode() throws IOException {
        // The status needs an established connection, so it connects first if no earlier call has.
        connectIfNeeded();
        return connection == null ? 0x19a : connection.getResponseCode();
    }

    public void close()
    {
        // After this, openInputStream and openOutputStream throw IOException.
        closed = true;
        connection.disconnect();
    }
}
