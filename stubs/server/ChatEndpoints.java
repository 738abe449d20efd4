package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The customer-service chat's part of the backend stand-in: the addresses of the pages that the chat
 * hands to the agent with a conversation (ApiClient.getChildChatUrl / getMicroLessonChatUrl, read
 * as ResultUrl {url}). Each is the customer-service page of the code
 * (ConfigApi.CUSTOMER_SERVICE_URL) with what the request names as its query.
 */
public class ChatEndpoints {

    static final String PAGE = "https://dm.service.example/app-page/customerService.html";

    private final Store store;

    ChatEndpoints(Store store) {
        this.store = store;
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
