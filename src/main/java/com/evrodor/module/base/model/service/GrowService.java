/*
 * Gives growth reference ranges for a child's age and sex, and wraps the remote calls that list,
 * add or update, and fetch the latest growth records. getGrowStandards turns the birth-to-event
 * gap into months and finds the first age point at or above it. It then interpolates height and
 * weight min/max linearly from the previous point in the sex's tables. Each network method hands
 * its result to a private listener that adapts it to the caller's interface. A successful save
 * resets the singleton's shared record cache through getInstance and then awards points.
 */
package com.evrodor.module.base.model.service;

import android.app.Activity;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.api.AdvertisementApi;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.vo.ChildAgeInfo;
import com.evrodor.module.base.model.vo.GrowRecord;
import com.evrodor.module.base.model.vo.GrowRemind;

import java.util.Date;
import java.util.List;

public class GrowService {

    private static GrowService instance;

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
     * create two. The save listener reaches the cache through this method, so all callers share
     * the same cache state.
     */
    public static synchronized GrowService getInstance() {
        if (instance == null) {
            instance = new GrowService();
        }
        return instance;
    }

    /**
     * Age points in months, one row per point, each row holding the month count followed by two
     * display labels. Monthly up to 12, then every 3 months up to 81, giving 36 rows. Row i here
     * matches row i of each height and weight table, so all five arrays must stay the same length
     * and order.
     */
    public static final Object[][] ageLabels = {
            {0, "0", "刚出生"},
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
            {15, "1岁3个月", "1岁3个月"},
            {18, "1岁半", "1岁半"},
            {21, "1岁9个月", "1岁9个月"},
            {24, "2岁", "2岁"},
            {27, "2岁3个月", "2岁3个月"},
            {30, "2岁半", "2岁半"},
            {33, "2岁9个月", "2岁9个月"},
            {36, "3岁", "3岁"},
            {39, "3岁3个月", "3岁3个月"},
            {42, "3岁半", "3岁半"},
            {45, "3岁9个月", "3岁9个月"},
            {48, "4岁", "4岁"},
            {51, "4岁3个月", "4岁3个月"},
            {54, "4岁半", "4岁半"},
            {57, "4岁9个月", "4岁9个月"},
            {60, "5岁", "5岁"},
            {63, "5岁3个月", "5岁3个月"},
            {66, "5岁半", "5岁半"},
            {69, "5岁9个月", "5岁9个月"},
            {72, "6岁", "6岁"},
            {75, "6岁3个月", "6岁3个月"},
            {78, "6岁半", "6岁半"},
            {81, "6岁9个月", "6岁9个月"}
    };

    /**
     * Boy height range per age point as {min, max}, with rows parallel to ageLabels.
     */
    public static final double[][] boyHeightTable = {
            {45.2, 55.8}, // 0
            {48.7, 61.2}, // 1个月
            {52.2, 65.7}, // 2个月
            {55.3, 69.0}, // 3个月
            {57.9, 71.7}, // 4个月
            {59.9, 73.9}, // 5个月
            {61.4, 75.8}, // 6个月
            {62.7, 77.4}, // 7个月
            {63.9, 78.9}, // 8个月
            {65.2, 80.5}, // 9个月
            {66.4, 82.1}, // 10个月
            {67.5, 83.6}, // 11个月
            {68.6, 85.0}, // 1岁
            {71.2, 88.9}, // 1岁3个月
            {73.6, 92.4}, // 1岁半
            {76.0, 95.9}, // 1岁9个月
            {78.3, 99.5}, // 2岁
            {80.5, 102.5},// 2岁3个月
            {82.4, 105.0},// 2岁半
            {84.4, 107.2},// 2岁9个月
            {86.3, 109.4},// 3岁
            {87.5, 110.7},// 3岁3个月
            {89.3, 112.7},// 3岁半
            {90.9, 114.6},// 3岁9个月
            {92.5, 116.5},// 4岁
            {94.0, 118.5},// 4岁3个月
            {95.6, 120.6},// 4岁半
            {97.1, 122.6},// 4岁9个月
            {98.7, 124.7},// 5岁
            {100.2,126.7},// 5岁3个月
            {101.6,128.6},// 5岁半
            {103.0,130.4},// 5岁9个月
            {104.1,132.1},// 6岁
            {105.3,133.0},// 6岁3个月
            {106.5,135.6},// 6岁半
            {107.9,137.6},// 6岁9个月
    };

    /**
     * Girl height range per age point as {min, max}, with rows parallel to ageLabels.
     */
    public static final double[][] girlHeightTable = {
            {44.7, 55.0}, // 0
            {47.9, 59.9}, // 1个月
            {51.1, 64.1}, // 2个月
            {54.2, 67.5}, // 3个月
            {56.7, 70.0}, // 4个月
            {58.6, 72.1}, // 5个月
            {60.1, 74.0}, // 6个月
            {61.3, 75.6}, // 7个月
            {62.5, 77.3}, // 8个月
            {63.7, 78.9}, // 9个月
            {64.9, 80.5}, // 10个月
            {66.1, 82.0}, // 11个月
            {67.2, 83.4}, // 1岁
            {70.2, 87.4}, // 1岁3个月
            {72.8, 91.0}, // 1岁半
            {75.1, 94.5}, // 1岁9个月
            {77.3, 98.0}, // 2岁
            {79.3, 101.2},// 2岁3个月
            {81.4, 103.8},// 2岁半
            {83.4, 106.1},// 2岁9个月
            {85.4, 108.1},// 3岁
            {86.6, 109.4},// 3岁3个月
            {88.4, 111.3},// 3岁半
            {90.1, 113.3},// 3岁9个月
            {91.7, 115.3},// 4岁
            {93.2, 117.4},// 4岁3个月
            {94.8, 119.5},// 4岁半
            {96.4, 121.6},// 4岁9个月
            {97.8, 123.4},// 5岁
            {99.3, 125.3},// 5岁3个月
            {100.7,127.2},// 5岁半
            {102.0,129.1},// 5岁9个月
            {103.2,130.8},// 6岁
            {104.4,132.5},// 6岁3个月
            {105.5,134.2},// 6岁半
            {106.7,136.1},// 6岁9个月
    };

    /**
     * Boy weight range per age point as {min, max}, with rows parallel to ageLabels.
     */
    public static final double[][] boyWeightTable = {
            {2.26, 4.66}, // 0
            {3.09, 6.33}, // 1个月
            {3.94, 7.79}, // 2个月
            {4.69, 9.37}, // 3个月
            {5.25, 10.39}, // 4个月
            {5.66, 11.15}, // 5个月
            {5.97, 11.72}, // 6个月
            {6.24, 12.2}, // 7个月
            {6.46, 12.6}, // 8个月
            {6.67, 12.99}, // 9个月
            {6.86, 13.34}, // 10个月
            {7.04, 13.68}, // 11个月
            {7.21, 14.0}, // 1岁
            {7.68, 14.88}, // 1岁3个月
            {8.13, 15.75}, // 1岁半
            {8.61, 16.66}, // 1岁9个月
            {9.06, 17.54}, // 2岁
            {9.47, 18.36},// 2岁3个月
            {9.86, 19.13},// 2岁半
            {10.24, 19.89},// 2岁9个月
            {10.61, 20.64},// 3岁
            {10.97, 21.39},// 3岁3个月
            {11.31, 22.13},// 3岁半
            {11.66, 22.91},// 3岁9个月
            {12.01, 23.73},// 4岁
            {12.37, 24.63},// 4岁3个月
            {12.74, 25.61},// 4岁半
            {13.12, 26.68},// 4岁9个月
            {13.50, 27.85},// 5岁
            {13.86, 29.04},// 5岁3个月
            {14.18, 30.22},// 5岁半
            {14.48, 31.43},// 5岁9个月
            {14.74, 32.57},// 6岁
            {15.01, 33.89},// 6岁3个月
            {15.30, 35.41},// 6岁半
            {15.66, 37.39},// 6岁9个月
    };

    /**
     * Girl weight range per age point as {min, max}, with rows parallel to ageLabels.
     */
    public static final double[][] girlWeightTable = {
            {2.26, 4.65}, // 0
            {2.98, 6.05}, // 1个月
            {3.72, 7.46}, // 2个月
            {4.40, 8.71}, // 3个月
            {4.93, 9.66}, // 4个月
            {5.33, 10.38}, // 5个月
            {5.64, 10.93}, // 6个月
            {5.90, 11.4}, // 7个月
            {6.13, 11.8}, // 8个月
            {6.34, 12.18}, // 9个月
            {6.53, 12.52}, // 10个月
            {6.71, 12.85}, // 11个月
            {6.87, 13.15}, // 1岁
            {7.34, 14.02}, // 1岁3个月
            {7.79, 14.9}, // 1岁半
            {8.26, 15.85}, // 1岁9个月
            {8.7,  16.77}, // 2岁
            {9.1,  17.63},// 2岁3个月
            {9.48, 18.47},// 2岁半
            {9.86, 19.29},// 2岁9个月
            {10.23, 20.1},// 3岁
            {10.6, 20.9},// 3岁3个月
            {10.95, 21.69},// 3岁半
            {11.29, 22.49},// 3岁9个月
            {11.62, 23.3},// 4岁
            {11.96, 24.14},// 4岁3个月
            {12.3, 25.04},// 4岁半
            {12.62, 25.96},// 4岁9个月
            {12.93, 26.87},// 5岁
            {13.23, 27.84},// 5岁3个月
            {13.54, 28.89},// 5岁半
            {13.84,29.95},// 5岁9个月
            {14.11, 30.94},// 6岁
            {14.38, 32.0},// 6岁3个月
            {14.66, 33.14},// 6岁半
            {14.96, 34.4},// 6岁9个月
    };

    /**
     * Returns the five values built by interpolateStandard for the child's age at eventDate.
     */
    public static double[] getGrowStandards(int gender, Date birthDate, Date eventDate) {
        int[] ages = DateUtils2.getDateDifference(birthDate, eventDate);
        // The first element of the difference is scaled by 12 and the second added, giving the
        // month count that ageLabels uses. For example, {1, 2} becomes 14.
        int age = ages[0] * 12;
        age += ages[1];
        return interpolateStandard(gender, age);
    }

    // Result: height min/max, weight min/max, matched age index
    private static double[] interpolateStandard(int gender, int age) {
        int length = ageLabels.length;
        int index = 0;
        int upperAge = 0;
        // first age point not below the given age, or the last one
        while (true) {
            if (index >= length) {
                index = 0;
                break;
            }
            upperAge = (Integer) ageLabels[index][0];
            // Stops at the first point whose month count is not below age. The last row also stops
            // the loop, so any age above 81 lands on index 35 and a negative age lands on index 0.
            if (age <= upperAge || index == length - 1) {
                break;
            }
            index++;
        }
        if (index > length - 1) {
            index = length - 1;
        }
        double[][] heightTable, weightTable;
        // Only 1 selects the boy tables; every other value, including 0, selects the girl tables.
        if (gender == 1) {
            heightTable = boyHeightTable;
            weightTable = boyWeightTable;
        } else {
            heightTable = girlHeightTable;
            weightTable = girlWeightTable;
        }
        // Starts from the matched row's raw values, which stay as the result when no interpolation
        // applies: at index 0, or past the last point.
        double[] standards = new double[5];
        standards[0] = heightTable[index][0];
        standards[1] = heightTable[index][1];
        standards[2] = weightTable[index][0];
        standards[3] = weightTable[index][1];
        // linear interpolation between the previous age point and the matched one
        if (index > 0 && age <= upperAge) {
            int lowerAge = (Integer) ageLabels[index - 1][0];
            double factor = ((double) age - lowerAge) / (upperAge - lowerAge);
            standards[0] = heightTable[index - 1][0] + (heightTable[index][0] - heightTable[index - 1][0]) * factor;
            standards[1] = heightTable[index - 1][1] + (heightTable[index][1] - heightTable[index - 1][1]) * factor;
            standards[2] = weightTable[index - 1][0] + (weightTable[index][0] - weightTable[index - 1][0]) * factor;
            standards[3] = weightTable[index - 1][1] + (weightTable[index][1] - weightTable[index - 1][1]) * factor;
        }
        // The matched row index is stored as a double so that the whole result fits one array.
        standards[4] = index;
        return standards;
    }

    /**
     * Shared by the singleton; emptied by clearCache and after every successful add or update.
     */
    private PendingRequest<GrowRecord> growRecordCache = new PendingRequest<>();

    public void fetchGrowUpList(Activity activity, Long childId, int mark, String behavior, int limit, GrowListCallback callback) {
        // childId is unboxed here, so a null id throws NullPointerException before any request is
        // sent.
        AdvertisementApi.getGrowUpList(activity, childId.longValue(), mark, behavior, limit, new GetGrowUpListResponseListener(callback));
    }

    public void saveGrowUp(long childId, GrowRecord record, float height, String weight, String image, double gender, double age, GrowSaveCallback callback) {
        // An existing record is updated by its eventId. Otherwise a new record is added for
        // childId. Both paths report through the same listener and pass no Activity.
        if (record != null) {
            AdvertisementApi.updateGrowUp(null, record.eventId, height, weight, image, gender, age, new AddOrUpdateGrowUpResponseListener(callback));
        } else {
            AdvertisementApi.addGrowUp(null, childId, height, weight, image, gender, age, new AddOrUpdateGrowUpResponseListener(callback));
        }

    }


    private PendingRequest<List<GrowRemind>> remindCache = new PendingRequest<>();

    public void fetchLastUpdateRecord(List<ChildAgeInfo> infos, TypedApiCallback<List<GrowRemind>> callback) {
        // Wraps the caller's callback so that both outcomes are passed through unchanged.
        AdvertisementApi.getGrowUpLastUpdateRecord(null, infos, new GetGrowUpLastUpdateRecordListener(callback));
    }

    public void clearCache() {
        growRecordCache.reset();
    }

    /**
     * Static nested class, so it reaches the cache through getInstance() rather than an outer
     * reference. Each instance handles one response.
     */
    private static class AddOrUpdateGrowUpResponseListener extends TypedApiCallback<GrowRecord> {

        GrowSaveCallback callback;

        AddOrUpdateGrowUpResponseListener(GrowSaveCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<GrowRecord> response) {
            // The cache is reset before the caller is notified, so a reload triggered from
            // onResult does not see the old cached data.
            getInstance().growRecordCache.reset();
            callback.onResult(true, response.getData());
            PointsService.getInstance().rewardPoints(16);
            // The callback reference is dropped after delivery, so a second onSuccess or onError
            // on this listener would hit a null callback.
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            // The base class's error handling runs first. The caller then gets success=false and a
            // null record.
            super.onError(error);
            callback.onResult(false, null);
            callback = null;
        }
    }

    /**
     * Result of a save: on failure record is null; on success it is the data the server response
     * carried.
     */
    public interface GrowSaveCallback {
        void onResult(boolean success, GrowRecord record);
    }

    /**
     * Routes the list response to GrowListCallback's two methods and drops the callback after one
     * delivery.
     */
    private static class GetGrowUpListResponseListener extends TypedApiCallback<List<GrowRecord>> {

        private GrowListCallback callback;

        private GetGrowUpListResponseListener(GrowListCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ApiResponse<List<GrowRecord>> response) {
            callback.onSuccess2(response.getData());
            callback = null;
        }

        @Override
        public void onError(ApiException error) {
            callback.onError2(error);
            callback = null;
        }
    }

    /**
     * Receives a list result: either the records from the response or the ApiException.
     */
    public interface GrowListCallback {
        void onSuccess2(List<GrowRecord> records);

        void onError2(ApiException error);
    }


    /**
     * Non-static inner class that forwards both outcomes to the wrapped callback unchanged. Unlike
     * the other listeners it keeps its delegate after delivery.
     */
    private class GetGrowUpLastUpdateRecordListener extends TypedApiCallback<List<GrowRemind>> {


        private TypedApiCallback<List<GrowRemind>> delegate;

        public GetGrowUpLastUpdateRecordListener(TypedApiCallback<List<GrowRemind>> delegate) {
            this.delegate = delegate;
        }

        @Override
        public void onSuccess(ApiResponse<List<GrowRemind>> response) {
            delegate.onSuccess(response);
        }

        @Override
        public void onError(ApiException error) {
            delegate.onError(error);
        }
    }
}
