/*
 * Adapts a java.net.Socket to StreamConnection, offering data streams, numbered socket options and
 * half-close modes.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection extends StreamConnection
{
    public final byte kind;
    Socket socket;

    public SocketConnection(Socket socket)
    {
        // Always 0 for socket connections.
        kind = 0;
        this.socket = socket;
    }

    public DataOutputStream openDataOutput() throws IOException
    {
        return new DataOutputStream(socket.getOutputStream());
    }

    /**
     * 0 sets TCP_NODELAY, 1 linger with i as seconds, 2 keep-alive, 3 receive buffer, 4 send
     * buffer; nonzero i turns flags on. Other codes throw IllegalArgumentException.
     */
    public final void setOption(byte option, int i) throws SocketException {
        switch (option) {
            case 0:
                socket.setTcpNoDelay(i != 0);
                break;

            case 1:
                socket.setSoLinger(i != 0, i);
                break;

            case 2:
                socket.setKeepAlive(i != 0);
                break;

            case 3:
                socket.setReceiveBufferSize(i);
                break;

            case 4:
                socket.setSendBufferSize(i);
                break;

            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * 1 shuts down output, leaving the socket read-only; 2 shuts down input; other values,
     * including 3, change nothing. Shutdown cannot be undone.
     */
    public void setMode(int iomode) throws IOException
    {
        switch(iomode)
        {
        case 1:
            socket.shutdownOutput();
            break;

        case 2:
            socket.shutdownInput();
            break;
        }
    }

    public void setAutoFlush(boolean flag)
    {
    }

    public void close() throws IOException
    {
        socket.close();
    }

    public DataInputStream openDataInput() throws IOException
    {
        return new DataInputStream(socket.getInputStream());
    }
}
