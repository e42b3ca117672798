package unnamed;

/**
 * A skill as a skill slot shows it: its name, its frame in the skill icon strip and its state
 * (-1 none, 1 active, any other value learned).
 */
public class SkillInfo {
    public String name;
    public int iconIndex;
    public byte state;
}
