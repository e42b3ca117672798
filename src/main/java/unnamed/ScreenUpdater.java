/*
 * Run on the UI thread through runOnUiThread, not started as its own thread. It makes the page's
 * view the activity's full-size content, then sleeps that thread for 100 milliseconds.
 */
package unnamed;

import android.widget.LinearLayout;

class ScreenUpdater extends Thread{

	final OptionBar page;
	final Navigator navigator;

	ScreenUpdater(Navigator navigator,OptionBar page){
		this.navigator = navigator;
		this.page = page;
	}

	  @SuppressWarnings("deprecation")
	   @Override
	
	   public void run() {
	    
		  AppContext.getActivity().setContentView(page.asView(),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.FILL_PARENT));
	       try {
	      Thread.sleep(100);
	       }
	       catch (InterruptedException e) {
	      e.printStackTrace();
	       }
	   }
}
