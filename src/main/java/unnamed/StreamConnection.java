/*
 * Base for connections that take an I/O mode and auto-flush setting.
 */
package unnamed;

import java.io.IOException;

abstract public class StreamConnection
{

    public abstract void setMode(int arg0) throws IOException;

    public abstract void setAutoFlush(boolean flag);
}
