/*
 * Sends the device location to the page. A valid cached area from LocationManager is answered
 * immediately. Otherwise a loading indicator is shown while a fresh area is requested, and both
 * success and failure hide it before replying. A request without a callback id is refused, since
 * there would be nowhere to send the result.
 */
package com.evrodor.module.base.widget.jsbridge.handler;

import android.os.Handler;

import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class CityLocateHandler extends BaseJsHandler {


    public CityLocateHandler(Handler handler, MWebView webView) {
        super(handler, webView);
    }

    @Override
    public boolean handle(String params, final String callbackId) {
        if (callbackId == null) {
            return false;
        }
        LocationManager manager = LocationManager.getInstance();
        // When the area is valid the reply is synchronous on the calling thread. Otherwise it
        // arrives whenever LocationManager invokes the callback.
        if (manager.isAreaValid()) {
            sendLocation(callbackId, manager.getLocationInfo());
        } else {
            ((BaseActivity) webView.getContext()).showLoading();
            manager.requestArea(new LocationManager.LocationCallback() {
                @Override
                public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo locInfo) {
                    ((BaseActivity) webView.getContext()).hideLoading();
                    sendLocation(callbackId, locInfo);
                }

                @Override
                public void onLocationFailed() {
                    ((BaseActivity) webView.getContext()).hideLoading();
                    // Failure still replies, but with an empty JSON object rather than an error
                    // code.
                    sendLocation(callbackId, null);
                }
            });
        }
        return true;
    }

    private void sendLocation(String callback, LocationManager.LocationInfo locInfo) {
        try {
            JSONObject result = new JSONObject();
            if (locInfo != null) {
                result.put("lat", locInfo.latitude);
                result.put("lng", locInfo.longitude);
                // Null names become empty strings, so all five keys are present whenever a
                // location exists. The district is reported under "region".
                result.put("province", locInfo.province != null ? locInfo.province : "");
                result.put("city", locInfo.city != null ? locInfo.city : "");
                result.put("region", locInfo.district != null ? locInfo.district : "");
            }
            webView.callJs(callback, result.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
