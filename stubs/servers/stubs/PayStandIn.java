/*
 * Plain stand-in for the platform's payment page (recharge), served by OpenApiServer at
 * /v3/mobile/recharge: a page naming the order, with no way to pay (always unpaid), and a
 * link back to the game's go_url; its script hands the page to the app's bridge (local_obj.printHtml).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.Map;

public class PayStandIn {
	static void recharge(HttpExchange ex, Map<String, String> p) throws IOException {
		String back = URLDecoder.decode(String.valueOf(p.get("go_url")), "UTF-8");
		String html = "<html><body><h3>充值</h3><p>订单 " + esc(p.get("linkId")) + "</p>"
				+ "<p id=\"state\">未支付：暂不支持支付</p>"
				+ "<a id=\"back\" href=\"" + esc(back) + "\">返回游戏</a>"
				+ "<script>local_obj.printHtml(document.documentElement.outerHTML);</script></body></html>";
		OpenApiServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes("UTF-8"));
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
