/*
 * Requests mobile verification codes and blocks repeats for 60 seconds per request type. Results
 * are cached in a SparseArray keyed by type alone, not by phone number; each entry holds the
 * number, the request time in epoch seconds and the returned token. getValidateCode either reports
 * a blocked repeat or shows a loading dialog, calls the API, caches the entry and notifies the
 * listener. getCacheVCode hands back an entry still inside its window, and reset clears one type.
 */
package com.evrodor.yeemiao.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.SparseArray;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.GetMobileVCodeResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.widget.dialog.LoadingDialog;

public class PhoneVCodeGenerator {

    public class Data {
        public String phoneNumber;
        public long lastTime;
        public String token;

        public Data(String phoneNumber, long lastTime, String token) {
            this.phoneNumber = phoneNumber;
            this.lastTime = lastTime;
            this.token = token;
        }

        public long getWaitTime() {
            long time = System.currentTimeMillis() / 1000;
            long dis = time - lastTime;
            // Returns the seconds remaining, or -1 once the window has passed. With lastTime 1000
            // and now 1045 it returns 15; at now 1060 it returns -1.
            return dis < maxWaitSeconds ? (maxWaitSeconds - dis) : -1;
        }
    }


    public static abstract class ValidateCodeListener {
        public static final int NORMAL = 0;
        public static final int START = 1;
        public static final int STOP = 2;

        /**
         * START is set on each request and STOP when the loading dialog is cancelled; a response
         * that arrives while stopped is ignored.
         */
        private int state = NORMAL;

        public void stop() {
            this.state = STOP;
        }

        public boolean isStop() {
            return state == STOP;
        }

        public void start() {
            this.state = START;
        }

        public abstract void frequently();

        public abstract void waitTime(long time);

        public abstract void complete(String token);

        public abstract void error();
    }


    /**
     * Request types sent to the API and used as cache keys.
     */
    public static final int REGISTER = 0;
    public static final int BIND = 1;
    public static final int RESET = 2;


    public static PhoneVCodeGenerator defaultGenerator;

    public static PhoneVCodeGenerator getDefault() {
        if (defaultGenerator == null) {
            defaultGenerator = new PhoneVCodeGenerator();
        }
        return defaultGenerator;
    }

    private PhoneVCodeGenerator() {

    }

    private int maxWaitSeconds = 60;
    private SparseArray<Data> map = new SparseArray<Data>();

    /**
     * Because the cache key is the type alone, a request for a different phone number of the same
     * type inside the window still triggers frequently().
     */
    public void getValidateCode(final Activity context, final String phoneNum, final int type, final ValidateCodeListener listener) {
        final Data hasData = map.get(type);
        listener.start();
        if (hasData != null && hasData.getWaitTime() != -1) {
            listener.frequently();
        } else {
            final LoadingDialog ld = new LoadingDialog(context);
            ld.setCanceledOnTouchOutside(false);
            // The back action can cancel the dialog but a touch outside cannot. Cancelling stops
            // the listener and reports error().
            ld.setCancelable(true);
            ld.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    listener.stop();
                    listener.error();
                }
            });
            ld.setMsg(R.string.pening_validate_code);
            ld.show();
            API.getMobileVCode(context, phoneNum, type, new ResponseListener<GetMobileVCodeResponse>() {

                @Override
                public void onSuccess(GetMobileVCodeResponse response) {
                    // After a cancel, or once the activity is finishing, the response is dropped
                    // with no callbacks.
                    if (context.isFinishing() || listener.isStop()) {
                        return;
                    }
                    if (response.getData() != null) {
                        map.put(type, new Data(phoneNum, System.currentTimeMillis() / 1000, response.getData().vcodeToken));
                        // waitTime gets the full window before complete delivers the token. If the
                        // response carries no data, nothing is cached, no callback fires and only
                        // the dialog is dismissed.
                        listener.waitTime(maxWaitSeconds);
                        listener.complete(response.getData().vcodeToken);
                        ToastMaster.shortToast(R.string.get_validate_code_success);
                    }
                    ld.dismiss();
                }

                @Override
                public void onError(HError error) {
                    super.onError(error);
                    if (!context.isFinishing()) {
                        ld.dismiss();
                        listener.error();
                    }
                }
            });
        }
    }

    public PhoneVCodeGenerator.Data getCacheVCode(int type) {
        Data hasData = map.get(type);
        if (hasData != null) {
            long time = System.currentTimeMillis() / 1000;
            long dis = time - hasData.lastTime;
            // Uses the same 60-second boundary as getWaitTime, so an entry still blocked there is
            // returned here. An expired entry is evicted and null is returned.
            if (dis >= maxWaitSeconds) {
                hasData = null;
                map.remove(type);
            }
        }
        return hasData;
    }

    /**
     * Clearing the entry lets the next request of that type go out at once.
     */
    public void reset(int type) {
          map.remove(type);
    }
}
