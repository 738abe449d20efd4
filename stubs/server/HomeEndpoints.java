package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen's feed in the backend stand-in: the recommended contents that the inoculation tab
 * lists (BbsApi.listHomepageRecommend, bbs/content/homepageContent, through BbsRepository and
 * RecommendPresenter), the growth recommendation that the home tab's HealthFragment lists
 * (BbsApi.listGrowthRecommend, bbs/content/growthRecommendContent, through RecommendLoader) and the
 * education recommendation of its FeedLoader (BbsApi.listEducationRecommend,
 * bbs/content/educationRecommendContent). The home screen's
 * advertisements are ConfigEndpoints' (ad/get-ads-map ...).
 *
 * Contents (vo.Content's fields: id, contentName, contentType, contentSummary, imgUrls, stats ...)
 * are published with publish(...). A reply is a RecommendContent {contentList, pageArr}: the
 * contents are served in pages of PAGE_SIZE, newest first; pageArr is [the page served], which the
 * app keeps and sends back, so the next call serves the page after it (back to the first after
 * the last).
 */
public class HomeEndpoints {

    public static final int PAGE_SIZE = 6;

    private final List<JsonObject> contents = new ArrayList<>();
    private long nextContentId = 1;

    private HomeEndpoints() {
    }

    public static HomeEndpoints register(BackendServer server) {
        HomeEndpoints h = new HomeEndpoints();
        server.open("bbs/content/homepageContent", h::recommend);
        server.open("bbs/content/educationRecommendContent", h::recommend);
        server.open("bbs/content/growthRecommendContent", h::recommend);
        return h;
    }

    /** Publishes a content (newest first in the feed); gives it an id when it has none. Returns its id. */
    public synchronized long publish(JsonObject content) {
        JsonObject copy = content.deepCopy();
        if (!copy.has("id")) {
            copy.addProperty("id", nextContentId++);
        }
        if (!copy.has("contentId")) {
            copy.add("contentId", copy.get("id"));
        }
        contents.add(0, copy);
        return copy.get("id").getAsLong();
    }

    synchronized Object recommend(Call c) throws ApiError {
        int pages = (contents.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        JsonArray pageArr = new JsonArray();
        if (pages > 0) {
            int last = lastPage(c);
            int page = last < 0 || last + 1 >= pages ? 0 : last + 1;
            for (int i = page * PAGE_SIZE; i < contents.size() && i < (page + 1) * PAGE_SIZE; i++) {
                list.add(contents.get(i).deepCopy());
            }
            pageArr.add(page);
        }
        data.add("contentList", list);
        data.add("pageArr", pageArr);
        return data;
    }

    /** The page the caller was served last (pageArr's first number), -1 when it sends none. */
    private static int lastPage(Call c) throws ApiError {
        JsonElement e = c.params.get("pageArr");
        if (e == null || e.isJsonNull()) {
            return -1;
        }
        try {
            if (e.isJsonPrimitive()) {
                e = JsonParser.parseString(e.getAsString());
            }
            JsonArray array = e.getAsJsonArray();
            return array.size() == 0 || array.get(0).isJsonNull() ? -1 : array.get(0).getAsInt();
        } catch (RuntimeException ex) {
            throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 pageArr");
        }
    }
}
