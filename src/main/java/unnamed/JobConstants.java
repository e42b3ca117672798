/*
 * Shared fonts, nine display names and four ascending level thresholds used across the game.
 */
package unnamed;

public interface JobConstants {
   Font headerFont = Font.create(32, 0, 16);
   Font labelFont = Font.create(32, 0, 12);
   String[] jobNames = new String[]{"佣兵", "游侠", "学者", "骑士", "狂战士", "法师", "妖术师", "刺客", "武道家"};
   short[] levelThresholds = new short[]{20, 100, 200, 1000};
}
