/*
 * Stand-in for the app's PHP backend, which cannot be had here. It serves the scripts that the
 * app calls under any base path (the app's grg.server setting points at it), keeps users,
 * machines, GRG jobs, job types, job statuses, problems, reports and their photos in memory for
 * the run, seeded from stubs/seed.tsv, and computes every answer from that data and the request.
 *
 * Run by itself: java stubs/grgstub/BackendStub.java PORT
 */
package grgstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class BackendStub {
    private static final int PAGE = 10;
    private static final String[] GRG_FIELDS = {"nik", "wo", "cust", "serial", "product", "paket", "idmachine", "wotype"};
    private static final String[] REPORT_FIELDS = {"jobstat", "problem", "eta", "depart", "workstart", "workfinish",
            "remark", "part1", "part2", "part3", "part4", "qty1", "qty2", "qty3", "qty4", "latgrg", "longgrg"};

    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final HttpServer server;

    public BackendStub(int port, Path seed) throws IOException {
        String month = YearMonth.now().toString();
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] cells = line.split("\t");
            Map<String, String> row = new LinkedHashMap<>();
            for (int k = 1; k < cells.length; k++) {
                int eq = cells[k].indexOf('=');
                row.put(cells[k].substring(0, eq), cells[k].substring(eq + 1).replace("{month}", month));
            }
            table(cells[0]).add(row);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/views/appsmart2020/";
    }

    /**
     * Starts one stand-in for this JVM on a free port and points the app's grg.server at it.
     */
    public static synchronized String startForApp() throws IOException {
        if (System.getProperty("grg.server") == null) {
            System.setProperty("grg.server", new BackendStub(0, Path.of("stubs/seed.tsv")).baseUrl());
        }
        return System.getProperty("grg.server");
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = new BackendStub(Integer.parseInt(args[0]), Path.of(args.length > 1 ? args[1] : "stubs/seed.tsv"));
        System.out.println("Backend stand-in at " + stub.baseUrl());
    }

    private List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "application/json";
        synchronized (this) {
            Object answer = answer(script, p);
            if (answer instanceof byte[]) {
                body = (byte[]) answer;
                type = "image/jpeg";
            } else {
                body = answer == null ? null : json(answer).getBytes(StandardCharsets.UTF_8);
            }
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private Object answer(String script, Map<String, String> p) {
        switch (script) {
            case "read.php":
                return page(table("grg"), p, r -> r.get("nik").equals(p.get("nik"))
                        && r.get("tgl").compareTo(p.getOrDefault("dtfirst", "")) >= 0
                        && r.get("tgl").compareTo(p.getOrDefault("dtlast", "")) <= 0, "id", "tgl", "wo");
            case "readmachine.php":
                return page(table("machine"), p, r -> true, "idmachine", "serial", "customer", "product", "paket");
            case "readrepgrg.php":
                return page(table("report"), p, r -> r.get("idsfrep").equals(p.get("idsf")) && r.get("wosf").equals(p.get("wo")),
                        "idrep", "idsfrep", "wosf", "jobstat", "depart", "workstart", "workfinish");
            case "getType.php":
                return table("type");
            case "getJob.php":
                return table("jobstat");
            case "getProblem.php":
                return table("problem");
            case "uploaddata.php":
                return saveGrg(p, null);
            case "updateGRG.php":
                Map<String, String> grg = find("grg", "id", p.get("idgrg"));
                return grg == null ? result(0, "Unknown GRG " + p.get("idgrg")) : saveGrg(p, grg);
            case "uploadrepgrg.php":
                return saveReport(p, null);
            case "updateReportGRG.php":
                Map<String, String> report = find("report", "idrep", p.get("idrep"));
                return report == null ? result(0, "Unknown report " + p.get("idrep")) : saveReport(p, report);
            case "login.php":
                Map<String, String> user = find("user", "nik", p.get("username"));
                if (user == null || !user.get("nama").equals(p.get("password"))) return kode("0", "Wrong username or password");
                Map<String, Object> login = kode("1", "Welcome " + user.get("nama"));
                for (String f : new String[] {"nama", "proj", "area", "subarea"}) login.put(f, user.get(f));
                return login;
            case "getGRG.php":
                Map<String, String> job = find("grg", "id", p.get("id"));
                if (job == null || !job.get("wo").equals(p.get("wo"))) return kode("0", "Unknown GRG " + p.get("id"));
                Map<String, Object> detail = kode("1", "Found");
                detail.put("idmachine", job.get("idmachine"));
                detail.put("serialgrg", job.get("serial"));
                detail.put("customergrg", job.get("cust"));
                detail.put("productgrg", job.get("product"));
                detail.put("paketgrg", job.get("paket"));
                detail.put("jobtypegrg", job.get("wotype"));
                return detail;
            case "getReportGRG.php":
                Map<String, String> rep = find("report", "idrep", p.get("id"));
                if (rep == null) return kode("0", "Unknown report " + p.get("id"));
                Map<String, Object> fields = kode("1", "Found");
                for (String f : REPORT_FIELDS) fields.put(f, rep.get(f));
                fields.put("imggrg", rep.get("imggrg"));
                return fields;
            case "getWOGRG.php":
                String project = p.getOrDefault("project", "");
                if (project.isEmpty()) return kode("0", "No project given");
                int last = 0;
                for (Map<String, String> r : table("grg")) {
                    String wo = r.get("wo");
                    if (wo.matches(java.util.regex.Pattern.quote(project) + "-\\d+")) {
                        last = Math.max(last, Integer.parseInt(wo.substring(project.length() + 1)));
                    }
                }
                Map<String, Object> next = kode("1", "Next work order");
                next.put("autowogrg", String.format("%s-%04d", project, last + 1));
                return next;
            default:
                return photos.get(script);
        }
    }

    /**
     * The rows that match, numbered in "no" from 1, PAGE of them after the given offset.
     */
    private static List<Map<String, Object>> page(List<Map<String, String>> rows, Map<String, String> p,
                                                  Predicate<Map<String, String>> match, String... fields) {
        int offset = Integer.parseInt(p.getOrDefault("offset", "0"));
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> r : rows) if (match.test(r)) found.add(r);
        if (found.size() > 0 && found.get(0).containsKey("tgl")) found.sort(Comparator.comparing(r -> r.get("tgl")));
        List<Map<String, Object>> out = new ArrayList<>();
        for (int k = offset; k < found.size() && k < offset + PAGE; k++) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("no", k + 1);
            for (String f : fields) row.put(f, found.get(k).get(f));
            out.add(row);
        }
        return out;
    }

    private Map<String, Object> saveGrg(Map<String, String> p, Map<String, String> grg) {
        for (String f : new String[] {"nik", "wo", "idmachine", "wotype", "datesent"}) {
            if (p.getOrDefault(f, "").isEmpty()) return result(0, "Missing " + f);
        }
        if (find("user", "nik", p.get("nik")) == null) return result(0, "Unknown user " + p.get("nik"));
        if (grg == null) {
            grg = new LinkedHashMap<>();
            grg.put("id", nextId("grg", "id"));
            table("grg").add(grg);
        }
        for (String f : GRG_FIELDS) grg.put(f, p.getOrDefault(f, ""));
        grg.put("tgl", p.get("datesent"));
        return result(1, "GRG " + grg.get("id") + " saved");
    }

    private Map<String, Object> saveReport(Map<String, String> p, Map<String, String> report) {
        String photo = p.getOrDefault(report == null ? "image1" : "imggrg", "");
        if (report == null) {
            Map<String, String> grg = find("grg", "id", p.get("idsf"));
            if (grg == null || !grg.get("wo").equals(p.get("wo"))) return result(0, "Unknown GRG " + p.get("idsf"));
            if (p.getOrDefault("jobstat", "").isEmpty()) return result(0, "Missing jobstat");
            report = new LinkedHashMap<>();
            report.put("idrep", nextId("report", "idrep"));
            report.put("idsfrep", p.get("idsf"));
            report.put("wosf", p.get("wo"));
            report.put("nik", p.getOrDefault("nik", ""));
            report.put("imggrg", "");
            table("report").add(report);
        }
        for (String f : REPORT_FIELDS) report.put(f, p.getOrDefault(f, ""));
        if (!photo.isEmpty()) {
            String name = "rep" + report.get("idrep") + ".jpg";
            photos.put(name, Base64.getMimeDecoder().decode(photo));
            report.put("imggrg", name);
        }
        return result(1, "Report " + report.get("idrep") + " saved");
    }

    private Map<String, String> find(String table, String key, String value) {
        for (Map<String, String> r : table(table)) if (r.get(key).equals(value)) return r;
        return null;
    }

    private String nextId(String table, String key) {
        int max = 0;
        for (Map<String, String> r : table(table)) max = Math.max(max, Integer.parseInt(r.get(key)));
        return String.valueOf(max + 1);
    }

    private static Map<String, Object> result(int success, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        m.put("message", message);
        return m;
    }

    private static Map<String, Object> kode(String kode, String pesan) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("kode", kode);
        m.put("pesan", pesan);
        return m;
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 1) sb.append(',');
                sb.append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            for (Object o : (List<?>) value) sb.append(sb.length() > 1 ? "," : "").append(json(o));
            return sb.append(']').toString();
        }
        if (value instanceof Number) return value.toString();
        if (value == null) return "null";
        StringBuilder sb = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }
}
