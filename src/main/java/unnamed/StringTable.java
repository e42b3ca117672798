/*
 * Declares a two-entry label array that implementing classes inherit as a constant.
 */
package unnamed;

public interface StringTable {
    public static final String[] labels = {"F", "R"};
}
