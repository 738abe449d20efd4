/*
 * Fetches one page of a vaccine's questions and answers and turns the typed API answer into the
 * DataCallback form the callers use. The singleton holds no fields besides its instance.
 */
package com.evrodor.module.base.model.service.vaccine;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultVaccineQuestion;
import com.evrodor.module.base.model.service.DataCallback;

/**
 * 疫苗常见问题
 */
public class VaccineQuestionApi {

    private static VaccineQuestionApi instance;

    public static synchronized VaccineQuestionApi getInstance() {
        if (instance == null) {
            instance = new VaccineQuestionApi();
        }
        return instance;
    }

    /**
     * One page (1-based) of the questions and answers about the vaccine yeemiaoId.
     */
    public void getVaccineQuestions(String yeemiaoId, int page, int pageSize, final DataCallback<ResultVaccineQuestion> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/questionAnswer/list");
        request.addParam("vccId", yeemiaoId);
        request.addParam("page", page);
        request.addParam("pageSize", pageSize);
        ApiClient.enqueueWithDialog(null, request, new TypedApiCallback<ResultVaccineQuestion>() {
            @Override
            public void onSuccess(ApiResponse<ResultVaccineQuestion> response) {
                // Both paths report what as 1000000, and success always marks the data as not
                // cached. The data is passed on as the response holds it.
                callback.onSuccess(1000000, response.getData(), false);
            }

            @Override
            public void onError(ApiException e) {
                // Only the exception's detail text reaches the caller.
                callback.onFail(1000000, e.getDetail());
            }
        }, false);
    }
}
