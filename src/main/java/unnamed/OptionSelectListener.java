/*
 * Callback receiving the chosen option and the bar it came from.
 */
package unnamed;

public interface OptionSelectListener
{

    public abstract void onOptionSelected(OptionItem optionitem, OptionBar optionbar);
}
