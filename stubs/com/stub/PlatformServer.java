// Stand-in for the real platform server and panel: this project does not rebuild the real server.
package com.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Answers the app's NetManage frames on localhost, one line per request:
 * {@code <KIND> <deviceId or -> <code> <payload>}. DEV, DEVNEW and SRV carry JSON with an int "Cmd",
 * TAP carries an XML document. Handlers run one at a time while holding this server's monitor, so they
 * may read and change {@link #getState()} freely; tests that read the state synchronize on the server.
 */
public class PlatformServer {

    /** Keys added to every XML request map; '@' cannot occur in an XML element name. */
    public static final String KEY_PAT = "@Pat";
    public static final String KEY_NAME = "@Name";

    private static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

    private final int m_s32Port;
    private final JsonObject m_state;
    private final Path m_seedDir;
    private final Map<Integer, BiFunction<String, JsonObject, JsonObject>> m_mapJson = new HashMap<>();
    private final Map<String, Function<Map<String, String>, String>> m_mapXml = new HashMap<>();
    private final Set<Socket> m_setClients = ConcurrentHashMap.newKeySet();
    private volatile ServerSocket m_serverSocket;

    public PlatformServer(int port, String seedPath) {
        m_s32Port = port;
        m_seedDir = Paths.get(seedPath).toAbsolutePath().getParent();
        m_state = readSeed(Paths.get(seedPath).getFileName().toString());
        onXml("GetDevList", this::getDevList);
        TimedDefencePanel.register(this);
        UpdatePanel.register(this);
        AlarmPanel.register(this);
        DevicePanel.register(this);
        VideoAlarmPanel.register(this);
        ScenePanel.register(this);
        WirelessPanel.register(this);
    }

    /** Reads a JSON data file that lies beside the main seed (each area of the panel keeps its own). */
    public JsonObject readSeed(String fileName) {
        try (Reader reader = Files.newBufferedReader(m_seedDir.resolve(fileName), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException("cannot read seed " + fileName, e);
        }
    }

    public synchronized JsonObject getState() {
        return m_state;
    }

    public synchronized void onJson(int cmd, BiFunction<String, JsonObject, JsonObject> handler) {
        m_mapJson.put(cmd, handler);
    }

    public synchronized void onXml(String requestName, Function<Map<String, String>, String> handler) {
        m_mapXml.put(requestName, handler);
    }

    public void start() {
        try {
            m_serverSocket = new ServerSocket(m_s32Port, 50, InetAddress.getLoopbackAddress());
        } catch (IOException e) {
            throw new UncheckedIOException("cannot bind port " + m_s32Port, e);
        }
        daemon(this::acceptLoop, "platform-accept").start();
    }

    public int getPort() {
        return m_serverSocket != null ? m_serverSocket.getLocalPort() : m_s32Port;
    }

    public void close() {
        closeQuietly(m_serverSocket);
        for (Socket socket : m_setClients) {
            closeQuietly(socket);
        }
        m_setClients.clear();
    }

    private void acceptLoop() {
        while (!m_serverSocket.isClosed()) {
            try {
                Socket socket = m_serverSocket.accept();
                m_setClients.add(socket);
                daemon(() -> serve(socket), "platform-client-" + socket.getPort()).start();
            } catch (IOException e) {
                return; // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            OutputStream out = socket.getOutputStream();
            String strLine;
            while ((strLine = reader.readLine()) != null) {
                String[] parts = strLine.split(" ", 4);
                if (parts.length < 3) {
                    continue;
                }
                String strPayload = parts.length == 4 ? parts[3] : "";
                String strReply = answer(parts[0], parts[1], strPayload);
                if (strReply == null) {
                    System.err.println("platform stand-in: unknown frame kind " + parts[0]);
                    continue;
                }
                byte[] bytes = (parts[0] + " " + parts[1] + " " + parts[2] + " " + strReply + "\n")
                        .getBytes(StandardCharsets.UTF_8);
                synchronized (out) {
                    out.write(bytes);
                    out.flush();
                }
            }
        } catch (IOException e) {
            // the client went away or the server closed
        } finally {
            m_setClients.remove(socket);
            closeQuietly(socket);
        }
    }

    private synchronized String answer(String kind, String deviceId, String payload) {
        if (kind.equals("TAP")) {
            return answerXml(payload);
        }
        return kind.matches("DEV|DEVNEW|SRV") ? answerJson(deviceId, payload).toString() : null;
    }

    private JsonObject answerJson(String deviceId, String payload) {
        int s32Cmd = -1;
        JsonObject handled = null;
        try {
            JsonObject request = JsonParser.parseString(payload).getAsJsonObject();
            s32Cmd = request.get("Cmd").getAsInt();
            BiFunction<String, JsonObject, JsonObject> handler = m_mapJson.get(s32Cmd);
            handled = handler == null ? null : handler.apply(deviceId, request);
        } catch (RuntimeException e) {
            System.err.println("platform stand-in: bad JSON request " + payload + ": " + e);
        }
        JsonObject reply = new JsonObject(); // "Cmd" first, then what the handler gave (or Ack 1)
        reply.addProperty("Cmd", s32Cmd);
        if (handled == null) {
            reply.addProperty("Ack", 1);
        } else {
            handled.entrySet().forEach(entry -> reply.add(entry.getKey(), entry.getValue()));
        }
        return reply;
    }

    private String answerXml(String payload) {
        Map<String, String> request = new LinkedHashMap<>();
        request.put(KEY_PAT, "Pat");
        request.put(KEY_NAME, "Error");
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler()); // throws on fatal errors, prints nothing
            Document document = builder.parse(new ByteArrayInputStream(payload.getBytes(StandardCharsets.UTF_8)));
            Element pat = children(document.getDocumentElement()).get(0);
            Element req = children(pat).get(0);
            request.put(KEY_PAT, pat.getTagName());
            request.put(KEY_NAME, req.getTagName());
            children(req).forEach(field -> request.put(field.getTagName(), field.getTextContent()));
            Function<Map<String, String>, String> handler = m_mapXml.get(req.getTagName());
            String strReply = handler == null ? null : handler.apply(request);
            if (strReply != null) {
                return strReply;
            }
        } catch (Exception e) {
            System.err.println("platform stand-in: bad XML request " + payload + ": " + e);
        }
        return replyXml(request, 1, "");
    }

    private String getDevList(Map<String, String> request) {
        JsonElement devices = m_state.getAsJsonObject("accounts").get(value(request.get("Account")));
        JsonArray array = devices != null && devices.isJsonArray() ? devices.getAsJsonArray() : new JsonArray();
        int s32Offset = Math.max(0, intValue(request.get("Offset"), 0));
        StringBuilder sb = new StringBuilder();
        for (int i = s32Offset; i < array.size(); i++) {
            JsonObject dev = array.get(i).getAsJsonObject();
            sb.append("<Dev>").append(element("Id", str(dev.get("Id").getAsString())))
                    .append(element("Name", str(dev.get("Name").getAsString())))
                    .append(element("Status", s32(dev.get("Status").getAsInt())))
                    .append(element("DevType", s64(dev.has("DevType") ? dev.get("DevType").getAsLong() : 0))).append("</Dev>");
        }
        return listReplyXml(request, array.size(), s32Offset, sb.toString());
    }

    // ---- helpers for handlers: typed values, reading them, reply XML ----

    public static String str(String s) { return s == null ? "STR,0|" : "STR," + s.length() + "|" + s; }
    public static String s32(int n) { return "S32,0,0|" + n; }
    public static String s64(long n) { return "S64,0,0|" + n; }
    public static String bol(boolean b) { return b ? "BOL|T" : "BOL|F"; }
    public static String bit(String bits) { return "BIT," + bits.length() + "|" + bits; }
    public static String dta(String s) { return s == null ? "DTA,0|" : "DTA," + s.length() + "|" + s; }

    /** The part after the first '|' of a typed value; the whole string if it has none; null stays null. */
    public static String value(String typed) {
        if (typed == null) {
            return null;
        }
        int s32Bar = typed.indexOf('|');
        return s32Bar < 0 ? typed : typed.substring(s32Bar + 1);
    }

    public static int intValue(String typed, int fallback) {
        try {
            return Integer.parseInt(value(typed).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    public static boolean boolValue(String typed) {
        return "T".equals(value(typed));
    }

    public static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
                .replace("'", "&apos;").replace("\n", "&#10;").replace("\r", "&#13;");
    }

    /** {@code <name>typed</name>}, the typed value escaped. */
    public static String element(String name, String typed) {
        return "<" + name + ">" + escape(typed) + "</" + name + ">";
    }

    /** The whole reply to a request map: Err first, then the already built field elements. */
    public static String replyXml(Map<String, String> request, int err, String fieldsXml) {
        String strPat = request.get(KEY_PAT);
        String strName = request.get(KEY_NAME);
        return XML_HEAD + "<Root><" + strPat + "><" + strName + ">" + element("Err", s32(err)) + fieldsXml
                + "</" + strName + "></" + strPat + "></Root>";
    }

    /** A successful list reply: Total and Offset, then one already built element per entry. */
    public static String listReplyXml(Map<String, String> request, int total, int offset, String entriesXml) {
        return replyXml(request, 0, element("Total", s32(total)) + element("Offset", s32(offset)) + entriesXml);
    }

    private static List<Element> children(Element parent) {
        List<Element> list = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                list.add((Element) node);
            }
        }
        return list;
    }

    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException | RuntimeException e) {
            // already closed or never opened
        }
    }

    public static void main(String[] args) throws InterruptedException {
        int s32Port = args.length > 0 ? Integer.parseInt(args[0]) : 18600;
        String strSeed = args.length > 1 ? args[1] : "stubs/platform-seed.json";
        PlatformServer server = new PlatformServer(s32Port, strSeed);
        server.start();
        System.out.println("platform stand-in listening on " + server.getPort());
        Thread.currentThread().join();
    }
}
