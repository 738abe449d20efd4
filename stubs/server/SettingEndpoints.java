package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The calls of the user home page and the settings screens (com.evrodor.module.user / setting):
 * UserApi.submitFeedback (feedback/user/save), UserApi.getHomePageStatistics
 * (bbs/homepage/statistics), UserApi.getUserInfoByUserId, FollowApi's follow, follower and
 * visitor calls (bbs/followSystem/*, bbs/homepage/addVisitorInfo), OauthApi's authorisation
 * management (oauth/oauthManage/*) and a partner page's request for it (oauth/initOauth/initJsAuthCode).
 * State is kept here, per server, guarded by the store's lock; what it did goes to the store's log.
 */
public class SettingEndpoints {

    /** FollowApi.getFollowingList / getFollowerList / getMutualFollowList: the "type" values. */
    static final int LIST_FOLLOWING = 1;
    static final int LIST_FOLLOWERS = 2;
    static final int LIST_MUTUAL = 3;

    private final Store store;
    /** follower id -> ids of the users it follows. */
    private final Map<Long, Set<Long>> following = new LinkedHashMap<>();
    /** visited user id -> visitor ids, newest last. */
    private final Map<Long, Set<Long>> visitors = new LinkedHashMap<>();
    /** user id -> authorised third-party applications (ResultAuthorize's fields). */
    private final Map<Long, List<JsonObject>> authorizations = new LinkedHashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private long nextId = 1;
    /** The app's official account, which followDefault makes a user follow (0: none set). */
    private long officialAccountId;
    /** user id -> when the account last marked its follow feed read. */
    private final Map<Long, String> followReadMarks = new LinkedHashMap<>();
    /** The partners' platforms (addThirdPlatform). */
    private final List<JsonObject> thirdPlatforms = new ArrayList<>();
    /** How long an authorisation code holds, in seconds (URLValidateResult.expiresIn). */
    static final int AUTH_CODE_SECONDS = 600;
    /** How many users the circle's recommendation module shows. */
    static final int RECOMMEND_MODULE_SIZE = 3;

    private SettingEndpoints(Store store) {
        this.store = store;
    }

    public static SettingEndpoints register(BackendServer server) {
        SettingEndpoints s = new SettingEndpoints(server.store());
        server.post("feedback/user/save", s::saveFeedback);
        server.post("bbs/homepage/statistics", s::statistics);
        server.post("user/getUserInfoByUserId", s::userInfoById);
        server.post("bbs/followSystem/followOrCancle", s::followOrCancel);
        server.post("bbs/followSystem/batchFollow", s::batchFollow);
        server.post("bbs/followSystem/followList", s::followList);
        server.post("bbs/followSystem/relation", s::relation);
        server.post("bbs/followSystem/followDefault", s::followDefault);
        server.post("bbs/followSystem/readMark", s::readMark);
        server.post("bbs/followSystem/recommendfollowList", s::recommendFollowList);
        server.post("forum/content/recommendedModule", s::recommendedModule);
        server.post("bbs/homepage/addVisitorInfo", s::addVisitor);
        server.post("oauth/oauthManage/getUserAuthorizeList", s::authorizeList);
        server.post("oauth/oauthManage/deleteUserAuthorize", s::deleteAuthorize);
        server.post("oauth/initOauth/getThirdPlatformList", s::thirdPlatformList);
        server.post("oauth/initOauth/initJsAuthCode", s::initJsAuthCode);
        return s;
    }

    /** UserApi.submitFeedback: the feedback is kept and logged -> Integer (its id) */
    Object saveFeedback(Call c) throws ApiError {
        Store.User user = c.user();
        String description = c.required("description");
        JsonObject entry = c.params.deepCopy();
        synchronized (store) {
            long id = nextId++;
            entry.addProperty("id", id);
            entry.addProperty("userId", user.id);
            feedback.add(entry);
            store.log("feedback " + id + " from account " + user.id + ": " + description);
            return id;
        }
    }

    /** UserApi.getHomePageStatistics -> ResultHomePageStatistics */
    Object statistics(Call c) throws ApiError {
        Store.User me = c.user();
        Long target = c.number("targetUserId");
        long userId = target == null || target <= 0 ? me.id : target;
        synchronized (store) {
            JsonObject data = new JsonObject();
            Set<Long> visited = visitors.get(userId);
            data.addProperty("visitorNum", visited == null ? 0 : visited.size());
            data.addProperty("newVisitorNum", 0);
            data.addProperty("attentionNum", followingOf(userId).size());
            data.addProperty("fansNum", followersOf(userId).size());
            data.addProperty("newFansNum", 0);
            data.addProperty("praiseNum", 0);
            data.addProperty("newPraiseNum", 0);
            return data;
        }
    }

    /** UserApi.getUserInfoByUserId -> UserHomePageInfo (the account's public fields) */
    Object userInfoById(Call c) throws ApiError {
        c.user();
        Long userId = c.number("userId");
        Store.User u = userId == null ? null : store.userById(userId);
        if (u == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "用户不存在");
        }
        synchronized (store) {
            JsonObject o = new JsonObject();
            o.addProperty("userId", u.id);
            o.addProperty("id", u.id);
            o.addProperty("nickname", u.nickname);
            o.addProperty("avatar", u.avatar);
            o.addProperty("description", u.description);
            o.addProperty("backgroundUrl", u.backgroundUrl);
            o.addProperty("gender", u.gender);
            o.addProperty("fansNum", followersOf(u.id).size());
            o.addProperty("attentionNum", followingOf(u.id).size());
            return o;
        }
    }

    /** FollowApi.followUser / unfollowUser ("cancle") -> ResultType {type: the relation afterwards, as relation()} */
    Object followOrCancel(Call c) throws ApiError {
        Store.User me = c.user();
        long target = requiredUser(c, "userId");
        boolean cancel = "true".equals(c.string("cancle"));
        synchronized (store) {
            if (cancel) {
                followingOf(me.id).remove(target);
            } else {
                if (target == me.id) {
                    throw new ApiError(Codes.BAD_PARAMETER, "不能关注自己");
                }
                followingOf(me.id).add(target);
            }
            store.log("account " + me.id + (cancel ? " unfollowed " : " followed ") + target);
            JsonObject data = new JsonObject();
            data.addProperty("type", relationOf(me.id, target));
            return data;
        }
    }

    /** FollowApi.batchFollowUsers -> Void */
    Object batchFollow(Call c) throws ApiError {
        Store.User me = c.user();
        if (!c.params.has("userIds") || !c.params.get("userIds").isJsonArray()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 userIds");
        }
        synchronized (store) {
            for (com.google.gson.JsonElement e : c.params.getAsJsonArray("userIds")) {
                long id = e.getAsLong();
                if (id != me.id && store.userById(id) != null) {
                    followingOf(me.id).add(id);
                }
            }
        }
        return null;
    }

    /** FollowApi.get*List (type 1 following, 2 followers, 3 mutual), paged -> ResultUserMomentsList {minId, list} */
    Object followList(Call c) throws ApiError {
        Store.User me = c.user();
        Long by = c.number("byUserId");
        long userId = by == null || by <= 0 ? me.id : by;
        Long type = c.number("type");
        Long page = c.number("page");
        Long pageSize = c.number("pageSize");
        synchronized (store) {
            List<Long> ids = new ArrayList<>();
            int t = type == null ? LIST_FOLLOWING : type.intValue();
            if (t == LIST_FOLLOWING) {
                ids.addAll(followingOf(userId));
            } else if (t == LIST_FOLLOWERS) {
                ids.addAll(followersOf(userId));
            } else if (t == LIST_MUTUAL) {
                for (Long id : followingOf(userId)) {
                    if (followingOf(id).contains(userId)) {
                        ids.add(id);
                    }
                }
            } else {
                throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 type");
            }
            return page(me.id, ids, page, pageSize);
        }
    }

    /** FollowApi.getFollowRelation -> Integer (1 not following, 2 following, 3 mutual) */
    Object relation(Call c) throws ApiError {
        Store.User me = c.user();
        long target = requiredUser(c, "userId");
        synchronized (store) {
            return relationOf(me.id, target);
        }
    }

    /** FollowApi.addVisitorInfo: the caller is counted as a visitor of the target -> Void */
    Object addVisitor(Call c) throws ApiError {
        Store.User me = c.user();
        long target = requiredUser(c, "targetUserId");
        if (target != me.id) {
            synchronized (store) {
                Set<Long> set = visitors.computeIfAbsent(target, k -> new LinkedHashSet<>());
                set.remove(me.id);
                set.add(me.id);
            }
        }
        return null;
    }

    /** OauthApi.getUserAuthorizeList -> List<ResultAuthorize> */
    Object authorizeList(Call c) throws ApiError {
        Store.User me = c.user();
        synchronized (store) {
            JsonArray list = new JsonArray();
            for (JsonObject a : authorizationsOf(me.id)) {
                list.add(a.deepCopy());
            }
            return list;
        }
    }

    /** OauthApi.deleteUserAuthorize: the account's authorisation with this id is revoked -> Void */
    Object deleteAuthorize(Call c) throws ApiError {
        Store.User me = c.user();
        Long id = c.number("authorizeId");
        synchronized (store) {
            List<JsonObject> list = authorizationsOf(me.id);
            for (int i = 0; i < list.size(); i++) {
                if (id != null && list.get(i).get("authorizeId").getAsLong() == id) {
                    list.remove(i);
                    store.log("authorisation " + id + " of account " + me.id + " revoked");
                    return null;
                }
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "授权不存在");
    }

    /** OauthApi.fetchThirdPlatformList -> List<DBThirdPlatform> {id, name, url}: the partners' pages that may ask for authorisation */
    Object thirdPlatformList(Call c) {
        synchronized (store) {
            JsonArray list = new JsonArray();
            thirdPlatforms.forEach(p -> list.add(p.deepCopy()));
            return list;
        }
    }

    /**
     * OauthApi.initJsAuthCode: a page under a partner's url gets a code, status 2 once the account
     * authorised that partner (authorize), else status 0 with the consent dialog (isAlert 1)
     * naming the partner; any other page is an unknown link (status 3) -> URLValidateResult
     */
    Object initJsAuthCode(Call c) throws ApiError {
        Store.User me = c.user();
        String url = c.required("url");
        JsonObject data = new JsonObject();
        synchronized (store) {
            JsonObject partner = thirdPlatforms.stream().filter(p -> url.startsWith(p.get("url").getAsString())).findFirst().orElse(null);
            if (partner == null) {
                data.addProperty("status", 3);
                return data;
            }
            String name = partner.get("name").getAsString();
            boolean authorised = authorizationsOf(me.id).stream().anyMatch(a -> name.equals(a.get("applicationName").getAsString()));
            data.addProperty("status", authorised ? 2 : 0);
            data.addProperty("authCode", store.issueTicket("auth", me.id + ":" + name));
            data.addProperty("expiresIn", AUTH_CODE_SECONDS);
            if (!authorised) {
                data.addProperty("isAlert", 1);
                data.addProperty("authTitle", name);
                data.addProperty("authText", "“" + name + "”申请使用你的公开信息（昵称、头像）");
            }
            return data;
        }
    }

    /** Lets a test or a run register a partner whose pages (url) may ask for authorisation. */
    public void addThirdPlatform(String name, String url) {
        synchronized (store) {
            JsonObject p = new JsonObject();
            p.addProperty("id", thirdPlatforms.size() + 1L);
            p.addProperty("name", name);
            p.addProperty("url", url);
            thirdPlatforms.add(p);
        }
    }

    /** Lets a test or a run give an account an authorised application (ResultAuthorize's fields). */
    public static JsonObject authorization(long authorizeId, long applicationId, String applicationName, String authName) {
        JsonObject a = new JsonObject();
        a.addProperty("authorizeId", authorizeId);
        a.addProperty("applicationId", applicationId);
        a.addProperty("applicationName", applicationName);
        a.addProperty("authName", authName);
        return a;
    }

    public void authorize(long userId, JsonObject authorization) {
        synchronized (store) {
            authorizationsOf(userId).add(authorization.deepCopy());
        }
    }

    /** Lets a test or a run make one account follow another (as followOrCancle does for the caller). */
    public void follow(long followerId, long userId) {
        synchronized (store) {
            followingOf(followerId).add(userId);
        }
    }

    /** Lets a test or a run count one account as a visitor of another's home page (as addVisitorInfo does for the caller). */
    public void visit(long visitorId, long userId) {
        synchronized (store) {
            Set<Long> set = visitors.computeIfAbsent(userId, k -> new LinkedHashSet<>());
            set.remove(visitorId);
            set.add(visitorId);
        }
    }

    /** Sets the official account that followDefault makes a user follow. */
    public void setOfficialAccount(long userId) {
        synchronized (store) {
            officialAccountId = userId;
        }
    }

    /**
     * FollowApi.setFollowDefault: the account follows the official account; with targetUserId
     * (removeFollower) the target stops following the account -> Void
     */
    Object followDefault(Call c) throws ApiError {
        Store.User me = c.user();
        Long target = c.number("targetUserId");
        synchronized (store) {
            if (target != null) {
                followingOf(target).remove(me.id);
            } else if (officialAccountId > 0 && officialAccountId != me.id) {
                followingOf(me.id).add(officialAccountId);
            }
            return null;
        }
    }

    /** FollowApi.markFollowRead: the time the account read its follow feed is kept -> Void */
    Object readMark(Call c) throws ApiError {
        Store.User me = c.user();
        synchronized (store) {
            followReadMarks.put(me.id, LibraryEndpoints.now());
            return null;
        }
    }

    /**
     * Users the account may follow: the community's users it does not follow yet (those who
     * follow or are followed, and the official account), most followed first.
     */
    private List<Long> recommendationsFor(long me) {
        Set<Long> known = new LinkedHashSet<>();
        if (officialAccountId > 0) {
            known.add(officialAccountId);
        }
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
            known.add(e.getKey());
            known.addAll(e.getValue());
        }
        List<Long> ids = new ArrayList<>();
        for (Long id : known) {
            if (id != me && !followingOf(me).contains(id) && store.userById(id) != null) {
                ids.add(id);
            }
        }
        ids.sort((x, y) -> Integer.compare(followersOf(y).size(), followersOf(x).size()));
        return ids;
    }

    /** FollowApi.getRecommendedFollowList -> List<UserFollower>, pageIndex from 1 */
    Object recommendFollowList(Call c) throws ApiError {
        Store.User me = c.user();
        synchronized (store) {
            return page(me.id, recommendationsFor(me.id), c.number("pageIndex"), c.number("pageSize")).get("list");
        }
    }

    /** FollowApi.getRecommendedModule -> ResultRecommendUserToFollow: the first few recommendations; it can be closed. */
    Object recommendedModule(Call c) throws ApiError {
        Store.User me = c.user();
        synchronized (store) {
            JsonObject data = new JsonObject();
            data.addProperty("canClose", true);
            data.add("recommendedList", page(me.id, recommendationsFor(me.id), 1L, (long) RECOMMEND_MODULE_SIZE).get("list"));
            return data;
        }
    }

    private List<JsonObject> authorizationsOf(long userId) {
        return authorizations.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    private Set<Long> followingOf(long userId) {
        return following.computeIfAbsent(userId, k -> new LinkedHashSet<>());
    }

    private Set<Long> followersOf(long userId) {
        Set<Long> out = new LinkedHashSet<>();
        for (Map.Entry<Long, Set<Long>> e : following.entrySet()) {
            if (e.getValue().contains(userId)) {
                out.add(e.getKey());
            }
        }
        return out;
    }

    private int relationOf(long me, long other) {
        boolean iFollow = followingOf(me).contains(other);
        boolean followsMe = followingOf(other).contains(me);
        return !iFollow ? 1 : followsMe ? 3 : 2;
    }

    private long requiredUser(Call c, String key) throws ApiError {
        Long id = c.number(key);
        if (id == null || store.userById(id) == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "用户不存在");
        }
        return id;
    }

    /** A page of UserFollower rows (1-based page); minId is the last id of the page. */
    private JsonObject page(long viewer, List<Long> ids, Long page, Long pageSize) {
        int size = pageSize == null || pageSize <= 0 ? 20 : pageSize.intValue();
        int from = (page == null || page <= 1 ? 0 : (int) ((page - 1) * size));
        JsonArray list = new JsonArray();
        long minId = 0;
        for (int i = from; i < ids.size() && i < from + size; i++) {
            Store.User u = store.userById(ids.get(i));
            if (u == null) {
                continue;
            }
            JsonObject f = new JsonObject();
            f.addProperty("userId", u.id);
            f.addProperty("userName", u.nickname);
            f.addProperty("userAvatar", u.avatar);
            f.addProperty("userDescription", u.description);
            f.addProperty("isFollow", followingOf(viewer).contains(u.id));
            f.addProperty("fansNum", followersOf(u.id).size());
            f.addProperty("followNum", followingOf(u.id).size());
            list.add(f);
            minId = u.id;
        }
        JsonObject data = new JsonObject();
        data.addProperty("minId", minId);
        data.add("list", list);
        return data;
    }
}
