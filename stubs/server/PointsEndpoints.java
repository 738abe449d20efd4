package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Point calls of the app (com.evrodor.module.base.model.grow.event.PointApi): the daily sign-in
 * (point/signin, point/getSigninDays), the account's points and their records, the rules that
 * earn points and the calls that apply them (point/updatePointByRuleIdList, the retried single
 * rule point/updatePointByRuleId/v2), the reminder switch, the market link, icons and hot goods.
 *
 * Rules are kept here (rule(...) adds one): each gives its points at most dailyLimit times a day
 * (0: no limit) or, when once, one time ever. Rule SIGN_IN_RULE is the sign-in (PointRepository
 * signs in with rule 1): it counts once a day, and a second sign-in the same day is refused with
 * Codes "999", the code PointRepository reads as a sign-in error. A refused single-rule retry (rule
 * unknown, used up, or its uniqueCode already applied) also answers "999", which the app takes as
 * "drop this retry". Points of each account, its records and sign-in days are kept per user id.
 */
public class PointsEndpoints {

    /** The rule PointRepository.signIn sends. */
    public static final int SIGN_IN_RULE = 1;
    /** The code PointRepository reads as "refused for good" (sign-in done, retry dropped). */
    public static final String REFUSED = "999";

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    public static class Rule {
        public final int id;
        public final String name;
        public final int points;
        /** Times a day the rule gives points; 0 for no limit. */
        public final int dailyLimit;
        /** Gives points one time only (a novice task). */
        public final boolean once;
        public String summary;
        public String url;

        Rule(int id, String name, int points, int dailyLimit, boolean once) {
            this.id = id;
            this.name = name;
            this.points = points;
            this.dailyLimit = dailyLimit;
            this.once = once;
        }
    }

    static class Account {
        int total;
        int pending;
        int remind;
        final TreeSet<LocalDate> signDays = new TreeSet<>();
        /** Newest last: ruleName, pointChange, createTime (PointRecord). */
        final List<JsonObject> records = new ArrayList<>();
        /** rule id + "@" + day -> times applied that day. */
        final Map<String, Integer> daily = new HashMap<>();
        final Set<Integer> done = new HashSet<>();
        final Set<String> uniqueCodes = new HashSet<>();
    }

    private final Store store;
    private final BackendServer server;
    /** The server's clock for "today"; a test may set a fixed one. */
    public Clock clock = Clock.systemDefaultZone();
    private final Map<Integer, Rule> rules = new LinkedHashMap<>();
    private final Map<Long, Account> accounts = new HashMap<>();
    /** Ways to use points (PointUseInfo's fields), as point/getIcons answers them. */
    public final JsonArray icons = new JsonArray();
    /** Goods to exchange (HotGood's fields), as point/getHotGoods pages them. */
    public final JsonArray hotGoods = new JsonArray();

    private PointsEndpoints(BackendServer server) {
        this.server = server;
        this.store = server.store();
        rule(SIGN_IN_RULE, "签到", 5, 1, false);
    }

    public static PointsEndpoints register(BackendServer server) {
        PointsEndpoints p = new PointsEndpoints(server);
        server.post("point/signin", p::signIn);
        server.post("point/getSigninDays", p::signInDays);
        server.post("point/getUserPointInfo", p::pointInfo);
        server.post("point/receivePendingPoint", p::receivePending);
        server.post("point/getPointDetailList", p::records);
        server.post("point/rule/getRuleList", p::ruleGroups);
        server.post("point/rule/getPointModuleRuleList", p::moduleRules);
        server.post("point/updatePointByRuleIdList", p::applyRules);
        server.post("point/updatePointByRuleId/v2", p::applyRule);
        server.post("point/getPointsMarketUrl", p::marketUrl);
        server.post("point/getIcons", c -> p.copy(p.icons));
        server.post("point/getHotGoods", p::hotGoods);
        server.post("point/saveVaccine", p::saveVaccine);
        server.post("point/getNoviceBenefits", p::noviceBenefits);
        server.post("point/remind/getState", p::remindState);
        server.post("point/remind/updateState", p::updateRemind);
        return p;
    }

    /** Adds (or replaces) a rule that earns points. */
    public Rule rule(int id, String name, int points, int dailyLimit, boolean once) {
        synchronized (store) {
            Rule r = new Rule(id, name, points, dailyLimit, once);
            rules.put(id, r);
            return r;
        }
    }

    /** Points waiting to be received by the user (point/receivePendingPoint moves them to the total). */
    public void addPending(long userId, int points) {
        synchronized (store) {
            account(userId).pending += points;
        }
    }

    /** The user's point total. */
    public int total(long userId) {
        synchronized (store) {
            return account(userId).total;
        }
    }

    /** PointApi.signIn -> ResultSignIn */
    Object signIn(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            LocalDate today = LocalDate.now(clock);
            if (a.signDays.contains(today)) {
                throw new ApiError(REFUSED, "今天已经签到过了");
            }
            Rule rule = rules.get(SIGN_IN_RULE);
            a.signDays.add(today);
            JsonObject result = new JsonObject();
            JsonArray rewards = new JsonArray();
            rewards.add(give(a, rule, today));
            result.add("pointList", rewards);
            result.add("signInfo", signInfo(a, today));
            result.addProperty("signDate", today.format(DAY));
            result.addProperty("showType", c.number("showModel") == null ? 0 : c.number("showModel"));
            store.log("sign-in of user " + c.user().id + " on " + today);
            return result;
        }
    }

    /** PointApi.getSignInDays -> SignInfo */
    Object signInDays(Call c) throws ApiError {
        synchronized (store) {
            return signInfo(account(c.user().id), LocalDate.now(clock));
        }
    }

    /** PointApi.getUserPointInfo -> PointsInfo */
    Object pointInfo(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            JsonObject info = new JsonObject();
            info.addProperty("pointTotal", a.total);
            info.addProperty("pendingPoint", a.pending);
            info.addProperty("pointToBeExpired", 0);
            info.addProperty("isExpirePointShow", false);
            return info;
        }
    }

    /** PointApi.receivePendingPoint -> ResultReceivePendingPoint */
    Object receivePending(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            int pending = a.pending;
            if (pending > 0) {
                a.total += pending;
                a.pending = 0;
                a.records.add(record("领取待领取积分", pending));
            }
            JsonObject result = new JsonObject();
            result.addProperty("receiveText", "+" + pending + "积分");
            return result;
        }
    }

    /** PointApi.getPointDetailList: newest first, one page -> List<PointRecord> */
    Object records(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            long page = c.number("page") == null ? 1 : c.number("page");
            long pageSize = c.number("pageSize") == null ? 20 : c.number("pageSize");
            JsonArray list = new JsonArray();
            int newest = a.records.size() - 1;
            for (long i = Math.max(0, (page - 1) * pageSize); i < a.records.size() && i < page * pageSize; i++) {
                list.add(a.records.get(newest - (int) i).deepCopy());
            }
            return list;
        }
    }

    /** PointApi.getRuleList: novice (once) rules and daily rules -> List<PointRuleGroup> */
    Object ruleGroups(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            LocalDate today = LocalDate.now(clock);
            JsonArray groups = new JsonArray();
            JsonArray novice = new JsonArray();
            JsonArray daily = new JsonArray();
            for (Rule r : rules.values()) {
                (r.once ? novice : daily).add(ruleItem(a, r, today));
            }
            if (novice.size() > 0) {
                groups.add(group("novice", "新手任务", novice));
            }
            if (daily.size() > 0) {
                groups.add(group("daily", "日常任务", daily));
            }
            return groups;
        }
    }

    /** PointApi.getPointModuleRuleList -> ResultPointModuleRuleList; its description counts the rules done today */
    Object moduleRules(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            LocalDate today = LocalDate.now(clock);
            JsonArray list = new JsonArray();
            int done = 0;
            for (Rule r : rules.values()) {
                list.add(ruleItem(a, r, today));
                done += doneToday(a, r, today) ? 1 : 0;
            }
            JsonObject result = new JsonObject();
            result.addProperty("moduleTitle", "赚积分");
            result.addProperty("moduleDesc", "今日已完成" + done + "/" + list.size());
            result.add("ruleList", list);
            result.addProperty("showMoudle", list.size() > 0);
            return result;
        }
    }

    /** PointApi.updatePointsByRuleIds: each rule that still gives points today applies them -> List<PointReward> */
    Object applyRules(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            LocalDate today = LocalDate.now(clock);
            JsonElement list = c.params.get("ruleList");
            if (list == null || !list.isJsonArray()) {
                throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 ruleList");
            }
            JsonArray rewards = new JsonArray();
            for (JsonElement e : list.getAsJsonArray()) {
                JsonElement id = e.isJsonObject() ? e.getAsJsonObject().get("ruleId") : null;
                Rule r = id == null || id.isJsonNull() ? null : rules.get(id.getAsInt());
                if (r != null && r.id != SIGN_IN_RULE && applies(a, r, today)) {
                    rewards.add(give(a, r, today));
                }
            }
            return rewards;
        }
    }

    /** PointApi.updatePointByRuleId (v2, a retried submission named by its uniqueCode) -> PointReward */
    Object applyRule(Call c) throws ApiError {
        synchronized (store) {
            Account a = account(c.user().id);
            LocalDate today = LocalDate.now(clock);
            Rule r = c.number("ruleId") == null ? null : rules.get(c.number("ruleId").intValue());
            String uniqueCode = c.required("uniqueCode");
            if (r == null || r.id == SIGN_IN_RULE || a.uniqueCodes.contains(uniqueCode) || !applies(a, r, today)) {
                throw new ApiError(REFUSED, "积分已领取或规则不存在");
            }
            a.uniqueCodes.add(uniqueCode);
            return give(a, r, today);
        }
    }

    /** PointApi.getPointsMarketUrl -> String */
    Object marketUrl(Call c) {
        return server.baseUrl() + "/point/market";
    }

    /** PointApi.getHotGoods: one page -> List<HotGood> */
    Object hotGoods(Call c) throws ApiError {
        synchronized (store) {
            long page = c.number("page") == null ? 1 : c.number("page");
            long pageSize = c.number("pageSize") == null ? 20 : c.number("pageSize");
            JsonArray list = new JsonArray();
            for (long i = Math.max(0, (page - 1) * pageSize); i < hotGoods.size() && i < page * pageSize; i++) {
                list.add(hotGoods.get((int) i).deepCopy());
            }
            return list;
        }
    }

    /** PointApi.saveVaccine -> Void */
    Object saveVaccine(Call c) throws ApiError {
        store.log("vaccines of user " + c.user().id + " saved for " + c.string("date"));
        return null;
    }

    /** PointApi.getNoviceBenefits -> PointNoviceBenefits */
    Object noviceBenefits(Call c) {
        JsonObject result = new JsonObject();
        result.addProperty("awardUrl", server.baseUrl() + "/point/novice");
        return result;
    }

    /** PointApi.getRemindState -> Integer (0 off, 1 on) */
    Object remindState(Call c) throws ApiError {
        synchronized (store) {
            return account(c.user().id).remind;
        }
    }

    /** PointApi.updateRemindState -> Integer (the new state) */
    Object updateRemind(Call c) throws ApiError {
        synchronized (store) {
            Long state = c.number("remindState");
            if (state == null || (state != 0 && state != 1)) {
                throw new ApiError(Codes.BAD_PARAMETER, "参数格式错误 remindState");
            }
            account(c.user().id).remind = state.intValue();
            return state.intValue();
        }
    }

    // ---- state

    private Account account(long userId) {
        return accounts.computeIfAbsent(userId, id -> new Account());
    }

    private boolean applies(Account a, Rule r, LocalDate today) {
        if (r.once) {
            return !a.done.contains(r.id);
        }
        return r.dailyLimit == 0 || a.daily.getOrDefault(r.id + "@" + today, 0) < r.dailyLimit;
    }

    private boolean doneToday(Account a, Rule r, LocalDate today) {
        return r.once ? a.done.contains(r.id) : r.dailyLimit > 0 && !applies(a, r, today);
    }

    /** Applies a rule's points and answers the PointReward the app shows. */
    private JsonObject give(Account a, Rule r, LocalDate today) {
        a.total += r.points;
        a.daily.merge(r.id + "@" + today, 1, Integer::sum);
        if (r.once) {
            a.done.add(r.id);
        }
        a.records.add(record(r.name, r.points));
        JsonObject reward = new JsonObject();
        reward.addProperty("obtainType", 1);
        reward.addProperty("popUpsType", 0);
        reward.addProperty("pointText", r.name + " +" + r.points + "积分");
        return reward;
    }

    private JsonObject record(String name, int change) {
        JsonObject rec = new JsonObject();
        rec.addProperty("ruleName", name);
        rec.addProperty("pointChange", change);
        rec.addProperty("createTime", LocalDateTime.now(clock).format(TIME));
        return rec;
    }

    /** SignInfo: the run of days signed up to today (or yesterday) and this week's cards, Monday first. */
    private JsonObject signInfo(Account a, LocalDate today) {
        int run = 0;
        LocalDate day = a.signDays.contains(today) ? today : today.minusDays(1);
        while (a.signDays.contains(day)) {
            run++;
            day = day.minusDays(1);
        }
        Rule rule = rules.get(SIGN_IN_RULE);
        JsonArray week = new JsonArray();
        LocalDate monday = today.with(DayOfWeek.MONDAY);
        for (int i = 0; i < 7; i++) {
            LocalDate d = monday.plusDays(i);
            JsonObject rec = new JsonObject();
            rec.addProperty("signinDate", d.format(DAY));
            rec.addProperty("isSignin", a.signDays.contains(d));
            rec.addProperty("isToday", d.equals(today));
            rec.addProperty("award", rule == null ? 0 : rule.points);
            week.add(rec);
        }
        JsonObject info = new JsonObject();
        info.addProperty("signinDate", today.format(DAY));
        info.addProperty("signinDays", run);
        info.add("signinRecord", week);
        return info;
    }

    private JsonObject ruleItem(Account a, Rule r, LocalDate today) {
        JsonObject item = new JsonObject();
        item.addProperty("id", String.valueOf(r.id));
        item.addProperty("name", r.name);
        item.addProperty("pointDisplay", "+" + r.points);
        item.addProperty("summary", r.summary);
        item.addProperty("url", r.url);
        item.addProperty("isDone", doneToday(a, r, today));
        item.addProperty("isShowDone", true);
        return item;
    }

    private static JsonObject group(String code, String name, JsonArray items) {
        JsonObject g = new JsonObject();
        g.addProperty("id", code);
        g.addProperty("name", name);
        g.addProperty("ruleCode", code);
        g.add("list", items);
        return g;
    }

    private JsonArray copy(JsonArray array) {
        synchronized (store) {
            return array.deepCopy();
        }
    }
}
