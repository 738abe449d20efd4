package server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The data of the backend stand-in, held in memory for the life of the server: accounts,
 * sessions (tokens), the verification codes it has "sent", the tickets it has issued, the app
 * configuration, advertisements, upload tokens and uploaded files, and a log of what it did
 * (a test reads a sent code with lastCode(mobile) or from log()).
 * Every method is synchronized on the store.
 */
public class Store {

    /** How long a sign-in token stays valid; after that calls get Codes.TOKEN_EXPIRED. */
    public long tokenLifetimeMillis = 7L * 24 * 3600 * 1000;
    /** How long a sent verification code may be used. */
    public long vcodeLifetimeMillis = 10L * 60 * 1000;

    public static class User {
        public long id;
        public String mobile;
        /** As the app sends it: the upper-case MD5 hex of the password (StringUtils.md5Upper). */
        public String password;
        public String nickname;
        public String avatar;
        public Integer gender;
        public Long regionId;
        public String birthday;
        public String description;
        public String backgroundUrl;
        public String createTime;
        public int registerType;
        public int personalizedRecommend = 1;
        /** The account's children as the app reads them (DBChild's fields); a test or the child calls fill it. */
        public final com.google.gson.JsonArray children = new com.google.gson.JsonArray();
        /** The reports the app uploaded for the account (common/uploadInfo: sourceType, uploadInfo). */
        public final com.google.gson.JsonArray uploadInfo = new com.google.gson.JsonArray();
    }

    public static class Session {
        public final String token;
        public final long userId;
        public long expiresAt;
        /** False once logged out or replaced by a refreshed token. */
        public boolean valid = true;

        Session(String token, long userId, long expiresAt) {
            this.token = token;
            this.userId = userId;
            this.expiresAt = expiresAt;
        }

        public boolean expired() {
            return System.currentTimeMillis() >= expiresAt;
        }
    }

    static class VCode {
        final String mobile;
        final int type;
        final String code;
        final long expiresAt;
        boolean used;

        VCode(String mobile, int type, String code, long expiresAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private long nextUserId = 10001;
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, VCode> vcodes = new LinkedHashMap<>();
    private final Map<String, String> lastCodes = new LinkedHashMap<>();
    /** Register / reset-password tickets: ticket -> kind + ":" + mobile. Used once. */
    private final Map<String, String> tickets = new LinkedHashMap<>();
    private final Map<String, String> appConfig = new LinkedHashMap<>();
    private final List<JsonObject> advertisements = new ArrayList<>();
    private final List<String> statEvents = new ArrayList<>();
    private final Map<String, Long> uploadTokens = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final List<String> log = new ArrayList<>();
    private final Map<String, Page> pages = new LinkedHashMap<>();
    /** The region table (DBArea's fields), by id; RegionEndpoints seeds it from the app's data/region asset. */
    private final Map<Long, JsonObject> regions = new LinkedHashMap<>();
    private JsonObject newVersion;
    private final com.google.gson.JsonArray closedFunctions = new com.google.gson.JsonArray();
    public int appFunctionLandDefaultType;
    public boolean statLaunchUpload;
    public int statIntervalBusiness = 60;

    public synchronized String newSecret(int bytes) {
        byte[] raw = new byte[bytes];
        random.nextBytes(raw);
        StringBuilder sb = new StringBuilder();
        for (byte b : raw) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public synchronized void log(String line) {
        log.add(line);
        System.out.println("[backend] " + line);
    }

    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    // ---- accounts

    public synchronized User userByMobile(String mobile) {
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                return u;
            }
        }
        return null;
    }

    /** Every account that holds this phone number (a phone may stand for several accounts), oldest first. */
    public synchronized List<User> usersByMobile(String mobile) {
        List<User> found = new ArrayList<>();
        for (User u : users.values()) {
            if (u.mobile != null && u.mobile.equals(mobile)) {
                found.add(u);
            }
        }
        return found;
    }

    public synchronized User userById(long id) {
        return users.get(id);
    }

    /** Adds an account; password is as the app sends it (upper-case MD5 hex), may be null. */
    public synchronized User addUser(String mobile, String password, int registerType) {
        User u = new User();
        u.id = nextUserId++;
        u.mobile = mobile;
        u.password = password;
        u.registerType = registerType;
        u.nickname = mobile == null ? "user" + u.id : mobile.replaceAll("^(\\d{3})\\d*(\\d{4})$", "$1****$2");
        u.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE).format(new Date());
        users.put(u.id, u);
        log("account " + u.id + " added for " + mobile);
        return u;
    }

    public synchronized void removeUser(long id) {
        users.remove(id);
        for (Session s : sessions.values()) {
            if (s.userId == id) {
                s.valid = false;
            }
        }
        log("account " + id + " removed");
    }

    // ---- sessions

    public synchronized Session openSession(long userId) {
        Session s = new Session(newSecret(16), userId, System.currentTimeMillis() + tokenLifetimeMillis);
        sessions.put(s.token, s);
        log("token issued to account " + userId);
        return s;
    }

    public synchronized Session session(String token) {
        return token == null ? null : sessions.get(token);
    }

    /** Lets a test age a token so that the next call gets Codes.TOKEN_EXPIRED. */
    public synchronized void expire(String token) {
        Session s = sessions.get(token);
        if (s != null) {
            s.expiresAt = System.currentTimeMillis() - 1;
        }
    }

    // ---- verification codes

    public synchronized String sendCode(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        String vcodeToken = newSecret(12);
        vcodes.put(vcodeToken, new VCode(mobile, type, code, System.currentTimeMillis() + vcodeLifetimeMillis));
        lastCodes.put(mobile, code);
        log("verification code " + code + " sent to " + mobile + " (type " + type + ")");
        return vcodeToken;
    }

    /** The last code "sent" to this phone number, or null. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Checks and uses up a code: it must be the one sent to this phone under this vcodeToken. */
    public synchronized void useCode(String mobile, String vcode, String vcodeToken) throws ApiError {
        VCode v = vcodeToken == null ? null : vcodes.get(vcodeToken);
        if (v == null || v.used || System.currentTimeMillis() >= v.expiresAt || vcode == null
                || !v.code.equals(vcode) || (mobile != null && !mobile.equals(v.mobile))) {
            throw new ApiError(Codes.VCODE_INVALID, "验证码错误或已失效");
        }
        v.used = true;
    }

    /**
     * Checks and uses up a code sent without its vcodeToken: the newest unused, unexpired code of
     * this type sent to this phone must be the one given.
     */
    public synchronized void useCode(String mobile, int type, String vcode) throws ApiError {
        VCode newest = null;
        for (VCode v : vcodes.values()) {
            if (v.mobile.equals(mobile) && v.type == type && !v.used && System.currentTimeMillis() < v.expiresAt) {
                newest = v;
            }
        }
        if (newest == null || vcode == null || !newest.code.equals(vcode)) {
            throw new ApiError(Codes.VCODE_INVALID, "验证码错误或已失效");
        }
        newest.used = true;
    }

    // ---- tickets

    public synchronized String issueTicket(String kind, String mobile) {
        String ticket = newSecret(12);
        tickets.put(ticket, kind + ":" + mobile);
        return ticket;
    }

    public synchronized void useTicket(String kind, String mobile, String ticket) throws ApiError {
        String held = ticket == null ? null : tickets.get(ticket);
        if (held == null || !held.equals(kind + ":" + mobile)) {
            throw new ApiError(Codes.BAD_TICKET, "请重新验证手机号");
        }
        tickets.remove(ticket);
    }

    // ---- configuration, advertisements, statistics

    public synchronized Map<String, String> appConfig() {
        return new LinkedHashMap<>(appConfig);
    }

    public synchronized void putAppConfig(String key, String value) {
        appConfig.put(key, value);
    }

    /** An advertisement as the app reads it (DBAdvertisement's fields: id, type, adName, picture ...). */
    public synchronized void addAdvertisement(JsonObject ad) {
        advertisements.add(ad.deepCopy());
    }

    public synchronized List<JsonObject> advertisements() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject ad : advertisements) {
            copy.add(ad.deepCopy());
        }
        return copy;
    }

    /** The version offered by version/check (NewVersionInfo's fields, with "buildId"); null: none. */
    public synchronized void publishVersion(JsonObject version) {
        newVersion = version == null ? null : version.deepCopy();
    }

    public synchronized JsonObject newVersion() {
        return newVersion == null ? null : newVersion.deepCopy();
    }

    /** A function (DBFunction's fields: menuCode, menuName ...) that common/getCloseAppFunction lists as closed. */
    public synchronized void closeFunction(JsonObject function) {
        closedFunctions.add(function.deepCopy());
    }

    public synchronized com.google.gson.JsonArray closedFunctions() {
        return closedFunctions.deepCopy();
    }

    public synchronized void addStatEvents(String logs) {
        statEvents.add(logs);
    }

    public synchronized List<String> statEvents() {
        return Collections.unmodifiableList(new ArrayList<>(statEvents));
    }

    // ---- web pages

    public static class Page {
        public final String html;
        public final long published;

        Page(String html, long published) {
            this.html = html;
            this.published = published;
        }
    }

    /** Publishes (or replaces) a page at a path such as agreement/User_Privacy_Policy_V2_0.html. */
    public synchronized void putPage(String path, String html) {
        pages.put(path, new Page(html, System.currentTimeMillis() / 1000 * 1000));
        log("page " + path + " published");
    }

    public synchronized Page page(String path) {
        return pages.get(path);
    }

    // ---- uploads

    public synchronized void addUploadToken(String token, long deadlineSeconds) {
        uploadTokens.put(token, deadlineSeconds);
    }

    public synchronized boolean uploadTokenValid(String token) {
        Long deadline = token == null ? null : uploadTokens.get(token);
        return deadline != null && System.currentTimeMillis() / 1000 < deadline;
    }

    public synchronized void putFile(String key, byte[] data) {
        files.put(key, data);
        log("file " + key + " stored (" + data.length + " bytes)");
    }

    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    // ---- regions

    /** Adds or replaces a region (DBArea's fields: id, parentId, grade, name ... isDel, updateTime). */
    public synchronized void putRegion(JsonObject region) {
        regions.put(region.get("id").getAsLong(), region.deepCopy());
    }

    public synchronized JsonObject region(long id) {
        JsonObject region = regions.get(id);
        return region == null ? null : region.deepCopy();
    }

    /** The regions whose updateTime ("yyyy-MM-dd HH:mm:ss") is after the time given; all when it is null. */
    public synchronized List<JsonObject> regionsChangedAfter(String time) {
        List<JsonObject> changed = new ArrayList<>();
        for (JsonObject region : regions.values()) {
            String updated = region.has("updateTime") && !region.get("updateTime").isJsonNull() ? region.get("updateTime").getAsString() : "";
            if (time == null || updated.compareTo(time) > 0) {
                changed.add(region.deepCopy());
            }
        }
        return changed;
    }
}
