/*
 * Plain stand-in for the game hall (another Android app from which games are started and signed
 * in), played inside Robolectric: it listens for the game's start broadcast
 * (com.tencent.qqgame.action.sdkreceiver) and answers on com.tencent.qqgame.action.hallreceiver
 * with its verdict on the game id, consumer key and secret (RESULT_ID 0, or 2/3/4), the signed-in
 * user and the hall's sign-in data. start() (for the start command) installs it for user 20000.
 */
package stubs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

public class GameHallStandIn extends BroadcastReceiver {
	/** The game ids the hall knows. */
	public static final Set<Integer> games = new HashSet<Integer>();
	private static GameHallStandIn installed;
	private final String user;
	private Context app;

	private GameHallStandIn(String user) {
		this.user = user;
	}

	/** Starts the hall (for the start command) with user 20000 signed in. */
	public static void start() {
		install(RuntimeEnvironment.getApplication(), "20000");
	}

	/** Starts the hall with the given user signed in. */
	public static void install(Context app, String user) {
		games.add(100000001);
		if (installed != null && installed.app == app) {
			app.unregisterReceiver(installed);
		}
		installed = new GameHallStandIn(user);
		installed.app = app;
		app.registerReceiver(installed, new IntentFilter("com.tencent.qqgame.action.sdkreceiver"), Context.RECEIVER_EXPORTED);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getIntExtra("MSG_ID", -1) != 2) {
			return;
		}
		int gameId = intent.getIntExtra("GAME_ID", -1);
		int verdict = 0;
		if (!games.contains(gameId)) {
			verdict = 2;
		} else if (isEmpty(intent.getStringExtra("COMSUMER_KEY"))) {
			verdict = 3;
		} else if (isEmpty(intent.getStringExtra("COMSUMER_SECRET"))) {
			verdict = 4;
		}
		System.out.println("GameHallStandIn: start broadcast for game " + gameId + ", verdict " + verdict);
		Intent answer = new Intent("com.tencent.qqgame.action.hallreceiver");
		answer.putExtra("MSG_ID", 2);
		answer.putExtra("GAME_ID", gameId);
		answer.putExtra("RESULT_ID", verdict);
		if (verdict == 0) {
			answer.putExtra("STARTGAME_USERID", user);
			answer.putExtra("HALL_MSF_D3A_ST", ("st-" + user).getBytes());
			answer.putExtra("HALL_encryptA8AuthData", ("a8-" + user).getBytes());
		}
		context.sendBroadcast(answer);
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
