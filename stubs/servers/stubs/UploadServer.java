// Stand-in for the reporting SDK's upload server (an outside service), on loopback only. It takes
// the POSTed UniPacket, decodes its "detail" RequestPackage with the same JCE classes, keeps every
// request that arrived (and prints its records), and answers with a UniPacket holding a
// ResponsePackage: result 0, the server time, and for a real-time upload the speed-monitor list
// (its own 127.0.0.1 address as ip and url target). Other methods (the speed test's request) get
// an empty 200. start() opens it on 127.0.0.1:9303 (-Dupload.port=N for another port).
package stubs;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import common.RequestPackage;
import common.ResponsePackage;

import eventrecord.EventRecord;
import eventrecord.EventRecordPackage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadServer {
	public static final int DEFAULT_PORT = 9303;
	/** Request and answer codes, as the client's Constants has them. */
	static final int CMD_REALTIME_USEREVENT = 11;
	static final int CMD_NODATA = 0;
	static final int CMD_SPEED_MONITOR = 9;

	private static UploadServer main = null;

	private final HttpServer server;
	private final List<RequestPackage> requests = new ArrayList<RequestPackage>();
	/** HTTP status of the answers to uploads; anything but 200 makes the client give up. */
	public volatile int status = 200;

	/** Opens the server of a program run on 127.0.0.1:9303 (or -Dupload.port); once. */
	public static synchronized void start() {
		if (main == null) {
			try {
				main = open(Integer.getInteger("upload.port", DEFAULT_PORT));
				System.out.println("upload server: " + main.url());
			} catch (IOException e) {
				System.out.println("upload server not started: " + e);
			}
		}
	}

	/** Opens a server on 127.0.0.1:port (0 takes a free port). */
	public static UploadServer open(int port) throws IOException {
		return new UploadServer(port);
	}

	private UploadServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url() {
		return "http://127.0.0.1:" + port() + "/analytics/upload";
	}

	public void stop() {
		server.stop(0);
	}

	/** The requests that arrived, oldest first. */
	public synchronized List<RequestPackage> requests() {
		return new ArrayList<RequestPackage>(requests);
	}

	/** The records of the requests with this command that arrived. */
	public List<EventRecord> records(int cmd) {
		List<EventRecord> list = new ArrayList<EventRecord>();
		for (RequestPackage req : requests()) {
			if (req.cmd == cmd && req.sBuffer != null) {
				list.addAll(decodeRecords(req.sBuffer));
			}
		}
		return list;
	}

	static List<EventRecord> decodeRecords(byte[] buffer) {
		EventRecordPackage pkg = new EventRecordPackage();
		pkg.readFrom(new JceInputStream(buffer));
		return pkg.getList();
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		byte[] answer = new byte[0];
		int code = 200;
		if ("POST".equals(ex.getRequestMethod())) {
			try {
				UniPacket in = new UniPacket();
				in.decode(body);
				RequestPackage req = in.get("detail");
				synchronized (this) {
					requests.add(req);
				}
				print(ex.getRequestURI().getPath(), req);
				UniPacket out = new UniPacket();
				out.setRequestId(1);
				out.setServantName("servanname");
				out.setFuncName("funcName");
				out.put("detail", answer(req));
				answer = out.encode();
				code = status;
			} catch (RuntimeException e) {
				System.out.println("upload server: bad request " + e);
				code = 400;
			}
		}
		ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(answer);
		}
	}

	private ResponsePackage answer(RequestPackage req) {
		if (req.cmd != CMD_REALTIME_USEREVENT) {
			return new ResponsePackage(0, CMD_NODATA, System.currentTimeMillis(), null);
		}
		JceOutputStream os = new JceOutputStream();
		os.write(Arrays.asList("127.0.0.1:" + port()), 0);
		os.write(Arrays.asList("http://127.0.0.1:" + port() + "/speed"), 1);
		return new ResponsePackage(0, CMD_SPEED_MONITOR, System.currentTimeMillis(), os.toByteArray());
	}

	private static void print(String path, RequestPackage req) {
		StringBuilder sb = new StringBuilder("upload server: " + path + " cmd " + req.cmd + " product " + req.productId);
		if (req.sBuffer != null) {
			for (EventRecord r : decodeRecords(req.sBuffer)) {
				sb.append("\n  ").append(r.name).append(' ').append(r.time).append(' ').append(r.valueMap);
			}
		}
		System.out.println(sb);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}
}
