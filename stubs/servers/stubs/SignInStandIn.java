/*
 * Plain stand-in for the platform's sign-in server (getkey), served by OpenApiServer at
 * /v3/mobile/login/getkey: it lets the code run. A login-app sign-in (lt=7) needs st, os and
 * md5uin, a hall sign-in (lt=4) an a8info and the hall's user id; the answer is
 * "openid=..&openkey=.." with a fresh key, else HTTP 401. Keys are kept in memory.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class SignInStandIn {
	/** openid -> openkey */
	static final Map<String, String> keys = Collections.synchronizedMap(new HashMap<String, String>());
	private static final SecureRandom random = new SecureRandom();

	static boolean isSignedIn(String openid, String openkey) {
		return openid != null && openkey != null && openkey.equals(keys.get(openid));
	}

	static void getKey(HttpExchange ex, Map<String, String> p) throws IOException {
		String openid = null;
		if ("7".equals(p.get("lt")) && full(p.get("st")) && full(p.get("os")) && full(p.get("md5uin"))) {
			openid = "O" + p.get("md5uin").toUpperCase();
		} else if ("4".equals(p.get("lt")) && full(p.get("a8info")) && full(p.get("openid"))) {
			openid = p.get("openid");
		}
		if (openid == null || !OpenApiServer.apps.containsKey(p.get("appid"))) {
			OpenApiServer.send(ex, 401, "application/json", "{\"ret\":401,\"msg\":\"sign-in refused\"}".getBytes("UTF-8"));
			return;
		}
		String key = Long.toHexString(random.nextLong()).toUpperCase();
		keys.put(openid, key);
		if (!OpenApiServer.nicks.containsKey(openid)) {
			OpenApiServer.nicks.put(openid, openid);
		}
		OpenApiServer.sendText(ex, 200, "openid=" + openid + "&openkey=" + key);
	}

	private static boolean full(String s) {
		return s != null && !s.isEmpty();
	}
}
