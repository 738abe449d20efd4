/*
 * Keeps one shared manager for a child's growth records: it fetches record lists, adds or edits a
 * record, serves the latest record, and computes normal height and weight ranges from age. The
 * latest record is held in a field and handed out again until a save or clear drops it. Concurrent
 * requests for that record wait in a callback holder, so only one fetch runs at a time. Each
 * request goes through ApiClient with a private listener that passes the result to the caller's
 * callback, and the listeners reach the shared state through getInstance. Range lookups find the
 * age row in the month table and interpolate the chosen sex's height and weight bounds between
 * neighbouring rows.
 */
package com.evrodor.module.base.manager;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.vo.GrowRecord;

import java.util.Date;
import java.util.List;

/**
 * 成长信息管理器
 */
public class GrowManager {
    /**
     * Holds the callbacks waiting for the latest record, plus the loading flag that lets a later
     * caller join a fetch already in flight instead of starting another.
     */
    private ManagerCallbacks<GrowRecord> cache = new ManagerCallbacks<>();
    /**
     * Latest record from the last successful fetch. It is null before any fetch, after clear(),
     * and after any successful add or edit, so the next load must fetch again.
     */
    private GrowRecord record;

    private static GrowManager instance;

    /**
     * Creates the instance on the first call; synchronized on the class so two threads cannot each
     * create one.
     */
    public synchronized static GrowManager getInstance() {
        if (instance == null) {
            instance = new GrowManager();
        }
        return instance;
    }

    private void setRecord(GrowRecord record) {
        this.record = record;
    }

    /**
     * 加载生长记录列表
     */
    public void loadGrowUpList(Activity activity, Long childId, int pageIndex, String pageSize, int limit, GrowUpListCallback callback) {
        // childId is unboxed here, so it must not be null. The paged result or the error reaches
        // callback through the listener, which holds the callback only until its first delivery.
        ApiClient.fetchGrowUpList(activity, childId.longValue(), pageIndex, pageSize, limit, new GetGrowUpListResponseListener(callback));
    }

    /**
     * A non-null record selects an edit of that record's eventId, and childId is then unused; a
     * null record adds a new entry for childId. Both paths pass no Activity and share one
     * listener, which on success drops the held latest record so the next loadGrowUpRecords call
     * fetches it again.
     */
    public void addOrUpdateGrowUp(long childId, GrowRecord record, float weight, String remark, String date, double height, double headCircumference, AddOrUpdateCallback callback) {
        if (record != null) {//编辑
            ApiClient.updateGrowUp(null, record.eventId, weight, remark, date, height, headCircumference, new AddOrUpdateGrowUpResponseListener(callback));
        } else {//添加
            ApiClient.addGrowUp(null, childId, weight, remark, date, height, headCircumference, new AddOrUpdateGrowUpResponseListener(callback));
        }
    }
    /**
     * 加载用户的最新一次的生长记录
     */
    public void loadGrowUpRecords(List<Long> childrenIds, ManagerCallbacks.LoadCallback<GrowRecord> callback) {
        // Once a record is held and no fetch is in flight, the callback receives that record
        // directly and no request is made.
        boolean isFetchDirect = record != null && !cache.isLoading();
        if (isFetchDirect) {
            ManagerCallbacks.callSuccess(callback, record, true);
            return;
        }
        // Queued before the loading check, so a caller that arrives during a fetch is still
        // answered when that fetch ends.
        cache.addCallback(callback);
        // An earlier caller's fetch is already running and will notify this callback too, so no
        // second request is sent.
        if (cache.isLoading()) {
            return;
        }
        // Marked as loading before the request goes out, so callers arriving before the reply
        // queue up rather than fetch again.
        cache.startLoading();
        ApiClient.fetchLastUpdateRecord((Activity) null, childrenIds, new GetGrowUpLastUpdateRecordListener());
    }

    /**
     * Hands the held record, which may be null, to the queued callbacks through the holder. The
     * third argument is false here and true on the direct path in loadGrowUpRecords.
     */
    private void updateCache() {
        cache.notifySuccess(this.record, false);
    }

    /**
     * Drops the held record and resets the callback holder so the next load sends a fresh request.
     */
    public void clear() {
        this.record = null;
        cache.reset();
    }

    private static class GetGrowUpListResponseListener extends TypedApiCallback<List<GrowRecord>> {
        private GrowUpListCallback listener;
        private GetGrowUpListResponseListener(GrowUpListCallback callback) {
            this.listener = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<GrowRecord>> response) {
            listener.onLoaded(response.getData());
            // The reference is dropped after one delivery, here and in onError alike.
            this.listener = null;
        }

        @Override
        public void onError(ApiException error) {
            listener.onFailure(error);
            this.listener = null;
        }
    }


    private static class AddOrUpdateGrowUpResponseListener extends TypedApiCallback<GrowRecord> {
        AddOrUpdateCallback listener;
        AddOrUpdateGrowUpResponseListener(AddOrUpdateCallback callback) {
            this.listener = callback;
        }
        @Override
        public void onSuccess(ApiResponse<GrowRecord> response) {
            // The record is cleared and the holder invalidated before the caller is told. A load
            // started from inside onResult therefore fetches the saved data instead of getting the
            // stale record.
            GrowManager.getInstance().setRecord(null);
            GrowManager.getInstance().cache.invalidate();
            listener.onResult(true, response.getData());
            // Points are granted only after a successful save; the error path grants none.
            PointsManager.getInstance().rewardPoints(16);
            this.listener = null;
        }

        @Override
        public void onError(ApiException error) {
            // The base class handles the error first, then the caller gets false with a null
            // record.
            super.onError(error);
            listener.onResult(false, null);
            this.listener = null;

        }
    }

    private static class GetGrowUpLastUpdateRecordListener extends TypedApiCallback<GrowRecord> {
        @Override
        public void onSuccess(ApiResponse<GrowRecord> response) {
            GrowManager growManager = GrowManager.getInstance();
            // The record is stored before the queued callbacks are notified, so they and later
            // direct calls see the same record.
            growManager.setRecord(response.getData());
            growManager.updateCache();
        }

        /**
         * Queued callbacks receive the record currently held when the fetch fails, and loading ends.
         */
        @Override
        public void onError(ApiException error) {
            GrowManager.getInstance().updateCache();
        }
    }


    /**
     * Receives either the page of records or the error from loadGrowUpList.
     */
    public interface GrowUpListCallback {
        void onLoaded(List<GrowRecord> list);
        void onFailure(ApiException error);
    }

    /**
     * Gets true with the saved record on success, or false with null on failure.
     */
    public interface AddOrUpdateCallback {
        void onResult(boolean success, GrowRecord record);
    }

    /**
     * [月龄, 标签, 月龄标签] 数组
     */
    public final static Object[][] ageLabels = new Object[][]{
            new Object[]{0, "0", "刚出生"},
            new Object[]{1, "1个月", "1月龄"},
            new Object[]{2, "2个月", "2月龄"},
            new Object[]{3, "3个月", "3月龄"},
            new Object[]{4, "4个月", "4月龄"},
            new Object[]{5, "5个月", "5月龄"},
            new Object[]{6, "6个月", "6月龄"},
            new Object[]{7, "7个月", "7月龄"},
            new Object[]{8, "8个月", "8月龄"},
            new Object[]{9, "9个月", "9月龄"},
            new Object[]{10, "10个月", "10月龄"},
            new Object[]{11, "11个月", "11月龄"},
            new Object[]{12, "1岁", "1岁"},
            new Object[]{15, "1岁3个月", "1岁3个月"},
            new Object[]{18, "1岁半", "1岁半"},
            new Object[]{21, "1岁9个月", "1岁9个月"},
            new Object[]{24, "2岁", "2岁"},
            new Object[]{27, "2岁3个月", "2岁3个月"},
            new Object[]{30, "2岁半", "2岁半"},
            new Object[]{33, "2岁9个月", "2岁9个月"},
            new Object[]{36, "3岁", "3岁"},
            new Object[]{39, "3岁3个月", "3岁3个月"},
            new Object[]{42, "3岁半", "3岁半"},
            new Object[]{45, "3岁9个月", "3岁9个月"},
            new Object[]{48, "4岁", "4岁"},
            new Object[]{51, "4岁3个月", "4岁3个月"},
            new Object[]{54, "4岁半", "4岁半"},
            new Object[]{57, "4岁9个月", "4岁9个月"},
            new Object[]{60, "5岁", "5岁"},
            new Object[]{63, "5岁3个月", "5岁3个月"},
            new Object[]{66, "5岁半", "5岁半"},
            new Object[]{69, "5岁9个月", "5岁9个月"},
            new Object[]{72, "6岁", "6岁"},
            new Object[]{75, "6岁3个月", "6岁3个月"},
            new Object[]{78, "6岁半", "6岁半"},
            new Object[]{81, "6岁9个月", "6岁9个月"},
    };

    /**
     * 身高（男）
     */
    public static final double[][] maleHeightTable = {
            new double[]{45.2, 55.8},
            new double[]{48.7, 61.2},
            new double[]{52.2, 65.7},
            new double[]{55.3, 69.0},
            new double[]{57.9, 71.7},
            new double[]{59.9, 73.9},
            new double[]{61.4, 75.8},
            new double[]{62.7, 77.4},
            new double[]{63.9, 78.9},
            new double[]{65.2, 80.5},
            new double[]{66.4, 82.1},
            new double[]{67.5, 83.6},
            new double[]{68.6, 85.0},
            new double[]{71.2, 88.9},
            new double[]{73.6, 92.4},
            new double[]{76.0, 95.9},
            new double[]{78.3, 99.5},
            new double[]{80.5, 102.5},
            new double[]{82.4, 105.0},
            new double[]{84.4, 107.2},
            new double[]{86.3, 109.4},
            new double[]{87.5, 110.7},
            new double[]{89.3, 112.7},
            new double[]{90.9, 114.6},
            new double[]{92.5, 116.5},
            new double[]{94.0, 118.5},
            new double[]{95.6, 120.6},
            new double[]{97.1, 122.6},
            new double[]{98.7, 124.7},
            new double[]{100.2, 126.7},
            new double[]{101.6, 128.6},
            new double[]{103.0, 130.4},
            new double[]{104.1, 132.1},
            new double[]{105.3, 133.0},
            new double[]{106.5, 135.6},
            new double[]{107.9, 137.6}
    };

    /**
     * 身高（女）
     */
    public static final double[][] femaleHeightTable = {
            new double[]{44.7, 55.0},
            new double[]{47.9, 59.9},
            new double[]{51.1, 64.1},
            new double[]{54.2, 67.5},
            new double[]{56.7, 70.0},
            new double[]{58.6, 72.1},
            new double[]{60.1, 74.0},
            new double[]{61.3, 75.6},
            new double[]{62.5, 77.3},
            new double[]{63.7, 78.9},
            new double[]{64.9, 80.5},
            new double[]{66.1, 82.0},
            new double[]{67.2, 83.4},
            new double[]{70.2, 87.4},
            new double[]{72.8, 91.0},
            new double[]{75.1, 94.5},
            new double[]{77.3, 98.0},
            new double[]{79.3, 101.2},
            new double[]{81.4, 103.8},
            new double[]{83.4, 106.1},
            new double[]{85.4, 108.1},
            new double[]{86.6, 109.4},
            new double[]{88.4, 111.3},
            new double[]{90.1, 113.3},
            new double[]{91.7, 115.3},
            new double[]{93.2, 117.4},
            new double[]{94.8, 119.5},
            new double[]{96.4, 121.6},
            new double[]{97.8, 123.4},
            new double[]{99.3, 125.3},
            new double[]{100.7, 127.2},
            new double[]{102.0, 129.1},
            new double[]{103.2, 130.8},
            new double[]{104.4, 132.5},
            new double[]{105.5, 134.2},
            new double[]{106.7, 136.1},
    };


    /**
     * 体重（男）
     */
    public static final double[][] maleWeightTable = {
            new double[]{2.26, 4.66},
            new double[]{3.09, 6.33},
            new double[]{3.94, 7.79},
            new double[]{4.69, 9.37},
            new double[]{5.25, 10.39},
            new double[]{5.66, 11.15},
            new double[]{5.97, 11.72},
            new double[]{6.24, 12.20},
            new double[]{6.46, 12.60},
            new double[]{6.67, 12.99},
            new double[]{6.86, 13.34},
            new double[]{7.04, 13.68},
            new double[]{7.21, 14.00},
            new double[]{7.68, 14.88},
            new double[]{8.13, 15.75},
            new double[]{8.61, 16.66},
            new double[]{9.06, 17.54},
            new double[]{9.47, 18.36},
            new double[]{9.86, 19.13},
            new double[]{10.24, 19.89},
            new double[]{10.61, 20.64},
            new double[]{10.97, 21.39},
            new double[]{11.31, 22.13},
            new double[]{11.66, 22.91},
            new double[]{12.01, 23.73},
            new double[]{12.37, 24.63},
            new double[]{12.74, 25.61},
            new double[]{13.12, 26.68},
            new double[]{13.50, 27.85},
            new double[]{13.86, 29.04},
            new double[]{14.18, 30.22},
            new double[]{14.48, 31.43},
            new double[]{14.74, 32.57},
            new double[]{15.01, 33.89},
            new double[]{15.30, 35.41},
            new double[]{15.66, 37.39}
    };


    /**
     * 体重（女）
     */
    public static final double[][] femaleWeightTable = {
            new double[]{2.26, 4.65},
            new double[]{2.98, 6.05},
            new double[]{3.72, 7.46},
            new double[]{4.40, 8.71},
            new double[]{4.93, 9.66},
            new double[]{5.33, 10.38},
            new double[]{5.64, 10.93},
            new double[]{5.90, 11.40},
            new double[]{6.13, 11.80},
            new double[]{6.34, 12.18},
            new double[]{6.53, 12.52},
            new double[]{6.71, 12.85},
            new double[]{6.87, 13.15},
            new double[]{7.34, 14.02},
            new double[]{7.79, 14.90},
            new double[]{8.26, 15.85},
            new double[]{8.70, 16.77},
            new double[]{9.10, 17.63},
            new double[]{9.48, 18.47},
            new double[]{9.86, 19.29},
            new double[]{10.23, 20.10},
            new double[]{10.60, 20.90},
            new double[]{10.95, 21.69},
            new double[]{11.29, 22.49},
            new double[]{11.62, 23.30},
            new double[]{11.96, 24.14},
            new double[]{12.30, 25.04},
            new double[]{12.62, 25.96},
            new double[]{12.93, 26.87},
            new double[]{13.23, 27.84},
            new double[]{13.54, 28.89},
            new double[]{13.84, 29.95},
            new double[]{14.11, 30.94},
            new double[]{14.38, 32.00},
            new double[]{14.66, 33.14},
            new double[]{14.96, 34.40}
    };

    /**
     * 根据性别及月龄，计算身高、体重正常范围
     * [身高 最低值，身高最高值，体重最低值，体重最高值，对应的标准数组下标值]
     */
    private static double[] calculateStandardByMonths(int sex, int ageInMonths) {
        //取大于等于指定月龄的最小值
        int index = 0;
        //匹配到的月龄值
        int defaultValue = 0;
        // Picks the first row whose month value is at least ageInMonths, or the last row if none
        // is. defaultValue keeps the chosen row's month value for the interpolation below. For 16
        // months, the 12 and 15 rows are passed and the 18-month row (index 15) is chosen. An age
        // of 0 or below stops at row 0.
        for (int i = 0, length = ageLabels.length; i < length; i++) {
            defaultValue = (Integer) ageLabels[i][0];
            if (ageInMonths < defaultValue || ageInMonths == defaultValue || (ageInMonths > defaultValue && i == length - 1)) {
                index = i;
                break;
            }
        }
        if(index > ageLabels.length -1 ){
            index = ageLabels.length -1;
        }

        double[][] heightArray, weightArray;
        // Only 1 selects the male tables; every other value, including 0, selects the female
        // tables. Each table row is [min, max] at the same index as the matching ageLabels row.
        if (sex == 1) {
            heightArray = GrowManager.maleHeightTable;
            weightArray = GrowManager.maleWeightTable;
        } else {
            heightArray = GrowManager.femaleHeightTable;
            weightArray = GrowManager.femaleWeightTable;
        }
        // Slots 0 and 1 hold the height minimum and maximum, slots 2 and 3 the weight minimum and
        // maximum, and slot 4 the chosen row index.
        double[] ret = new double[5];
        ret[0] = heightArray[index][0];
        ret[1] = heightArray[index][1];
        ret[2] = weightArray[index][0];
        ret[3] = weightArray[index][1];

        // Row 0 has no earlier row, so its values are used as they are. Every other index
        // interpolates linearly between rows index-1 and index. For a male aged 13 months, index
        // is 13 (15 months) and the earlier row is 12 months, so rate = 1/3 and the minimum height
        // is 68.6 + (71.2 - 68.6) / 3 ≈ 69.47. An exact match such as 12 months gives rate = 1,
        // which returns that row's own values. An age above 81 keeps the last row's own values.
        if (index > 0 && ageInMonths <= defaultValue) {
            // 取比大于指定值偏大值，按百分比，算出正确范围
            double rate = (ageInMonths - (int) ageLabels[index - 1][0]) / (double) (defaultValue - (int) ageLabels[index - 1][0]);
            // rate lies in (0, 1] here, because ageInMonths is above the previous row's month
            // value and at most the chosen row's. Each bound therefore moves from the earlier
            // row's value toward the chosen row's.
            ret[0] = heightArray[index - 1][0] + (heightArray[index][0] - heightArray[index - 1][0]) * rate;
            ret[1] = heightArray[index - 1][1] + (heightArray[index][1] - heightArray[index - 1][1]) * rate;
            ret[2] = weightArray[index - 1][0] + (weightArray[index][0] - weightArray[index - 1][0]) * rate;
            ret[3] = weightArray[index - 1][1] + (weightArray[index][1] - weightArray[index - 1][1]) * rate;
        }
        // Stored as a double; a caller can cast it back to int to reach the same row in ageLabels
        // or the tables.
        ret[4] = index;
        return ret;
    }

    /**
     * 根据性别及年龄，计算身高、体重正常范围
     */
    public static double[] calculateStandardByAge(int sex, Date birthday, Date happenTime) {
        int[] timeNow = DateUtils2.getDateDifference(birthday, happenTime);//[年，月]
        // Counts whole months. For example, 1 year 4 months gives 16, which falls between the 15-
        // and 18-month rows with rate 1/3, so the male minimum height is 71.2 + (73.6 - 71.2) / 3
        // = 72.0.
        int age = timeNow[0] * 12 + timeNow[1];
        return calculateStandardByMonths(sex, age);
    }
}
