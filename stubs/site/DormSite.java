/*
 * Stand-in for the dorm web site (dorm.cku.ac.kr), which cannot be reached here; the tests start it.
 * It serves http on port 80 and https on port 443, with a self-signed certificate for the site's name
 * that the JDK's keytool makes at start. stubs/hosts, given to the JVM as jdk.net.hosts.file, points
 * the name at this machine. Every page is built from site.properties beside this file, in the shapes
 * that the app's selectors read; the my-page pages find the resident by the PHPSESSID cookie.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class DormSite {
    private static final String HOST = "dorm.cku.ac.kr";
    private static final int PAGE_SIZE = 3;
    private final Properties data = new Properties();

    /** Starts the site once in this JVM. */
    public static synchronized void start() throws Exception {
        if (System.getProperty("dormsite.started") != null) return;
        DormSite site = new DormSite();
        try (Reader in = Files.newBufferedReader(Paths.get("stubs/site/site.properties"))) {
            site.data.load(in);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", site::handle);
            server.start();
        }
        System.setProperty("dormsite.started", "yes");
    }

    private static SSLContext sslContext() throws Exception {
        Path store = Files.createTempDirectory("dormsite").resolve("site.p12");
        Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", HOST, "-keyalg", "RSA", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", store.toString(), "-storepass", "dormsite")
                .inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        char[] password = "dormsite".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, password);
        }
        KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        managers.init(keys, password);
        // the environment's default TLS provider (Conscrypt under Robolectric), as the app's side takes it
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(managers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod()))
            query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String session = session(exchange.getRequestHeaders().getFirst("Cookie"));
        String path = exchange.getRequestURI().getPath(), code = query.getOrDefault("code", "");
        String body = null;
        if (path.equals("/cont/") && code.equals("020700")) body = meals();
        else if (path.equals("/board/") && "notice".equals(query.get("id"))) body = notices();
        else if (path.equals("/mypage/") && "view".equals(query.get("mode"))) body = view(session, code, query);
        else if (path.equals("/mypage/") && code.equals("070100")) body = resident(session);
        else if (path.equals("/mypage/") && (code.equals("070300") || code.equals("070200")))
            body = records(session, code, Integer.parseInt(query.getOrDefault("page", "1")));
        byte[] bytes = (body == null ? "<html><body>찾을 수 없는 페이지</body></html>" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty())
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        return values;
    }

    private String session(String cookie) {
        if (cookie != null)
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv[0].equals("PHPSESSID") && kv.length > 1 && data.containsKey("resident." + kv[1])) return kv[1];
            }
        return null;
    }

    /** The values of key.1, key.2, ... each split at '|'. */
    private List<String[]> list(String key) {
        List<String[]> rows = new ArrayList<>();
        for (int n = 1; data.containsKey(key + "." + n); n++) rows.add(data.getProperty(key + "." + n).split("\\|", -1));
        return rows;
    }

    private static String page(String content) {
        return "<html><head><meta charset=\"UTF-8\"></head><body>" + content + "</body></html>";
    }

    /** This week, Monday to Sunday, each day with its weekday's meals, under a header row in the table's body. */
    private String meals() {
        StringBuilder rows = new StringBuilder();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        for (int weekday = 1; weekday <= 7; weekday++, day.add(Calendar.DAY_OF_MONTH, 1)) {
            rows.append("<tr><th>[").append(day.get(Calendar.MONTH) + 1).append("월").append(day.get(Calendar.DAY_OF_MONTH)).append("일]</th>");
            for (String meal : data.getProperty("meal." + weekday).split("\\|"))
                rows.append("<td><ul><li>").append(meal.trim().replace(" / ", "<br>")).append("</li></ul></td>");
            rows.append("</tr>");
        }
        return page("<div class=\"middleline ofh\"><div class=\"table_schedule1 ofh\"><table><tbody><tr><th>날짜</th>"
                + "<th>조식</th><th>중식</th><th>석식</th></tr>" + rows + "</tbody></table></div></div>");
    }

    private String notices() {
        StringBuilder rows = new StringBuilder();
        List<String[]> notices = list("notice");
        for (int n = notices.size(); n >= 1; n--) {
            String[] notice = notices.get(n - 1);
            rows.append("<tr><td>").append(notice[0].equals("pinned") ? "[공지]" : String.valueOf(n))
                    .append("</td><td><a href=\"/board/?id=notice&amp;mode=V&amp;no=").append(n).append("\">")
                    .append(notice[1]).append("</a></td></tr>");
        }
        return page("<div class=\"margin_t_20 margin_b_20 table_listA\"><table><tbody>" + rows + "</tbody></table></div>");
    }

    /** name, number, university, subject, major, dorm, meal plan; a newcomer has no university, subject or major. */
    private String resident(String session) {
        StringBuilder cells = new StringBuilder();
        if (session != null) {
            String[] r = data.getProperty("resident." + session).split("\\|", -1);
            String[] shown = r[2].isEmpty() ? new String[]{r[0], r[1], r[5]} : r;
            for (String cell : shown) cells.append("<td>").append(cell).append("</td>");
        }
        return page("<div class=\"middleline\"><table><tbody><tr>" + cells + "</tr></tbody></table></div>");
    }

    /** The resident's points (070300) or stay-outs (070200); none without a resident. */
    private List<String[]> records(String session, String code) {
        return session == null ? new ArrayList<>() : list((code.equals("070300") ? "point." : "stayout.") + session);
    }

    /** One page of the resident's points (070300) or stay-outs (070200), links to the other pages. */
    private String records(String session, String code, int page) {
        boolean points = code.equals("070300");
        List<String[]> records = records(session, code);
        StringBuilder rows = new StringBuilder(), links = new StringBuilder();
        for (int n = (page - 1) * PAGE_SIZE + 1; n <= Math.min(page * PAGE_SIZE, records.size()); n++) {
            String[] r = records.get(n - 1);
            rows.append("<tr><td>").append(n).append("</td><td>").append(points ? "생활" : "외박").append("</td><td>")
                    .append(points ? r[0] + "</td><td>" + r[1] + " " + r[2] + "점</td><td>" + r[3] : r[0] + "</td><td>" + r[1] + "</td><td>" + r[2])
                    .append("</td><td><form method=\"post\"><input type=\"hidden\" name=\"registrationNo\" value=\"")
                    .append(number(session)).append("\"><input type=\"hidden\" name=\"seq\" value=\"").append(n)
                    .append("\"><input type=\"hidden\" name=\"mode\" value=\"view\"></form></td></tr>");
        }
        if (session != null && !points && records.isEmpty()) rows.append("<tr><td colspan=\"6\">외박신청 내역이 없습니다.</td></tr>");
        for (int p = 1; p <= (records.size() + PAGE_SIZE - 1) / PAGE_SIZE; p++)
            links.append(p == page ? "<strong>" + p + "</strong>" : "<a href=\"/mypage/?code=" + code + "&amp;page=" + p + "\">" + p + "</a>");
        String total = "";
        if (points && session != null) {
            int sum = 0;
            for (String[] r : records) sum += (r[1].equals("상점") ? 1 : -1) * Integer.parseInt(r[2]);
            total = "<div id=\"pointX\"><dl class=\"t\"><dt>합계</dt><dd>" + sum + "</dd></dl></div>";
        }
        return page(total + "<div class=\"middleline\"><table><thead><tr><th>번호</th></tr></thead><tbody>" + rows
                + "</tbody></table><div class=\"list_page bfont oth\">" + links + "</div></div>");
    }

    /** The record that registrationNo and seq name, as the rows of its view page. */
    private String view(String session, String code, Map<String, String> query) {
        StringBuilder rows = new StringBuilder();
        List<String[]> records = records(session, code);
        String seq = query.getOrDefault("seq", "");
        if (session != null && number(session).equals(query.get("registrationNo")) && seq.matches("\\d+")
                && Integer.parseInt(seq) >= 1 && Integer.parseInt(seq) <= records.size()) {
            String[] r = records.get(Integer.parseInt(seq) - 1);
            String name = data.getProperty("resident." + session).split("\\|")[0] + " (" + number(session) + ")";
            String[][] fields = code.equals("070300")
                    ? new String[][]{{"이름", name}, {"일자", r[0]}, {"구분", r[1] + " " + r[2] + "점"}, {"사유", r[3]}}
                    : new String[][]{{"이름", name}, {"기간", r[0]}, {"신청일", r[1]}, {"행선지 (사유)", r[3] + " (" + r[4] + ")"}, {"상태", r[2]}};
            for (String[] field : fields) rows.append("<tr><th>").append(field[0]).append("</th><td>").append(field[1]).append("</td></tr>");
        }
        return page("<div class=\"table_view1\"><table><tbody>" + rows + "</tbody></table></div>");
    }

    private String number(String session) {
        return data.getProperty("resident." + session).split("\\|")[1];
    }
}
