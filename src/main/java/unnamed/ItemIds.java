/*
 * Shared constant item id tables, plus a default id taken from the platform.
 */
package unnamed;

public interface ItemIds {
    short defaultId = (short) Platforms.PLATFORM.getId();
    short[] itemIds = new short[]{2202,2207,2210,2209};
    short[] altItemIds = {2201, 2202, 2207, 2204, 2208, 2252};
    short[][] pairedIds = {{2434, 2429}, {2435, 2422}, {2436, 2423}};
}
