/*
 * Holds the one platform configuration, created when the class loads.
 */
package unnamed;

public class Platforms {
   public static final PlatformInterface PLATFORM = new PlatformConfig();
}
