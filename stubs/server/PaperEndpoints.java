package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static server.ChildEndpoints.text;
import static server.LibraryEndpoints.now;

/**
 * The informed-consent (paper) calls of the app that ContentEndpoints does not answer:
 * base.model.consent.sign.VaccineConsentApi (vcc/paper/..., child/childDetailOfInformed), the
 * consent part of base.api.AdvertisementApi and VaccineApi.getPreCheckUrl.
 *
 * A hospital's consent set-up is published by a test or a run: the vaccines that have a consent
 * template there (publishTemplate), whether it signs through a QR code first (setQrcode), and the
 * vaccines a doctor picked for a child to sign (doctorPicks). Pre-check and self-check pages are
 * pages of the Store under app-page/precheck/{regionId}.html and app-page/selfcheck/{regionId}.html.
 * A consent signed (ContentEndpoints' uploadSignData) counts: its vaccines leave the child's
 * recommendations, a doctor's pick made after it asks for a re-sign (checkReselection), and the
 * sign's status is received.
 */
public class PaperEndpoints {

    private final BackendServer server;
    private final Store store;
    private final ContentEndpoints content;
    /** hospitalCode -> vaccCode -> InformedConsentVaccine fields, in publishing order. */
    private final Map<String, Map<String, JsonObject>> templates = new LinkedHashMap<>();
    /** Hospital codes that sign through the QR code first. */
    private final Set<String> qrcodeHospitals = new LinkedHashSet<>();
    /** childId -> the doctor's pick: hospitalCode, vaccCodes (list), time. */
    private final Map<Long, JsonObject> picks = new LinkedHashMap<>();

    private PaperEndpoints(BackendServer server, ContentEndpoints content) {
        this.server = server;
        this.store = server.store();
        this.content = content;
    }

    static PaperEndpoints register(BackendServer server, ContentEndpoints content) {
        PaperEndpoints p = new PaperEndpoints(server, content);
        content.paper = p;
        server.post("child/childDetailOfInformed", p::childDetail);
        server.post("vcc/paper/qrcodeSetting", p::qrcodeSetting);
        server.post("vcc/paper/getVccAndManufacturerInfo", p::hospitalVaccines);
        server.post("vcc/paper/getRecommendationVaccine", p::recommendations);
        server.post("vcc/paper/checkTemplates", p::checkTemplates);
        server.post("vcc/paper/getPreCheckUrl2", c -> p.regionPage(c, "precheck"));
        server.post("vcc/paper/getPreCheckUrl", c -> p.regionPage(c, "precheck"));
        server.post("vcc/paper/getSelfCheckingUrl", p::selfCheckUrl);
        server.post("vcc/paper/getSignStatus", p::signStatus);
        server.post("vcc/paper/checkReselection", p::reselection);
        server.post("vcc/paper/getSignVaccine", p::signVaccine);
        server.post("vcc/paper/getWaitSignVaccine", p::waitSignVaccine);
        server.post("vcc/saas/ino/direct", p::directSign);
        server.post("vcc/paper/vaccDetail", p::signDetail);
        return p;
    }

    // ---- state a test (or a run) sets up

    /** A vaccine with a consent template at the hospital (InformedConsentVaccine: vaccCode, name, groupName, clsType). */
    public synchronized void publishTemplate(String hospitalCode, String vaccCode, String name, String groupName, int clsType) {
        JsonObject vaccine = new JsonObject();
        vaccine.addProperty("vaccCode", vaccCode);
        vaccine.addProperty("name", name);
        vaccine.addProperty("groupName", groupName);
        vaccine.addProperty("clsType", clsType);
        templates.computeIfAbsent(hospitalCode, k -> new LinkedHashMap<>()).put(vaccCode, vaccine);
    }

    public synchronized void setQrcode(String hospitalCode, boolean enabled) {
        if (enabled) {
            qrcodeHospitals.add(hospitalCode);
        } else {
            qrcodeHospitals.remove(hospitalCode);
        }
    }

    /** A doctor picks vaccines (codes of the hospital's templates) for the child to sign. */
    public synchronized void doctorPicks(long childId, String hospitalCode, String... vaccCodes) {
        JsonObject pick = new JsonObject();
        pick.addProperty("hospitalCode", hospitalCode);
        JsonArray codes = new JsonArray();
        for (String code : vaccCodes) {
            codes.add(code);
        }
        pick.add("vaccCodes", codes);
        pick.addProperty("time", now());
        picks.put(childId, pick);
    }

    // ---- helpers

    /** The signed-in account's child with this id (its Child fields). */
    private static JsonObject child(Call c, long childId) throws ApiError {
        for (JsonElement e : c.user().children) {
            JsonObject child = e.getAsJsonObject();
            if (child.has("id") && child.get("id").getAsLong() == childId) {
                return child;
            }
        }
        throw new ApiError(Codes.BAD_PARAMETER, "儿童不存在");
    }

    private static long requiredNumber(Call c, String key) throws ApiError {
        Long value = c.number(key);
        if (value == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 " + key);
        }
        return value;
    }

    private JsonObject template(String hospitalCode, String vaccCode) {
        return templates.getOrDefault(hospitalCode, new LinkedHashMap<>()).get(vaccCode);
    }

    /** The child's signed consent (InformedConsentSignData fields) with this sign id, or null. */
    private JsonObject signed(String signId) {
        for (JsonObject consent : content.signedConsents()) {
            if (signId != null && signId.equals(text(consent, "id"))) {
                return consent;
            }
        }
        return null;
    }

    private static String day(String birthday) {
        return birthday == null || birthday.length() < 10 ? birthday : birthday.substring(0, 10);
    }

    /** A consent being signed gets its vaccines' names, the hospital's name and region and the child's birth date. */
    synchronized void complete(Call c, JsonObject consent) throws ApiError {
        String hospitalCode = text(consent, "hospitalCode");
        StringBuilder names = new StringBuilder();
        for (String code : text(consent, "vccCodes").split(",")) {
            JsonObject vaccine = template(hospitalCode, code.trim());
            if (names.length() > 0) {
                names.append(",");
            }
            names.append(vaccine == null ? "" : text(vaccine, "name"));
        }
        consent.addProperty("vccNames", names.toString());
        JsonObject hospital = hospitalCode == null ? null : server.hospitals.hospitalByCode(hospitalCode);
        if (hospital != null) {
            consent.add("hospitalName", hospital.get("name"));
            consent.add("regionCode", hospital.get("regionId"));
        }
        consent.addProperty("birthdate", day(text(child(c, consent.get("childId").getAsLong()), "birthday")));
    }

    // ---- answers

    /** ResultChildDetailOfInformed: the account's child as the consent shows it. */
    synchronized Object childDetail(Call c) throws ApiError {
        long childId = requiredNumber(c, "childId");
        JsonObject child = child(c, childId);
        JsonObject detail = new JsonObject();
        detail.addProperty("childId", childId);
        detail.addProperty("name", text(child, "name"));
        detail.add("gender", child.get("gender"));
        detail.addProperty("birthday", day(text(child, "birthday")));
        detail.add("regionId", child.get("regionId"));
        return detail;
    }

    /** Boolean: whether the hospital signs through its QR code first. */
    synchronized Object qrcodeSetting(Call c) throws ApiError {
        return qrcodeHospitals.contains(c.required("hospitalCode"));
    }

    /** ResultInformedConsentVaccineList: the hospital's vaccines that have a template. */
    synchronized Object hospitalVaccines(Call c) throws ApiError {
        JsonArray list = new JsonArray();
        for (JsonObject vaccine : templates.getOrDefault(c.required("hospitalCode"), new LinkedHashMap<>()).values()) {
            list.add(vaccine.deepCopy());
        }
        JsonObject result = new JsonObject();
        result.add("vaccineInfoVolist", list);
        return result;
    }

    /**
     * [ResultInformedConsentPlanVaccineList]: the doctor's pick for the child at this hospital,
     * else the hospital's vaccines; those of the child's signed consent are left out.
     */
    synchronized Object recommendations(Call c) throws ApiError {
        String hospitalCode = c.required("hospitalCode");
        long childId = requiredNumber(c, "childId");
        Set<String> signed = new LinkedHashSet<>();
        JsonObject consent = content.signedConsent(childId);
        if (consent != null && hospitalCode.equals(text(consent, "hospitalCode"))) {
            for (String code : text(consent, "vccCodes").split(",")) {
                signed.add(code.trim());
            }
        }
        List<String> codes = new ArrayList<>();
        JsonObject pick = picks.get(childId);
        if (pick != null && hospitalCode.equals(text(pick, "hospitalCode"))) {
            for (JsonElement code : pick.getAsJsonArray("vaccCodes")) {
                codes.add(code.getAsString());
            }
        } else {
            codes.addAll(templates.getOrDefault(hospitalCode, new LinkedHashMap<>()).keySet());
        }
        JsonArray list = new JsonArray();
        for (String code : codes) {
            JsonObject vaccine = template(hospitalCode, code);
            if (vaccine != null && !signed.contains(code)) {
                JsonObject item = new JsonObject();
                item.add("clsType", vaccine.get("clsType"));
                item.addProperty("vaccCode", code);
                item.add("name", vaccine.get("name"));
                list.add(item);
            }
        }
        return list;
    }

    /** [ResultCheckConsentTmp]: for each vaccine id asked, whether the hospital has its template. */
    synchronized Object checkTemplates(Call c) throws ApiError {
        String hospitalCode = c.required("hospitalCode");
        JsonElement ids = c.params.get("vccIds");
        if (ids == null || !ids.isJsonArray()) {
            throw new ApiError(Codes.BAD_PARAMETER, "缺少参数 vccIds");
        }
        JsonArray list = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject check = new JsonObject();
            check.addProperty("vccId", id.getAsString());
            check.addProperty("isHave", template(hospitalCode, id.getAsString()) != null);
            list.add(check);
        }
        return list;
    }

    /** String: the region's page (pre-check form) when it is published, else null. */
    Object regionPage(Call c, String kind) throws ApiError {
        return pageUrl(kind, requiredNumber(c, "regionId"));
    }

    private String pageUrl(String kind, long regionId) {
        String path = "app-page/" + kind + "/" + regionId + ".html";
        return store.page(path) == null ? null : server.baseUrl() + "/" + path;
    }

    /** String: the self-check page of the child's region, else null. */
    synchronized Object selfCheckUrl(Call c) throws ApiError {
        JsonObject child = child(c, requiredNumber(c, "childId"));
        return child.has("regionId") ? pageUrl("selfcheck", child.get("regionId").getAsLong()) : null;
    }

    /** Boolean: whether the signed consent with this id was received. */
    synchronized Object signStatus(Call c) throws ApiError {
        c.user();
        JsonObject consent = signed(c.required("signId"));
        return consent != null && consent.has("receiveStatus") && consent.get("receiveStatus").getAsBoolean();
    }

    /** Boolean: whether a doctor picked vaccines for the child after this consent was signed (a re-sign is due). */
    synchronized Object reselection(Call c) throws ApiError {
        c.user();
        JsonObject consent = signed(c.required("signId"));
        if (consent == null) {
            throw new ApiError(Codes.BAD_PARAMETER, "签字记录不存在");
        }
        JsonObject pick = picks.get(consent.get("childId").getAsLong());
        return pick != null && text(pick, "time").compareTo(text(consent, "createTime")) >= 0;
    }

    private JsonArray pickedVaccines(JsonObject pick, String codeKey, String nameKey) {
        JsonArray list = new JsonArray();
        for (JsonElement code : pick.getAsJsonArray("vaccCodes")) {
            JsonObject vaccine = template(text(pick, "hospitalCode"), code.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty(codeKey, code.getAsString());
            item.add(nameKey, vaccine == null ? null : vaccine.get("name"));
            list.add(item);
        }
        return list;
    }

    /** WaitSignData: the doctor's pick for the child at the hospital (at any, sent none) (needDelete 1 takes it), else null. */
    synchronized Object signVaccine(Call c) throws ApiError {
        long childId = requiredNumber(c, "childId");
        String hospitalCode = c.string("hospitalCode");
        JsonObject child = child(c, childId);
        JsonObject pick = picks.get(childId);
        if (pick == null || hospitalCode != null && !hospitalCode.equals(text(pick, "hospitalCode"))) {
            return null;
        }
        JsonObject hospital = server.hospitals.hospitalByCode(text(pick, "hospitalCode"));
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(childId));
        data.addProperty("gender", text(child, "gender"));
        data.addProperty("birthdate", day(text(child, "birthday")));
        data.addProperty("childName", text(child, "name"));
        data.add("hospitalId", hospital == null ? null : hospital.get("id"));
        data.add("vaccList", pickedVaccines(pick, "vccId", "vccName"));
        Long needDelete = c.number("needDelete");
        if (needDelete != null && needDelete == 1) {
            picks.remove(childId);
        }
        return data;
    }

    /** SaaSWaitSignData: router 0, heartbeat 1 while a doctor's pick waits for the child (getSignVaccine hands it over), else 0. */
    synchronized Object directSign(Call c) throws ApiError {
        long childId = requiredNumber(c, "childId");
        child(c, childId);
        JsonObject data = new JsonObject();
        data.addProperty("router", 0);
        data.addProperty("heartbeat", picks.containsKey(childId) ? 1 : 0);
        return data;
    }

    /** ResultWaitSignVaccine: the doctor's pick for the child (any hospital), else null. */
    synchronized Object waitSignVaccine(Call c) throws ApiError {
        long childId = requiredNumber(c, "childId");
        JsonObject child = child(c, childId);
        JsonObject pick = picks.get(childId);
        if (pick == null) {
            return null;
        }
        JsonObject data = new JsonObject();
        data.addProperty("id", String.valueOf(childId));
        data.addProperty("childName", text(child, "name"));
        data.addProperty("gender", text(child, "gender"));
        data.addProperty("birthdate", day(text(child, "birthday")));
        data.add("vaccList", pickedVaccines(pick, "vccId", "vccName"));
        return data;
    }

    /** ResultSignDetail: the child's consent signed at the hospital; none signed there is error 004. */
    synchronized Object signDetail(Call c) throws ApiError {
        long childId = requiredNumber(c, "childId");
        String hospitalCode = c.required("hospitalCode");
        JsonObject child = child(c, childId);
        JsonObject consent = content.signedConsent(childId);
        if (consent == null || !hospitalCode.equals(text(consent, "hospitalCode"))) {
            throw new ApiError("004", "未签署知情同意书");
        }
        JsonObject hospital = server.hospitals.hospitalByCode(hospitalCode);
        JsonObject detail = new JsonObject();
        detail.addProperty("signDate", text(consent, "createTime"));
        detail.addProperty("childName", text(consent, "childName"));
        detail.add("gender", child.get("gender"));
        detail.addProperty("birthdate", day(text(child, "birthday")));
        detail.add("id", consent.get("id"));
        detail.add("hospitalName", hospital == null ? null : hospital.get("name"));
        detail.addProperty("hospitalId", hospital == null ? null : text(hospital, "id"));
        detail.addProperty("hospitalCode", hospitalCode);
        JsonArray vaccines = new JsonArray();
        for (String code : text(consent, "vccCodes").split(",")) {
            JsonObject vaccine = template(hospitalCode, code.trim());
            JsonObject item = new JsonObject();
            item.add("name", vaccine == null ? null : vaccine.get("name"));
            vaccines.add(item);
        }
        detail.add("vaccList", vaccines);
        return detail;
    }
}
