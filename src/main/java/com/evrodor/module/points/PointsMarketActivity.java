/*
 * Shows the points store in a web page whose address is fetched from PointRepository. The empty
 * layout is shown while the request runs, and a success loads the returned URL. A failure shows an
 * error whose retry click calls loadMarketUrl again, repeating the same request.
 */
package com.evrodor.module.points;

import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.ui.WebActivity;

/**
 * Description  豆豆商城
 */

@Route(path = "/points/activity/market")
public class PointsMarketActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("豆豆商城");
        loadMarketUrl();
    }

    private void loadMarketUrl() {
        // Called again by the error view's retry, so each attempt resets the view to the empty
        // layout before requesting.
        emptyView.showEmptyLayout();
        PointRepository.getInstance().loadMarketUrl(new ResultCallback<String>() {
            @Override
            public void onSuccess(int flag, String result, boolean isCache) {
                loadUrl(result);
            }

            @Override
            public void onFail(int flag, String msg) {
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMarketUrl();
                    }
                });
            }
        });
    }
}
