/*
 * Hosts the game on Android: onCreate records itself as the static instance, sets up AppContext,
 * builds a GameView sized from the display metrics and attaches it to Flags.store. The back key
 * opens an exit confirmation dialog. The lifecycle callbacks pause and resume the game's music,
 * with resumeMusic and wasStopped carrying state between onPause and onResume and between onStop
 * and onRestart.
 */
package velsavan.etol.tencent;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import unnamed.AppContext;
import unnamed.CancelClickListener;
import unnamed.ExitClickListener;
import unnamed.Flags;
import unnamed.GameCanvas;
import unnamed.GameView;
import unnamed.Navigator;

public class MyActivity extends Activity {
	
	GameView gameView;
	/**
	 * Set in onCreate, so getInstance returns null before the first onCreate and the most recently
	 * created activity after it.
	 */
	private static MyActivity instance = null;		
	public static int retryCount = 3;
	/**
	 * Density stays 1.0, and width and height stay 0, until setupDisplay reads the real metrics.
	 */
	public static float screenDensity = 1.0f;
    public static int screenWidth;
    public static int screenHeight;
    
    /**
     * Set by onStop and cleared by onRestart, so startMusic runs only when the activity comes back
     * from a stop.
     */
    boolean wasStopped;
    
    public MyActivity() {
		super();
		gameView = null;
		resourceLoader = null;
		resumeMusic = false;
    }
    
    public static MyActivity getInstance() {
    	return instance;
    }
    
    Navigator resourceLoader;
    
    public static void logEvent(GameCanvas gc, String name, short duration) {
    }
    
    public static void logEventWithCount(GameCanvas gc, String name, short duration, int max) {
    }

    /**
     * gameView stays null until this method runs, and onCreate relies on that order because
     * Flags.store.attach needs the view.
     */
    public void setupDisplay() {    	
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        GameView.debugInfo += screenDensity;    
        
        /* Setting up display mode */
        gameView = new GameView(getApplicationContext(), this);
        setContentView(gameView);
    }
    
    public void showExitDialog() {

    	// Both buttons get this activity: the positive one through ExitClickListener and the
    	// negative one through CancelClickListener.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle("提示").setMessage("你确定要离开游戏？").
            	setPositiveButton("确定",new ExitClickListener(this)).
            	setNegativeButton("取消",new CancelClickListener(this)).create();
    	
    	builder.show();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		instance = this;
		AppContext.setActivity(this); //静态方式保存Context
    	AppContext.init(this);
		super.onCreate(savedInstanceState);
        setupDisplay();
        // Must follow setupDisplay, which is where gameView is assigned.
        Flags.store.attach(gameView, GameCanvas.instance);
	}
	
    @Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = false;
    	// Back opens the exit dialog and menu is swallowed with no action; both return true so the
    	// system does not handle them. Other keys go to the default handling.
    	switch(keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			getInstance().showExitDialog();
    			retval = true;
    			break;
    		case KeyEvent.KEYCODE_MENU:
    			retval = true;
    			break;
    		default:
    			retval = super.onKeyDown(keyCode, event);
    	}
    	return retval;
    }
    
	boolean resumeMusic = false;
	
	protected void onPause() {
	    // Music handling on pause applies only when Flags.isPlatform12 is set.
	    if(Flags.isPlatform12) {
	    	// A set skipResume is used up by exactly one pause: that pause leaves the music alone
	    	// and clears the flag.
	    	if(GameCanvas.inventory.skipResume) {
	    		GameCanvas.inventory.skipResume = false;
	    	}
	    	else {    		
	    		// With flagDirty clear, the player is paused whether or not it is playing; with it
	    		// set, the flag is cleared and the player is paused only if it exists and is
	    		// playing. Either way resumeMusic records the pause so onResume restarts playback.
	    		if(!GameCanvas.instance.flagDirty) {
	    			resumeMusic = true;
	    			gameView.player.pause();
	    		}
	    		else {
	    			GameCanvas.instance.flagDirty = false;
	    			if(gameView.player != null && gameView.player.isPlaying()) {
	    				resumeMusic = true;
	    				gameView.player.pause();
	    			}
	    		}
	    	}
	    }
    	super.onPause();
	}

	@Override
	protected void onRestart() {
		if(wasStopped) {
			wasStopped = false;
			gameView.startMusic();
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		if(resumeMusic) {
			resumeMusic = false;
			gameView.player.start();
		}
		// The store is resumed only when its state equals 20.
		if(Flags.store.getState() == 20)
			Flags.store.resume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		wasStopped = true;
		gameView.pauseMusic();
		super.onStop();
	}
}
