/*
 * The scheduling SDK's and mqq's short example (README, "Scheduling SDK"): the caller's part is
 * the README's code as written; it shows what each call gave. Start it with
 * -Dactivity=host.SchedulingExample -Dservers=stubs.ConfigServer (the stand-in on 127.0.0.1:9304,
 * the SDK's default server address).
 */
package host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.Dallavan.refreshIpHandler;
import com.EvvaNo.EvvaNo;
import com.EvvaNo.ipListUtil;

import mqq.sdet.server.encry.EncryFactory;
import mqq.sdet.server.encry.EncryInterface;
import mqq.sdet.util.Constant;

import stubs.ConfigServer;

public class SchedulingExample extends Activity {
	private TextView out;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		out = new TextView(this);
		setContentView(out);
		// what the config server must hold: the app and a list of its type and test status
		ConfigServer.addApp("game", "1001", "k1001");
		ConfigServer.putIpLists("disort", false, "[{\"ip\":\"127.0.0.1\",\"apn\":2,\"port\":8000}]");
		try {
			example();
		} catch (Exception e) {
			show("failed: " + e);
		}
	}

	private void example() throws Exception {
		EvvaNo.init(this, "game", "1001", "k1001", false);
		EvvaNo.getInstance().refreshIpList("game", "1001", "k1001", "disort",
				new refreshIpHandler(this, "disort", false) {
					@Override
					public void onSuccess(String reply, int status) {
						super.onSuccess(reply, status); // writes the IP file
						StringBuffer lists = new StringBuffer();
						int ret = ipListUtil.getInstance().getIpListByType(lists, "disort", false);
						show("disort lists (" + ret + "): " + lists);
					}
				});

		EncryInterface des = EncryFactory.getEncryInterface(Constant.TYPE_ENCRY_DES);
		byte[] key = "8bytekey".getBytes("UTF-8"); // DES: 8 bytes
		byte[] sealed = des.encrypt("hello".getBytes("UTF-8"), key);
		show("DES: " + sealed.length + " bytes, back: " + new String(des.decrypt(sealed, key), "UTF-8"));
	}

	private void show(String line) {
		out.append(line + "\n");
		System.out.println(line);
	}
}
