/*
 * Acts as the single access point for a child's growth log. Most public methods forward their
 * arguments to GrowthLogApi, wrapping the caller's ResultCallback in an ApiCallback, and the
 * log-writing methods such as addGrowRecord and deleteGrowMoment stamp lastRefreshTime first so
 * screens can ask isRefreshedAfter whether to reload. Tool categories are cached in the local
 * database per tag and served from there first, then refreshed from the network through
 * ToolCategoryCallback, which rewrites the cache via saveToolCategories. Small per-record values
 * live in a preferences store, and expert advice requests for one id are merged through a shared
 * CallbackDispatcher. buildGraphs turns raw ResultGraph series into chart Graph objects, labelling
 * x positions with a DateFormatter and optionally padding them to one point per day.
 */
package com.evrodor.module.base.model.alarm.week;

import android.text.TextUtils;

import androidx.collection.LongSparseArray;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.PromptKey;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.GraphContent;
import com.evrodor.module.base.api.response.result.GraphOrderIcon;
import com.evrodor.module.base.api.response.result.ResultGraph;
import com.evrodor.module.base.api.response.result.ResultGrowRecord;
import com.evrodor.module.base.api.response.result.ResultMilkStock;
import com.evrodor.module.base.model.db.DBAlarmClock;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBGrowToolCategory;
import com.evrodor.module.base.model.db.dao.DBGrowToolCategoryDao;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.AlarmClock;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.model.vo.Graph;
import com.evrodor.module.base.model.vo.Graph2;
import com.evrodor.module.base.model.vo.GrowMomentRecord;
import com.evrodor.module.base.model.vo.GrowRemindCard;
import com.evrodor.module.base.model.vo.GrowStatisticRecord;
import com.evrodor.module.base.model.vo.GrowToolCategory;
import com.evrodor.module.base.model.vo.ImageResource;
import com.evrodor.module.base.model.vo.Medicine;
import com.evrodor.module.base.model.vo.ResultGraphOrder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reached only through getInstance, since the constructor is private, so the caches, store and
 * timestamps below are shared by every caller in the process.
 */
public class GrowService {

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;

    /**
     * 从出生到5岁月龄对照表
     */
    public static final Object[][] AGE_LABELS = {
            {0, "出生", "刚出生"},
            {1, "1个月", "1月龄"},
            {2, "2个月", "2月龄"},
            {3, "3个月", "3月龄"},
            {4, "4个月", "4月龄"},
            {5, "5个月", "5月龄"},
            {6, "6个月", "6月龄"},
            {7, "7个月", "7月龄"},
            {8, "8个月", "8月龄"},
            {9, "9个月", "9月龄"},
            {10, "10个月", "10月龄"},
            {11, "11个月", "11月龄"},
            {12, "1岁", "1岁"},
            {13, "13个月", "13月龄"},
            {14, "14个月", "14月龄"},
            {15, "15个月", "15月龄"},
            {16, "16个月", "16月龄"},
            {17, "17个月", "17月龄"},
            {18, "18个月", "18月龄"},
            {19, "19个月", "19月龄"},
            {20, "20个月", "20月龄"},
            {21, "21个月", "21月龄"},
            {22, "22个月", "22月龄"},
            {23, "23个月", "23月龄"},
            {24, "2岁", "2岁"},
            {25, "25个月", "25月龄"},
            {26, "26个月", "26月龄"},
            {27, "27个月", "27月龄"},
            {28, "28个月", "28月龄"},
            {29, "29个月", "29月龄"},
            {30, "30个月", "30月龄"},
            {31, "31个月", "31月龄"},
            {32, "32个月", "32月龄"},
            {33, "33个月", "33月龄"},
            {34, "34个月", "34月龄"},
            {35, "35个月", "35月龄"},
            {36, "3岁", "3岁"},
            {37, "37个月", "37月龄"},
            {38, "38个月", "38月龄"},
            {39, "39个月", "39月龄"},
            {40, "40个月", "40月龄"},
            {41, "41个月", "41月龄"},
            {42, "42个月", "42月龄"},
            {43, "43个月", "43月龄"},
            {44, "44个月", "44月龄"},
            {45, "45个月", "45月龄"},
            {46, "46个月", "46月龄"},
            {47, "47个月", "47月龄"},
            {48, "4岁", "4岁"},
            {49, "49个月", "49月龄"},
            {50, "50个月", "50月龄"},
            {51, "51个月", "51月龄"},
            {52, "52个月", "52月龄"},
            {53, "53个月", "53月龄"},
            {54, "54个月", "54月龄"},
            {55, "55个月", "55月龄"},
            {56, "56个月", "56月龄"},
            {57, "57个月", "57月龄"},
            {58, "58个月", "58月龄"},
            {59, "59个月", "59月龄"},
            {60, "5岁", "5岁"}
    };

    /**
     * Created lazily by getInstance and only assigned there, so its state lasts as long as the
     * process.
     */
    private static GrowService instance;

    /**
     * Synchronized so two threads calling at once cannot each build an instance; after the first
     * call it returns the stored one.
     */
    public static synchronized GrowService getInstance() {
        if (instance == null) {
            instance = new GrowService();
        }
        return instance;
    }

    private GrowService() {

    }

    /**
     * Time in milliseconds when saveToolCategories last stored a non-empty list, keyed by tag
     * widened to long. It is held only in memory, so after a process restart no tag has an entry
     * and the first load for a tag always reaches the network.
     */
    private final LongSparseArray<Long> lastUpdateTimes = new LongSparseArray<>();

    /**
     * Backs the time records below; each key comes from PromptKey.buildKey with a label plus the
     * id and index, so the same id and index under TIME_RECORD and TIME_RECORD_SITE are separate
     * entries.
     */
    private PrefixedPreferences store = new PrefixedPreferences("GROW_SERVICE");


    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;

    /**
     * One CallbackDispatcher per advice id, so overlapping loadExpertAdvice calls for the same id
     * share a single request; entries are added on first use and not removed here.
     */
    private final ConcurrentHashMap<Long, CallbackDispatcher<ExpertAdvice>> adviceHolders = new ConcurrentHashMap<>();

    /**
     * Milliseconds of the last local write, or -1 before any; set by the log-writing methods and
     * by updateRefreshTime, and compared by isRefreshedAfter.
     */
    private long lastRefreshTime = -1;
    public long getLastRefreshTime(){
        return lastRefreshTime;
    }
    /**
     * Strictly greater: passing back the value just read from getLastRefreshTime gives false until
     * another write happens, and while the field is still -1 the answer is false for any time of
     * zero or more.
     */
    public boolean isRefreshedAfter(long time){
        return lastRefreshTime>time;
    }
    /**
     * Lets callers mark a refresh without going through one of the write methods.
     */
    public void updateRefreshTime(){
        lastRefreshTime = System.currentTimeMillis();
    }


    /**
     * Stores data under the id and index pair, replacing any earlier value for that pair.
     */
    public void setTimeRecord(Long id, int index, String data) {
        store.putString(PromptKey.buildKey("TIME_RECORD", id, index), data);
    }

    /**
     * Absence is signalled by the null default, so any stored string counts as present.
     */
    public boolean hasTimeRecord(Long id, int index) {
        String data = store.getString(PromptKey.buildKey("TIME_RECORD", id, index), null);
        return data != null;
    }

    /**
     * Returns null when nothing was stored for this id and index.
     */
    public String getTimeRecord(Long id, int index) {
        return store.getString(PromptKey.buildKey("TIME_RECORD", id, index), null);
    }

    /**
     * Removes only the TIME_RECORD entry; the matching TIME_RECORD_SITE value written by
     * setTimeRecordSite stays.
     */
    public void removeTimeRecord(Long id, int index) {
        store.remove(PromptKey.buildKey("TIME_RECORD", id, index));
    }

    /**
     * Kept apart from the TIME_RECORD string, so a site can be set or read without a time record
     * existing.
     */
    public void setTimeRecordSite(Long id, int index, int site) {
        store.putInt(PromptKey.buildKey("TIME_RECORD_SITE", id, index), site);
    }

    /**
     * Returns -1 when no site was stored, so callers can tell that apart from a stored 0 or
     * positive site.
     */
    public int getTimeRecordSite(Long id, int index) {
        int data = store.getInt(PromptKey.buildKey("TIME_RECORD_SITE", id, index), -1);
        return data;
    }

    /**
     * Only resets alarms through AlarmClockManager; time records in store, cached tool categories
     * and lastRefreshTime are left as they are.
     */
    public void clearLocalData() {
        AlarmClockManager.getInstance().resetAlarms();
    }

    /**
     * 添加茁壮成长
     */
    public void addGrowMoment(Long childId, String title, String content, String imageHead, String imageTail, String cameraPath, double latidute, double longtitude, Long categoryId, String position, List<ImageResource> images, ResultCallback<GrowMomentRecord> callback) {
        // Stamped before the request is sent, so the time moves even if the server call later
        // fails.
        lastRefreshTime = System.currentTimeMillis();
        // The empty anonymous ApiCallback subclass adapts the caller's ResultCallback to the API
        // layer; the forwarding methods below use the same pattern.
        GrowthLogApi.addMoment(childId, title, content, imageHead, imageTail, cameraPath, latidute, longtitude, categoryId, position, images, new ApiCallback<GrowMomentRecord>(callback) {
        });
    }

    /**
     * 删除茁壮成长
     */
    public void deleteGrowMoment(Long childId, long momentId, ResultCallback<Void> callback) {
        lastRefreshTime = System.currentTimeMillis();
        GrowthLogApi.deleteMoment(childId, momentId, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * 获取成长统计数据
     */
    public void loadStatistics(int type, Long childId, String startTime, String endTime, int page, int pageSize,
                               ResultCallback<List<GrowStatisticRecord>> callback) {
        // Type, time window and paging go to GrowthLogApi unchanged; nothing is cached and
        // lastRefreshTime is untouched.
        GrowthLogApi.getDailyStatisticRecords(type, childId, startTime, endTime, page, pageSize, new ApiCallback<List<GrowStatisticRecord>>(callback) {
        });
    }

    /**
     * 获取成长瞬间的动态
     */
    public void loadGrowMoments(Long childId, String startTime, String endTime, int page, int pageSize, ResultCallback<List<GrowMomentRecord>> callback) {
        // Passes the window and paging straight through; the moment list is not kept locally.
        GrowthLogApi.getMomentRecords(childId, startTime, endTime, page, pageSize, new ApiCallback<List<GrowMomentRecord>>(callback) {
        });
    }

    /**
     * 获取tag为2的成长工具分类<分类下带成长指标类型>数据
     */
    public void loadToolCategories(ResultCallback<List<GrowToolCategory>> callback) {
        // Tag 2 is also the only tag that loadToolCategory reads from the local cache.
        loadToolCategoriesByTag(2, callback);
    }

    /**
     * 获取tag为3的成长工具分类<分类下带成长指标类型>数据
     */
    public void loadExtraToolCategories(ResultCallback<List<GrowToolCategory>> callback) {
        // Same cache-then-network flow as loadToolCategories, with tag 3 rows stored and throttled
        // separately.
        loadToolCategoriesByTag(3, callback);
    }

    /**
     * 先获取缓存成长工具分类<分类下带成长指标类型>数据，再从接口刷新
     */
    public void loadToolCategoriesByTag(int tag, ResultCallback<List<GrowToolCategory>> callback) {
        // Collects cached top-level categories with their children; if a query throws part way,
        // the categories added before the failure are still used.
        List<GrowToolCategory> result = new ArrayList<>();
        try {
            // Top-level rows are the ones saveToolCategories wrote with parent code -1 for this
            // tag.
            List<DBGrowToolCategory> levelOnes = DBFactory.sharedSessions().getDBGrowToolCategoryDao().queryBuilder().where(DBGrowToolCategoryDao.Properties.Tag.eq(tag),
                    DBGrowToolCategoryDao.Properties.ParentCode.eq(-1)).list();
            for (DBGrowToolCategory db : levelOnes) {
                GrowToolCategory category = new GrowToolCategory();
                category.fill(db);
                // Children are linked by a parent code equal to the parent's type code, again
                // limited to the same tag.
                category.childTypeList = DBFactory.sharedSessions().getDBGrowToolCategoryDao().queryBuilder().where(DBGrowToolCategoryDao.Properties.Tag.eq(tag),
                        DBGrowToolCategoryDao.Properties.ParentCode.eq(db.getTypeCode())).list();
                result.add(category);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cache-hit path: the cached list is delivered at once with the third argument true, which
        // sets it apart from the network result that ToolCategoryCallback delivers with false.
        if (result.size() > 0 && callback != null) {
            callback.onSuccess(1000000, result, true);
            // Refresh throttle: a stamp less than 300000 ms old (5 × 60 × 1000) ends the call with
            // no request. Example: stored 4 minutes ago returns here; stored 6 minutes ago, or
            // with no stamp at all, falls through to a refresh.
            Long time = lastUpdateTimes.get((long) tag);
            // 缓存5分钟内更新过则不再请求
            if (time != null && (System.currentTimeMillis() - time) < 5 * 60 * 1000) {
                return;
            }
            // 已回传缓存，后台刷新时不再回调
            callback = null;
        }
        // Reached on an empty cache, where the caller's callback is still set and gets the network
        // result or failure, or on a stale cache, where callback is null and the response only
        // rewrites the database.
        GrowthLogApi.getToolCategories(null, tag, null, new ToolCategoryCallback(tag, callback));
    }

    /**
     * 通过typecode获取成长工具分类详情
     */
    public void loadToolCategory(int typeCode, ResultCallback<GrowToolCategory> callback, boolean force) {
        // The cache is tried only for a real type code, a non-null callback and a non-forced call;
        // force true, typeCode -1 or a null callback go straight to the network.
        boolean conditions = typeCode != -1 && callback != null && !force;
        try {
            if (conditions) {
                // The lookup is fixed to tag 2, so categories cached under other tags are never
                // returned here.
                List<DBGrowToolCategory> d = DBFactory.sharedSessions().getDBGrowToolCategoryDao().queryBuilder().where(DBGrowToolCategoryDao.Properties.TypeCode.eq(typeCode),
                        DBGrowToolCategoryDao.Properties.Tag.eq(2)).list();
                if (d != null && !d.isEmpty()) {
                    GrowToolCategory t = new GrowToolCategory();
                    // If several rows share the type code, the first in query order is used.
                    t.fill(d.get(0));
                    List<DBGrowToolCategory> child = DBFactory.sharedSessions().getDBGrowToolCategoryDao().queryBuilder().where(DBGrowToolCategoryDao.Properties.ParentCode.eq(typeCode), DBGrowToolCategoryDao.Properties.Tag.eq(2)).list();
                    if (child != null) {
                        t.childTypeList = child;
                    }
                    // A cache hit answers with the third argument false and skips the network
                    // entirely, with no age check against lastUpdateTimes.
                    callback.onSuccess(1000000, t, false);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Also reached when the cache has no row or the lookup throws; the type code is widened to
        // long and tag 2 is sent to match the cache lookup.
        GrowthLogApi.getToolCategoryByTypeCode(null, 2, (long) typeCode, new ApiCallback<GrowToolCategory>(callback) {
        });
    }

    /**
     * Non-forced form, so a cached tag 2 row is preferred over a request.
     */
    public void fetchToolCategory(int typeCode, ResultCallback<GrowToolCategory> callback) {
        loadToolCategory(typeCode, callback, false);
    }

    /**
     * 获取成长图表选择数据
     */
    public void loadGraphOrders(Long childId, int orderTag, ResultCallback<List<ResultGraphOrder>> callback) {
        // orderTag and childId are forwarded as given; the result is not stored locally.
        GrowthLogApi.getGraphOrder(childId, orderTag, new ApiCallback<List<ResultGraphOrder>>(callback) {
        });
    }

    /**
     * 成长图表数据
     */
    public void loadGraphs(Long childId, String fromTime, String endTime, Integer days, ResultCallback<List<ResultGraph>> callback) {
        // Fetches raw series only; buildGraphs converts them, reading typeCode, units and points
        // from each ResultGraph.
        GrowthLogApi.getDailyGraph(childId, fromTime, endTime, days, new ApiCallback<List<ResultGraph>>(callback) {
        });
    }

    /**
     * 批量删除成长记录
     */
    public void saveGrowRecords(Long childId, List<Long> idList, Integer growtype, Long typecode, boolean updateSync,
                                ResultCallback<Void> callback) {
        // Sends the whole id list in one deleteDailyLog request, stamping lastRefreshTime first.
        lastRefreshTime = System.currentTimeMillis();
        GrowthLogApi.deleteDailyLog(childId, idList, growtype, typecode, updateSync, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * 添加喂养日志
     */
    public void addGrowRecord(Long childId, int orderTag, String recordTime, long leftTime,
                              long rightTime, long totalTime, int times, int number, int temperature, String diapers,
                              Long updateSync, ResultCallback<ResultGrowRecord> callback) {
        // The durations and counts fill saveFeedingLog's timing and count positions, with null in
        // the two positions this form does not use.
        lastRefreshTime = System.currentTimeMillis();
        GrowthLogApi.saveFeedingLog(childId, orderTag, recordTime, leftTime, rightTime, totalTime, null, times,
                number, temperature, diapers, null, updateSync, new ApiCallback<ResultGrowRecord>(callback) {
                });
    }

    /**
     * 更新喂养日志
     */
    public void updateGrowRecord(Long childId, int orderTag, String recordTime, Long recordId,
                                 String notes, String pictureUrl, Integer updateSync, Long syncId, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Uses the same saveFeedingLog call as addGrowRecord but leaves the timing and count
        // positions null, sending recordId, notes, pictureUrl and the sync values instead.
        GrowthLogApi.saveFeedingLog(childId, orderTag, recordTime, null, null, recordId, notes, null, null, null,
                pictureUrl, updateSync, syncId, new ApiCallback<ResultGrowRecord>(callback) {
                });
    }

    /**
     * 获取存奶库存
     */
    public void loadMilkStock(ResultCallback<ResultMilkStock> callback) {
        // Reads stock from the server on every call; nothing is kept locally.
        GrowthLogApi.getMilkStock(new ApiCallback<ResultMilkStock>(callback) {
        });
    }

    /**
     * 记录尿布日志
     */
    public void addGrowEvent(Long childId, int orderTag, String recordTime, String pictureUrl, Long updateSync,
                             ResultCallback<ResultGrowRecord> callback) {
        // Stamps the refresh time, then sends one saveDiaperLog request with the optional picture
        // URL.
        lastRefreshTime = System.currentTimeMillis();
        GrowthLogApi.saveDiaperLog(childId, orderTag, recordTime, pictureUrl, updateSync, new ApiCallback<ResultGrowRecord>(callback) {
        });
    }

    /**
     * 记录玩耍日志
     */
    public void addGrowEventWithCount(Long childId, int typeCode, String recordTime, int position, String endPosition,
                                      String startTime, long endTime, String number, Long updateSync, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Every argument goes to savePlayingLog in the order received.
        GrowthLogApi.savePlayingLog(childId, typeCode, recordTime, position, endPosition, startTime, endTime, number,
                updateSync, new ApiCallback<ResultGrowRecord>(callback) {
                });
    }

    /**
     * 记录花销日志
     */
    public void addGrowMeasurement(Long childId, int typeCode, String recordTime, String size, double sizeUnit,
                                   String pictureUrl, Long updateSync, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Forwards to saveExpenseLog with size and sizeUnit in the order received.
        GrowthLogApi.saveExpenseLog(childId, typeCode, recordTime, size, sizeUnit, pictureUrl, updateSync, new ApiCallback<ResultGrowRecord>(callback) {
        });
    }

    /**
     * 记录身高，体重，头围
     */
    public void addGrowRecordWithValues(Long childId, String notes, Integer createTime, Integer height, Integer weight,
                                        String headSize, Long updateSync, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Height, weight and head size are boxed types and reach saveHeightWeightHead exactly as
        // passed, null included.
        GrowthLogApi.saveHeightWeightHead(childId, notes, createTime, height, weight, headSize, updateSync, new ApiCallback<ResultGrowRecord>(callback) {
        });
    }

    /**
     * 记录睡眠日志
     */
    public void addGrowEntry(Long childId, int typeCode, int toolCode, String recordTime, String endTime,
                             long startTime, String number, Long updateSync, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Forwards to saveSleepingLog with the arguments in the order received.
        GrowthLogApi.saveSleepingLog(childId, typeCode, toolCode, recordTime, endTime, startTime, number, updateSync, new ApiCallback<ResultGrowRecord>(callback) {
        });
    }

    /**
     * 获取药物列表
     */
    public void loadMedicines(int typeCode, int position, ResultCallback<List<Medicine>> callback) {
        // Read-only lookup, so lastRefreshTime is not touched.
        GrowthLogApi.getDrugInfoList(typeCode, position, new ApiCallback<List<Medicine>>(callback) {
        });
    }

    /**
     * 更新吃药日志
     */
    public void updateGrowNote(Long childId, String recordTime, String drugName, String position, String isSolid, Long updateSync,
                               ResultCallback<Void> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Forwards to saveMedicineLog after stamping lastRefreshTime.
        GrowthLogApi.saveMedicineLog(childId, recordTime, drugName, position, isSolid, updateSync, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * 添加/更新药物记录
     */
    public void deleteGrowItem(Long childId, String updateSync, String startTime, String drugName,
                               ResultCallback<Void> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // Calls saveDrugInfo with the arguments in the order received, stamping lastRefreshTime
        // first.
        GrowthLogApi.saveDrugInfo(childId, updateSync, startTime, drugName, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * 删除吃药日志
     */
    public void deleteGrowRecord(long recordTime, ResultCallback<Void> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // The single long argument is sent to deleteDrugInfo as the item to remove.
        GrowthLogApi.deleteDrugInfo(recordTime, new ApiCallback<Void>(callback) {
        });
    }

    /**
     * 记录挤奶日志
     */
    public void addGrowRecordBatch(int reason, String content, long babyId, long processid, long linkSpread, int backupId, int isLife, int status,
                                   int recordTime, String exclude, List<Long> updateSync, Long syncId, ResultCallback<ResultGrowRecord> callback) {
        lastRefreshTime = System.currentTimeMillis();
        // All twelve values go to saveMilkingLog in the same order; updateSync here is a list of
        // ids.
        GrowthLogApi.saveMilkingLog(reason, content, babyId, processid, linkSpread, backupId, isLife, status,
                recordTime, exclude, updateSync, syncId, new ApiCallback<ResultGrowRecord>(callback) {
                });
    }

    /**
     * The alarm calls below go straight to GrowthLogApi and, unlike the log writers, leave
     * lastRefreshTime unchanged; none of them touches AlarmClockManager here.
     */
    public void loadAlarmClocks(int code, int index, ResultCallback<List<AlarmClock>> callback) {
        GrowthLogApi.getAlarmClockList(code, index, new ApiCallback<List<AlarmClock>>(callback) {
        });
    }

    public void deleteAlarmClock(long id, ResultCallback<Void> callback) {
        GrowthLogApi.deleteAlarmClock(id, new ApiCallback<Void>(callback) {
        });
    }

    public void setAlarmClockEnabled(long clockId, boolean enabled, ResultCallback<Void> callback) {
        GrowthLogApi.setAlarmClockEnabled(clockId, enabled, new ApiCallback<Void>(callback) {
        });
    }

    public void addAlarmClock(Integer id, int type, String title, boolean enabled, int category, boolean fastenabled, String description, Long time,
                              ResultCallback<AlarmClock> callback) {
        // Sends the literal 1 in the fourth position and 0 in the ninth; addAlarmClockRepeat sends
        // 2 and its endTime there, so the fourth argument separates the two forms.
        GrowthLogApi.saveAlarmClock(id, type, title, 1, enabled, category, fastenabled, description, 0, time, new ApiCallback<AlarmClock>(callback) {
        });
    }


    public void addAlarmClockRepeat(Integer id, int type, String title, boolean weekly, String days, int endTime, Long name, ResultCallback<AlarmClock> callback) {
        // Maps weekly into the enabled slot, days into the description slot and name into the time
        // slot, with category 0 and the fast flag false.
        GrowthLogApi.saveAlarmClock(id, type, title, 2, weekly, 0, false, days, endTime, name, new ApiCallback<AlarmClock>(callback) {
        });
    }

    /**
     * Answers synchronously from AlarmClockManager's enabled alarms rather than the server; a null
     * list counts as 0, and with no callback nothing is queried.
     */
    public void countAlarmClocks(ResultCallback<Integer> callback) {
        if (callback != null) {
            List<DBAlarmClock> list = AlarmClockManager.getInstance().getEnabledAlarmClocks();
            callback.onSuccess(1000000, list == null ? 0 : list.size(), false);
        }
    }

    /**
     * 将接口返回的图表数据转换为图表
     *
     * @param startTime 与endTime都不为null时按天补全横坐标，否则以实际数据的时间为准
     * @param days      为2时横坐标为月/日格式
     */
    public List<Graph> buildGraphs(List<ResultGraph> resultGraphs, Date startTime, Date endTime, int days) {
        // A null input yields an empty list; otherwise there is one Graph per recognised typeCode,
        // in input order.
        List<Graph> graphList = new ArrayList<>();
        if (resultGraphs != null) {
            DateFormatter dateFormatter;
            // days equal to 2 labels points as MM/dd dates; any other value labels them with short
            // weekday names.
            if (days == 2) {
                dateFormatter = new MonthDayFormatter();
            } else {
                dateFormatter = new WeekdayFormatter();
            }
            for (ResultGraph r : resultGraphs) {
                Graph chartData = new Graph();
                chartData.typeCode = r.typeCode;

                // Bar and line share one ARGB colour constant for every chart type.
                chartData.barColor = 0xFF46A2FF;
                chartData.lineColor = 0xFF46A2FF;


                // Codes 4001 to 4004, 4200, 4300 and 4400 build combined charts: the bar takes the
                // right-hand unit and values, the line the left-hand ones, and showType is 3.
                if (4001 == r.typeCode) {
                    chartData.barName = "时长";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "喂食-喂母乳近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4002 == r.typeCode) {
                    chartData.barName = "容量";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "喂食-瓶喂母乳近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4003 == r.typeCode) {
                    chartData.barName = "容量";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "喂食-配方奶近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4004 == r.typeCode) {
                    chartData.barName = "重量";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "喂食-辅食近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4100 == r.typeCode) {
                    // Codes 4100, 4700, 4600 and 4500 build line-only charts with showType 2, so
                    // bar values are not parsed and the bar name and unit stay unset.
                    chartData.lineName = "次数";
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, false, dateFormatter);
                    chartData.chartName = "换尿布近期图表";
                    chartData.showType = 2;
                    graphList.add(chartData);
                }
                else if (4200 == r.typeCode) {
                    chartData.barName = "时长";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "睡眠近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                }
                else if (4300 == r.typeCode) {
                    chartData.barName = "时长";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "活动玩耍近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4700 == r.typeCode) {
                    chartData.lineName = "金额";
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, false, dateFormatter);
                    chartData.chartName = "花销近期图表";
                    chartData.showType = 2;
                    graphList.add(chartData);
                } else if (4400 == r.typeCode) {
                    chartData.barName = "时长";
                    chartData.lineName = "次数";
                    chartData.barUnit = r.rightUnit;
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, true, dateFormatter);
                    chartData.chartName = "妈妈挤奶近期图表";
                    chartData.showType = 3;
                    graphList.add(chartData);
                } else if (4600 == r.typeCode) {
                    chartData.lineName = "长度";
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, false, dateFormatter);
                    chartData.chartName = "身高近期图表";
                    chartData.showType = 2;
                    graphList.add(chartData);
                } else if (4500 == r.typeCode) {
                    chartData.lineName = "重量";
                    chartData.lineUnit = r.leftUnit;
                    chartData.dataXList = buildChartPoints(r.points, startTime, endTime, true, false, dateFormatter);
                    chartData.chartName = "体重近期图表";
                    chartData.showType = 2;
                    graphList.add(chartData);
                }
            }
        }
        // Any typeCode not matched above is skipped, so the result can be shorter than the input.
        return graphList;
    }

    /**
     * 获取当前成长图表数据的选择状态
     */
    public void loadGraphOrderIcons(Long childId, ResultCallback<List<GraphOrderIcon>> callback) {
        // Fetches the server-side selection state; it is not merged into buildGraphs.
        GrowthLogApi.getGraphOrderIcons(childId, new ApiCallback<List<GraphOrderIcon>>(callback) {
        });
    }

    /**
     * 组装图表数据为Tab x坐标的数据
     */
    private List<Graph.Point> buildChartPoints(List<ResultGraph.Point> points, Date startTime, Date endTime, boolean
            loadLine, boolean loadBar, DateFormatter dateFormatter) {
        // Padding to daily points needs both bounds; if either date is null, x positions come from
        // the points' own times.
        if (startTime != null && endTime != null) {
            // 需要补全时间点
            return buildDailyPoints(points, startTime, endTime, loadLine, loadBar, dateFormatter);
        } else {
            return buildPointsByTime(points, loadLine, loadBar, dateFormatter);
        }
    }

    /**
     * One output point per input point, in input order. Each time is parsed with the yyyy-MM-dd
     * HH:mm pattern before labelling, and values are parsed as floats with -1 marking missing
     * data. Example: rightY "12.5" gives barValue 12.5, while an empty or non-numeric rightY gives
     * -1.
     */
    private List<Graph.Point> buildPointsByTime(List<ResultGraph.Point> list, boolean loadLine, boolean loadBar,
                                                DateFormatter dateFormatter) {
        List<Graph.Point> result = new ArrayList<>();
        for (ResultGraph.Point p : list) {
            Graph.Point point = new Graph.Point();
            Date date = DateUtils2.parseDate(p.time, "yyyy-MM-dd HH:mm");
            point.tabX = dateFormatter.formatDate(date);

            // realX keeps the raw server time string next to the formatted label.
            point.realX = p.time;
            if (loadBar) {
                if (!TextUtils.isEmpty(p.rightY)) {
                    try {
                        point.barValue = Float.parseFloat(p.rightY);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        point.barValue = -1;
                    }
                } else {
                    point.barValue = -1;
                }
            }
            if (loadLine) {
                if (!TextUtils.isEmpty(p.leftY)) {
                    try {
                        point.lineValue = Float.parseFloat(p.leftY);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                        point.lineValue = -1;
                    }
                } else {
                    point.lineValue = -1;
                }
            }
            result.add(point);
        }
        return result;
    }

    /**
     * 按天补全日期(最多8天)并填充数据
     */
    private List<Graph.Point> buildDailyPoints(List<ResultGraph.Point> points, Date startTime, Date endTime,
                                               boolean loadLine, boolean loadBar, DateFormatter dateFormatter) {
        // Produces one point per calendar day from startTime onward, at most 8, each starting at
        // -1 and filled from the first input point that falls on the same day.
        List<Graph.Point> result = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startTime);
        int i = 0;
        // The bound compares full timestamps, so startTime's time of day matters: starting on day
        // 1 at 10:00 with endTime on day 3 at 09:00 yields days 1 and 2 only, because day 3 at
        // 10:00 is past the end.
        while (!(calendar.getTimeInMillis() > endTime.getTime())) {
            Graph.Point point = new Graph.Point();

            point.tabX = dateFormatter.formatDate(calendar.getTime());
            if (loadBar) {
                point.barValue = -1;
            }
            if (loadLine) {
                point.lineValue = -1;
            }

            // Day key in yyyy-MM-dd form, compared with the first 10 characters of each point's
            // time, which drops any hour and minute part.
            String pointTime = DateUtils2.formatDate(calendar.getTime(), "yyyy-MM-dd");
            for (ResultGraph.Point p : points) {
                String sub = p.time;
                if (sub != null && sub.length() > 10) {
                    sub = sub.substring(0, 10);
                }
                point.realX = p.time;
                if (pointTime.equals(sub)) {
                    if (loadBar) {
                        if (!TextUtils.isEmpty(p.rightY)) {
                            try {
                                point.barValue = Float.parseFloat(p.rightY);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                point.barValue = -1;
                            }
                        } else {
                            point.barValue = -1;
                        }
                    }
                    if (loadLine) {
                        if (!TextUtils.isEmpty(p.leftY)) {
                            try {
                                point.lineValue = Float.parseFloat(p.leftY);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                point.lineValue = -1;
                            }
                        } else {
                            point.lineValue = -1;
                        }
                    }
                    // Only the first matching point for a day is used; later points on the same
                    // day are ignored.
                    break;
                }
            }
            // Adding by DAY_OF_MONTH lets Calendar roll over month and year ends.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            result.add(point);
            i++;
            // The counter is checked after the add, capping output at 8 points: a 10-day range
            // stops after the eighth day, while a 7-day range ends through the date bound first.
            if (i > 7) {
                break;
            }
        }
        return result;
    }

    /**
     * Static, so it holds no reference to the service and reaches the cache through getInstance
     * instead. Its callback may be null, in which case responses only refresh the database.
     */
    private static class ToolCategoryCallback extends TypedApiCallback<List<GrowToolCategory>> {

        ResultCallback<List<GrowToolCategory>> callback;
        int tag;

        @Override
        public void onSuccess(ApiResponse<List<GrowToolCategory>> o) {
            handleResponse(o);
        }

        ToolCategoryCallback(int tag, ResultCallback<List<GrowToolCategory>> callback) {
            this.callback = callback;
            this.tag = tag;
        }

        /**
         * Rewrites the cache for its tag first, even when the data is null, then delivers a copy
         * of the list, or an empty list for null data, with the third argument false.
         */
        public void handleResponse(ApiResponse<List<GrowToolCategory>> response) {
            GrowService.getInstance().saveToolCategories(tag, response.getData());
            if (callback != null) {
                List<GrowToolCategory> result = new ArrayList<>();
                if (response.getData() != null) {
                    result.addAll(response.getData());
                }
                callback.onSuccess(1000000, result, false);
                // Cleared after one delivery, so a later response on this instance reaches only
                // the database.
                callback = null;
            }
        }

        @Override
        public void onError(ApiException exception) {
            // Failures reach the caller only when a callback was kept; on the silent refresh path
            // the cached data already delivered stays in place.
            if (callback != null) {
                callback.onFail(1000000, exception.getDetail());
                callback = null;
            }
        }
    }

    /**
     * 存入本地
     */
    private void saveToolCategories(int tag, List<GrowToolCategory> data) {
        try {
            // Deletes every row with this tag before anything else, so a null or empty response
            // leaves the tag with no cached categories and no new stamp in lastUpdateTimes.
            DBFactory.sharedSessions().getDBGrowToolCategoryDao().queryBuilder().where(DBGrowToolCategoryDao.Properties.Tag.eq(tag)).buildDelete().executeDeleteWithoutDetachingEntities();
            if (data != null && data.size() > 0) {
                // Stamped before the insert, so the 5-minute throttle applies even if the insert
                // below throws.
                lastUpdateTimes.put(tag, System.currentTimeMillis());
                List<DBGrowToolCategory> all = new ArrayList<>();
                for (GrowToolCategory g : data) {
                    // Top-level entries get parent code -1 and children their parent's type code,
                    // which is exactly what loadToolCategoriesByTag and loadToolCategory query on.
                    g.setTag(tag);
                    g.setParentCode(-1);
                    all.add(g);

                    if (g.childTypeList != null) {
                        for (DBGrowToolCategory d : g.childTypeList) {
                            d.setTag(tag);
                            d.setParentCode(g.getTypeCode());
                        }
                        all.addAll(g.childTypeList);
                    }
                }
                try {
                    // Parents and children go into one transaction; an insert failure is caught
                    // here so the outer handler never sees it.
                    DBFactory.sharedSessions().getDBGrowToolCategoryDao().insertOrReplaceInTx(all);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取Graph2图表数据
     */
    public void loadGraph2(Integer type, Long childId, String startTime, Integer toolCategory, ResultCallback<Graph2>
            callback) {
        // All four filters are forwarded as given, nulls included.
        GrowthLogApi.getGraph2(type, childId, startTime, toolCategory, new ApiCallback<Graph2>(callback) {
        });
    }

    /**
     * 获取单个日志信息详情
     */
    public void loadGraphContent(Long childId, int typeCode, String recordTime, Integer isSync, ResultCallback<GraphContent>
            callback) {
        // isSync is forwarded as given and may be null.
        GrowthLogApi.getGraphContent(childId, typeCode, recordTime, isSync, new ApiCallback<GraphContent>(callback) {
        });
    }

    /**
     * 获取成长提醒卡片
     */
    public void loadRemindCard(Long childId, TypedApiCallback<GrowRemindCard> callback) {
        // Sends 2 as the card kind and passes the caller's TypedApiCallback through unwrapped,
        // unlike the ResultCallback methods.
        GrowthLogApi.getGrowRemindCard(childId, 2, callback);
    }

    /**
     * 获取成长提醒卡片
     */
    public void loadPrimaryRemindCard(long childId, TypedApiCallback<GrowRemindCard> callback) {
        // Same request as loadRemindCard with 1 as the card kind.
        GrowthLogApi.getGrowRemindCard(childId, 1, callback);
    }


    /**
     * 获取专家提示
     */
    public void loadExpertAdvice(final Long id, ResultCallback<ExpertAdvice> callback) {
        // Gets or creates the dispatcher for this id, then queues the caller; if a request for the
        // id is already running, the new callback waits for that result instead of starting
        // another.
        CallbackDispatcher<ExpertAdvice> previous = getInstance().adviceHolders.get(id);
        if (previous == null) {
            previous = new CallbackDispatcher<ExpertAdvice>();
            getInstance().adviceHolders.put(id, previous);
        }
        previous.addCallback(callback);

        if (previous.isLoading()) {
            return;
        }
        // Marks the dispatcher busy before the request, so calls arriving meanwhile return early
        // at the check above.
        previous.startLoading();
        // An id of -1 is sent to the server as null.
        GrowthLogApi.getExpertAdvice(id == -1 ? null : id, new TypedApiCallback<ExpertAdvice>() {
            @Override
            public void onSuccess(ApiResponse<ExpertAdvice> response) {
                handleResponse(response);
            }

            @Override
            public void onError(ApiException exception) {
                // The dispatcher is looked up by id at response time rather than captured, so the
                // outcome goes to whatever dispatcher the map holds for the id then.
                CallbackDispatcher<ExpertAdvice> callbackDispatcher = GrowService.getInstance().adviceHolders.get(id);
                if (callbackDispatcher != null) {
                    callbackDispatcher.dispatchFail(exception.getDetail());
                }
            }

            public void handleResponse(ApiResponse<ExpertAdvice> response) {
                CallbackDispatcher<ExpertAdvice> callbackDispatcher = GrowService.getInstance().adviceHolders.get(id);
                // A successful response with null data is reported as a failure with
                // ResultCallback.NULL_DATA_CODE and no message.
                if (response.getData() != null) {
                    if (callbackDispatcher != null) {
                        callbackDispatcher.dispatchSuccess(response.getData(), false);
                    }
                } else {
                    if (callbackDispatcher != null) {
                        callbackDispatcher.dispatchFail(ResultCallback.NULL_DATA_CODE, null);
                    }
                }
            }
        });
    }

    /**
     * Forwards every argument to addGraphFeedback with the caller's TypedApiCallback, without
     * stamping lastRefreshTime.
     */
    public void updateGrowRecordBatch(Long linkspread, Long babyId, int backupId, long isLife, ArrayList<Long> status, String maxAge, TypedApiCallback<Void> callback) {
        GrowthLogApi.addGraphFeedback(linkspread, babyId, backupId, isLife, status, maxAge, callback);
    }


    /**
     * Default labeller in buildGraphs, used whenever days is not 2.
     */
    public static class WeekdayFormatter implements DateFormatter {
        @Override
        public String formatDate(Date date) {
            return DateUtils2.getShortWeekdayName(date);
        }
    }

    /**
     * Used by buildGraphs when days is 2; formats through DateUtils2 with the MM/dd pattern.
     */
    public static class MonthDayFormatter implements DateFormatter {
        @Override
        public String formatDate(Date date) {
            return DateUtils2.formatDate(date, "MM/dd");
        }
    }

    /**
     * Strategy that buildGraphs picks once per call and passes to every point builder, so all
     * charts in one call share the same label style.
     */
    public interface DateFormatter {
        String formatDate(Date date);
    }
}
