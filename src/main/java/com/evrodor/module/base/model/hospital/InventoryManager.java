/*
 * Client-side cache and request coordinator for hospital inventory data, built on HospitalApi. Two
 * kinds of per-key CallbackDispatcher objects stand in front of the network: one per
 * hospital-plus-vaccine-list key for vaccine stock, and one per hospital for the inventory update
 * time. A call inside the freshness window is answered from memory with the cached flag set to
 * true. Otherwise the callback is queued, and only a caller that finds no load in progress starts
 * a request. The last few hospitals a user opened are also stored in the local database through a
 * DAO.
 */
package com.evrodor.module.base.model.hospital;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.request.RequestInventoryVaccine;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultHospitalInventory;
import com.evrodor.module.base.api.response.result.ResultInventoryHospital;
import com.evrodor.module.base.api.response.result.ResultVaccineClsInventory;
import com.evrodor.module.base.api.response.result.ResultVaccineInventory;
import com.evrodor.module.base.model.db.DBFactory;
import com.evrodor.module.base.model.db.DBInventoryHospitalRecord;
import com.evrodor.module.base.model.db.dao.DBInventoryHospitalRecordDao;
import com.evrodor.module.base.model.grow.CallbackDispatcher;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.IVaccine;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InventoryManager {

    /**
     * Lazily created on the first getInstance call with a plain null check. Every later call
     * returns that same object and its caches.
     */
    private static InventoryManager instance;

    public static InventoryManager getInstance() {
        if (instance == null) {
            instance = new InventoryManager();
        }
        return instance;
    }

    /**
     * 诊所的更新时间 ConcurrentHashMap< 诊所id,诊所库存最后更新时间 >
     */
    private Map<Long, String> hospitalUpdateTimes = new ConcurrentHashMap<>();

    /**
     * 诊所的更新时间的CallbackDispatcher ConcurrentHashMap< 诊所id, Callback派发器 >
     */
    private ConcurrentHashMap<Long, CallbackDispatcher<String>> hospitalUpdateLoaders = new ConcurrentHashMap<>();

    /**
     * 疫苗库存缓存 ConcurrentHashMap< 诊所id+疫苗id列表, 疫苗库存 >
     */
    private Map<String, ResultVaccineInventory> vaccineInventoryCache = new ConcurrentHashMap<>();

    /**
     * 疫苗库存的CallbackDispatcher ConcurrentHashMap< 诊所id+疫苗id列表, Callback派发器 >
     */
    private ConcurrentHashMap<String, CallbackDispatcher<ResultVaccineInventory>> vaccineInventoryLoaders = new ConcurrentHashMap<String, CallbackDispatcher<ResultVaccineInventory>>();

    /**
     * Passed to loadHospitalInventory callers when the server reports error code "006". It is
     * distinct from the 1000000 value used for other outcomes.
     */
    public static final int ERROR_CODE_006 = 1000;// 业务错误

    /**
     * Passed to loadHospitalInventory callers when ApiException reports a network error.
     */
    public static final int ERROR_NETWORK = 1001;// 网络错误

    /**
     * 保存最近点击节点
     */
    public void saveRecentHospital(Long uId, Hospital hospital) {
        // A null hospital returns at once without touching the database.
        if (hospital == null) {
            return;
        }
        // Every database failure is caught and printed, and the caller is not told whether the
        // record was stored.
        try {
            DBInventoryHospitalRecordDao dao = DBFactory.sharedSessions().getDBInventoryHospitalRecordDao();
            // Existence is checked on the pair of hospital id and user id. The same hospital
            // opened by two users yields two rows.
            boolean exist = dao.queryBuilder()
                    .where(DBInventoryHospitalRecordDao.Properties.HospitalId.eq(hospital.getId()),
                            DBInventoryHospitalRecordDao.Properties.UserId.eq(uId))
                    .count() > 0;
            // 数据库插入一条
            if (!exist) {
                // This count has no where clause, so it covers rows from all users, not only uId.
                long count = dao.queryBuilder().count();
                // Example: with 5 rows, count minus 2 = 3 rows are taken from offset 0 in the
                // query's default order and deleted, leaving 2, and the insert below makes 3. With
                // 2 or fewer rows nothing is deleted.
                if (count > 2) {
                    // 只保留两条记录
                    List<DBInventoryHospitalRecord> deleteList = dao.queryBuilder().offset(0).limit((int) count - 2).list();
                    // Deletes the selected rows in one transaction through the DAO.
                    dao.deleteInTx(deleteList);
                }
                DBInventoryHospitalRecord record = new DBInventoryHospitalRecord();
                record.setHospitalId(hospital.getId());
                record.setUserId(uId);
                record.setName(hospital.getName());
                record.setLat(hospital.getLat());
                record.setLng(hospital.getLng());
                record.setRegionId(hospital.getRegionId());
                // insertOrReplace is used, although the existence check above has already ruled
                // out a duplicate hospital and user pair.
                dao.insertOrReplace(record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取最近点击节点
     */
    public List<DBInventoryHospitalRecord> getRecentHospitals(Long uId) {
        // Returns null, not an empty list, when uId is null or the query throws, so callers must
        // check for null.
        if (uId != null) {
            try {
                DBInventoryHospitalRecordDao dao = DBFactory.sharedSessions().getDBInventoryHospitalRecordDao();
                // Rows come newest first, ordered by descending _id.
                return dao.queryBuilder()
                        .where(DBInventoryHospitalRecordDao.Properties.UserId.eq(uId))
                        .orderDesc(DBInventoryHospitalRecordDao.Properties._id).list();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 加载更多库存节点列表
     */
    public void loadMoreInventoryHospitals(Long regionId, String vaccinationCode, double lat, double lng,
                                           int page, int pageSize, final ResultCallback<ResultInventoryHospital> callback) {
        // Thin pass-through with no caching. The result is handed on with the cached flag false.
        HospitalApi.getInventoryHospitalsPage(regionId, vaccinationCode, lat, lng, page, pageSize,
                new TypedApiCallback<ResultInventoryHospital>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultInventoryHospital> response) {
                        if (callback != null) {
                            // Success and failure both pass the same constant 1000000 as the first
                            // argument, so callers cannot tell outcomes apart by that value.
                            callback.onSuccess(1000000, response.getData(), false);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        if (callback != null) {
                            // Only the exception's detail reaches the caller, and network errors
                            // are not singled out the way loadHospitalInventory does.
                            callback.onFail(1000000, exception.getDetail());
                        }
                    }
                });
    }

    /**
     * 加载指定疫苗分类的疫苗库存，
     *
     * @param hospitalId HospitalId Must not be null
     * @param clsId      疫苗分类id
     * @param callback   Callback Must not be null
     */
    public void loadVaccineClsInventory(Long hospitalId, String clsId, final ResultCallback<ResultVaccineClsInventory> callback) {
        // No null check on hospitalId here, unlike loadHospitalInventory. A null id is forwarded
        // to the request.
        HospitalApi.getVaccineClsInventory(hospitalId, clsId, new TypedApiCallback<ResultVaccineClsInventory>() {
            @Override
            public void onSuccess(ApiResponse<ResultVaccineClsInventory> response) {
                if (callback != null) {
                    callback.onSuccess(1000000, response.getData(), false);
                }
            }

            @Override
            public void onError(ApiException exception) {
                if (callback != null) {
                    callback.onFail(1000000, exception.getDetail());
                }
            }
        });
    }

    /**
     * 查询诊所疫苗库存情况
     *
     * @param hospitalId HospitalId Must not be null
     * @param callback   Callback Must not be null
     */
    public void loadHospitalInventory(Long hospitalId, final ResultCallback<ResultHospitalInventory> callback) {
        // A null id fails immediately with a null message, and no request is sent.
        if (hospitalId != null) {
            HospitalApi.getHospitalInventory(null, hospitalId, new TypedApiCallback<ResultHospitalInventory>() {
                @Override
                public void onSuccess(ApiResponse<ResultHospitalInventory> response) {
                    if (callback != null) {
                        callback.onSuccess(1000000, response.getData(), false);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    if (callback != null) {
                        // The network check runs first, so a network error is reported as
                        // ERROR_NETWORK even if a code is also present. "006".equals is also safe
                        // when getCode returns null.
                        if (exception.isNetworkError()) {
                            callback.onFail(ERROR_NETWORK, exception.getDetail());
                        } else if ("006".equals(exception.getCode())) {
                            callback.onFail(ERROR_CODE_006, exception.getDetail());
                        } else {
                            callback.onFail(1000000, exception.getDetail());
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFail(1000000, null);
            }
        }

    }

    /**
     * 加载指定诊所的疫苗库存，先内存中查找，如果存在CallbackDispatcher中，则添加到等待Callback中（不管是否正在加载）， （如果不存在，则调用接口加载）
     *
     * @param hospitalId HospitalId Must not be null
     * @param vaccines   疫苗列表
     * @param callback   Callback Must not be null
     */
    public <T extends IVaccine> void loadVaccineInventory(Long hospitalId, List<T> vaccines, final ResultCallback<ResultVaccineInventory> callback) {
        if (hospitalId != null) {
            // Negative ids are rejected like null ones, while zero still passes.
            if (hospitalId < 0) {
                if (callback != null) {
                    callback.onFail(1000000, null);
                }
                return;
            }
            // The cache key is the hospital id followed by each vaccine id, comma-separated.
            // Example: hospital 12 with vaccines 3 and 7 gives "12,3,7". The same vaccines in
            // another order give a different key.
            StringBuilder builder = new StringBuilder();
            builder.append(hospitalId);

            List<RequestInventoryVaccine> vObjs = new ArrayList<>();
            // With null vaccines the key is just the hospital id, and an empty list, not null, is
            // sent.
            if (vaccines != null) {
                for (IVaccine iVaccine : vaccines) {
                    builder.append(",");
                    builder.append(iVaccine.getVccId());
                    RequestInventoryVaccine inventoryVaccine = new RequestInventoryVaccine();
                    inventoryVaccine.vccId = iVaccine.getVccId();
                    inventoryVaccine.feeType = iVaccine.getFeeType();
                    vObjs.add(inventoryVaccine);
                }
            }
            fetchVaccineInventory(hospitalId, builder.toString(), vObjs, callback);

        } else {
            if (callback != null) {
                callback.onFail(1000000, null);
            }
        }
    }

    /**
     * 执行查询疫苗库存信息
     */
    private void fetchVaccineInventory(final Long hospitalId, final String key,
                                       List<RequestInventoryVaccine> vaccines,
                                       final ResultCallback<ResultVaccineInventory> callback) {
        // One dispatcher per key is created on first use and kept. The shown code never removes
        // entries from this private map.
        CallbackDispatcher<ResultVaccineInventory> dispatcher = vaccineInventoryLoaders.get(key);
        if (dispatcher == null) {
            dispatcher = new CallbackDispatcher<ResultVaccineInventory>();
            vaccineInventoryLoaders.put(key, dispatcher);
        }
        long time = System.currentTimeMillis();
        // The freshness window is 1 × 60 × 1000 = 60,000 ms, measured from the dispatcher's start
        // time.
        long minute90 = 1 * 60 * 1000;
        // 内存缓存，返回锁存
        if (time - dispatcher.getStartTime() < minute90) {
            // Inside the window the callback is answered directly from the map without a request.
            // The value may be null if no successful load stored one, and callback must be
            // non-null because it is not checked here.
            callback.onSuccess(1000000, vaccineInventoryCache.get(key), true);
            return;
        } else {
            // Outside the window the callback is queued first, so a load already in flight will
            // also answer it.
            dispatcher.addCallback(callback);
            // 如果正在加载，则等待
            if (dispatcher.isLoading()) {
                return;
            }
        }
        // Reached only when no load is running for this key. Callers arriving later see isLoading
        // and simply wait in the queue.
        dispatcher.startLoading();

        HospitalApi.getVaccineInventory(hospitalId, vaccines,
                new TypedApiCallback<ResultVaccineInventory>() {
                    @Override
                    public void onSuccess(ApiResponse<ResultVaccineInventory> response) {
                        ResultVaccineInventory data = response.getData();
                        if (data != null) {
                            // Inventory loads also refresh the per-hospital update time that
                            // loadUpdateTime serves from memory.
                            saveUpdateTime(hospitalId, data.updateTime);
                            // The cache changes only when data is non-null, so a null response
                            // keeps the previous entry.
                            vaccineInventoryCache.put(key, data);
                        }
                        // Looks the dispatcher up again by key. Entries are never removed, so this
                        // finds the one created above.
                        CallbackDispatcher<ResultVaccineInventory> item = vaccineInventoryLoaders.get(key);
                        if (item != null) {
                            item.dispatchSuccess(data, false);
                        }
                    }

                    @Override
                    public void onError(ApiException exception) {
                        CallbackDispatcher<ResultVaccineInventory> item = vaccineInventoryLoaders.get(key);
                        if (item != null) {
                            // On failure the cache is left unchanged, and only the error detail is
                            // passed to the dispatcher.
                            item.dispatchFail(exception.getDetail());
                        }
                    }
                });
    }

    /**
     * 加载指定诊所的库存更新时间，先内存中查找，如果存在CallbackDispatcher中，则添加到等待Callback中（不管是否正在加载）， （如果不存在，则调用接口加载）
     *
     * @param hospitalId HospitalId Must not be null
     * @param callback   Callback Must not be null
     */
    public void loadUpdateTime(final Long hospitalId, final ResultCallback<String> callback) {
        if (hospitalId != null) {
            if (hospitalId < 0) {
                if (callback != null) {
                    callback.onFail(1000000, null);
                }
                return;
            }
            // Works like fetchVaccineInventory, but the dispatchers are keyed by hospital id
            // alone.
            CallbackDispatcher<String> dispatcher = hospitalUpdateLoaders.get(hospitalId);
            if (dispatcher == null) {
                dispatcher = new CallbackDispatcher<String>();
                hospitalUpdateLoaders.put(hospitalId, dispatcher);
            }
            long time = System.currentTimeMillis();
            // The window here is 2 × 60 × 1000 = 120,000 ms, twice the vaccine inventory window.
            long minute90 = 2 * 60 * 1000;
            // 内存缓存，返回锁存
            if (time - dispatcher.getStartTime() < minute90) {
                // Reads from hospitalUpdateTimes, which inventory loads for the same hospital may
                // have filled as well.
                callback.onSuccess(1000000, hospitalUpdateTimes.get(hospitalId), true);
                return;
            } else {
                dispatcher.addCallback(callback);
                // 如果正在加载，则等待
                if (dispatcher.isLoading()) {
                    return;
                }
            }
            dispatcher.startLoading();

            // A null vaccine list is sent, and only the response's updateTime is used.
            HospitalApi.getVaccineInventory(hospitalId, null, new TypedApiCallback<ResultVaccineInventory>() {
                @Override
                public void onSuccess(ApiResponse<ResultVaccineInventory> response) {
                    ResultVaccineInventory data = response.getData();
                    String result = null;
                    if (data != null) {
                        result = data.updateTime;
                        saveUpdateTime(hospitalId, data.updateTime);
                    }
                    CallbackDispatcher<String> item = hospitalUpdateLoaders.get(hospitalId);
                    if (item != null) {
                        item.dispatchSuccess(result, false);
                    }
                }

                @Override
                public void onError(ApiException exception) {
                    CallbackDispatcher<String> item = hospitalUpdateLoaders.get(hospitalId);
                    if (item != null) {
                        item.dispatchFail(exception.getDetail());
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFail(1000000, null);
            }
        }
    }

    /**
     * Skips null ids and null times. ConcurrentHashMap rejects nulls in put, and a missing time
     * never overwrites a stored one.
     */
    private void saveUpdateTime(Long hospitalId, String updateTime) {
        if (hospitalId != null && updateTime != null) {
            hospitalUpdateTimes.put(hospitalId, updateTime);
        }
    }

}
