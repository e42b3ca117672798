/*
 * A labelled text field stacked vertically: a bold label above an EditText. The EditText has a
 * length cap and an input type mapped from option bits. getText reads back whatever the user
 * typed.
 */
package unnamed;

import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInput extends Widget {

	TextView labelView;
	EditText editView;
	int inputType = 0;
	String initialText = "";
	int maxLength = 0;
	public boolean password = false;

	@SuppressWarnings("deprecation")
	public TextInput(String _label, String initial, int maxLength, int options) {
		// Null label or initial text becomes empty, so setText never receives null.
		if (_label == null) {
			_label = "";
		}
		if (initial == null) {
			initial = "";
		}
		this.label = _label;
		this.initialText = initial;
		this.maxLength = maxLength;
		this.inputType = options;
		// Called before the password check below, because the mapping is what sets password when
		// the 0x40 bit applies.
		int _options = toAndroidInputType(inputType);

		labelView = new TextView(AppContext.getActivity());
		labelView.setTypeface(AppContext.getTypeface(),Typeface.BOLD);
		labelView.setTextSize(Font.getDefault().getSize());
		labelView.setTextColor(AppContext.textColor);
		labelView.setText(_label);

		editView = new EditText(AppContext.getActivity());
		editView.setTypeface(AppContext.getTypeface());
		editView.setTextSize(Font.getDefault().getSize());
		editView.setTextColor(AppContext.textColor);
		editView.setText(initial);
		editView.setInputType(_options);
		if (password) {
			editView.setTransformationMethod(new PasswordTransformationMethod());
		}
		// A LengthFilter caps typed text at maxLength characters; a value of 0 lets nothing be
		// entered.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(maxLength);
		editView.setFilters(FilterArray);

		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(labelView, 0);
		this.addView(editView, 1);
	}

	// Maps the option bits to an Android input type; may also set password.
	public int toAndroidInputType(int options) {
		// The first matching class bit wins, in the order 2, 0x20, 0x80, 0x200, 1; with none of
		// them set, the type is plain text. For example, 0x60 matches 0x20 first and gives a
		// number class, then adds the password variation.
		int _options = 0;

		if ((options & 0) > 0) {
			_options = InputType.TYPE_CLASS_TEXT;
		} else if ((options & 2) > 0) {
			_options = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if ((options & 0x20) > 0) {
			_options = InputType.TYPE_CLASS_NUMBER;
		} else if ((options & 0x80) > 0) {
			_options = InputType.TYPE_CLASS_PHONE;
		} else if ((options & 0x200) > 0) {
			_options = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if ((options & 1) > 0) {
			_options = InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
		} else {
			_options = InputType.TYPE_CLASS_TEXT;
		}

		// Only one of these bits takes effect: 4 beats 8, and both beat 0x40, so 0x44 gets
		// sentence caps but no password masking.
		if ((options & 4) > 0) {
			_options = _options | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		} else if ((options & 8) > 0) {
			_options = _options | InputType.TYPE_TEXT_FLAG_CAP_WORDS;
		} else if ((options & 0x40) > 0) {
			_options = _options | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			password = true;
		}

		return _options;
	}

	/**
	 * Returns an empty string instead of failing when the EditText is absent.
	 */
	public String getText() {
		if (editView != null)
			return this.editView.getText().toString();
		else
			return "";
	}

	@Override
	public View getView() {
		return this;
	}

}
