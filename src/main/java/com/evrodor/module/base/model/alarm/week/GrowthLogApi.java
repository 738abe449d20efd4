/*
 * Wraps the backend endpoints of a child growth-log feature as static methods. Each method builds
 * a JSON POST request from one fixed base host and a per-endpoint path, copies its arguments into
 * named fields, and hands the request and a typed callback to ApiClient.enqueueWithDialog. Results
 * arrive only through that callback, whose type parameter fixes how the response is read. The
 * methods share no state and need no call order. Most are package-private; only five pass a
 * caller's Activity, and only three pass true as the final enqueue flag.
 */
package com.evrodor.module.base.model.alarm.week;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.api.response.result.GraphOrderIcon;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.api.response.result.ResultGrowRemind;
import com.evrodor.module.base.api.response.result.ResultMilkStock;
import com.evrodor.module.base.model.vo.AlarmClock;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.model.vo.GrowConditionData;
import com.evrodor.module.base.model.vo.GrowEvaluationDetails;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.model.vo.GrowRecord;
import com.evrodor.module.base.model.vo.GrowRemindCard;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.ImageResource;
import com.evrodor.module.base.model.vo.Medicine;
import com.evrodor.module.base.model.vo.ResultGraphOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state: one public constant plus static request builders, so it is never
 * instantiated to make a call.
 */
public class GrowthLogApi {
    /**
     * A complete share address exposed as a public constant; unlike every request below, it is not
     * assembled through JsonPostRequest.of from a host and a path.
     */
    public final static String shareArticleUrl = "https://api.growth.example/mm/api/share/article-detail-5745";

    /////////////////////////////////////////////////////
    //                  日志微记录                      //
    /////////////////////////////////////////////////////

    /**
     * 添加日志微记录
     *
     * @param childId
     * @param relation
     * @param content
     * @param recordTime
     * @param longitude
     * @param latitude
     * @param appRegionId
     * @param address
     * @param callback
     */
    static void addMoment(Long childId, String relation, String content, String recordTime, String tagDesc,String tagImg,
                          double longitude, double latitude, Long appRegionId, String address,
                          List<ImageResource> resources, TypedApiCallback<GrowMomentRecord> callback) {
        // Adds a moment record; text fields, tag fields, region and the image resource list are
        // forwarded unchanged, and any of the object arguments may be null since no check is made
        // here.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/moment/add");
        request.addParam("childId", childId);
        request.addParam("relation", relation);
        request.addParam("content", content);
        request.addParam("recordTime", recordTime);
        request.addParam("tagDesc", tagDesc);
        request.addParam("tagImg", tagImg);
        // A coordinate of exactly 0 is taken to mean no location and is sent as null; for example
        // longitude 0.0 sends null, while 116.4 sends 116.4. Each axis is tested on its own, so a
        // real position on the equator or prime meridian cannot be sent as a value.
        if (longitude == 0) {
            request.addParam("longitude", null);
        } else {
            request.addParam("longitude", longitude);
        }
        if (latitude == 0) {
            request.addParam("latitude", null);
        } else {
            request.addParam("latitude", latitude);
        }
        request.addParam("appRegionId", appRegionId);
        request.addParam("address", address);
        request.addParam("resources", resources);
        // Passes null for the Activity and true for the final flag, a combination shared only with
        // deleteMoment; most other calls here pass false.
        ApiClient.enqueueWithDialog(null, request, callback,true);
    }

    /**
     * 首页-日志微记录项列表
     *
     * @param childId
     * @param typeCode
     * @param callback
     */
    static void getGraphOrder(Long childId, int typeCode, TypedApiCallback<List<ResultGraphOrder>> callback) {
        // Fetches the ordered list of log items for one child; typeCode is a primitive int, so a
        // value is always sent, never null.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graphOrder");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 首页-获取日志微记录列表
     *
     * @param childId
     * @param startTime
     * @param endTime
     * @param typeCode
     * @param callback
     */
    static void getDailyGraph(Long childId, String startTime, String endTime, Integer typeCode, TypedApiCallback<List<ResultGraph>> callback) {
        // Unlike getGraphOrder, typeCode is a boxed Integer here, so a caller can leave the type
        // filter unset by passing null; the time bounds are strings passed through without
        // parsing.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graph");
        request.addParam("childId", childId);
        request.addParam("startTime", startTime);
        request.addParam("endTime", endTime);
        request.addParam("typeCode", typeCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * @param childId
     * @param childIdList
     * @param typeCode
     * @param logId
     * @param heightWeightHead
     * @param callback
     */
    static void deleteDailyLog(Long childId, List<Long> childIdList, Integer typeCode, Long logId, boolean heightWeightHead, TypedApiCallback<Void> callback) {
        // The heightWeightHead flag picks the endpoint: true deletes from the
        // height/weight/head-circumference log, false from the general daily log. Both paths
        // receive the same four fields, including both the single childId and childIdList.
        String apiHostUri = heightWeightHead ? "growup/childGrowthLog/daily/heightWeightHead/delete" : "growup/childGrowthLog/daily/delete";
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", apiHostUri);
        request.addParam("childId", childId);
        request.addParam("childIdList", childIdList);
        request.addParam("typeCode", typeCode);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑喂养日志
     *
     * @param childId
     * @param typeCode
     * @param beginTime
     * @param rightTimeLen
     * @param leftTimeLen
     * @param total
     * @param assistedFood
     * @param beginSide
     * @param endSide
     * @param model
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveFeedingLog(Long childId, Integer typeCode, String beginTime,
                               Long rightTimeLen, Long leftTimeLen, Long total, String assistedFood, Integer beginSide, Integer endSide, Integer model, String remark,
                               Integer stock, Long logId,
                               TypedApiCallback<ResultGrowRecord> callback) {
        // Feeding logs go to a V2 add-or-edit endpoint. A null logId is forwarded as is, so the
        // method itself never decides between creating and editing. Durations and total are boxed
        // Longs, so each may also be null.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/feeding/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("beginTime", beginTime);
        request.addParam("rightTimeLen", rightTimeLen);
        request.addParam("leftTimeLen", leftTimeLen);
        request.addParam("total", total);
        request.addParam("assistedFood", assistedFood);
        request.addParam("beginSide", beginSide);
        request.addParam("endSide", endSide);
        request.addParam("model", model);
        request.addParam("remark", remark);
        request.addParam("model", model);
        // stock is a boxed Integer, so it may be omitted with null, unlike saveMilkingLog where
        // stock is a primitive and always carries a value.
        request.addParam("stock", stock);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取奶量情况
     * @param callback
     */
    static void getMilkStock(TypedApiCallback<ResultMilkStock> callback){
        // Adds no fields at all, so the returned ResultMilkStock is determined by the endpoint
        // alone, not by any child or date argument.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/milking/stock");
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑尿布日志
     *
     * @param childId
     * @param typeCode
     * @param beginTime
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveDiaperLog(Long childId, int typeCode, String beginTime, String remark, Long logId,
                              TypedApiCallback<ResultGrowRecord> callback) {
        // Diaper logs carry only the time, remark and type. The same call serves add and edit;
        // logId is forwarded without any branching here, null included.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/diaper/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("beginTime", beginTime);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑游玩日志
     *
     * @param childId
     * @param typeCode
     * @param typeDesc
     * @param model
     * @param beginTime
     * @param endTime
     * @param total
     * @param remark
     * @param logId
     * @param callback
     */
    static void savePlayingLog(Long childId, int typeCode, String typeDesc, int model, String beginTime,
                               String endTime, long total, String remark,
                               Long logId,
                               TypedApiCallback<ResultGrowRecord> callback) {
        // The fields are added in a different order from the parameter list, which is harmless
        // because each value is keyed by name. model and total are primitives and therefore always
        // sent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/playing/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("typeDesc", typeDesc);
        request.addParam("beginTime", beginTime);
        request.addParam("endTime", endTime);
        request.addParam("model", model);
        request.addParam("total", total);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑消费日志
     *
     * @param childId
     * @param typeCode
     * @param typeDesc
     * @param recordsTime
     * @param amount
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveExpenseLog(Long childId, int typeCode, String typeDesc, String recordsTime, double amount,
                               String remark, Long logId,
                               TypedApiCallback<ResultGrowRecord> callback) {
        // Note the key is recordsTime, not beginTime as in the timed logs. amount is a primitive
        // double, so 0.0 is sent as a value rather than as absent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/expense/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("typeDesc", typeDesc);
        request.addParam("recordsTime", recordsTime);
        request.addParam("amount", amount);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑身高体重头围
     *
     * @param childId
     * @param recordsTime
     * @param weight
     * @param height
     * @param headCircumference
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveHeightWeightHead(Long childId, String recordsTime, Integer weight, Integer height,
                                     Integer headCircumference, String remark, Long logId,
                                     TypedApiCallback<ResultGrowRecord> callback) {
        // Measurements are boxed Integers, so a caller can send just one of weight, height or head
        // circumference and leave the others null. No typeCode is sent because the endpoint path
        // already names the log kind.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/heightWeightHead/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("recordsTime", recordsTime);
        request.addParam("weight", weight);
        request.addParam("height", height);
        request.addParam("headCircumference", headCircumference);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑睡觉日志
     *
     * @param childId
     * @param typeCode
     * @param model
     * @param beginTime
     * @param endTime
     * @param total
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveSleepingLog(Long childId, int typeCode, int model, String beginTime, String endTime, long total,
                                String remark, Long logId,
                                TypedApiCallback<ResultGrowRecord> callback) {
        // Sleep logs send model, both ends of the period and a precomputed total; the method does
        // not check that total matches endTime minus beginTime.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/sleeping/addOrEditV2");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("model", model);
        request.addParam("beginTime", beginTime);
        request.addParam("endTime", endTime);
        request.addParam("total", total);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 添加或编辑吃药日志
     *
     * @param childId
     * @param recordsTime
     * @param drugName
     * @param dosage
     * @param remark
     * @param logId
     * @param callback
     */
    static void saveMedicineLog(Long childId, String recordsTime, String drugName, String dosage,
                                String remark, Long logId, TypedApiCallback<Void> callback) {
        // Unlike the other daily-log savers, this targets a non-V2 endpoint and uses a Void
        // callback, so no saved record is returned to the caller.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/medicine/addOrEdit");
        request.addParam("childId", childId);
        request.addParam("recordsTime", recordsTime);
        request.addParam("drugName", drugName);
        request.addParam("dosage", dosage);
        request.addParam("remark", remark);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 药物记录 药品列表
     */
    static void getDrugInfoList(int pageIndex, int pageSize, TypedApiCallback<List<Medicine>> callback) {
        // Pages through the drug catalogue; pageIndex and pageSize are sent unchecked, so their
        // base (0 or 1) is whatever the server expects.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/drugInfo/list");
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 药物记录 -- 添加药品
     *
     * @param id
     * @param drugName
     * @param dosage
     * @param effect
     * @param callback
     */
    static void saveDrugInfo(Long id, String drugName, String dosage, String effect, TypedApiCallback<Void> callback) {
        // One endpoint both adds and edits a catalogue drug, with id forwarded as given (possibly
        // null).
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/drugInfo/addOrEdit");
        request.addParam("id", id);
        request.addParam("drugName", drugName);
        request.addParam("dosage", dosage);
        request.addParam("effect", effect);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 药物记录 -- 删除药物
     *
     * @param id
     * @param callback
     */
    static void deleteDrugInfo(Long id, TypedApiCallback<Void> callback) {
        // Removes a catalogue drug by id through the path ending in deleted; only the id field is
        // sent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/drugInfo/deleted");
        request.addParam("id", id);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 吸奶器记录
     */
    static void saveMilkingLog(int model, String beginTime, long leftTimeLen, long rightTimeLen, long totalTime,
                               int leftSum, int rightSum, int total,
                               int stock, String remark, List<Long> childIdList,
                               Long logId,
                               TypedApiCallback<ResultGrowRecord> callback) {
        // Milking logs carry no single childId, only childIdList, and send both a duration total
        // (totalTime) and an amount total (total) next to the per-side values. None of the totals
        // are recomputed from the sides here, so the caller must keep them consistent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/milking/addOrEditV2");
        request.addParam("model", model);
        request.addParam("beginTime", beginTime);
        request.addParam("leftTimeLen", leftTimeLen);
        request.addParam("rightTimeLen", rightTimeLen);
        request.addParam("totalTime", totalTime);
        request.addParam("leftSum", leftSum);
        request.addParam("rightSum", rightSum);
        request.addParam("total", total);
        request.addParam("stock", stock);
        request.addParam("remark", remark);
        request.addParam("childIdList", childIdList);
        request.addParam("logId", logId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * Pages through alarm reminders with the same pageIndex/pageSize convention as the drug list.
     */
    static void getAlarmClockList(int pageIndex, int pageSize, TypedApiCallback<List<AlarmClock>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/clock/remind/list");
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * The id is a primitive long, so a value is always sent; there is no null case to handle.
     */
    static void deleteAlarmClock(long id, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/clock/remind/deleted");
        request.addParam("id", id);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * Toggles one reminder on or off by id without resending its other settings.
     */
    static void setAlarmClockEnabled(long id, boolean enabled, TypedApiCallback<Void> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/clock/remind/enable");
        request.addParam("id", id);
        request.addParam("enabled", enabled);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * Creates or edits a reminder, depending on whether id is null or set; the method forwards id
     * without branching. weekTime and intervalTime are raw ints passed through, so their encoding
     * is defined by the server, not here.
     */
    static void saveAlarmClock(Integer typeCode, int parentType, String content, int model, boolean enabled, int weekTime,
                               boolean addCalendar, String beginTime, int intervalTime, Long id, TypedApiCallback<AlarmClock> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/clock/remind/addOrEdit");
        request.addParam("typeCode", typeCode);
        request.addParam("parentType", parentType);
        request.addParam("content", content);
        request.addParam("model", model);
        request.addParam("enabled", enabled);
        request.addParam("weekTime", weekTime);
        request.addParam("addCalendar", addCalendar);
        request.addParam("beginTime", beginTime);
        request.addParam("intervalTime", intervalTime);
        request.addParam("id", id);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 根据不同的区域，获取生长工具分类列表
     *
     * @param activity     上下文Activity
     * @param location     区域
     * @param parentTypeCode 父节点类型
     * @param callback     回调
     */
    static void getToolCategories(Activity activity,
                                  Integer location,
                                  Long parentTypeCode,
                                  TypedApiCallback<List<GrowToolCategory>> callback) {
        // The parameter parentTypeCode is sent under the key parentCode; the caller's Activity is
        // passed through to the enqueue call instead of null.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/icons");
        request.addParam("location", location);
        request.addParam("parentCode", parentTypeCode);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 根据类型码获取单个
     *
     * @param activity     上下文Activity
     * @param location     区域
     * @param typeCode     类型码
     * @param callback     回调
     */
    static void getToolCategoryByTypeCode(Activity activity,
                                          Integer location,
                                          Long typeCode,
                                          TypedApiCallback<GrowToolCategory> callback) {
        // Looks up a single tool category for a location by its type code, returning one
        // GrowToolCategory rather than a list.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/icons/byTypeCode");
        request.addParam("location", location);
        request.addParam("typeCode", typeCode);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取生长记录内容
     *
     * @param activity        上下文Activity
     * @param childId         当前孩子的ID
     * @param gender          性别
     * @param birthday        孩子的出生日期
     * @param dataType        数据类型
     * @param callback        回调
     */
    public static void getGrowRecords(Activity activity,
                                      long childId,
                                      int gender,
                                      String birthday,
                                      int dataType,
                                      TypedApiCallback<List<GrowRecord>> callback) {
        // gender and birthday are renamed on the wire to childGender and childBirthday. This is
        // one of the few calls that passes both a real Activity and true as the final flag.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/list");
        request.addParam("childId", childId);
        request.addParam("childGender", gender);
        request.addParam("dataType", dataType);
        request.addParam("childBirthday", birthday);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    /**
     * 获取某个阶段之前或之后的阶段列表
     *
     * @param activity        上下文Activity
     * @param growthReminderCode      阶段码
     * @param startGrowthReminderCode 起始阶段码
     * @param virtual                 游标日期
     * @param dateType                翻页方向
     * @param callback                回调
     */
    public static void getGrowthRemindList(Activity activity,
                                           Integer startGrowthReminderCode,
                                           Integer growthReminderCode,
                                           String virtual,
                                           int dateType,
                                           TypedApiCallback<List<ResultGrowRemind>> callback) {
        // virtual travels as cursorDate and dateType as upOrDown. Note the signature takes the
        // start code before the current code, while the fields are added in the opposite order;
        // only the keys matter.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/getGrowthReminderList");
        request.addParam("growthReminderCode", growthReminderCode);
        request.addParam("startGrowthReminderCode", startGrowthReminderCode);
        request.addParam("cursorDate", virtual);
        request.addParam("upOrDown", dateType);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 日志统计记录列表
     *
     * @param typeCode
     * @param childId
     * @param startTime
     * @param endTime
     * @param pageIndex
     * @param pageSize
     * @param callback
     */
    static void getDailyStatisticRecords(int typeCode,
                                         Long childId,
                                         String startTime,
                                         String endTime,
                                         int pageIndex,
                                         int pageSize,
                                         TypedApiCallback<List<GrowStatisticRecord>> callback) {
        // Pages through statistic records of one log type inside a time window; the window and the
        // paging are both applied in the same request.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/list");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        request.addParam("startTime", startTime);
        request.addParam("endTime", endTime);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    static void getMomentRecords(Long childId,
                                 String beginDate,
                                 String endDate,
                                 int pageIndex,
                                 int pageSize,
                                 TypedApiCallback<List<GrowMomentRecord>> callback) {
        // beginDate and endDate are sent under the keys startTime and endTime, matching the
        // statistics query rather than the parameter names.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/moment/list");
        request.addParam("childId", childId);
        request.addParam("startTime", beginDate);
        request.addParam("endTime", endDate);
        request.addParam("pageIndex", pageIndex);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    static void deleteMoment(Long childId, long id, TypedApiCallback<Void> callback) {
        // Deletes one moment by its primitive id within a child's scope, passing true as the final
        // flag like addMoment.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/moment/deleted");
        request.addParam("childId", childId);
        request.addParam("id", id);
        ApiClient.enqueueWithDialog(null, request, callback, true);
    }

    /**
     * 获取当前孩子月中日历圈点数据
     *
     * @param activity
     * @param childId
     * @param recordsType
     * @param eventDateStart
     * @param eventDateEnd
     * @param callback
     */
    public static void getCalendarEventDates(Activity activity, Long childId,
                                             int type,
                                             int recordsType,
                                             String eventDateStart,
                                             String eventDateEnd,
                                             TypedApiCallback<List<String>> callback) {
        // type travels as flag and recordsType as typeCode. The result is a plain list of strings,
        // one per date, not a typed model.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/getCalendarData");
        request.addParam("childId", childId);
        request.addParam("flag", type);
        request.addParam("typeCode", recordsType);
        request.addParam("eventDateStart", eventDateStart);
        request.addParam("eventDateEnd", eventDateEnd);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 获取日志图表数据
     *
     * @param childId 为 -1 时不传
     * @param birthday
     * @param gender
     * @param callback
     */
    public static void getGraph2(Integer typeCode, Long childId, String birthday, Integer gender, TypedApiCallback<Graph2> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graph2");
        // -1 is a sentinel for no child and is sent as null. For example childId 42 sends 42, and
        // childId -1 sends null. The comparison works on the unboxed value.
        request.addParam("childId", childId == -1 ? null : childId);
        request.addParam("typeCode", typeCode);
        request.addParam("birthday", birthday);
        request.addParam("gender", gender);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取个人日志微记录头部的内容
     *
     * @param pointId
     * @param birthday
     * @param gender
     * @param callback
     */
    public static void getGraphContent(Long pointId, int typeCode, String birthday, Integer gender, TypedApiCallback<GraphContent> callback) {
        // Unlike getGraph2, this is keyed by a point id instead of a child, and typeCode is a
        // primitive, so it is always sent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graphContent");
        request.addParam("pointId", pointId);
        request.addParam("typeCode", typeCode);
        request.addParam("birthday", birthday);
        request.addParam("gender", gender);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取成长-管家顶部card信息
     *
     * @param childId
     * @param callback
     */
    public static void getGrowRemindCard(Long childId, int location, TypedApiCallback<GrowRemindCard> callback) {
        // The location value selects which card variant is returned for the child; it is sent as a
        // raw int.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/remind/card");
        request.addParam("childId", childId);
        request.addParam("location", location);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取成长-专家建议部分的内容
     *
     * @param childId
     * @param callback
     */
    public static void getExpertAdvice(Long childId, TypedApiCallback<ExpertAdvice> callback) {
        // Uses a different path prefix (expertAdvice) from the childGrowthLog endpoints but shares
        // the same host and enqueue behaviour.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/expertAdvice/getAppExpertAdvice");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 获取成长-获取生长发育报告宫格显示
     *
     * @param childId
     * @param callback
     */
    public static void getGrowEvaluationDetails(Long childId, TypedApiCallback<List<GrowEvaluationDetails>> callback) {
        // Sits under the assess path prefix rather than growup, yet is sent the same way with only
        // childId.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "assess/user/getGrowDetails");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 生长图谱底部条目数据
     *
     * @param childId
     * @param gender
     * @param callback
     */
    public static void getGrowthConditionData(Long childId, int gender, TypedApiCallback<GrowConditionData> callback) {
        // Sends childId and gender only, with no birthday, unlike getGraph2 and getGraphContent.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/getGrowthData");
        request.addParam("childId", childId);
        request.addParam("gender", gender);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    public static void getFeedLogList(Long childId, int typeCode, TypedApiCallback<List<GrowStatisticRecord>> callback) {
        // Returns the same GrowStatisticRecord type as getDailyStatisticRecords, but without
        // paging or a time window.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/getFeedLogList");
        request.addParam("childId", childId);
        request.addParam("typeCode", typeCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 首页-日志微记录项列表
     * @param childId
     * @param callback
     */
    public static void getGraphOrderIcons(Long childId,TypedApiCallback<List<GraphOrderIcon>> callback){
        // Fetches icon data for the log item list, taking only the child id, unlike getGraphOrder
        // which also takes a typeCode.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graphOrderIcon");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * 新增或者修改日志评价
     * @param childId 孩子的ID
     * @param resultId 评价记录的id
     * @param assessType 评价类型
     * @param optionId 单选的选择id
     * @param optionIds 多选的选择id
     * @param content 评价文字
     */
    public static void addGraphFeedback(Long childId, Long resultId, int assessType, long optionId, ArrayList<Long> optionIds, String content,
                                        TypedApiCallback<Void> callback){
        // Both the single optionId and the optionIds list are always sent, whatever assessType is;
        // the method does not choose between them. optionId is a primitive long, so 0 is sent as a
        // value when no single option applies.
        JsonPostRequest request = JsonPostRequest.of("https://api.growth.example/", "growup/childGrowthLog/daily/graphFeedbackAdd");
        request.addParam("childId", childId);
        request.addParam("resultId", resultId);
        request.addParam("assessType", assessType);
        request.addParam("optionId", optionId);
        request.addParam("optionIds", optionIds);
        request.addParam("content", content);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }


}
