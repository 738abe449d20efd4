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

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The customer-service chat's part of the backend stand-in: the addresses of the pages that the chat
 * hands to the agent with a conversation (ApiClient.getChildChatUrl / getMicroLessonChatUrl, read
 * as ResultUrl {url}). Each is the customer-service page of the code
 * (ConfigApi.CUSTOMER_SERVICE_URL) with what the request names as its query.
 *
 * And the chat server the chat library talks to over its WebSocket (ChatSocket; the app reaches it
 * when the system property yeemiao.chat.host is {@link #host()}): each frame is an &lt;imcc&gt;
 * document (XmlTool.sendInitXml / sendMessage2). The first, with &lt;properties&gt;, opens the
 * customer's session with the service number; each later &lt;message&gt; is kept in that session.
 * Every document is acknowledged with its msgID and the session's cache-sequence (a count of the
 * documents of the session); a customer's message is then answered by the agent, in a
 * &lt;response&gt; carrying a &lt;message&gt;, with the nick the session was opened with and the text
 * received.
 */
public class ChatEndpoints {

    static final String PAGE = "https://dm.service.example/app-page/customerService.html";

    private final Store store;
    private final ChatSocket socket = new ChatSocket(this::onFrame);
    /** The sessions by "host-im-number/cust-im-number". */
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private String host;

    /** One customer's conversation with a service number. */
    static final class Session {
        final Map<String, String> properties = new LinkedHashMap<>();
        final List<String> messages = new ArrayList<>();
        int sequence;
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
                String answer = "您好" + (nick == null || nick.isEmpty() ? "" : "，" + nick) + "，已收到您的消息：" + message.getTextContent();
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

    private static JsonObject url(String query) {
        JsonObject result = new JsonObject();
        result.addProperty("url", PAGE + "?" + query);
        return result;
    }

    private static String encode(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
