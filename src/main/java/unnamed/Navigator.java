/*
 * Keeps the shown page and the one before it, and posts each new page to the UI thread for
 * display. Construction prepares a Looper on any thread that lacks one.
 */
package unnamed;

import android.os.Looper;

public class Navigator {

	public OptionBar current = null;
	public OptionBar previous = null;

	public Navigator() {

		if (Looper.myLooper() == null) {
			// Make sure the current thread has a Looper
			Looper.prepare();
		}
	}

	public OptionBar getCurrent() {
		return this.current;
	}

	public void apply(DialogPrompt dialog) {
		dialog.setOptionView(getCurrent());
		dialog.show();
	}

	public synchronized void setCurrent(OptionBar page) {
		
		
		
		previous = current;
		current = page;

		AppContext.getActivity().runOnUiThread(new ScreenUpdater(this,page));
	
	}
	
	
}
