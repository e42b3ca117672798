/*
 * Each click moves one option button to the end of the page's buttons list: BACK if present and
 * not already last, otherwise CANCEL on the same test, otherwise EXIT. Text is compared
 * upper-cased, and when several buttons match, the last one found is moved. Example: [Back, OK,
 * Cancel] becomes [OK, Cancel, Back]; the next click finds Back last and moves Cancel instead.
 */
package unnamed;

import android.view.View;

import java.util.ArrayList;

class ButtonReorderListener implements View.OnClickListener {

	final OptionBar page;

	ButtonReorderListener(OptionBar page) {
		this.page = page;

	}

	public void onClick(View v) {
		int back = 0;
		OptionItem val = null;

		for (OptionItem button : (ArrayList<OptionItem>) page.buttons) {
			if (button.getText().toUpperCase().equals("BACK")) {
				back = 1;
				val = button;
			}
		}

		if (back == 1 && page.buttons.indexOf(val) != page.buttons.size() - 1) {
			page.buttons.remove(val);
			page.buttons.add(val);
		} else {
			val = null;
			int cancel = 0;
			for (OptionItem button : (ArrayList<OptionItem>) page.buttons) {
				if (button.getText().toUpperCase().equals("CANCEL")) {
					cancel = 1;
					val = button;
				}
			}
			if (cancel == 1
					&& page.buttons.indexOf(val) != page.buttons.size() - 1) {
				page.buttons.remove(val);
				page.buttons.add(val);
			} else {
				val = null;
				int bye = 0;
				for (OptionItem button : (ArrayList<OptionItem>) page.buttons) {
					if (button.getText().toUpperCase().equals("EXIT")) {
						bye = 1;
						val = button;
					}
				}
				if (bye == 1
						&& page.buttons.indexOf(val) != page.buttons.size() - 1) {
					page.buttons.remove(val);
					page.buttons.add(val);
				}
			}
		}
	}
}
