// HTTP stand-in for the robo-advisor relay API and web pages (common/RA/api and common/UI/RA:
// https://www.relay-server.example:8050 and https://www.service.example:8050, the URLs of the
// release build) and the branch list host (m.branches.example:80). The names map to 127.0.0.1
// through stubs/hosts. Port 8050 speaks TLS with a certificate made for those two names at start
// (JDK keytool), which this JVM's HTTPS clients are told to trust, as a test device trusts a test
// CA. Answers the three POSTs of the RA relay from the data held here (portfolios, RA users); other
// paths (branch list XML ...) are registered by the parts that own them with route(path, handler).
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class HttpStandIn {

    /** bind address; -Dweb.host=127.0.0.x lets separate test runs on one machine keep apart */
    public static final String HOST = System.getProperty("web.host", "127.0.0.1");
    /** RA relay API and RA pages port (HTTPS, BaseApi and CRAWebViewLayout release URLs) */
    public static final int RA_PORT = 8050;
    /** branch list host port (http://m.branches.example/...) */
    public static final int WEB_PORT = 80;

    /** Answers one request: returns {status, content type, body}. */
    public interface Route {
        Object[] handle(String method, String path, String query, String body) throws Exception;
    }

    private static final Map<String, Route> ROUTES = new ConcurrentHashMap<>();
    private static final List<HttpServer> servers = new ArrayList<>();
    private static boolean started;

    // ---------------------------------------------------------------- RA relay data

    public static class Portfolio {
        public final String name, invstTp, periodName, accEarningRate;

        Portfolio(String name, String invstTp, String periodName, String accEarningRate) {
            this.name = name;
            this.invstTp = invstTp;
            this.periodName = periodName;
            this.accEarningRate = accEarningRate;
        }
    }

    public static class RaUser {
        public String telCd, userMdn, userName, userLevel;
        public boolean agreed;
    }

    public static final List<Portfolio> portfolios = new ArrayList<>();
    public static final List<RaUser> raUsers = new ArrayList<>();

    static {
        portfolios.add(new Portfolio("안정추구형 포트폴리오", "1", "3개월", "4.82"));
        portfolios.add(new Portfolio("위험중립형 포트폴리오", "3", "6개월", "9.15"));
        portfolios.add(new Portfolio("적극투자형 포트폴리오", "5", "1년", "-2.37"));
        RaUser u = new RaUser();
        u.telCd = "01012345678";
        u.userMdn = "01012345678";
        u.userName = "예시회원";
        u.userLevel = "01";
        raUsers.add(u);

        route("/relay/portfolio/list", (m, p, q, body) -> {
            StringBuilder sb = new StringBuilder("{\"resultCd\":\"0000\",\"portfolioList\":[");
            synchronized (portfolios) {
                for (int i = 0; i < portfolios.size(); i++) {
                    Portfolio pf = portfolios.get(i);
                    if (i > 0) sb.append(',');
                    sb.append("{\"portfolioName\":").append(q(pf.name)).append(",\"invstTp\":").append(q(pf.invstTp))
                            .append(",\"periodName\":").append(q(pf.periodName)).append(",\"accEarningRate\":")
                            .append(q(pf.accEarningRate)).append('}');
                }
            }
            return json(sb.append("]}").toString());
        });
        route("/relay/svc/userDataInfo", (m, p, q, body) -> {
            String telCd = field(body, "telCd"), mdn = field(body, "userMdn");
            if (!"6".equals(field(body, "channelCd"))) return json("{\"resultCd\":\"9001\"}");
            RaUser user = find(telCd, mdn);
            if (user == null) return json("{\"resultCd\":\"1001\",\"userData\":[]}");
            return json("{\"resultCd\":\"0000\",\"userData\":[{\"telCd\":" + q(user.telCd) + ",\"userMdn\":" + q(user.userMdn)
                    + ",\"userName\":" + q(user.userName) + ",\"userLevel\":" + q(user.userLevel) + "}]}");
        });
        route("/relay/svc/freeJoin", (m, p, q, body) -> {
            String telCd = field(body, "telCd"), mdn = field(body, "mdn");
            if (!"6".equals(field(body, "channelCd")) || telCd.isEmpty()) return json("{\"resultCd\":\"9001\"}");
            synchronized (raUsers) {
                RaUser user = find(telCd, mdn);
                if (user == null) {
                    user = new RaUser();
                    user.telCd = telCd;
                    user.userMdn = mdn;
                    user.userName = "";
                    raUsers.add(user);
                }
                user.userLevel = "01";
                user.agreed = "Y".equals(field(body, "termsFlag"));
            }
            return json("{\"resultCd\":\"0000\"}");
        });
    }

    public static RaUser find(String telCd, String mdn) {
        synchronized (raUsers) {
            for (RaUser u : raUsers) {
                if ((!telCd.isEmpty() && telCd.equals(u.telCd)) || (!mdn.isEmpty() && mdn.equals(u.userMdn))) return u;
            }
        }
        return null;
    }

    /** A flat string field of a JSON request ("" if absent). */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json == null ? "" : json);
        return m.find() ? m.group(1) : "";
    }

    static String q(String s) {
        return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"";
    }

    public static Object[] json(String text) {
        return new Object[]{200, "application/json;charset=UTF-8", text};
    }

    // ---------------------------------------------------------------- server

    /** Adds or replaces the answer for a path (any port). */
    public static void route(String path, Route route) {
        ROUTES.put(path, route);
    }

    /**
     * Starts both listeners and returns at once; a port already in use (another instance) is
     * left to that instance.
     */
    public static synchronized void start() {
        if (started) return;
        started = true;
        ServicePages.register();
        for (int port : new int[]{RA_PORT, WEB_PORT}) {
            try {
                InetSocketAddress at = new InetSocketAddress(InetAddress.getByName(HOST), port);
                HttpServer server;
                if (port == RA_PORT) {
                    HttpsServer https = HttpsServer.create(at, 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(tls()));
                    server = https;
                } else {
                    server = HttpServer.create(at, 0);
                }
                server.createContext("/", new Dispatcher());
                server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "http-standin");
                    t.setDaemon(true);
                    return t;
                }));
                server.start();
                servers.add(server);
            } catch (BindException e) {
                System.err.println("web: port " + port + " in use");
            } catch (Exception e) {
                System.err.println("web: port " + port + ": " + e);
            }
        }
    }

    /**
     * Key and self-signed certificate of the TLS listener, for the names the release build uses;
     * HTTPS clients of this JVM trust it.
     */
    private static SSLContext tls() throws Exception {
        File file = File.createTempFile("web-standin", ".p12");
        file.delete();
        try {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", file.getPath(),
                    "-storetype", "PKCS12", "-storepass", "standin", "-keypass", "standin", "-alias", "web", "-keyalg", "RSA",
                    "-keysize", "2048", "-validity", "30", "-dname", "CN=www.relay-server.example",
                    "-ext", "SAN=dns:www.relay-server.example,dns:www.service.example").redirectErrorStream(true).start();
            p.getInputStream().transferTo(OutputStream.nullOutputStream());
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore store = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(store, "standin".toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(store);
            SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
            return ctx;
        } finally {
            file.delete();
        }
    }

    public static synchronized void stop() {
        for (HttpServer s : servers) s.stop(0);
        servers.clear();
        started = false;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("web: listening on " + HOST + ":" + RA_PORT + " and :" + WEB_PORT);
        Thread.currentThread().join();
    }

    static class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange ex) throws IOException {
            Object[] answer;
            try {
                String body = read(ex.getRequestBody());
                Route r = ROUTES.get(ex.getRequestURI().getPath());
                answer = r == null ? new Object[]{404, "text/plain;charset=UTF-8", "not found"}
                        : r.handle(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(), body);
            } catch (Exception e) {
                answer = new Object[]{500, "text/plain;charset=UTF-8", String.valueOf(e)};
            }
            byte[] out = answer[2] instanceof byte[] ? (byte[]) answer[2] : String.valueOf(answer[2]).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (String) answer[1]);
            ex.sendResponseHeaders((Integer) answer[0], out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }

        private static String read(InputStream in) throws IOException {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
