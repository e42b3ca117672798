/*
 * A click passes the option item at the stored index to the menu's listener, together with the
 * page the router handler holds now. Without a listener, it prints a notice.
 */
package unnamed;

import android.view.View;

class MenuItemClickListener implements View.OnClickListener {

	final Menu menu;
	final int index;

	MenuItemClickListener(Menu menu, int index) {
		this.menu = menu;
		this.index = index;
	}

	public void onClick(View v) {
		OptionBar availablePage = ActionRouter.getHandler((View) null)
				.getCurrent();
		if (menu.getListener() != null) {
			menu.getListener().onOptionSelected((OptionItem) menu.buttons.get(index),
					availablePage);
		} else
			System.out.println("Not Handled");
	}

}
