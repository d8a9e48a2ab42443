package camstub;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an LY camera (a device): a small loopback server on System.getProperty
 * ("ly.camera.host"), HTTP on port 80 and the event socket on port 3333. It answers
 * {@code GET /?custom=1&cmd=N[&par=..|&str=..]} in XML from its own state (mode, recording,
 * settings, clock, Wi-Fi, files) and sends notices (3020 record start 8 / stop 9, 2020 record
 * seconds once a second) on the event socket, one XML line each.
 *
 * mediaRoot layout: mediaRoot/DCIM/MOVIE (videos, *.MP4) and mediaRoot/DCIM/PHOTO (photos,
 * *.JPG); both are created at start. GET /DCIM/MOVIE/ and /DCIM/PHOTO/ give the camera's HTML
 * folder page, GET /DCIM/X/name gives the file (with ?custom=1&cmd=4001, its thumbnail: the same
 * bytes). Delete (4003) takes "A:\DCIM\X\name" for mediaRoot/DCIM/X/name. Capture (1001) adds a
 * photo, stopping a recording adds a video, format (3010) empties both folders.
 *
 * version: the text that 3012 returns: "660" leads the app to model 660; another text without
 * commas (e.g. "CAM") makes it check the device id, giving SJCAM655 when it passes.
 * validDeviceId: whether the device id that 3027 returns passes that check (20201234) or not
 * (12345678).
 * Getters for tests: getMode(), isRecording(), getSetting(cmd), getClock() ("date time" as set),
 * getSsid()/getPassword() (as saved by 3021), isLiveView(), isShutdown(), hasEventClient() (an
 * event socket is connected). Settings (3014, each set with par): 2002, 1002, 2003, 2007, 2008 and
 * 3009 (TV system: 0 NTSC, 1 PAL), the items of the params data of SJCAM655 and 660; reset
 * (3011) restores their defaults.
 */
public class LYCameraStub {

    public static final String VALID_DEVICE_ID = "20201234";
    public static final String INVALID_DEVICE_ID = "12345678";

    private static final Map<String, String> DEFAULT_SETTINGS = new LinkedHashMap<String, String>();

    static {
        DEFAULT_SETTINGS.put("2002", "1");
        DEFAULT_SETTINGS.put("1002", "0");
        DEFAULT_SETTINGS.put("2003", "1");
        DEFAULT_SETTINGS.put("2007", "1");
        DEFAULT_SETTINGS.put("2008", "0");
        DEFAULT_SETTINGS.put("3009", "0");
    }

    private final File mediaRoot;
    private final String version;
    private final String deviceId;
    private final Map<String, String> settings = new HashMap<String, String>(DEFAULT_SETTINGS);
    private final List<Socket> eventClients = new ArrayList<Socket>();
    private final List<Thread> acceptThreads = new ArrayList<Thread>();
    private ServerSocket http;
    private ServerSocket events;
    private ScheduledExecutorService timer;
    private ScheduledFuture<?> ticker;
    private int mode = 1;
    private int recordSeconds;
    private boolean recording;
    private boolean liveView;
    private boolean shutdown;
    private String date;
    private String time;
    private String ssid = "LYCAM";
    private String password = "12345678";
    private String newSsid;
    private String newPassword;
    private int fileNo;

    public LYCameraStub(File mediaRoot, String version, boolean validDeviceId) {
        this.mediaRoot = mediaRoot;
        this.version = version;
        this.deviceId = validDeviceId ? VALID_DEVICE_ID : INVALID_DEVICE_ID;
    }

    public void start() throws IOException {
        new File(mediaRoot, "DCIM/MOVIE").mkdirs();
        new File(mediaRoot, "DCIM/PHOTO").mkdirs();
        String host = System.getProperty("ly.camera.host");
        timer = Executors.newSingleThreadScheduledExecutor();
        http = bind(host, 80);
        events = bind(host, 3333);
        accept(http, false);
        accept(events, true);
    }

    /**
     * Closes both ports and waits until they are free again.
     */
    public void stop() {
        synchronized (this) {
            closeEvents();
            close(http);
            if (timer != null) {
                timer.shutdownNow();
            }
        }
        for (Thread t : acceptThreads) {
            try {
                t.join(5000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public synchronized int getMode() {
        return mode;
    }

    public synchronized boolean isRecording() {
        return recording;
    }

    public synchronized String getSetting(String cmd) {
        return settings.get(cmd);
    }

    public synchronized String getClock() {
        return date + " " + time;
    }

    public synchronized String getSsid() {
        return ssid;
    }

    public synchronized String getPassword() {
        return password;
    }

    public synchronized boolean isLiveView() {
        return liveView;
    }

    public synchronized boolean isShutdown() {
        return shutdown;
    }

    public synchronized boolean hasEventClient() {
        return !eventClients.isEmpty();
    }

    private static ServerSocket bind(String host, int port) throws IOException {
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(host, port));
        return s;
    }

    private void accept(final ServerSocket server, final boolean event) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        if (event) {
                            synchronized (LYCameraStub.this) {
                                eventClients.add(s);
                            }
                            continue;
                        }
                        Thread h = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        });
                        h.setDaemon(true);
                        h.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        t.setDaemon(true);
        t.start();
        acceptThreads.add(t);
    }

    private void serve(Socket s) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String[] requestLine = in.readLine().split(" ");
            while (!in.readLine().isEmpty()) {
                // headers are not needed
            }
            String target = requestLine[1];
            int q = target.indexOf('?');
            String path = URLDecoder.decode(q < 0 ? target : target.substring(0, q), "UTF-8");
            Map<String, String> query = new HashMap<String, String>();
            if (q >= 0) {
                for (String kv : target.substring(q + 1).split("&")) {
                    int e = kv.indexOf('=');
                    query.put(kv.substring(0, e), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
                }
            }
            byte[] body;
            String type = "text/xml";
            File f = new File(mediaRoot, path);
            if (f.isFile() && path.startsWith("/DCIM/")) {
                body = Files.readAllBytes(f.toPath());
                type = "application/octet-stream";
            } else if (f.isDirectory() && path.startsWith("/DCIM/") && path.length() > 6) {
                body = folderPage(path, f).getBytes(StandardCharsets.UTF_8);
                type = "text/html";
            } else if ("1".equals(query.get("custom")) && query.containsKey("cmd")) {
                body = command(Integer.parseInt(query.get("cmd")), query.get("par"), query.get("str"))
                        .getBytes(StandardCharsets.UTF_8);
            } else {
                body = null;
            }
            OutputStream out = s.getOutputStream();
            String head = body == null
                    ? "HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n"
                    : "HTTP/1.1 200 OK\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.UTF_8));
            if (body != null) {
                out.write(body);
            }
            out.flush();
        } catch (Exception e) {
            // a broken request gets no answer
        } finally {
            close(s);
        }
    }

    private String folderPage(String path, File dir) {
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        StringBuilder page = new StringBuilder("<html><head><title>Index of " + path
                + "</title></head><body><h1>Index of " + path
                + "</h1><table><tr><th>Name</th><th>Size</th><th>Date</th><th></th></tr>\n");
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            page.append("<tr><td><a href=\"").append(path).append(f.getName()).append("\"><b>")
                    .append(f.getName()).append("</b></a><td align=right>").append(f.length())
                    .append("<td align=right>").append(format.format(new Date(f.lastModified())))
                    .append("<td align=right><a href=\"").append(path).append(f.getName())
                    .append("?del=1\">Remove</a></td></tr>\n");
        }
        return page.append("</table></body></html>").toString();
    }

    private synchronized String command(int cmd, String par, String str) throws IOException {
        String key = String.valueOf(cmd);
        switch (cmd) {
            case 3012:
                return reply(cmd, 0, "<String>" + version + "</String>");
            case 3027:
                return reply(cmd, 0, "<Value>" + deviceId + "</Value>");
            case 3016:
                return reply(cmd, mode, "");
            case 3001:
                mode = Integer.parseInt(par);
                return reply(cmd, 0, "");
            case 2016:
                return reply(cmd, 0, "<Value>" + (recording ? recordSeconds : 0) + "</Value>");
            case 3014:
                StringBuilder list = new StringBuilder();
                for (Map.Entry<String, String> e : settings.entrySet()) {
                    list.append("<Cmd>").append(e.getKey()).append("</Cmd><Status>")
                            .append(e.getValue()).append("</Status>");
                }
                return reply(cmd, 0, list.toString());
            case 3005:
                date = str;
                return reply(cmd, 0, "");
            case 3006:
                time = str;
                return reply(cmd, 0, "");
            case 1001:
                newFile("PHOTO", ".JPG");
                return reply(cmd, 0, "");
            case 2001:
                record("1".equals(par));
                return reply(cmd, 0, "");
            case 3019:
                return reply(cmd, 0, "<Value>3</Value>");
            case 2015:
                liveView = "1".equals(par);
                return reply(cmd, 0, "");
            case 3010:
                for (String folder : new String[]{"MOVIE", "PHOTO"}) {
                    File[] files = new File(mediaRoot, "DCIM/" + folder).listFiles();
                    for (File f : files == null ? new File[0] : files) {
                        f.delete();
                    }
                }
                return reply(cmd, 0, "");
            case 3011:
                settings.clear();
                settings.putAll(DEFAULT_SETTINGS);
                return reply(cmd, 0, "");
            case 3003:
                newSsid = str;
                return reply(cmd, 0, "");
            case 3004:
                newPassword = str;
                return reply(cmd, 0, "");
            case 3021:
                ssid = newSsid != null ? newSsid : ssid;
                password = newPassword != null ? newPassword : password;
                return reply(cmd, 0, "");
            case 3007:
                shutdown = true;
                closeEvents();
                return reply(cmd, 0, "");
            case 4003:
                File f = new File(mediaRoot, str.replace("A:\\", "").replace('\\', '/'));
                return reply(cmd, str.startsWith("A:\\") && f.delete() ? 0 : -1, "");
            default:
                if (settings.containsKey(key) && par != null) {
                    settings.put(key, par);
                    return reply(cmd, 0, "");
                }
                return reply(cmd, -256, "");
        }
    }

    private void record(boolean start) throws IOException {
        if (start && !recording) {
            recording = true;
            recordSeconds = 0;
            notice(3020, 8);
            ticker = timer.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    synchronized (LYCameraStub.this) {
                        notice(2020, ++recordSeconds);
                    }
                }
            }, 1, 1, TimeUnit.SECONDS);
        } else if (!start && recording) {
            recording = false;
            ticker.cancel(false);
            notice(3020, 9);
            newFile("MOVIE", ".MP4");
        }
    }

    private void newFile(String folder, String ext) throws IOException {
        String name = new SimpleDateFormat("yyyy_MMdd_HHmmss").format(new Date())
                + String.format("_%03d", ++fileNo) + ext;
        // Each photo from capture and each video from a stopped recording gets the same four fixed
        // bytes here, whatever the scene or the length of the recording, unlike a real camera,
        // whose files hold the captured image or footage.
        Files.write(new File(mediaRoot, "DCIM/" + folder + "/" + name).toPath(),
                new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
    }

    private void notice(int cmd, int status) {
        byte[] line = (reply(cmd, status, "").replace("\n", "") + "\n").getBytes(StandardCharsets.UTF_8);
        for (Socket s : new ArrayList<Socket>(eventClients)) {
            try {
                s.getOutputStream().write(line);
                s.getOutputStream().flush();
            } catch (IOException e) {
                eventClients.remove(s);
                close(s);
            }
        }
    }

    private static String reply(int cmd, int status, String more) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<Function>\n<Cmd>" + cmd + "</Cmd>\n<Status>"
                + status + "</Status>\n" + more + "</Function>\n";
    }

    private synchronized void closeEvents() {
        close(events);
        for (Socket s : eventClients) {
            close(s);
        }
        eventClients.clear();
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
