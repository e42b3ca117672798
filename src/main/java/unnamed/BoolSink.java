/*
 * Takes boolean change notifications; the default onChanged ignores the value.
 */
package unnamed;

public class BoolSink
{
    public void onChanged(boolean flag)
    {
    }
}
