/*
 * A vertical pair of text lines: a bold title over a body, both in the app's typeface and text
 * color. Null title or body counts as empty.
 */
package unnamed;

import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitledText extends Widget {

	TextView titleView;
	TextView bodyView;
	int index = 0;

	@SuppressWarnings("deprecation")
	public TitledText(String title, String body) {
		super();
		// Verifying null values of parameters.
		if (title == null) {
			title = "";
		}
		if (body == null) {
			body = "";
		}
		titleView = new TextView(AppContext.getActivity());
		titleView.setTypeface(AppContext.getTypeface(),Typeface.BOLD);
		titleView.setTextSize(Font.getDefault().getSize());
		titleView.setText(title);
		titleView.setTextColor(AppContext.textColor);

		bodyView = new TextView(AppContext.getActivity());
		bodyView.setTypeface(AppContext.getTypeface());
		bodyView.setTextSize(Font.getDefault().getSize());

		bodyView.setText(body);
		bodyView.setTextColor(AppContext.textColor);

		this.setOrientation(LinearLayout.VERTICAL);
		// An empty title leaves the title view out of the layout entirely, so the body sits alone
		// in slot 0 and there is no blank line above it.
		if(title.equals("")){
			this.addView(bodyView,0);
		}else{
		this.addView(titleView, 0);
		this.addView(bodyView, 1);
		}
	}

	@Override
	public View getView() {
		return this;
	}

}
