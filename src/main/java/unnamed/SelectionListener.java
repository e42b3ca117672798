/*
 * Callbacks for an item, with an index, being selected or deselected.
 */
package unnamed;

public interface SelectionListener {
	public void onSelect(Item item,int n);
	public void onDeselect(Item item,int n);
}
