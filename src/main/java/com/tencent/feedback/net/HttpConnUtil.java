/*
 * Measures how long each phase of reaching a server takes, for network diagnostics.
 * getSocketConnectionTime times a single TCP connect. getRequestElapse resolves a URL's host,
 * connects a raw socket, writes a hand-built GET and times each stage into a RequestElapseBean.
 * getRequestElapseOnWap times the stages through HttpURLConnection instead, optionally via an HTTP
 * proxy from openConnection and getProxy. getProxy prefers the Android default proxy and falls
 * back to getProxyByApn only when that is absent.
 */
package com.tencent.feedback.net;

import com.tencent.feedback.common.ELog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.URL;

/**
 * 用于网络链路检查,如dns，连接，请求，等待，读取等等
 * 
 */
public class HttpConnUtil {

    public static final String APN_TYPE_UNINET = "uninet";

    public static final String APN_TYPE_CTWAP = "ctwap";

    public static final String APN_TYPE_CTNET = "ctnet";

    public static final String APN_TYPE_CMWAP = "cmwap";

    public static final String APN_TYPE_CMNET = "cmnet";

    public static final String APN_TYPE_UNIWAP = "uniwap";

    /**
     * Milliseconds; used for the raw socket connects and for the HttpURLConnection connect
     * timeout.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;// 30s

    /**
     * Only getRequestElapseOnWap applies this; the raw-socket path in getRequestElapse sets no
     * read timeout.
     */
    public static final int READ_TIMEOUT = 30 * 1000;// 30s

    /**
     * 测试socket连接耗时
     * 
     * @param ip
     *            目标IP地址
     * @param port
     *            目标端口
     * @return 连接耗时，失败或参数无效时为-1
     */

    public static long getSocketConnectionTime(String ip, int port) {
        // An empty ip string still passes this check.
        if (ip == null || port <= 0) {
            return -1;
        }
        long conn = -1;
        // The clock starts before the InetSocketAddress is built, and that constructor resolves
        // host names, so passing a name instead of a literal IP adds lookup time to the result.
        long timeConn = System.currentTimeMillis();

        InetSocketAddress isa = new InetSocketAddress(ip, port);
        Socket s = null;
        try {
            s = new Socket();
            s.connect(isa, CONNECT_TIMEOUT);
            conn = System.currentTimeMillis() - timeConn;
            ELog.info("s conn:" + conn);
        } catch (Throwable e) {
            e.printStackTrace();
            ELog.error(e.getMessage());
            ELog.debug("exception " + ip + ":" + port);
            conn = -1;
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ELog.error(e1.getMessage());
                }
            }
        }

        return conn;
    }

    /**
     * Per-stage durations in milliseconds for one request; -1 marks a stage that was not reached
     * or not measured.
     */
    public static class RequestElapseBean {
        public long dnsElpase = -1;// dns解析时间
        public long connetionElapse = -1;// 连接时间
        public long requestElapse = -1;// 发送请求时间
        public long waitElapse = -1;// 等待响应时间，server端为处理请求时间
        public long readResponeElapse = -1;// 读取响应所有数据时间
        public String ipDNSResult = "";

        /**
         * The -1 values are added in as they are, so each missing stage lowers the total by one:
         * dns -1 with connect 20, request 1, wait 50 and read 10 gives 80.
         */
        public long getTotalSum() {
            return dnsElpase + connetionElapse + requestElapse + waitElapse + readResponeElapse;
        }
    }

    /**
     * Returns null only for null or empty input; after any later failure the bean is still
     * returned, with stages after the failing one left at -1.
     */
    public static RequestElapseBean getRequestElapse(String urlAddress) {
        if (urlAddress == null||urlAddress.equals("")) {
            return null;
        }

        RequestElapseBean dataBean = new RequestElapseBean();

        URL url = null;
        Socket sock = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            // dns解析测试
            url = new URL(urlAddress);
            String host = url.getHost();
            long dnsA = System.currentTimeMillis();// 开始时间
            // DNS is timed on its own because the socket below connects to this already-resolved
            // address, keeping lookup out of the connection time.
            InetAddress ipInet = InetAddress.getByName(host);
            dataBean.dnsElpase = System.currentTimeMillis() - dnsA;
            ELog.info("dns: " + dataBean.dnsElpase);

            {
                // Builds dotted decimal from the raw address bytes; Java bytes are signed, so a
                // negative byte gets 256 added, e.g. -64 becomes 192.
                StringBuffer sb = new StringBuffer();
                byte[] bytes = ipInet.getAddress();
                for (int i = 0; i < bytes.length; i++) {
                    sb.append("." + (bytes[i] < 0 ? bytes[i] + 256 : bytes[i]));
                }
                // substring(1) drops the dot placed before the first number.
                dataBean.ipDNSResult = sb.substring(1);
                sb.setLength(0);
            }

            // 连接测试
            {
                int port = url.getPort();
                // getPort gives -1 when the URL names no port; 80 is then used whatever the
                // scheme.
                if (port < 0) {
                    port = 80;
                }
                InetSocketAddress isa = new InetSocketAddress(ipInet, port);
                long connA = System.currentTimeMillis();// 开始时间
                sock = new Socket();
                sock.connect(isa, CONNECT_TIMEOUT);
                dataBean.connetionElapse = System.currentTimeMillis() - connA;
                ELog.info("conn: " + dataBean.connetionElapse);
            }

            // 发送请求，获得输出流
            {
                // The query is re-attached with "?" only when present; "Connection: close" makes
                // the server end the stream after the response, which lets the read loop below
                // reach -1.
                String out = "GET " + url.getPath()
                        + (url.getQuery() != null ? ("?" + url.getQuery()) : "") + " HTTP/1.1 \r\n"
                        + "Host: " + host + "\r\n" + "Connection: close\r\n\r\n";
                output = sock.getOutputStream();
                input = sock.getInputStream();
                long reQA = System.currentTimeMillis();// 开始时间
                // This times only the write and flush into the local socket, not delivery to the
                // server.
                output.write(out.getBytes("UTF-8"));
                output.flush();
                dataBean.requestElapse = System.currentTimeMillis() - reQA;
                ELog.info("re: " + dataBean.requestElapse);
                // 等待服务端处理并返回
                {
                    long wait = System.currentTimeMillis();// 开始时间
                    // Blocks until the first response byte arrives, giving time to first byte;
                    // that byte is consumed here and not counted in the read phase.
                    input.read();
                    wait = System.currentTimeMillis() - wait;
                    dataBean.waitElapse = wait;
                    ELog.info("wait: " + dataBean.waitElapse);
                }
                // 读取响应数据
                {
                    long readp = System.currentTimeMillis();// 开始时间
                    // 读取全部字节
                    while (input.read() != -1) {
                    }

                    readp = System.currentTimeMillis() - readp;
                    dataBean.readResponeElapse = readp;
                    ELog.info("readp: " + dataBean.readResponeElapse);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ELog.error(e.getMessage());
        } finally {
            // Each close failure is only printed, so the remaining resources still get closed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (sock != null) {
                try {
                    sock.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    ELog.error(e1.getMessage());
                }
            }
        }

        return dataBean;
    }

    /**
     * DNS is not separated here, and apn chooses the fallback proxy when no system proxy is set.
     */
    public static RequestElapseBean getRequestElapseOnWap(String urlAddress, String apn) {
        if (urlAddress == null||urlAddress.equals("")) {
            return null;
        }
        RequestElapseBean dataBean = new RequestElapseBean();
        HttpURLConnection conn = null;
        OutputStream output = null;
        InputStream input = null;
        try {
            URL url = new URL(urlAddress);
            conn = openConnection(url,apn);
            conn.setDoInput(true);
            // Needed so getOutputStream below succeeds.
            conn.setDoOutput(true);
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);

            long connA = System.currentTimeMillis();
            conn.connect();

            // Each stage is the gap between consecutive timestamps: connA 1000, reqA 1040, waiA
            // 1041, resA 1120 and endA 1150 give connect 40, request 1, wait 79 and read 30.
            long reqA = System.currentTimeMillis();
            // request
            output = conn.getOutputStream();

            long waiA = System.currentTimeMillis();
            // wait
            input = conn.getInputStream();

            long resA = System.currentTimeMillis();
            // response
            while (input.read() != -1) {
            }
            long endA = System.currentTimeMillis();

            // Name lookup, of the host or the proxy, happens inside connect and is counted there.
            dataBean.dnsElpase = -1;
            dataBean.ipDNSResult = "";
            dataBean.connetionElapse = reqA - connA;
            dataBean.requestElapse = waiA - reqA;
            dataBean.waitElapse = resA - waiA;
            dataBean.readResponeElapse = endA - resA;

            ELog.info("dns " + dataBean.dnsElpase);
            ELog.info("connetionElapse " + dataBean.connetionElapse);
            ELog.info("requestElapse " + dataBean.requestElapse);
            ELog.info("waitElapse " + dataBean.waitElapse);
            ELog.info("readResponeElapse " + dataBean.readResponeElapse);

        } catch (Throwable e) {
            e.printStackTrace();
            ELog.error(e.getMessage());
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (conn != null) {
                conn.disconnect();
            }
        }

        return dataBean;
    }

    /**
     * 打开链接
     * 
     * @param url
     * @param apn
     * @return
     * @throws IOException
     */
    public static HttpURLConnection openConnection(URL url, String apn) throws IOException {
        // Returns an unconnected connection, either direct or through an HTTP proxy; callers set
        // timeouts and call connect themselves.
        HttpURLConnection conn = null;

        InetSocketAddress proxy = getProxy(apn);
        if (proxy == null) {
            conn = (HttpURLConnection) url.openConnection();
        } else {
            Proxy p = new Proxy(Proxy.Type.HTTP, proxy);
            conn = (HttpURLConnection) url.openConnection(p);
        }

        return conn;
    }

    /**
     * 获取当前使用的代理
     * 
     * @param apn
     * @return InetSocketAddress 无可用代理时返回null
     */
    public static InetSocketAddress getProxy(String apn) {
        InetSocketAddress inetSocketAddress = null;

        // 获取系统默认代理
        String strProxyHost = android.net.Proxy.getDefaultHost();
        int proxyPort = android.net.Proxy.getDefaultPort();
        // If any part of the default proxy is missing, all of it is discarded in favour of the APN
        // lookup.
        if (strProxyHost == null || strProxyHost.trim().length() == 0 || proxyPort <= 0) {
            ELog.info("no default proxy!");
            MyProxy proxy = getProxyByApn(apn);
            if (proxy == null) {
                return inetSocketAddress;
            } else {
                strProxyHost = proxy.address;
                proxyPort = proxy.port;
            }
        }

        // An APN matching no known type yields a MyProxy with an empty address, so this check
        // makes getProxy return null then.
        if (strProxyHost != null && strProxyHost.trim().length() > 0) {
            inetSocketAddress = new InetSocketAddress(strProxyHost, proxyPort);
            ELog.info("apn " + apn + " find proxy [" + strProxyHost + ":" + proxyPort + "]");
        }
        return inetSocketAddress;
    }

    /**
     * Fallback proxy host and port; an empty address and port -1 mean none was found.
     */
    static class MyProxy {
        public MyProxy() {

        }

        public String address = "";
        public int port = -1;
    }

    /**
     * Returns null only for a blank apn; otherwise it always returns a MyProxy, even when nothing
     * matched.
     */
    private static MyProxy getProxyByApn(String apn) {
        if (apn == null || apn.trim().length() <= 0) {
            return null;
        }
        MyProxy myProxy = new MyProxy();
        // Lowercasing and contains() make the match ignore case and any surrounding text in the
        // APN name.
        apn = apn.toLowerCase();

        // The loop runs once and each match breaks out, so the first matching type in this order
        // wins.
        do {
            if (apn.contains(APN_TYPE_CTWAP)) {
                ELog.info("search " + APN_TYPE_CTWAP);
                myProxy.address = "10.0.0.200";
                myProxy.port = 80;
                break;
            }
            if (apn.contains(APN_TYPE_CMWAP)) {
                ELog.info("search " + APN_TYPE_CMWAP);
                myProxy.address = "10.0.0.172";
                myProxy.port = 80;
                break;
            }
            if (apn.contains(APN_TYPE_UNIWAP)) {
                ELog.info("search " + APN_TYPE_UNIWAP);
                myProxy.address = "10.0.0.172";
                myProxy.port = 80;
                break;
            }

        } while (false);

        return myProxy;
    }

}
