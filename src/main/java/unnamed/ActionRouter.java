/*
 * Holds one static Navigator; getHandler returns it whatever View is passed.
 */
package unnamed;

import android.view.View;

public class ActionRouter
{
    private static Navigator handler;

    public static Navigator getHandler(View view)
    {
        return handler;
    }

    public static void setHandler(Navigator navigator)
    {
        handler = navigator;
    }

}
