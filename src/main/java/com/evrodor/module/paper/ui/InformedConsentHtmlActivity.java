/*
 * Base activity for consent pages. onCreate inflates the layout, binds the empty view and web
 * view, turns off wide-viewport and overview-mode scaling and sets the title. initIndicator links
 * the progress bar and empty view to the web view and builds a tab row from the list passed to
 * setVaccines: tab 0 is the pre-check form and tab n is vaccines[n-1]. Selecting a tab calls the
 * abstract showPreCheckForm or onVaccineSelected, which subclasses implement.
 */
package com.evrodor.module.paper.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 * 知情同意书HTML页面，主要用于WebView的加载，ProgressBar与网络状态的展示
 */

public abstract class InformedConsentHtmlActivity extends ActionBarActivity {

    /**
     * 当前接种的疫苗ID
     */
    protected long vaccineId;

    /**
     * 当前疫苗列表
     */
    protected List<DBVaccine> vaccines;

    /**
     * 当前疫苗
     */
    protected DBVaccine vaccine;

    protected String subtitle;

    /**
     * 空视图
     */
    protected EmptyView emptyView;

    /**
     * 网页显示控件
     */
    protected MWebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vaccine_consent_html);

        emptyView = (EmptyView) findViewById(R.id.empty_view);

        webView = (MWebView) findViewById(R.id.web_view);

        WebSettings settings = webView.getSettings();
        // With both disabled, the page is laid out at the view's width instead of a zoomed-out
        // wide viewport.
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);

        setTitle("知情同意书");
    }

    /**
     * 设置接种的疫苗ID
     *
     * @param vaccineId 接种的疫苗ID
     */
    public void setVaccineId(long vaccineId) {
        this.vaccineId = vaccineId;
    }

    /**
     * 设置显示的疫苗列表
     *
     * @param vaccines 疫苗列表
     */
    public void setVaccines(List<DBVaccine> vaccines) {
        this.vaccines = vaccines;
    }

    /**
     * 初始化指示器
     */
    protected void initIndicator() {
        ButtonIndicatorView indicatorView = (ButtonIndicatorView) findViewById(R.id.button_indicator);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // The web view receives the empty view and progress bar so it can report its own loading
        // state.
        webView.setEmptyView(emptyView);
        webView.setProgressBar(progressBar);

        indicatorView.setAdapter(new VaccineTabAdapter());
        indicatorView.setAnimationEnable(true);
        // Tab 0 is selected, and showPreCheckForm is then called directly so the form loads on
        // first display.
        indicatorView.setCurrentButton(0);

        showPreCheckForm();
    }

    /**
     * 判断当前疫苗是否为空
     *
     * @return 是否为空
     */
    public boolean hasNoVaccine() {
        return vaccine == null;
    }

    /**
     * 接种的疫苗选中后，处理疫苗
     *
     * @param vaccine 选中的疫苗
     */
    protected abstract void onVaccineSelected(DBVaccine vaccine);

    /**
     * Tab 0 is fixed; any later tab n maps to vaccines.get(n - 1).
     */
    private class VaccineTabAdapter extends ButtonIndicatorView.ButtonIndicatorAdapter {

        @Override
        protected String getTitle(int position) {
            if (position == 0) {
                return "预检表";
            } else {
                return vaccines.get(position - 1).getVccName();
            }
        }

        @Override
        protected void onItemSelected(int position, boolean isTag) {
            if (position == 0) {
                showPreCheckForm();
            } else {
                DBVaccine vaccine = vaccines.get(position - 1);
                onVaccineSelected(vaccine);
            }
        }

        @Override
        public int getCount() {
            // With a null list only the pre-check tab exists.
            return vaccines != null ? vaccines.size() + 1 : 1;
        }
    }

    /**
     * 显示预检表
     */
    protected abstract void showPreCheckForm();

    /**
     * 加载数据
     */
    protected abstract void loadData();


}
