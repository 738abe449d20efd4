/*
 * Shows a child's signed informed consent as tabs: optionally a vaccination-detail tab, then a
 * pre-check table tab, then one tab per vaccine. Loading starts from the childId intent extra, and
 * setupContent runs only after the sign data arrives, because the tab adapter, URLs and images
 * depend on the fields that data fills. The pre-check table and each vaccine consent load as web
 * pages in MWebView. After a page loads, JavaScript calls fill in the stored data, the guardian
 * signature and photo, and the child info, then lock the controls. The detail tab instead fetches
 * sign detail once and lists it as title/body pairs in a RecyclerView. selectedVaccine records
 * which web tab is current, so callbacks that finish after the user switches tabs are dropped.
 */
package com.evrodor.module.paper.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.BitmapUtils;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.ButtonIndicatorView;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.module.base.api.response.result.ResultSignDetail;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.ConsentSignRepository;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.InformedConsentSignData;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.jsbridge.MWebView;
import com.evrodor.module.base.widget.jsbridge.WebCaptureAdapter;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SignInformedConsentHtmlActivity extends ActionBarActivity {
    /**
     * Chooses the tab layout: when true, tab 0 is the detail list and the pre-check table moves to
     * tab 1.
     */
    private boolean vaccDetailShow;//是否展示基础信息
    private long childId;//宝贝id
    private long regionCode;//地区编码

    /**
     * Encoded guardian images, null until Glide delivers them; they are injected either on page
     * load or directly once they arrive.
     */
    private String guardianSignature;
    private String guardianPhoto;
    private String childName;
    private String childBirthdate;
    private String createTime;

    /**
     * Built from the comma-separated codes in the sign data; it stays null until the first
     * successful load.
     */
    private List<DBVaccine> vaccines;
    private EmptyView emptyView;
    private String autographPath;
    private String photoPath;

    private View placeholderView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;


    /**
     * State of the one-time detail request: errorCode is reset to 0 on success and keeps the
     * failure code otherwise, and loadingDetail guards against duplicate requests.
     */
    private int errorCode;
    private String errorMessage;
    private boolean loadingDetail;
    private ResultSignDetail signDetail;
    private String hospitalCode;
    private String precheckData;
    private MWebView webView;
    /**
     * URL of the last requested pre-check page; the web listener compares against it so pre-check
     * data is inserted only into that page.
     */
    private String currentUrl;
    /**
     * Null while the pre-check table is the active web tab; it is set to the vaccine whose consent
     * was last requested.
     */
    private DBVaccine selectedVaccine;
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retries the whole sign-data load, which calls setupContent again on success.
            loadInformedConsent();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.da);
        emptyView = (EmptyView) findViewById(R.id.mt);
        webView = (MWebView) findViewById(R.id.ap8);
        // Wide-viewport and overview mode are turned off so the page renders at device width, not
        // zoomed out.
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setLoadWithOverviewMode(false);
        setTitle("知情同意书");
        placeholderView = findViewById(R.id.lg);
        recyclerView = (RecyclerView) findViewById(R.id.a8r);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The views must be bound before initData, because loadInformedConsent uses emptyView
        // immediately.
        initData();
    }


    /**
     * Called after each successful sign-data load; it wires the web listener, starts both guardian
     * image loads and shows the first tab.
     */
    protected void setupContent() {
        ButtonIndicatorView indicatorView = (ButtonIndicatorView) findViewById(R.id.gf);
        progressBar = (ProgressBar) findViewById(R.id.a54);
        webView.setEmptyView(emptyView);
        webView.setProgressBar(progressBar);
        indicatorView.setAdapter(new IndicatorAdapter());
        indicatorView.setAnimationEnable(true);
        webView.addWebEventListener(new WebCaptureAdapter() {
            @Override
            public void onSuccess(String url) {
                // Only the pre-check page gets the stored answers, the select-all call and the
                // guardian images; vaccine consent pages skip this block.
                if (currentUrl != null && currentUrl.equals(url)) {
                    if (precheckData != null) {
                        webView.callJsValue("insertAllContent", precheckData);
                    }
                    webView.callJsValue("selectAll",1);
                    if (guardianSignature != null) {
                        webView.callJs("insertGuardianSignAndDate", toImageDataUri(guardianSignature), createTime);
                    }
                    if (guardianPhoto != null) {
                        webView.callJs("insertGuardianPhoto", toImageDataUri(guardianPhoto));
                    }
                }
                // The steps from here run after every successful page load, pre-check or vaccine
                // consent; the sex falls back to an empty string when the account has no child
                // with this id.
                Child child = AccountManager.getInstance().getUser().getChild(childId);
                String childSex = "";
                if (child != null) {
                    childSex = child.getGenderStr();
                }
                webView.callJs("insertChildInfo", childName, childSex, childBirthdate);
                webView.callJs("personalizedDisplay", 3);
                webView.callJs("disableAllControl");
            }
        });
        // The signature is decoded at 100x100, encoded to a string and kept for later page loads.
        // If no vaccine consent is active, it is also injected at once, since the pre-check page
        // may have loaded before the image arrived.
        Glide.with(this).asBitmap().load(autographPath).apply(new RequestOptions().override(100, 100)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                guardianSignature = BitmapUtils.encodeBitmap(resource);
                if (hasNoSelectedVaccine()) {
                    webView.callJs("insertGuardianSignAndDate", toImageDataUri(guardianSignature), createTime);
                }
            }
        });
        // Same flow as the signature, for the guardian photo.
        Glide.with(this).asBitmap().load(photoPath).apply(new RequestOptions().override(100, 100)).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                guardianPhoto = BitmapUtils.encodeBitmap(resource);
                if (hasNoSelectedVaccine()) {
                    webView.callJs("insertGuardianPhoto", toImageDataUri(guardianPhoto));
                }
            }
        });
        // The first tab's content is shown explicitly here, matching what IndicatorAdapter maps to
        // position 0.
        indicatorView.setCurrentButton(0);
        if (vaccDetailShow) {
            dismissLoading();
        } else {
            showPrecheckTable();
        }
    }

    /**
     * True until a vaccine consent is opened, and true again after showPrecheckTable clears the
     * selection; selecting the detail tab does not change it.
     */
    public boolean hasNoSelectedVaccine() {
        return selectedVaccine == null;
    }

    protected void initData() {
        // -1 is used when the extra is absent and is passed on unchanged to the repository.
        childId = getIntent().getLongExtra("childId", -1);
        loadInformedConsent();
    }

    private void loadInformedConsent() {
        // Shows the loading state until the callback replaces it with content or an error.
        emptyView.showEmptyLayout();
        ConsentSignRepository.getInstance().querySignDataInfo(childId, new ResultCallback<InformedConsentSignData>() {
            @Override
            public void onSuccess(int requestId, InformedConsentSignData responseData, boolean cache) {
                emptyView.hide();
                // A successful but null response is treated as a failure and offers a retry.
                if (responseData != null) {
                    vaccDetailShow = responseData.vaccDetailShow;
                    regionCode = responseData.regionCode;
                    hospitalCode = responseData.hospitalCode;
                    precheckData = responseData.precheckData;
                    autographPath = responseData.autographPath;
                    photoPath = responseData.photoPath;
                    childName = responseData.childName;
                    childBirthdate = responseData.birthdate;
                    createTime = responseData.createTime;
                    // Longer strings are cut to their first 10 characters, for example leaving
                    // only the yyyy-MM-dd part of a yyyy-MM-dd HH:mm:ss timestamp.
                    if (!TextUtils.isEmpty(childBirthdate) && childBirthdate.length() > 10) {
                        childBirthdate = childBirthdate.substring(0, 10);
                    }
                    if (!TextUtils.isEmpty(createTime) && createTime.length() > 10) {
                        createTime = createTime.substring(0, 10);
                    }
                    vaccines = new ArrayList<>();
                    if (responseData.vccCodes != null) {
                        // Codes and names are paired by position. For codes "A,B,C" and names
                        // "x,y", three vaccines are created, the first two are named x and y, and
                        // the third keeps no name; surplus names are ignored.
                        String[] splits = responseData.vccCodes.split(",");
                        for (String item : splits) {
                            DBVaccine vaccine = new DBVaccine();
                            vaccine.setVccId(item);
                            vaccines.add(vaccine);
                        }
                        if (responseData.vccNames != null) {
                            String[] vname = responseData.vccNames.split(",");
                            int length = Math.min(vname.length, vaccines.size());
                            for (int i = 0; i < length; i++) {
                                vaccines.get(i).setVccName(vname[i]);
                            }
                        }
                    }
                    setupContent();
                } else {
                    emptyView.showErrorStatus("数据加载失败~", retryClickListener);
                }

            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                emptyView.showErrorStatus(errorMsg, retryClickListener);
            }
        });
    }

    /**
     * Wraps an encoded image string as a JPEG data URI for the page's image insert functions.
     */
    private String toImageDataUri(String base64) {
        return String.format("data:image/jpg;base64,%s", base64);
    }

    /**
     * Maps tab positions to titles and content. With vaccDetailShow true and 3 vaccines there are
     * 5 tabs: 0 detail, 1 pre-check, 2 to 4 vaccines 0 to 2. With it false there are 4 tabs: 0
     * pre-check, 1 to 3 vaccines 0 to 2.
     */
    private class IndicatorAdapter extends ButtonIndicatorView.ButtonIndicatorAdapter {

        @Override
        protected String getTitle(int pos) {
            if (vaccDetailShow) {
                if (pos == 0) {
                    return "接种详情";
                } else if (pos == 1) {
                    return "预检表";
                } else {
                    // The vaccine title is its name from vccNames, which can be null when fewer
                    // names than codes were sent.
                    return vaccines.get(pos - 2).getVccName();
                }
            } else {
                if (pos == 0) {
                    return "预检表";
                } else {
                    return vaccines.get(pos - 1).getVccName();
                }
            }
        }

        @Override
        protected void onItemSelected(int pos, boolean isTag) {
            if (vaccDetailShow) {
                if (pos == 0) {
                    dismissLoading();
                } else if (pos == 1) {
                    showPrecheckTable();
                } else {
                    DBVaccine vaccine = vaccines.get(pos - 2);
                    showVaccineConsent(vaccine);
                }
            } else {
                if (pos == 0) {
                    showPrecheckTable();
                } else {
                    DBVaccine vaccine = vaccines.get(pos - 1);
                    showVaccineConsent(vaccine);
                }
            }
        }

        @Override
        public int getCount() {
            // The fixed tabs (2 or 1) plus one per vaccine; a null list counts as no vaccines.
            if (vaccDetailShow) {
                int size = 2;
                if (vaccines != null) {
                    size += vaccines.size();
                }
                return size;
            } else {
                int size = 1;
                if (vaccines != null) {
                    size += vaccines.size();
                }
                return size;
            }
        }
    }

    /**
     * Shows the detail tab: it hides the web view and shows the list, starts the detail request
     * only if none has succeeded and none is running, then sets the status view from the current
     * request state.
     */
    protected void dismissLoading() {
        webView.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // A successful but null response leaves signDetail null, so selecting the tab again sends
        // another request.
        if (signDetail == null && !loadingDetail) {
            loadingDetail = true;
            ConsentSignRepository.getInstance().getSignDetailInfo(childId, hospitalCode, new ResultCallback<ResultSignDetail>() {
                @Override
                public void onSuccess(int requestId, ResultSignDetail responseData, boolean cache) {
                    signDetail = responseData;
                    SignInformedConsentHtmlActivity.this.errorCode = 0;
                    if (signDetail != null) {
                        List<String[]> data = new ArrayList<>();
                        // The first row is the child's base information; each label is always
                        // written, with its value appended only when present.
                        String[] baseinfo = new String[]{"受种者信息", ""};
                        StringBuilder hd = new StringBuilder();
                        hd.append("宝宝姓名：");
                        if (!StringUtils.isEmpty(signDetail.childName)) {
                            // A gender of 1 selects the first label; any other value selects the
                            // second.
                            hd.append(signDetail.childName).append("  (").append(signDetail.gender == 1 ? "男" : "女").append(")");
                        }
                        hd.append("\n出生日期：");
                        if (!StringUtils.isEmpty(signDetail.birthdate)) {
                            hd.append(signDetail.birthdate);
                        }
                        hd.append("\n签署时间：");
                        if (!StringUtils.isEmpty(signDetail.signDate)) {
                            hd.append(signDetail.signDate);
                        }
                        hd.append("\n接种门诊：");
                        if (!StringUtils.isEmpty(signDetail.hospitalName)) {
                            hd.append(signDetail.hospitalName);
                        }
                        baseinfo[1] = hd.toString();
                        data.add(baseinfo);
                        if (signDetail.vaccList != null && signDetail.vaccList.size() > 0) {
                            for (ResultSignDetail.SignVaccine vaccine : signDetail.vaccList) {
                                // Each vaccine row joins only the fields that are present, with
                                // newlines between them; for example, a vaccine with only dosage
                                // and batch number gets two lines and no leading or trailing
                                // newline.
                                StringBuilder sb = new StringBuilder();
                                String[] vaccInfo = new String[]{vaccine.name, null};
                                if (!StringUtils.isEmpty(vaccine.manufacturerName)) {
                                    sb.append("厂商：").append(vaccine.manufacturerName);
                                }
                                if (!StringUtils.isEmpty(vaccine.dosage)) {
                                    if (sb.length() > 0) {
                                        sb.append("\n");
                                    }
                                    sb.append("剂量：").append(vaccine.dosage);
                                }
                                if (!StringUtils.isEmpty(vaccine.batchNo)) {
                                    if (sb.length() > 0) {
                                        sb.append("\n");
                                    }
                                    sb.append("批号：").append(vaccine.batchNo);
                                }
                                if (!StringUtils.isEmpty(vaccine.expiryDate)) {
                                    if (sb.length() > 0) {
                                        sb.append("\n");
                                    }
                                    sb.append("效期：").append(vaccine.expiryDate);
                                }
                                if (!StringUtils.isEmpty(vaccine.price)) {
                                    if (sb.length() > 0) {
                                        sb.append("\n");
                                    }
                                    sb.append("价格：").append(vaccine.price);
                                }
                                if (!StringUtils.isEmpty(vaccine.inocSite)) {
                                    if (sb.length() > 0) {
                                        sb.append("\n");
                                    }
                                    sb.append("接种部位：").append(vaccine.inocSite);
                                }
                                vaccInfo[1] = sb.toString();
                                data.add(vaccInfo);
                            }
                        }
                        // Row 0 is the base information and the rest are vaccines, which
                        // InfoAdapter renders with different layouts.
                        recyclerView.setAdapter(new InfoAdapter(data));
                        placeholderView.setVisibility(View.GONE);
                        emptyView.hide();
                    } else {
                        errorMessage = "未加载到详情";
                        placeholderView.setVisibility(View.GONE);
                        emptyView.showErrorStatus(errorMessage, null);
                    }
                    loadingDetail = false;
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    loadingDetail = false;
                    SignInformedConsentHtmlActivity.this.errorCode = errorCode;
                    errorMessage = errorMsg;
                    // Error code 100 shows the placeholder view instead of an error message; other
                    // codes show the message with no retry action.
                    if (errorCode == 100) {
                        emptyView.hide();
                        placeholderView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.showErrorStatus(errorMessage, null);
                        placeholderView.setVisibility(View.GONE);
                    }

                }
            });
        }
        // Runs right after the request is started, so a new request usually shows the loading
        // layout here, and callbacks then replace it. When the tab is revisited, the stored state
        // decides: the placeholder for code 100, and the stored message for 1000000.
        if (loadingDetail) {
            emptyView.showEmptyLayout();
            placeholderView.setVisibility(View.GONE);
        } else if (errorCode == 1000000) {
            emptyView.showErrorStatus(errorMessage, null);
            placeholderView.setVisibility(View.GONE);
        } else if (errorCode == 100) {
            emptyView.hide();
            placeholderView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both row layouts are expected to contain title and info text views with these ids.
     */
    static class InfoViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView infoView;

        InfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.umeng.R.id.title);
            infoView = itemView.findViewById(com.umeng.R.id.info);
        }
    }

    /**
     * Rows are two-element String arrays: [0] is the title and [1] is the body text.
     */
    class InfoAdapter extends BaseRecyclerAdapter {

        InfoAdapter(List<String[]> data) {
            super(data);
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 (base information) uses layout type 1; every vaccine row uses type 2.
            if (position == 0) {
                return 1;
            }
            return 2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View view = inflate(R.layout.q1, parent);
                return new InfoViewHolder(view);
            } else {
                View view = inflate(R.layout.q2, parent);
                return new InfoViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            InfoViewHolder infoVH = (InfoViewHolder) holder;
            String[] info = (String[]) getItem(position);
            infoVH.titleView.setText(info[0]);
            infoVH.infoView.setText(info[1]);
        }
    }

    protected void showPrecheckTable() {
        //展示预检表
        selectedVaccine = null;
        placeholderView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.onLoadStart();
        webView.setNoDataPromptStr("没有找到相关的预检表哦~");
        // The URL returned for the region is used as the pre-check page. It is saved in currentUrl
        // so the web listener recognises the page and inserts the pre-check data.
        ConsentSignRepository.getInstance().getQrCodeUrl(regionCode, new ResultCallback<String>() {
            @Override
            public void onSuccess(int requestId, String url, boolean cache) {
                // Dropped if a vaccine tab was selected while the request was in flight.
                if (selectedVaccine == null) {
                    currentUrl = url;
                    webView.loadUrl(url, new HashMap<String, String>());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (selectedVaccine == null) {
                    webView.showNoData();
                }
            }
        });
    }

    /**
     * Records v as current before requesting, so the callbacks below act only while this same
     * vaccine object is still selected.
     */
    protected void showVaccineConsent(final DBVaccine v) {
        selectedVaccine = v;
        recyclerView.setVisibility(View.GONE);
        placeholderView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setNoDataPromptStr("没有找到相关的知情同意书哦~");
        webView.onLoadStart();
        // The consent URL depends on region, hospital and vaccine code; no pre-check data is
        // inserted into it because currentUrl is not updated here.
        ConsentSignRepository.getInstance().getPaperInformedUrl(regionCode, hospitalCode, v.getVccId(), new ResultCallback<String>() {
            @Override
            public void onSuccess(int requestId, String url, boolean cache) {
                // Reference comparison: a response for a previously selected vaccine is ignored
                // once another vaccine or the pre-check table has been chosen.
                if (selectedVaccine == v) {
                    webView.loadUrl(url, new HashMap<String, String>());
                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                if (selectedVaccine == v) {
                    webView.showNoData();
                }
            }
        });
    }

}
