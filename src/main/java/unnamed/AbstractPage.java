/*
 * Asks for a redraw of this page's view, if it has one, from any thread.
 */
package unnamed;

public abstract class AbstractPage extends OptionBar {

	@Override
	public void invalidate() {
		if (asView() != null) {
			asView().postInvalidate();
		}
	}
}
