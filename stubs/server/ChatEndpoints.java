package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The customer-service chat's part of the backend stand-in: the addresses of the pages that the chat
 * hands to the agent with a conversation (ApiClient.getChildChatUrl / getMicroLessonChatUrl, read
 * as ResultUrl {url}). Each is the customer-service page of the code
 * (ConfigApi.CUSTOMER_SERVICE_URL) with what the request names as its query; the online service
 * (OauthApi.fetchOnlineCustomerServiceUrl, read as ResultOnlineCustomerServiceUrl) is that page
 * for the signed-in user.
 *
 * And the chat server the chat library talks to over its WebSocket (ChatSocket; the app reaches it
 * when the system property yeemiao.chat.host is {@link #host()}): each frame is an &lt;imcc&gt;
 * document (XmlTool.sendInitXml / sendMessage2). The first, with &lt;properties&gt;, opens the
 * customer's session with the service number; each later &lt;message&gt; is kept in that session.
 * Every document is acknowledged with its msgID and the session's cache-sequence (a count of the
 * documents of the session); a customer's message is then answered by the agent, in a
 * &lt;response&gt; carrying a &lt;message&gt;, with the nick the session was opened with and the text
 * received; a message announcing an uploaded file (&lt;weixin&gt;&lt;img|voice|file&gt;URL&lt;/...&gt;&lt;/weixin&gt;,
 * XmlTool.sendFileMessage) is answered with the kind and size of the upload that URL names.
 *
 * The same port is the chat's file server (ChatUtil's upload and download addresses): a multipart
 * POST to "/" with the part "file" (and "type", the extension, for chosen files) is kept and
 * answered with the name it is kept under (the MD5 of its bytes, with the extension); GET
 * /download/NAME gives it back. {@link #closeConnections} drops the chat's sockets from the
 * server's side, as a restarting chat server does.
 */
public class ChatEndpoints {

    static final String PAGE = "https://dm.service.example/app-page/customerService.html";
    /** Store keys of the chat's uploads: FILES + name. */
    static final String FILES = "chat/";
    private static final Pattern FILE_MESSAGE = Pattern.compile("<weixin><(img|voice|file)>(.*?)</\\1></weixin>");

    private final Store store;
    private final ChatSocket socket = new ChatSocket(this::onFrame, this::onHttp);
    /** The sessions by "host-im-number/cust-im-number". */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private String host;

    /** One customer's conversation with a service number. */
    static final class Session {
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<String> messages = new ArrayList<>();
        int sequence;
        int openings;
    }

    ChatEndpoints(Store store) {
        this.store = store;
    }

    /** Opens the chat's WebSocket port; http://127.0.0.1:PORT, for yeemiao.chat.host. */
    synchronized String start() throws IOException {
        host = "http://127.0.0.1:" + socket.start();
        store.log("chat listening at " + host);
        return host;
    }

    synchronized void stop() {
        socket.stop();
    }

    /** http://127.0.0.1:PORT once the backend has started: the host the chat library is pointed at. */
    public synchronized String host() {
        return host;
    }

    /** The texts the customer custId has sent in its session, in order (empty without a session). */
    public List<String> messages(String custId) {
        synchronized (sessions) {
            List<String> all = new ArrayList<>();
            for (Map.Entry<String, Session> e : sessions.entrySet()) {
                if (e.getKey().endsWith("/" + custId)) {
                    all.addAll(e.getValue().messages);
                }
            }
            return all;
        }
    }

    /** The properties the customer custId opened its session with (empty without a session). */
    public Map<String, String> properties(String custId) {
        synchronized (sessions) {
            Map<String, String> all = new LinkedHashMap<>();
            for (Map.Entry<String, Session> e : sessions.entrySet()) {
                if (e.getKey().endsWith("/" + custId)) {
                    all.putAll(e.getValue().properties);
                }
            }
            return all;
        }
    }

    /** How many times the customer custId has opened (or, after a broken socket, reopened) its session. */
    public int openings(String custId) {
        synchronized (sessions) {
            int count = 0;
            for (Map.Entry<String, Session> e : sessions.entrySet()) {
                if (e.getKey().endsWith("/" + custId)) {
                    count += e.getValue().openings;
                }
            }
            return count;
        }
    }

    /** Closes every open chat socket from the server's side (1001, going away); returns how many. */
    public int closeConnections() {
        int closed = socket.closeAll(1001);
        store.log("chat: " + closed + " connection(s) closed by the server");
        return closed;
    }

    /** The file server: upload (POST /) and download (GET /download/NAME). */
    private ChatSocket.HttpAnswer onHttp(String method, String path, Map<String, String> headers, byte[] body) {
        if ("POST".equals(method) && "/".equals(path)) {
            Map<String, byte[]> parts = UploadEndpoints.multipart(headers.get("content-type"), body);
            if (parts == null || !parts.containsKey("file")) {
                return new ChatSocket.HttpAnswer(400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            }
            byte[] file = parts.get("file");
            String type = parts.containsKey("type") ? new String(parts.get("type"), StandardCharsets.UTF_8) : "";
            String name = BackendServer.md5Hex(new String(file, StandardCharsets.ISO_8859_1)) + (type.isEmpty() ? "" : "." + type);
            store.putFile(FILES + name, file);
            return new ChatSocket.HttpAnswer(200, "text/plain", name.getBytes(StandardCharsets.UTF_8));
        }
        byte[] file = "GET".equals(method) && path.startsWith("/download/") ? store.file(FILES + path.substring("/download/".length())) : null;
        return file == null ? new ChatSocket.HttpAnswer(404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8))
                : new ChatSocket.HttpAnswer(200, "application/octet-stream", file);
    }

    /** The agent's answer to a message: a file announcement names the upload it points at. */
    private String answer(String nick, String text) {
        String hello = "您好" + (nick == null || nick.isEmpty() ? "" : "，" + nick);
        Matcher file = FILE_MESSAGE.matcher(text);
        if (!file.matches()) {
            return hello + "，已收到您的消息：" + text;
        }
        String kind = "img".equals(file.group(1)) ? "图片" : "voice".equals(file.group(1)) ? "语音" : "文件";
        String url = file.group(2);
        int at = url.indexOf("/download/");
        byte[] data = at < 0 ? null : store.file(FILES + url.substring(at + "/download/".length()));
        return data == null ? hello + "，未能取到您的" + kind + "，请重新发送"
                : hello + "，已收到您的" + kind + "（" + data.length + " 字节）";
    }

    private void onFrame(ChatSocket.Connection connection, String xml) {
        Document doc;
        try {
            // The library puts a property's own xml declaration inside <properties>; declarations
            // are dropped before the document is read.
            String body = xml.replaceAll("<\\?xml[^>]*\\?>", "");
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(body)));
        } catch (Exception e) {
            store.log("chat: not an imcc document: " + xml);
            return;
        }
        String code = text(doc, "code");
        String hostNumber = text(doc, "host-im-number");
        String custNumber = text(doc, "cust-im-number");
        String msgId = text(doc, "msgID");
        Element message = (Element) doc.getElementsByTagName("message").item(0);
        boolean opening = doc.getElementsByTagName("properties").getLength() > 0;
        int sequence;
        String nick;
        synchronized (sessions) {
            Session session = sessions.computeIfAbsent(hostNumber + "/" + custNumber, k -> new Session());
            if (opening) {
                NodeList properties = doc.getElementsByTagName("property");
                for (int i = 0; i < properties.getLength(); i++) {
                    Element p = (Element) properties.item(i);
                    session.properties.put(p.getAttribute("key"), p.getAttribute("value"));
                }
                session.openings++;
            } else if (message != null) {
                session.messages.add(message.getTextContent());
            }
            sequence = ++session.sequence;
            nick = session.properties.get("imUserNick");
        }
        store.log("chat " + code + " " + custNumber + (opening ? " opened" : ": " + (message == null ? "" : message.getTextContent())));
        try {
            connection.send("<imcc><command><code>" + escape(code) + "</code></command><response><result>0</result><msgID>"
                    + escape(msgId) + "</msgID><cache-sequence>" + sequence + "</cache-sequence></response></imcc>");
            if (!opening && message != null) {
                String answer = answer(nick, message.getTextContent());
                connection.send("<imcc><command><code>receivemessage</code></command><response><cache-sequence>" + sequence
                        + "</cache-sequence><host-im-number>" + escape(hostNumber) + "</host-im-number><cust-im-number>" + escape(custNumber)
                        + "</cust-im-number><msgID>" + UUID.randomUUID() + "</msgID><message message-type=\"0\" date-time=\""
                        + System.currentTimeMillis() + "\">" + escape(answer) + "</message></response></imcc>");
            }
        } catch (IOException e) {
            store.log("chat: answer not sent to " + custNumber);
        }
    }

    private static String text(Document doc, String tag) {
        NodeList nodes = doc.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent();
    }

    private static String escape(String value) {
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static ChatEndpoints register(BackendServer server) {
        ChatEndpoints e = new ChatEndpoints(server.store());
        server.post("customerService/child/chatUrl", e::childUrl);
        server.post("customerService/course/chatUrl", e::courseUrl);
        server.post("oauth/oauthManage/getOnlineCustomerServiceUrl", e::onlineUrl);
        return e;
    }

    /** customerService/child/chatUrl: the page of the account's child "childId"; another's child is refused. */
    Object childUrl(Call c) throws ApiError {
        Store.User user = c.user();
        long childId = LibraryEndpoints.required(c, "childId");
        synchronized (store) {
            for (JsonElement e : user.children) {
                JsonObject child = e.getAsJsonObject();
                if (child.get("id").getAsLong() == childId) {
                    return url("childId=" + childId + "&userId=" + user.id);
                }
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "宝宝不存在");
    }

    /** customerService/course/chatUrl: the page of the lesson "courseId" as the user stands in it. */
    Object courseUrl(Call c) throws ApiError {
        Store.User user = c.user();
        long courseId = LibraryEndpoints.required(c, "courseId");
        return url("courseId=" + courseId + "&courseName=" + encode(c.string("courseName"))
                + "&currentStage=" + encode(c.string("currentStage")) + "&totalStage=" + encode(c.string("totalStage"))
                + "&userId=" + user.id);
    }

    /** OauthApi.fetchOnlineCustomerServiceUrl -> ResultOnlineCustomerServiceUrl: the service page of the signed-in user. */
    Object onlineUrl(Call c) throws ApiError {
        JsonObject result = new JsonObject();
        result.addProperty("customerServiceUrl", PAGE + "?userId=" + c.user().id);
        return result;
    }

    private static JsonObject url(String query) {
        JsonObject result = new JsonObject();
        result.addProperty("url", PAGE + "?" + query);
        return result;
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
