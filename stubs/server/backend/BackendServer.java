// Stand-in for the app's backend server (not part of the project): users, tokens, notes, uploads,
// secret codes, video search, and the music search API, kept in memory.
package backend;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.stream.Collectors.joining;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.Function;
import java.util.regex.*;
import java.util.stream.Stream;

/** Run from the repo root: {@code java stubs/server/backend/BackendServer.java [port]}. */
public class BackendServer {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    record User(long id, String name, String phone, String password) {}

    /** A posted note; images holds upload paths such as "upload/7.jpg". */
    record Note(long id, String content, String createTime, long createUser, boolean open,
                List<String> images) {}

    /** One multipart part: its form name and raw bytes. */
    record Part(String name, byte[] data) {}

    /** Text that is already JSON, inserted as is. */
    record Raw(String json) {}

    // Mutable state is guarded by LOCK, except the concurrent token map.
    static final Object LOCK = new Object();
    static final Map<String, User> usersByPhone = new HashMap<>();
    /**
     * Login only ever adds tokens, so every token stays valid until the process exits; all state
     * lives in memory and is lost on restart.
     */
    static final Map<String, User> usersByToken = new ConcurrentHashMap<>();
    static final TreeMap<Long, Note> notes = new TreeMap<>();
    static final Map<Long, String> uploads = new HashMap<>();
    static long nextUserId = 1, nextNoteId = 1, nextImgId = 1;

    static volatile Path dataDir, uploadDir;
    static volatile List<String[]> videos, songs;

    /** POST endpoints that take a url-encoded form and answer JSON. */
    static final Map<String, Function<Map<String, String>, String>> FORM_ROUTES = Map.of(
            "/register.do", BackendServer::register, "/login.do", BackendServer::login,
            "/note/save.do", BackendServer::saveNote, "/note/findNotes.do", BackendServer::findNotes,
            "/note/delete.do", BackendServer::deleteNote, "/get_secret_key.do", BackendServer::secretKey,
            "/tvmovie/search.do", BackendServer::searchVideos, "/api/search/pc", BackendServer::searchMusic);

    /** Loads the data files and starts listening on 127.0.0.1:port (0 = any free port). */
    public static synchronized HttpServer start(int port) throws IOException {
        dataDir = Path.of(System.getProperty("backend.data", "stubs/server/data"));
        videos = loadTsv(dataDir.resolve("videos.tsv"), 2);
        songs = loadTsv(dataDir.resolve("songs.tsv"), 3);
        // Only the first start creates the upload directory. A later start in the same JVM keeps
        // it, and the static maps keep their contents too.
        if (uploadDir == null) uploadDir = Files.createTempDirectory("uploads");
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", BackendServer::handle);
        // Daemon workers let a test JVM exit after stop().
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-worker");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("backend on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Reads a tab-separated file; row i is line i + 1. */
    static List<String[]> loadTsv(Path file, int cols) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, UTF_8)) {
            String[] fields = line.split("\t", -1);
            if (fields.length < cols) throw new IOException(file + ": too few fields: " + line);
            rows.add(fields);
        }
        return List.copyOf(rows);
    }

    /** Routes by URI path, which also works for absolute URIs sent through a proxy. */
    static void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = in.readAllBytes();
            if (method.equals("GET") && path.startsWith("/upload/")) {
                serveFile(ex, uploadDir, path.substring(8));
            } else if (method.equals("GET") && path.startsWith("/covers/")) {
                serveFile(ex, dataDir.resolve("covers"), path.substring(8));
            } else if (!path.equals("/upload.do") && !FORM_ROUTES.containsKey(path)) {
                sendText(ex, 404, "not found");
            } else if (!method.equals("POST")) {
                sendText(ex, 405, "method not allowed");
            } else {
                String json = path.equals("/upload.do")
                        ? upload(ex.getRequestHeaders().getFirst("Content-Type"), body)
                        : FORM_ROUTES.get(path).apply(parseForm(new String(body, UTF_8)));
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(UTF_8));
            }
        } catch (IllegalArgumentException e) {
            sendText(ex, 400, "bad request: " + e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            sendText(ex, 500, "server error: " + e);
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static void sendText(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, "text/plain; charset=utf-8", (text + "\n").getBytes(UTF_8));
    }

    /** Serves a plain file name from dir; anything else is a 404. */
    static void serveFile(HttpExchange ex, Path dir, String name) throws IOException {
        if (name.isEmpty() || name.contains("..") || name.contains("/") || name.contains("\\")
                || !Files.isRegularFile(dir.resolve(name))) {
            sendText(ex, 404, "not found");
            return;
        }
        send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
                : "application/octet-stream", Files.readAllBytes(dir.resolve(name)));
    }

    /** Parses "a=1&b=2" (UTF-8); the first value of a repeated key wins. */
    static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            form.putIfAbsent(URLDecoder.decode(key, UTF_8), URLDecoder.decode(value, UTF_8));
        }
        return form;
    }

    /** Reads boundary=... or name="..." from a header value. */
    static String headerParam(String header, String name) {
        if (header == null) return null;
        Matcher m = Pattern.compile("(?i)(?:^|;)\\s*" + name + "\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))")
                .matcher(header);
        return !m.find() ? null : m.group(1) != null ? m.group(1) : m.group(2);
    }

    /** Splits a multipart body into parts with raw byte bodies. */
    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            // A delimiter followed by "--" closes the body, so anything after it is ignored.
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // last one
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(body, nextDelimiter, headEnd + 4);
            if (end < 0) throw new IllegalArgumentException("truncated multipart body");
            String disposition = null;
            for (String line : new String(body, start, headEnd - start, UTF_8).split("\r\n")) {
                if (line.regionMatches(true, 0, "content-disposition:", 0, 20)) {
                    disposition = line.substring(line.indexOf(':') + 1);
                }
            }
            parts.add(new Part(headerParam(disposition, "name"), Arrays.copyOfRange(body, headEnd + 4, end)));
            // end is the CRLF before the next delimiter, so skipping 2 bytes lands on that
            // delimiter's "--", which the loop then reads as the next one.
            pos = end + 2;
        }
        return parts;
    }

    static int indexOf(byte[] data, byte[] needle, int from) {
        outer:
        for (int i = from; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    /** Builds a JSON object from key/value pairs; values are String, Number, Boolean, Raw or List. */
    static String obj(Object... keyValues) {
        StringBuilder sb = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            sb.append(i == 0 ? "" : ",").append(quote((String) keyValues[i])).append(':');
            sb.append(value(keyValues[i + 1]));
        }
        return sb.append('}').toString();
    }

    static String value(Object v) {
        if (v instanceof String s) return quote(s);
        if (v instanceof Raw r) return r.json();
        if (v instanceof List<?> l) return l.stream().map(x -> value(x)).collect(joining(",", "[", "]"));
        return String.valueOf(v); // numbers and booleans
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else {
                sb.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return sb.append('"').toString();
    }

    /** The usual answer: resultCode, resultMessage, then any extra key/value pairs. */
    static String reply(int code, String message, Object... extra) {
        return obj(Stream.concat(Stream.of("resultCode", code, "resultMessage", message),
                Arrays.stream(extra)).toArray());
    }

    static User userFor(Map<String, String> form) {
        return usersByToken.get(form.getOrDefault("token", ""));
    }

    /** A whole number of at least min, or def when missing or invalid. */
    static int intParam(String s, int def, int min) {
        try {
            return Math.max(min, Integer.parseInt(s.trim()));
        } catch (RuntimeException e) {
            return def;
        }
    }

    static boolean containsIgnoreCase(String text, String word) {
        return text.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT));
    }

    static <T> List<T> slice(List<T> all, long skip, long take) {
        return all.stream().skip(skip).limit(take).toList();
    }

    static String register(Map<String, String> f) {
        String phone = f.getOrDefault("phone", "").trim();
        String password = f.getOrDefault("password", "");
        // Any non-blank code passes, because nothing in this server compares it with anything.
        if (!phone.matches("1\\d{10}")) return reply(0, "请输入正确的11位手机号");
        if (password.length() < 6 || password.length() > 18) return reply(0, "密码长度应为6-18位");
        if (f.getOrDefault("code", "").isBlank()) return reply(0, "请输入验证码");
        synchronized (LOCK) {
            if (usersByPhone.containsKey(phone)) return reply(0, "该手机号已注册");
            usersByPhone.put(phone, new User(nextUserId++, phone, phone, password));
        }
        return reply(1, "注册成功");
    }

    static String login(Map<String, String> f) {
        String token = UUID.randomUUID().toString().replace("-", "");
        User u;
        synchronized (LOCK) {
            u = usersByPhone.get(f.getOrDefault("phone", "").trim());
            // If the password field is missing, f.get gives null and equals(null) is false, so
            // login fails instead of throwing.
            if (u == null || !u.password().equals(f.get("password"))) return reply(0, "手机号或密码错误");
            usersByToken.put(token, u);
        }
        return reply(1, "登录成功", "user",
                new Raw(obj("id", u.id(), "name", u.name(), "phone", u.phone(), "token", token)));
    }

    /** Stores every "file" part as <imgId>.jpg; the token comes in the "params" part. */
    static String upload(String contentType, byte[] body) throws IOException {
        String boundary = headerParam(contentType, "boundary");
        if (boundary == null || !contentType.regionMatches(true, 0, "multipart/", 0, 10)) {
            return reply(0, "请使用multipart/form-data上传");
        }
        User u = null;
        List<Part> files = new ArrayList<>();
        for (Part p : parseMultipart(body, boundary)) {
            if ("params".equals(p.name()) && u == null) u = userFor(parseForm(new String(p.data(), UTF_8)));
            if ("file".equals(p.name())) files.add(p);
        }
        if (u == null) return reply(0, "请先登录");
        if (files.isEmpty()) return reply(0, "没有上传文件");
        List<Raw> items = new ArrayList<>();
        synchronized (LOCK) {
            for (Part p : files) {
                long id = nextImgId++;
                Files.write(uploadDir.resolve(id + ".jpg"), p.data());
                uploads.put(id, "upload/" + id + ".jpg");
                items.add(new Raw(obj("img_id", id, "path", uploads.get(id))));
            }
        }
        return reply(1, "上传成功", "items", items);
    }

    static String saveNote(Map<String, String> f) {
        User u = userFor(f);
        String content = f.getOrDefault("content", "");
        if (u == null) return reply(0, "请先登录");
        if (content.isBlank()) return reply(0, "内容不能为空");
        synchronized (LOCK) {
            List<String> images = new ArrayList<>();
            for (String id : f.getOrDefault("img", "").split("_")) {
                if (id.isEmpty()) continue;
                // Ids come joined by underscores, such as "3_7". The 18-digit limit keeps
                // parseLong from overflowing, and one unknown id rejects the whole note before any
                // id is taken.
                String path = id.matches("\\d{1,18}") ? uploads.get(Long.parseLong(id)) : null;
                if (path == null) return reply(0, "图片不存在: " + id);
                images.add(path);
            }
            long id = nextNoteId++;
            notes.put(id, new Note(id, content, LocalDateTime.now().format(TIME), u.id(),
                    "1".equals(f.get("isOpen")), List.copyOf(images)));
        }
        return reply(1, "发布成功");
    }

    /** type 1: everyone's open notes; otherwise (default 0) the caller's own. Newest first, 10 a page. */
    static String findNotes(Map<String, String> f) {
        User u = userFor(f);
        boolean everyone = "1".equals(f.get("type"));
        if (u == null) return reply(0, "请先登录");
        List<Note> matched;
        synchronized (LOCK) {
            matched = notes.descendingMap().values().stream()
                    .filter(n -> everyone ? n.open() : n.createUser() == u.id()).toList();
        }
        List<Raw> items = new ArrayList<>();
        // Pages count from 1 and hold 10 notes each, so num=3 skips 20 and returns notes 21 to 30.
        // A missing or bad num gives page 1.
        for (Note n : slice(matched, (intParam(f.get("num"), 1, 1) - 1) * 10L, 10)) {
            List<Raw> images = n.images().stream().map(p -> new Raw(obj("path", p))).toList();
            items.add(new Raw(obj("id", n.id(), "content", n.content(), "create_time", n.createTime(),
                    "create_user", n.createUser(), "images", images)));
        }
        return reply(1, "查询成功", "notes", items);
    }

    static String deleteNote(Map<String, String> f) {
        User u = userFor(f);
        String id = f.getOrDefault("note_id", "").trim();
        if (u == null) return reply(0, "请先登录");
        synchronized (LOCK) {
            Note n = id.matches("\\d{1,18}") ? notes.get(Long.parseLong(id)) : null;
            if (n == null) return reply(0, "记录不存在");
            if (n.createUser() != u.id()) return reply(0, "只能删除自己的记录");
            notes.remove(n.id());
        }
        return reply(1, "删除成功");
    }

    static String secretKey(Map<String, String> f) {
        if (userFor(f) == null) return reply(0, "请先登录");
        int secret = ThreadLocalRandom.current().nextInt(1_000_000);
        // The code is random on each call and is never stored, so no route here checks it later.
        return reply(1, "获取成功", "secret", String.format("%06d", secret));
    }

    /** Videos whose name contains the search word; id is the line number in videos.tsv. */
    static String searchVideos(Map<String, String> f) {
        String word = f.getOrDefault("name", "");
        int page = intParam(f.get("page"), 1, 1);
        int size = Math.min(100, intParam(f.get("page_size"), 10, 1));
        List<Raw> matched = new ArrayList<>();
        for (int i = 0; i < videos.size(); i++) {
            String[] v = videos.get(i);
            // An empty name matches every video, because every string contains the empty string.
            if (containsIgnoreCase(v[0], word)) matched.add(new Raw(obj("id", i + 1, "name", v[0], "img", v[1])));
        }
        return reply(1, "查询成功", "video", slice(matched, (long) (page - 1) * size, size));
    }

    /** Mimics the public music search answer: songs whose name or artist contains s. */
    static String searchMusic(Map<String, String> f) {
        String word = f.getOrDefault("s", "");
        int offset = intParam(f.get("offset"), 0, 0);
        int limit = Math.min(100, intParam(f.get("limit"), 20, 1));
        List<String[]> matched = songs.stream()
                .filter(s -> containsIgnoreCase(s[0], word) || containsIgnoreCase(s[1], word)).toList();
        List<Raw> items = slice(matched, offset, limit).stream().map(s -> new Raw(obj("name", s[0],
                "artists", List.of(new Raw(obj("name", s[1]))), "mp3Url", s[2]))).toList();
        // Unlike the other routes, this answer has no resultCode, and code is always 200, even
        // when nothing matches.
        return obj("code", 200, "result", new Raw(obj("songCount", matched.size(), "songs", items)));
    }
}
