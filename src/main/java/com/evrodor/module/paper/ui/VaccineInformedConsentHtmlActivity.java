/*
 * Shows a pre-check form and each vaccine's informed consent page in one web view, switched
 * through a row of indicator buttons. readIntent takes the region, hospital code and vaccine list
 * from the intent and closes the screen when the list is missing or empty; otherwise initViews
 * builds the buttons and loads the form. Button 0 loads the form URL fetched for the region, and
 * button i loads the consent URL of vaccine i-1. selectedVaccine records which page was last
 * requested, and the asynchronous callbacks check it so a late reply for a tab no longer shown is
 * dropped.
 */
package com.evrodor.module.paper.ui;

import android.os.Bundle;
import android.widget.ProgressBar;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.db.DBVaccineDetail;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.inoculate.VaccineRepository;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.HashMap;
import java.util.List;

@Route(path = "/pager/activity/informed_consent_html")
public class VaccineInformedConsentHtmlActivity extends ActionBarActivity {

    private EmptyView emptyView;

    private MWebView webView;

    private List<DBVaccine> vaccines;

    private long regionId;

    private String hospitalCode;

    /**
     * Null while the pre-check form is the requested page, otherwise the vaccine whose consent was
     * last requested; callbacks compare it by identity.
     */
    private DBVaccine selectedVaccine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dk);
        emptyView = (EmptyView) findViewById(R.id.mt);
        webView = (MWebView) findViewById(R.id.ap8);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false); // 不适应屏幕
        setTitle("知情同意书");
        readIntent();
    }

    protected void initViews() {
        ButtonIndicatorView paperIndicator = (ButtonIndicatorView) findViewById(R.id.gf);
        webView.setEmptyView(emptyView);
        webView.setProgressBar((ProgressBar) findViewById(R.id.a54));
        paperIndicator.setAdapter(new PaperIndicatorAdapter());
        paperIndicator.setAnimationEnable(true);
        paperIndicator.setCurrentButton(0);
        loadPrecheckPaper();
        webView.addWebEventListener(new WebCaptureAdapter() {
            @Override
            public void onSuccess(String url) {
                super.onSuccess(url);
                // Runs after each successful page load and calls the page's personalizedDisplay
                // script function with 2.
                webView.callJs("personalizedDisplay", 2);
            }
        });
    }

    protected void readIntent() {
        // Falls back to -1 when the extra is missing.
        regionId = getIntent().getLongExtra("regionId", -1);
        hospitalCode = getIntent().getStringExtra("hospitalCode");
        vaccines = (List<DBVaccine>) getIntent().getSerializableExtra("data");
        if (vaccines == null || vaccines.isEmpty()) {
            finish();
        } else {
            initViews();
        }
    }

    private class PaperIndicatorAdapter extends ButtonIndicatorView.ButtonIndicatorAdapter {

        @Override
        protected String getTitle(int index) {
            if (index == 0) {
                return "预检表";
            } else {
                // Buttons after the first are offset by one, so with 3 vaccines, index 2 shows
                // vaccines.get(1).
                return vaccines.get(index - 1).getVccName();
            }
        }

        @Override
        protected void onItemSelected(int index, boolean isFast) {

            if (index == 0) {
                loadPrecheckPaper();
            } else {
                DBVaccine vaccine = vaccines.get(index - 1);
                loadVaccineConsent(vaccine);
            }
        }

        @Override
        public int getCount() {
            // One button per vaccine plus the pre-check form, so 3 vaccines give 4 buttons.
            return (vaccines == null ? 0 : vaccines.size()) + 1;
        }
    }

    protected void loadPrecheckPaper() {
        // Reset to null first so the callbacks below act only while no vaccine has been picked
        // since.
        selectedVaccine = null;
        webView.onLoadStart();
        // This is the message showNoData displays if the fetch fails.
        webView.setNoDataPromptStr("没有找到相关的预检表哦~");
        VaccineRepository.getInstance().fetchStringValue(regionId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int actionType, String data, boolean cacheUsed) {
                // 已切换到其他标签时忽略结果
                if (selectedVaccine == null) {
                    // The string fetched for the region is used directly as the page URL.
                    String htmlUrl = data;
                    webView.loadUrl(htmlUrl, new HashMap<String, String>());
                }
            }

            @Override
            public void onFail(int actionType, String errorMsg) {
                if (selectedVaccine == null) {
                    webView.showNoData();
                }
            }
        });
    }

    protected void loadVaccineConsent(DBVaccine vaccine) {
        // Set before fetching, so picking another tab replaces this reference and the reply below
        // is ignored.
        selectedVaccine = vaccine;
        webView.setNoDataPromptStr("没有找到相关的知情同意书哦~");
        webView.onLoadStart();
        VaccineRepository.getInstance().fetchVaccineDetail(regionId, hospitalCode, vaccine.getVccId(), new ResultCallback<DBVaccineDetail>() {
            @Override
            public void onSuccess(int actionType, DBVaccineDetail data, boolean cacheUsed) {
                // 已切换到其他标签时忽略结果
                if (selectedVaccine == vaccine) {
                    String htmlUrl = data.getPaperInformedUrl();
                    webView.loadUrl(htmlUrl, new HashMap<String, String>());
                }

            }

            @Override
            public void onFail(int actionType, String errorMsg) {
                if (selectedVaccine == vaccine) {
                    webView.showNoData();
                }
            }
        });
    }

}
