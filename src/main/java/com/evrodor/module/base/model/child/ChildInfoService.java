/*
 * Shared service that sends child edits to the server and, once the server accepts one, applies
 * the change to the current user's local child. Most update methods hand the matching ChildApi
 * call an ApiCallback that wraps the caller's ResultCallback. On success it looks the child up by
 * id, sets the field and saves the child, and for some fields it fires child event 3002; it then
 * lets the base callback answer the caller. A child not found locally is skipped without error.
 * The hospital change also resyncs the child's care info before answering.
 */
package com.evrodor.module.base.model.child;

import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultModifyChildInfo;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.ApiCallback;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;

/**
 * 修改孩子信息的一些操作
 */

public class ChildInfoService {

    //静态内部类实现单例模式
    private static class Holder {
        /**
         * Holder is initialised only when getInstance first touches it, and JVM class
         * initialisation runs once, so a single instance is built lazily without locking.
         */
        private static final ChildInfoService instance = new ChildInfoService();
    }

    private ChildInfoService() {
    }

    public static ChildInfoService getInstance() {
        return Holder.instance;
    }

    /**
     * Stores the given bornHeight locally only after the server call succeeds, without reading the
     * response body.
     */
    public void updateBornHeight(final Long childId, final Integer bornHeight, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateBornHeight(childId, bornHeight, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                // The lookup runs when the response arrives, so the child is taken from the user
                // as it is then, not as it was when the request was sent.
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setBornHeight(bornHeight);
                    child.saveSelf();
                }
                // This runs after the local save, so by the time the base callback answers the
                // caller, the local child already holds the new value.
                super.handleResponse(response);
            }
        });
    }

    /**
     * Same flow as updateBornHeight for the birth weight; no child event is fired for this field.
     */
    public void updateBornWeight(final Long childId, final Integer bornWeight, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateBornWeight(childId, bornWeight, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setBornWeight(bornWeight);
                    child.saveSelf();
                }
                super.handleResponse(response);
            }
        });
    }

    /**
     * Unlike the other updates, the local value comes from the response's headUrl rather than from
     * the argument, and nothing changes locally when the response has no data.
     */
    public void updateHeadUrl(final Long childId, final String headUrl, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateHeadUrl(childId, headUrl, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                if (response.getData() != null) {
                    Child child = AccountManager.getInstance().getUser().getChild(childId);
                    if (child != null) {
                        // addPoints with 8 runs only when the child had no head URL before, so
                        // later image changes do not call it again.
                        if (child.getHeadUrl() == null) {
                            PointRepository.getInstance().addPoints(new int[]{8});
                        }
                        child.setHeadUrl(response.getData().headUrl);
                        child.saveSelf();
                        child.sentChildInfoEvent(3002);
                    }
                }
                super.handleResponse(response);
            }
        });
    }


    /**
     * Stores the production mode, saves the child and fires event 3002 on it.
     */
    public void updateModeProduction(final Long childId, final int modeProduction, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateModeProduction(childId, modeProduction, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setModeProduction(modeProduction);
                    child.saveSelf();
                    child.sentChildInfoEvent(3002);
                }
                super.handleResponse(response);
            }
        });
    }

    /**
     * Only relativeId goes to the server; relativeName is just stored locally beside it.
     */
    public void updateRelative(final Long childId, final Integer relativeId, final String relativeName, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateRelativeId(childId, relativeId, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setRelativeId(relativeId);
                    child.setRelativeName(relativeName);
                    child.saveSelf();
                }
                super.handleResponse(response);
            }
        });
    }

    /**
     * Gestational week follows the same store, save and event flow as the production mode.
     */
    public void updateGestationalWeek(final Long childId, final Integer gestationalWeek, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateGestationalWeek(childId, gestationalWeek, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setGestationalWeek(gestationalWeek);
                    child.saveSelf();
                    child.sentChildInfoEvent(3002);
                }
                super.handleResponse(response);
            }
        });
    }


    /**
     * Every path answers through a ResultCallback<Void> with the fixed message id 0x000F4240 and
     * null data. On success the local child gets the hospital, then syncChildCareInfo is called
     * with true. The caller hears back only when that sync finishes, not when the server write
     * returns. If the child is not local, success is reported at once. hospital must be non-null,
     * since its id is read before the request.
     */
    public void updateChildCareHospital(final Long childId, final Hospital hospital, ResultCallback<Void> callback) {
        ChildApi.updateCareVoHospitalId(childId, hospital.getId(), new TypedApiCallback<ResultModifyChildInfo>() {


            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.updateChildCareHospital(hospital, true);
                    child.syncChildCareInfo(new LoadCallback<ChildCareResult>() {
                        @Override
                        public void onFinish(ChildCareResult result) {
                            handleResult(result);
                        }

                        public void handleResult(ChildCareResult result) {
                            if (callback != null) {
                                callback.onSuccess(0x000F4240, null, false);
                            }
                        }
                    }, true);
                } else {
                    if (callback != null) {
                        callback.onSuccess(0x000F4240, null, false);
                    }
                }
            }

            @Override
            public void onError(ApiException exception) {
                // The caller gets the exception detail, and the local child is left unchanged.
                if (callback != null) {
                    callback.onFail(0x000F4240, exception.getDetail());
                }
            }
        });
    }

    /**
     * The bar code follows the same store, save and event flow as the other care fields.
     */
    public void updateChildCareBarCode(final Long childId, final String barCode, ResultCallback<ResultModifyChildInfo> callback) {
        ChildApi.updateCareVoBarCode(childId, barCode, new ApiCallback<ResultModifyChildInfo>(callback) {
            @Override
            public void onSuccess(ApiResponse<ResultModifyChildInfo> response) {
                handleResponse(response);
            }

            @Override
            public void handleResponse(ApiResponse<ResultModifyChildInfo> response) {
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                if (child != null) {
                    child.setChildCareBarCode(barCode);
                    child.saveSelf();
                    child.sentChildInfoEvent(3002);
                }
                super.handleResponse(response);
            }
        });
    }
}
