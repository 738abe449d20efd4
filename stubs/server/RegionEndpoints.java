package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static server.LibraryEndpoints.now;

/**
 * Region calls of the app (com.evrodor.module.base.model.region.RegionApi; the older API.regionList
 * shares region/list): the province/city/county table the app keeps in its AREA table, and the mark
 * of a region. The Store's region table starts as the rows the app ships in its asset data/region
 * (read from src/main/assets/data/region, the same line form RegionDataLoader.importLocalRegions
 * parses); changeRegion/removeRegion change a row and stamp its updateTime, so region/list hands
 * it to apps that synced before. Marks are set with setMark.
 */
public class RegionEndpoints {

    static final Path ASSET = Paths.get("src", "main", "assets", "data", "region");
    private static final String[] FIELDS = {"id", "parentId", "grade", "name", "shortName", "spelling", "shortSpelling",
            "path", "hot", "isDel", "sort", "updateTime"};

    private final Store store;
    /** regionId -> mark (ResultRegionMark.mark). */
    private final Map<Long, String> marks = new LinkedHashMap<>();

    private RegionEndpoints(Store store) {
        this.store = store;
    }

    static RegionEndpoints register(BackendServer server) {
        RegionEndpoints r = new RegionEndpoints(server.store());
        r.seed();
        server.open("region/list", r::list);
        server.open("regionMark/find", r::mark);
        return r;
    }

    private void seed() {
        if (!Files.exists(ASSET)) {
            return;
        }
        try {
            for (String line : Files.readAllLines(ASSET, StandardCharsets.UTF_8)) {
                String[] parts = line.split(",");
                if (parts.length < FIELDS.length) {
                    continue;
                }
                JsonObject region = new JsonObject();
                for (int i = 0; i < FIELDS.length; i++) {
                    String value = parts[i].trim();
                    if ("null".equals(value)) {
                        region.add(FIELDS[i], JsonNull.INSTANCE);
                    } else if (i <= 2 || (i >= 8 && i <= 10)) {
                        region.addProperty(FIELDS[i], Long.parseLong(value));
                    } else {
                        region.addProperty(FIELDS[i], value);
                    }
                }
                store.putRegion(region);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + ASSET, e);
        }
    }

    // ---- state a test (or a run) sets up

    /** Adds a region or changes the fields given of an existing one (DBArea's fields, id required); it counts as changed now. */
    public void changeRegion(JsonObject fields) {
        synchronized (store) {
            JsonObject region = store.region(fields.get("id").getAsLong());
            if (region == null) {
                region = new JsonObject();
                region.addProperty("isDel", 0);
            }
            for (Map.Entry<String, com.google.gson.JsonElement> e : fields.entrySet()) {
                region.add(e.getKey(), e.getValue().deepCopy());
            }
            region.addProperty("updateTime", now());
            store.putRegion(region);
            store.log("region " + region.get("id") + " changed");
        }
    }

    /** Marks a region deleted (isDel 1) as of now. */
    public void removeRegion(long id) {
        JsonObject fields = new JsonObject();
        fields.addProperty("id", id);
        fields.addProperty("isDel", 1);
        changeRegion(fields);
    }

    /** Sets the mark regionMark/find answers for a region. */
    public synchronized void setMark(long regionId, String mark) {
        marks.put(regionId, mark);
    }

    // ---- calls

    /** RegionApi.requestRegionList -> [DBArea]: the regions changed after modifyTime (all without one), deleted ones with isDel 1. */
    private Object list(Call c) {
        List<JsonObject> changed = store.regionsChangedAfter(c.string("modifyTime"));
        JsonArray out = new JsonArray();
        changed.forEach(out::add);
        return out;
    }

    /** RegionApi.requestRegionMark -> ResultRegionMark {regionId, mark}, or null when the region has no mark. */
    private synchronized Object mark(Call c) throws ApiError {
        Long regionId = c.number("regionId");
        if (regionId == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 regionId");
        }
        if (!marks.containsKey(regionId)) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("regionId", regionId);
        result.addProperty("mark", marks.get(regionId));
        return result;
    }
}
