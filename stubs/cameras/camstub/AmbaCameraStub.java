/*
 * Serves two ports on the host named by amba.camera.host. An accepting thread gives each command
 * socket its own thread, which reads JSON objects one after another with a lenient reader and
 * writes each reply while holding that socket's lock. handle is synchronized, so the token,
 * settings, listing cursor and recording state are shared by every client in arrival order. The
 * HTTP port serves mediaRoot without any token, and stop relies on the sockets that start creates.
 */
package camstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for an Amba action camera (a Wi-Fi device), for tests and runs. It
 * binds System.getProperty("amba.camera.host") on the camera's ports: 7878, JSON requests and
 * replies back to back on one stream (257 starts the session and gives the token every later
 * request must carry, else rval -4; notices are msg_id 7), and 80, HTTP serving mediaRoot.
 * <p>
 * mediaRoot is the camera's web root: SD/AMBA/YYMMDD/ holds an Amba12 camera's files,
 * DCIM/100MEDIA/ the other chip's, SD/DCIM/100MEDIA/ an SJ8 Pro's (SJCAMSJ8PRO, SJCAMM50; listed
 * through 2049, two entries a page, "NAME,yyyyMMdd,HHmmss,SIZE"). A folder's page lists its
 * entries as {@code <a class="link" href="NAME">} with size and unit spans. Photos (769) and
 * recordings (514) are written to the model's folder; 1281, 1285 and 1025 take "/tmp/SD0/...",
 * "/tmp/fuse_d/..." or a bare name in that folder; 4 empties mediaRoot's files.
 * <p>
 * Tests read settings() (camera_mode and the settings 1/2/3/9 work on), isRecording(),
 * isBrowsing() (between 2051 and 2052) and isOff() (after 12).
 */
public class AmbaCameraStub {

    private static final int PAGE = 2;

    private final File mediaRoot;
    private final String model;
    private final boolean amba12;
    private final Map<String, String> settings = new LinkedHashMap<>();
    private final Map<String, List<String>> options = new LinkedHashMap<>();
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private ServerSocket server;
    private HttpServer http;
    private Thread acceptThread;
    private int token;
    private int listIndex;
    private int fileNo;
    private long recordStart;
    private boolean recording;
    private boolean browsing;
    private boolean off;

    public AmbaCameraStub(File mediaRoot, String model, boolean amba12) {
        this.mediaRoot = mediaRoot;
        this.model = model;
        this.amba12 = amba12;
        reset();
    }

    private void reset() {
        settings.clear();
        option("camera_mode", "normal_record", "normal_capture", "timelapse_video", "timelapse_photo", "burst_capture");
        option("video_resolution", "1920x1080 60P 16:9", "3840x2160 30P 16:9", "1920x1080 30P 16:9");
        option("tl_video_res", "1920x1080 30P 16:9");
        option("photo_size", "12M (4000x3000 4:3)", "8M (3264x2448 4:3)");
        option("video_quality", "S.Fine", "Fine", "Normal");
        option("photo_quality", "S.Fine", "Fine", "Normal");
        option("video_stamp", "off", "date", "time", "date/time");
        option("auto_power_off", "off", "3 minutes", "5 minutes", "10 minutes");
        settings.put("camera_clock", "2024-01-01 00:00:00");
    }

    // The first option is the default.
    private void option(String name, String... values) {
        options.put(name, Arrays.asList(values));
        settings.put(name, values[0]);
    }

    public synchronized Map<String, String> settings() {
        return new LinkedHashMap<>(settings);
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized boolean isBrowsing() {
        return browsing;
    }

    public synchronized boolean isOff() {
        return off;
    }

    public void start() throws IOException {
        String host = System.getProperty("amba.camera.host");
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(host, 7878));
        http = HttpServer.create(new InetSocketAddress(host, 80), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        acceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = server.accept();
                        clients.add(client);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                talk(client);
                            }
                        }).start();
                    }
                } catch (IOException e) {
                    // stopped
                }
            }
        });
        acceptThread.start();
    }

    /**
     * Closes both ports; the command port is free again once its accepting thread has ended.
     */
    public void stop() {
        try {
            server.close();
            acceptThread.join(5000);
        } catch (IOException | InterruptedException ignored) {
        }
        for (Socket client : clients) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
        http.stop(0);
    }

    private void talk(Socket client) {
        try {
            JsonReader reader = new JsonReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
            reader.setLenient(true);
            while (true) {
                JsonObject request = JsonParser.parseReader(reader).getAsJsonObject();
                String out = handle(request);
                synchronized (client) {
                    OutputStream os = client.getOutputStream();
                    os.write(out.getBytes(StandardCharsets.UTF_8));
                    os.flush();
                }
            }
        } catch (Exception e) {
            clients.remove(client);
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    /**
     * Returns the reply, followed by its notice when it has one, back to back.
     */
    private synchronized String handle(JsonObject request) throws Exception {
        int id = request.get("msg_id").getAsInt();
        String type = str(request, "type");
        String param = str(request, "param");
        JsonObject reply = new JsonObject();
        reply.addProperty("rval", 0);
        reply.addProperty("msg_id", id);
        JsonObject notice = null;
        if (id == 257) {
            token++;
            reply.addProperty("param", token);
            return reply.toString();
        }
        if (request.get("token") == null || request.get("token").getAsInt() != token) {
            reply.addProperty("rval", -4);
            return reply.toString();
        }
        String mode = settings.get("camera_mode");
        File file = file(param);
        switch (id) {
            case 11:
                if (model != null) reply.addProperty("model", model); // null: a reply without one
                reply.addProperty("chip", amba12 ? "A12" : "A7LS");
                reply.addProperty("fw_ver", "1.0.0");
                reply.addProperty("api_ver", "3.0");
                break;
            case 1:
                reply.addProperty("type", type);
                reply.addProperty("param", settings.get(type));
                if (!settings.containsKey(type)) reply.addProperty("rval", -14);
                break;
            case 2:
                reply.addProperty("type", type);
                reply.addProperty("param", param);
                if ("default_setting".equals(type)) {
                    reset();
                } else if (!settings.containsKey(type) || (options.containsKey(type) && !options.get(type).contains(param))) {
                    reply.addProperty("rval", -14);
                } else {
                    settings.put(type, param);
                    if ("camera_mode".equals(type)) notice = notice(param, null);
                }
                break;
            case 3:
                JsonArray all = new JsonArray();
                for (Map.Entry<String, String> entry : settings.entrySet()) {
                    JsonObject one = new JsonObject();
                    one.addProperty(entry.getKey(), entry.getValue());
                    all.add(one);
                }
                reply.add("param", all);
                break;
            case 9:
                reply.addProperty("param", param);
                if (options.containsKey(param)) {
                    reply.addProperty("permission", "settable");
                    JsonArray list = new JsonArray();
                    for (String option : options.get(param)) list.add(option);
                    reply.add("options", list);
                } else {
                    reply.addProperty("rval", -14);
                }
                break;
            case 4:
                empty(mediaRoot);
                break;
            case 12:
                off = true;
                break;
            case 13:
                reply.addProperty("type", "battery");
                reply.addProperty("param", "55");
                break;
            case 513:
                recording = true;
                recordStart = System.currentTimeMillis();
                notice = notice("timelapse_video".equals(mode) ? "start_timelapse_record" : "start_normal_record", null);
                break;
            case 514:
                recording = false;
                write(".MP4");
                notice = notice("timelapse_video".equals(mode) ? "stop_timelapse_record" : "stop_normal_record", null);
                break;
            case 515:
                reply.addProperty("param", recording ? (int) ((System.currentTimeMillis() - recordStart) / 1000) : 0);
                break;
            case 769:
                write(".JPG");
                notice = notice("burst_capture".equals(mode) ? "stop_burst_capture" : "stop_normal_capture", null);
                break;
            case 1025:
                if (!file.isFile()) {
                    reply.addProperty("rval", -1);
                    break;
                }
                reply.addProperty("type", type);
                reply.addProperty("size", file.length());
                reply.addProperty("md5sum", md5(file));
                break;
            case 1281:
                if (!file.delete()) reply.addProperty("rval", -1);
                break;
            case 1285:
                if (!file.isFile()) {
                    reply.addProperty("rval", -1);
                    break;
                }
                reply.addProperty("size", file.length());
                reply.addProperty("rem_size", 0);
                JsonArray sent = new JsonArray();
                JsonObject bytes = new JsonObject();
                bytes.addProperty("bytes sent", file.length());
                JsonObject sum = new JsonObject();
                sum.addProperty("md5sum", md5(file));
                sent.add(bytes);
                sent.add(sum);
                notice = notice("get_file_complete", sent);
                break;
            case 2049:
                File[] files = folder().listFiles();
                if (files == null) files = new File[0];
                Arrays.sort(files);
                if (listIndex >= files.length) listIndex = 0;
                reply.addProperty("index", listIndex);
                reply.addProperty("total", files.length);
                JsonArray page = new JsonArray();
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd,HHmmss");
                for (int i = listIndex; i < Math.min(listIndex + PAGE, files.length); i++) {
                    page.add(files[i].getName() + "," + format.format(new Date(files[i].lastModified())) + "," + files[i].length());
                }
                listIndex += PAGE;
                reply.add("param", page);
                break;
            case 2051:
                browsing = true;
                listIndex = 0;
                break;
            case 2052:
                browsing = false;
                break;
            case 259:
            case 260:
            case 261:
                break;
            default:
                reply.addProperty("rval", -9);
        }
        return notice == null ? reply.toString() : reply.toString() + notice.toString();
    }

    private static JsonObject notice(String type, JsonElement param) {
        JsonObject notice = new JsonObject();
        notice.addProperty("msg_id", 7);
        notice.addProperty("type", type);
        if (param != null) notice.add("param", param);
        return notice;
    }

    /**
     * Where this model keeps its files.
     */
    private File folder() {
        if ("SJCAMSJ8PRO".equals(model) || "SJCAMM50".equals(model)) {
            return new File(mediaRoot, "SD/DCIM/100MEDIA");
        }
        if (amba12) {
            return new File(mediaRoot, "SD/AMBA/" + new SimpleDateFormat("yyMMdd").format(new Date()));
        }
        return new File(mediaRoot, "DCIM/100MEDIA");
    }

    private File file(String path) {
        if (path == null || !path.startsWith("/tmp")) {
            return new File(folder(), String.valueOf(path));
        }
        path = path.substring(4).replace("/fuse_d", "");
        if (path.startsWith("/SD0/")) path = "/SD/" + path.substring(5);
        return new File(mediaRoot, path);
    }

    private void write(String ext) throws IOException {
        File dir = folder();
        dir.mkdirs();
        String name = new SimpleDateFormat("HHmmss").format(new Date()) + (fileNo++) + ext;
        Files.write(new File(dir, name).toPath(), ("media " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static void empty(File dir) {
        File[] files = dir.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) empty(f);
            else f.delete();
        }
    }

    private static String md5(File file) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private void serve(HttpExchange exchange) throws IOException {
        File file = new File(mediaRoot, exchange.getRequestURI().getPath());
        byte[] body;
        if (file.isDirectory()) {
            body = page(file).getBytes(StandardCharsets.UTF_8);
        } else if (file.isFile()) {
            body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochMilli(file.lastModified()).atZone(ZoneOffset.UTC)));
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String page(File dir) {
        File[] files = dir.listFiles();
        if (files == null) files = new File[0];
        Arrays.sort(files);
        StringBuilder sb = new StringBuilder("<html><body><table>\n");
        for (File f : files) {
            String name = f.getName() + (f.isDirectory() ? "/" : "");
            sb.append("<tr><td><a class=\"link\" href=\"").append(name).append("\">").append(name)
                    .append("</a></td><td><span class=\"size\">").append(f.isDirectory() ? "-" : String.valueOf(f.length()))
                    .append("</span><span class=\"unit\">").append(f.isDirectory() ? "" : "B").append("</span></td></tr>\n");
        }
        return sb.append("</table></body></html>\n").toString();
    }
}
