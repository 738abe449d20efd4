/*
 * Wraps consent-related server endpoints in static methods. Each method builds a JsonPostRequest
 * for one path, copies its arguments into named parameters, and passes it to
 * ApiClient.enqueueWithDialog together with the caller's typed callback. Nothing is returned or
 * kept; the response reaches the caller only through that callback. Several methods pass a null
 * Activity, and only checkReselection passes true as the last enqueue argument. Parameter names
 * sent to the server often differ from the Java argument names, so keep these mappings in step
 * with the server when changing a call.
 */
package com.evrodor.module.base.model.consent.sign;

import android.app.Activity;

import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.JsonPostRequest;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.result.ResultCheckConsentTmp;
import com.evrodor.module.base.api.response.result.ResultChildDetailOfInformed;
import com.evrodor.module.base.api.response.result.ResultInformedConsentPlanVaccineList;
import com.evrodor.module.base.api.response.result.ResultInformedConsentVaccineList;
import com.evrodor.module.base.api.response.result.ResultSignDetail;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InformedConsentSignData;
import com.evrodor.module.base.model.vo.SaaSWaitSignData;
import com.evrodor.module.base.model.vo.WaitSignData;

import java.util.List;

public class VaccineConsentApi {


    /**
     * regionId is a primitive long here, so a value is always sent, unlike the Long regionId of
     * later methods. keyWord goes out as name, and page and size go out as page and pageSize.
     */
    public static void queryHospitals(String keyWord, long regionId, int page, int size, TypedApiCallback<List<Hospital>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "hospital/opInfoConsents");
        request.addParam("regionId", regionId);
        request.addParam("name", keyWord);
        request.addParam("page", page);
        request.addParam("pageSize", size);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * vccId is sent under vccId, and ConsentSignRepository passes a dose id here. source is fixed
     * at 2 for this call. Results are typed as DBVaccineDetail, the same type getConsentUrl
     * returns for a child.
     */
    public static void getVaccineDetail(Activity activity, Long regionId, String hospitalCode, String vccId, TypedApiCallback<DBVaccineDetail> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/detail2");
        request.addParam("vccId", vccId);
        request.addParam("regionId", regionId);
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("source", 2);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * Only regionId is sent, and a null Long is handed to addParam unchanged;
     * ConsentSignRepository calls this with a null Activity.
     */
    public static void getPreCheckUrl(Activity activity, Long regionId, TypedApiCallback<String> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/getPreCheckUrl2");
        request.addParam("regionId", regionId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * hasData is sent as type and qrcodeUsable as status, and the vccIds list is added as a single
     * parameter.
     */
    public static void checkTemplates(Activity activity, int hasData, Long regionId, String hospitalCode, List<String> vccIds, int qrcodeUsable, TypedApiCallback<List<ResultCheckConsentTmp>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/checkTemplates");
        request.addParam("regionId", regionId);
        request.addParam("type", hasData);
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("vccIds", vccIds);
        request.addParam("status", qrcodeUsable);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * Whether the child's consent templates are there (ResultCheckConsentTmp.isHave).
     */
    public static void checkConsentTmp(Activity activity, Long childId, TypedApiCallback<List<ResultCheckConsentTmp>> callback) {
        // Only childId is sent, and the answer comes back as a list of ResultCheckConsentTmp
        // entries.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/checkConsentTmp");
        request.addParam("childId", childId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * The vaccine's detail for the child, with its consent page.
     */
    public static void getConsentUrl(Activity activity, Long childId, String vccId, TypedApiCallback<DBVaccineDetail> callback) {
        // This asks by child and vaccine, whereas getVaccineDetail asks by region, hospital and
        // vaccine.
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/getConsentUrl");
        request.addParam("childId", childId);
        request.addParam("vccId", vccId);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * childId is a primitive long here, so it is always sent with a value.
     */
    public static void getRecommendedVaccines(Activity activity, String hospitalCode, long childId, TypedApiCallback<List<ResultInformedConsentPlanVaccineList>> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/getRecommendationVaccine");
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("childId", childId);

        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    public static void getVaccineAndManufacturerInfo(Activity activity, String hospitalCode, TypedApiCallback<ResultInformedConsentVaccineList> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/getVccAndManufacturerInfo");
        request.addParam("hospitalCode", hospitalCode);
        ApiClient.enqueueWithDialog(activity, request, callback, false);
    }

    /**
     * The argument names differ from the parameter names: vccIdSignImg is sent as precheckData,
     * signId as signDataId, changeNameType as nameModifyType and key as recordContent.
     */
    public static void uploadSignData(Activity activity, long childId, String childName, int changeNameType, String vccIds, String vccIdSignImg, String photoImg, String autographImg, String hospitalCode, String signId, String key, TypedApiCallback<Long> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/uploadSignData");
        request.addParam("childId", childId);
        request.addParam("vccIds", vccIds);
        request.addParam("precheckData", vccIdSignImg);
        // consentData is always sent as an empty string, because the method takes no argument for
        // it.
        request.addParam("consentData", "");
        request.addParam("photoPath", photoImg);
        request.addParam("autographPath", autographImg);
        request.addParam("hospitalCode", hospitalCode);
        request.addParam("signDataId", signId);
        request.addParam("childName", childName);
        request.addParam("nameModifyType", changeNameType);
        request.addParam("recordContent", key);
        ApiClient.enqueueWithDialog(activity, request, callback, false);

    }


    public static void querySignData(Long id, TypedApiCallback<InformedConsentSignData> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/queryByConditions");
        request.addParam("childId", id);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * This is the only call in this class that passes true as the last argument of
     * enqueueWithDialog; tag is sent as signId.
     */
    public static void checkReselection(Activity activity, String tag, TypedApiCallback<Boolean> callback) {
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/paper/checkReselection");
        request.addParam("signId", tag);
        ApiClient.enqueueWithDialog(activity, request, callback, true);
    }

    public static void getQrCodeSetting(String hospitalCode,TypedApiCallback<Boolean> callback) {
        JsonPostRequest request=JsonPostRequest.of("https://api.example/","vcc/paper/qrcodeSetting");
        request.addParam("hospitalCode",hospitalCode);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * childDetainId and key go out as childId and hospitalCode, and isRelation becomes needDelete
     * 1 when true and 0 when false.
     */
    public static void getSignVaccine(Long childDetainId,String key,boolean isRelation,TypedApiCallback<WaitSignData> callback){
        JsonPostRequest request=JsonPostRequest.of("https://api.example/","vcc/paper/getSignVaccine");
        request.addParam("childId",childDetainId);
        request.addParam("hospitalCode",key);
        request.addParam("needDelete",isRelation?1:0);
        ApiClient.enqueueWithDialog(null,request,callback,false);
    }

    /**
     * needDelete is fixed at 1 and channel at 3 for this request.
     */
    public static void getSaasDirectSignData(Long childId,TypedApiCallback<SaaSWaitSignData> callback){
        JsonPostRequest request = JsonPostRequest.of("https://api.example/", "vcc/saas/ino/direct");
        request.addParam("childId",childId);
        request.addParam("needDelete",1);
        // ultron is "direct_app_" followed by the current time in milliseconds, so each call sends
        // a different value.
        request.addParam("ultron", "direct_app_" + System.currentTimeMillis());
        request.addParam("channel", 3);
        ApiClient.enqueueWithDialog(null, request, callback, false);
    }

    /**
     * ConsentSignRepository.getSignDetailInfo wraps this request with its own mapping of error
     * codes.
     */
    public static void getSignDetail(Long childId,String hospitalCode,TypedApiCallback<ResultSignDetail> callback) {
        JsonPostRequest request=JsonPostRequest.of("https://api.example/","vcc/paper/vaccDetail");
        request.addParam("childId",childId);
        request.addParam("hospitalCode",hospitalCode);
        ApiClient.enqueueWithDialog(null,request,callback,false);
    }


    /**
     * This endpoint sits under child/ rather than vcc/, and childId is a primitive long, so it
     * always carries a value.
     */
    public static void getChildDetailOfInformed(long childId, TypedApiCallback<ResultChildDetailOfInformed> callback){
        JsonPostRequest request=JsonPostRequest.of("https://api.example/","child/childDetailOfInformed");
        request.addParam("childId",childId);
        ApiClient.enqueueWithDialog(null,request,callback,false);
    }
}
