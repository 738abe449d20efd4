/*
 * Builds and sends the pre-archive requests. Each public method copies its arguments into a
 * JsonPostRequest for one child/archive path on the same host, then hands it to
 * ApiClient.enqueueWithDialog with the caller's callback, which hears the answer. The methods keep
 * no state, so any screen can call them in any order. The short addArchive only forwards to the
 * long one.
 */
package com.evrodor.module.base.model.service.archive;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultAddArchive;

/**
 * Requests for pre-archives (a child's archive filed before the clinic registers the child): file
 * a maternity archive, edit a pre-archive, edit a maternity archive. Each fills a JSON POST and
 * enqueues it; the screens show their own loading view, so no waiting dialog is added.
 */
public class ArchiveApi {

    /**
     * 预建档. The answer holds the record id, with repeatFlag 1 when the child was filed before.
     */
    public static void addArchive(Activity activity, String headUrl, String name, String birthday, String nation,
                                  String fatherName, String motherName, String telephone, String address, int gender,
                                  Long regionId, TypedApiCallback<ResultAddArchive> callback) {
        // Forwards to the maternity form with neboId, imuno and hospitalId passed as null. Both
        // forms therefore reach the same path and differ only in those three values.
        addArchive(activity, null, headUrl, name, birthday, nation, fatherName, motherName, telephone, address, gender,
                null, regionId, null, callback);
    }

    /**
     * 预建档（产科建档）. The answer holds the record id, with repeatFlag 1 when the child was
     * filed before.
     */
    public static void addArchive(Activity activity, String neboId, String headUrl, String name, String birthday, String nation,
                                  String fatherName, String motherName, String telephone, String address, int gender,
                                  String imuno, Long regionId, Long hospitalId, TypedApiCallback<ResultAddArchive> callback) {
        // Both addArchive forms post to child/archive/add, so the values the request carries are
        // all that set them apart.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/archive/add");
        request.addParam("neboId", neboId);
        request.addParam("headUrl", headUrl);
        request.addParam("name", name);
        request.addParam("birthday", birthday);
        request.addParam("nation", nation);
        request.addParam("fatherName", fatherName);
        request.addParam("motherName", motherName);
        request.addParam("telephone", telephone);
        request.addParam("address", address);
        // gender is an int, so it is always sent; the reference values beside it (regionId,
        // hospitalId) are Long and may be null.
        request.addParam("gender", gender);
        request.addParam("imuno", imuno);
        request.addParam("regionId", regionId);
        request.addParam("hospitalId", hospitalId);
        // The callback is passed straight through, so the answer is read as its type,
        // ResultAddArchive.
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 修改预建档
     */
    public static void updateChild(Activity activity, String childId, String headUrl, String name, String birthday, String nation,
                                   String fatherName, String motherName, String telephone, String address, int gender,
                                   Long regionId, TypedApiCallback<Integer> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/archive/update");
        // The child's id travels under the key id, not childId. This request carries the parents,
        // telephone and address, but no neboId, imuno or hospitalId.
        request.addParam("id", childId);
        request.addParam("headUrl", headUrl);
        request.addParam("name", name);
        request.addParam("birthday", birthday);
        request.addParam("nation", nation);
        request.addParam("fatherName", fatherName);
        request.addParam("motherName", motherName);
        request.addParam("telephone", telephone);
        request.addParam("address", address);
        request.addParam("gender", gender);
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * 修改产科建档
     */
    public static void updateMaternityChild(Activity activity, String childId, String headUrl, String name, String birthday, String nation,
                                            int gender, String imuno, Long regionId, Long hospitalId, TypedApiCallback<Integer> callback) {
        // Edits of a maternity archive go to their own path. They send imuno and hospitalId but
        // none of the parents' names, telephone or address.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "child/archive/maternity/update");
        request.addParam("id", childId);
        request.addParam("headUrl", headUrl);
        request.addParam("name", name);
        request.addParam("birthday", birthday);
        request.addParam("nation", nation);
        request.addParam("gender", gender);
        request.addParam("imuno", imuno);
        request.addParam("regionId", regionId);
        request.addParam("hospitalId", hospitalId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }
}
