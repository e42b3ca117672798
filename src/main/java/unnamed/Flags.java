/*
 * Global switches and the platform store, with derived platform-ID checks.
 */
package unnamed;

public class Flags
{
    public static PlatformSdk store;
    public static String label;
    public static boolean flag;
    public static boolean dualColumn;
    public static boolean altVersion;

    /**
     * Must stay above the isPlatform constants: static initializers run in text order, and those
     * constants call store.getPlatformId().
     */
    static
    {
        store = new DefaultPlatform();
        label = "";
        flag = false;
    }

    public static final boolean isPlatform12 = store.getPlatformId() == 12;
    public static final boolean isPlatform11 = store.getPlatformId() == 11;
    public static final boolean isPlatform11Or12 = store.getPlatformId() == 11 || store.getPlatformId() == 12;

}
