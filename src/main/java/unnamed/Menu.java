/*
 * Builds a scrolling page from a title, an optional red marquee line, the added widgets and one
 * Button per option item, all stacked in a vertical LinearLayout inside a ScrollView. Adding a
 * widget or text marks the page dirty, so the next asView call rebuilds everything. Otherwise
 * asView returns the scroll view from the last build.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class Menu extends AbstractPage {

	ScrollView scroll;
	ArrayList items = new ArrayList();
	boolean dirty = true;
	Navigator navigator = null;
	private String title;

	/**
	 * A new Navigator is registered as the ActionRouter handler, replacing any handler set before.
	 */
	public Menu(String title) {
		super();
		navigator = new Navigator();
		ActionRouter.setHandler(navigator);
		items = new ArrayList();
		this.title = title;

	}

	/**
	 * Returns the widget's position in items; for example, the first add returns 0.
	 */
	public int addWidget(Widget wi) {
		items.add(wi);
		markDirty();
		return items.size() - 1;
	}

	/**
	 * The empty title makes TitledText show only the body line.
	 */
	public int addText(String text) {
		TitledText mi = new TitledText("", text);
		items.add(mi);
		markDirty();
		return items.size() - 1;
	}

	public void markDirty() {
		dirty = true;
	}

	/**
	 * @param button
	 * @param i
	 *            - the index of the button
	 */
	public void bindClick(Button button, int i) {
		button.setOnClickListener(new MenuItemClickListener(this, i));
	}

	@SuppressWarnings("deprecation")
	public View asView() {
		int itemId = 0;
		LinearLayout surface = new LinearLayout(AppContext.getActivity());
		// When nothing has changed, the previous build is kept and the same scroll instance is
		// returned.
		if (dirty) {

			scroll = new ScrollView(AppContext.getActivity());
			scroll.invalidate();
			scroll.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			scroll.removeAllViews();
			scroll.setBackgroundColor(AppContext.backgroundColor);

			surface = new LinearLayout(AppContext.getActivity());
			surface.requestFocusFromTouch();
			surface.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			surface.setOrientation(LinearLayout.VERTICAL);
			surface.removeAllViews();
			surface.setBackgroundColor(AppContext.backgroundColor);

			TextView titleField = new TextView(AppContext.getActivity());
			titleField.setText(title);
			titleField.setTypeface(AppContext.getTypeface(),Typeface.BOLD);
			titleField.setTextSize(Font.getDefault().getSize());
			titleField.setTextColor(AppContext.textColor);
			surface.addView(titleField, itemId);

			itemId++;

			if (style != null) {
				TextView styleField = new TextView(AppContext.getActivity());
				styleField.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				styleField.setMarqueeRepeatLimit(-1);
				styleField.setTypeface(AppContext.getTypeface());
				styleField.setTextSize(Font.getDefault().getSize());
				styleField.setTextColor(Color.RED);
				styleField.setText(style.getText());
				surface.addView(styleField, itemId);
				itemId++;
			}

			// itemId keeps counting layout slots after the title and style lines. For example,
			// with a style line present, the first widget goes into slot 2.
			for (int index = 0; index < items.size(); index++) {
				Widget item = (Widget) items.get(index);
				if (item.getParent() != null) {
				}
				surface.addView(item.getView(), itemId);
				itemId++;
			}
			if (buttons != null) {
				bindButtons();
				this.options = new ArrayList();
				int buttonId = 0;
				for (OptionItem buttonItem : (ArrayList<OptionItem>) buttons) {
					Button button = new Button(AppContext.getActivity());
					button.setTypeface(AppContext.getTypeface());
					button.setTextSize(Font.getDefault().getSize());
					button.setTextColor(AppContext.textColor);
					button.setText(buttonItem.getText());
					this.options.add(button);
					// The id and listener index equal the button's position in buttons at build
					// time. MenuItemClickListener uses that index to fetch the option item again.
					button.setId(buttonId);
					surface.addView(button, itemId);

					bindClick(button, buttonId);
					itemId++;
					buttonId++;
				}
			}
			scroll.addView(surface);
			// Cleared only once the whole tree is built, so any later add triggers another full
			// rebuild.
			dirty = false;
		}

		surface.setVisibility(View.VISIBLE);
		surface.requestLayout();
		return this.scroll;
	}
}
