/*
 * The base for page widgets: a LinearLayout bound to the app activity. It returns itself as its
 * view and records the minimum sizes it is given alongside the ones the layout applies.
 */
package unnamed;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class Widget extends LinearLayout {

	private int minHeight;
	private int minWidth;
	ArrayList children = new ArrayList();
	public String label;

	public Widget() {
		super(AppContext.getActivity());
	}

	public View getView() {
		return this;
	}
	
	public void setMinimumHeight(int minHeight){
		super.setMinimumHeight(minHeight);
		this.minHeight=minHeight;
	}
	
	public void setMinimumWidth(int minWidth){
		super.setMinimumWidth(minWidth);
		this.minWidth=minWidth;		
	}
}
