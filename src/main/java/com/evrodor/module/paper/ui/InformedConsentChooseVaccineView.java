/*
 * Runs one page of a consent form where the user enters the child's name, sees the chosen hospital
 * and picks up to four vaccines from two lists: a recommended list and the hospital's full list.
 * bind resets the shared selection, builds a fresh VaccineGroupAdapter for each list and starts
 * both requests, using item.title as the hospital code. Each response is applied only while that
 * code still equals item.title. Taps from either adapter go through onVaccineSelected into
 * selectedVaccines, and ensureInitialized recolors the next button after every change. The next
 * button validates the form, checks consent templates with the server, then either shows a
 * conflict dialog or hands the item to OnVaccineDataChangedListener. A hospital switch returns
 * through onHostActivityResult.
 */
package com.evrodor.module.paper.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sticky.header.StickyHeaderDecoration;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.SimpleTextWatcher;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCheckConsentTmp;
import com.evrodor.module.base.api.response.result.ResultInformedConsentPlanVaccineList;
import com.evrodor.module.base.api.response.result.ResultInformedConsentVaccineList;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.consent.sign.VaccineConsentApi;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Hospital;
import com.evrodor.module.base.model.vo.InformedConsentVaccine;
import com.evrodor.module.base.route.HospitalRouter;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.PageTrackingView;
import com.evrodor.module.base.widget.NameInputFilter;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.mother.ui.widget.ParallaxScrollView;
import com.evrodor.module.paper.model.PaperFormData;
import com.evrodor.module.paper.widget.ConflictVaccineDialog;
import com.evrodor.yeemiao.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InformedConsentChooseVaccineView extends PageTrackingView<PaperFormData> implements View.OnClickListener, VaccineGroupAdapter.VaccineSelectListener {
    /**
     * Both hospital-switch calls and onHostActivityResult use the literal 1002, which equals this
     * value, so all three must change together.
     */
    public final int switchHospitalRequestCode = 1002;
    /**
     * This list is the very object stored in item.vaccines by bind. Later changes here are
     * therefore seen by whoever reads the form data, and the list must never be replaced, only
     * cleared or edited.
     */
    private final List<InformedConsentVaccine> selectedVaccines = new ArrayList();
    private EmptyView vaccineEmptyView;
    private RecyclerView vaccineRecyclerView;
    private EmptyView recommendEmptyView;
    private RecyclerView recommendRecyclerView;
    private VaccineGroupAdapter vaccineAdapter;
    private VaccineGroupAdapter recommendAdapter;
    private EditText nameEditText;
    private StickyHeaderDecoration headerDecoration;
    private LinearLayout headerLayout;
    private RoundRectTextView nextButton;
    private TextView hospitalView;
    private ParallaxScrollView scrollView;
    private TextView floatingTitleView;
    private OnVaccineDataChangedListener vaccineDataChangedListener;

    /**
     * Fires on every edit, including the setText in bind, so item.code always mirrors the field
     * and the button color is refreshed with it.
     */
    TextWatcher nameWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            InformedConsentChooseVaccineView.this.item.code = editable.toString();
            InformedConsentChooseVaccineView.this.ensureInitialized();
        }
    };
    /**
     * Forwards the action bar button added in bind to the listener; nothing happens if no listener
     * is set.
     */
    private final View.OnClickListener guideClickListener = view -> InformedConsentChooseVaccineView.this.onGuideClick(view);

    public InformedConsentChooseVaccineView(Context context) {
        super(context);
    }

    public InformedConsentChooseVaccineView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InformedConsentChooseVaccineView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    public void setOnVaccineDataChangedListener(OnVaccineDataChangedListener listener) {
        this.vaccineDataChangedListener = listener;
    }

    @Override
    protected void onFirstBind() {
        // Views found here are used by bind and by every callback, so they must exist before bind
        // runs.
        inflate(getContext(), R.layout.hb, this);
        this.nameEditText = (EditText) findViewById(R.id.a0s);
        // NameInputFilter runs first, then input is capped at 8 characters.
        this.nameEditText.setFilters(new InputFilter[]{new NameInputFilter(), new InputFilter.LengthFilter(8)});
        this.nameEditText.addTextChangedListener(this.nameWatcher);
        this.headerLayout = (LinearLayout) findViewById(R.id.hu);
        this.vaccineEmptyView = (EmptyView) findViewById(R.id.i2);
        this.vaccineRecyclerView = (RecyclerView) findViewById(R.id.a8r);
        this.vaccineRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.floatingTitleView = (TextView) findViewById(R.id.afz);
        this.recommendEmptyView = (EmptyView) findViewById(R.id.a4_);
        this.recommendRecyclerView = (RecyclerView) findViewById(R.id.a4a);
        this.recommendRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.hospitalView = (TextView) findViewById(R.id.rz);
        this.hospitalView.setOnClickListener(this);
        this.nextButton = (RoundRectTextView) findViewById(R.id.gd);
        this.nextButton.setOnClickListener(this);
        // The next button stays gone (8) until one of the two lists loads with content.
        this.nextButton.setVisibility(8);
        this.scrollView = (ParallaxScrollView) findViewById(R.id.abx);
        this.scrollView.setMinVerticalScrollValue(getResources().getDimensionPixelSize(R.dimen.fe));
        // Every scroll of the outer view repositions the floating title.
        this.scrollView.addScrollListener((scrollY, verticalScrollRange, maxOverScrollY) -> InformedConsentChooseVaccineView.this.onScrollChanged(scrollY, verticalScrollRange, maxOverScrollY));
    }

    // Pins the floating title once the header has been scrolled past, pushing it up as space runs out.
    private void onScrollChanged(int scrollY, int verticalScrollRange, int maxOverScrollY) {
        // When the gap verticalScrollRange - scrollY is no taller than the title, a negative top
        // margin slides the title up out of view. For example, with a gap of 30 and a height of
        // 50, the margin is -20.
        int height = this.floatingTitleView.getHeight();
        if (verticalScrollRange - scrollY <= height) {
            ((ViewGroup.MarginLayoutParams) this.floatingTitleView.getLayoutParams()).topMargin = (verticalScrollRange - scrollY) - height;
            this.floatingTitleView.requestLayout();
        } else if (scrollY >= this.headerLayout.getHeight()) {
            this.floatingTitleView.setVisibility(0);
            ((ViewGroup.MarginLayoutParams) this.floatingTitleView.getLayoutParams()).topMargin = 0;
            this.floatingTitleView.requestLayout();
        } else {
            // Above the header the title is hidden, and its margin is reset so the next reveal
            // starts at 0.
            this.floatingTitleView.setVisibility(8);
            ((ViewGroup.MarginLayoutParams) this.floatingTitleView.getLayoutParams()).topMargin = 0;
            this.floatingTitleView.requestLayout();
        }
    }

    @Override
    public void bind(PagerVisibilityOwner pagerVisibilityOwner, PaperFormData paperFormData) {
        super.bind(pagerVisibilityOwner, paperFormData);
        // Any earlier item that was bound holds this same list object, so clearing it also empties
        // that item's vaccines.
        this.selectedVaccines.clear();
        this.item.vaccines = this.selectedVaccines;
        // Each new bind starts scrolled to the top.
        this.scrollView.setScrollPosition(0, 0);
        // This fires nameWatcher, which writes the code back into item.code and recolors the
        // button, so nextButton must already be set.
        this.nameEditText.setText(paperFormData.code);
        this.hospitalView.setText(paperFormData.content);
        // New adapters on every bind drop the rows of the previous hospital; the empty views show
        // while the new lists load.
        this.vaccineAdapter = new VaccineGroupAdapter();
        this.vaccineAdapter.setSelectListener(this);
        this.vaccineRecyclerView.setAdapter(this.vaccineAdapter);
        // The previous header decoration is removed before a new one is added, because adding one
        // on every rebind would stack duplicates. The new one is tied to the current adapter.
        if (this.headerDecoration != null) {
            this.vaccineRecyclerView.removeItemDecoration(this.headerDecoration);
        }
        this.headerDecoration = new StickyHeaderDecoration(this.vaccineAdapter);
        this.vaccineRecyclerView.addItemDecoration(this.headerDecoration);
        this.recommendAdapter = new VaccineGroupAdapter();
        this.recommendAdapter.setSelectListener(this);
        this.recommendRecyclerView.setAdapter(this.recommendAdapter);
        // With the selection just cleared, this always paints the inactive color (c7).
        ensureInitialized();
        // Both requests take item.title as the hospital code, the same value their responses
        // compare against.
        loadRecommendedVaccines(paperFormData.title, this.recommendEmptyView);
        loadVaccines(paperFormData.title, this.vaccineEmptyView);
        ((ActionBarActivity) getContext()).resetActionBar();
        ((ActionBarActivity) getContext()).addButton(new ActionBarHost.ButtonConfig("新手指引", this.guideClickListener));
    }

    private void onGuideClick(View view) {
        // Reads the field once into a local, so the null check and the call use the same listener.
        OnVaccineDataChangedListener listener = this.vaccineDataChangedListener;
        if (listener != null) {
            listener.onGuideClicked();
        }
    }

    /**
     * Toggles a vaccine: a tap on a selected one removes it, and a tap on a new one adds it unless
     * four are already chosen. The limit is checked before the same-code replacement, so with four
     * chosen, a same-code pick from the other list is refused too. Example: code X chosen from the
     * recommended list, then X tapped in the full list; the recommended entry is unflagged and
     * removed, that adapter is refreshed, and the new entry is added, so the count stays the same.
     */
    @Override
    public void onVaccineSelected(VaccineGroupAdapter vaccineGroupAdapter, VaccineGroupAdapter.VaccineViewHolder vaccineViewHolder, InformedConsentVaccine informedConsentVaccine) {
        if (!this.selectedVaccines.contains(informedConsentVaccine)) {
            if (this.selectedVaccines.size() >= 4) {
                ToastUtils.showToast("最多只能选择四个疫苗~");
                return;
            }
            // A vaccine with the same code picked from the other list is replaced by this one.
            Iterator<InformedConsentVaccine> it = this.selectedVaccines.iterator();
            while (true) {
                if (it.hasNext()) {
                    InformedConsentVaccine next = it.next();
                    if (next.vaccCode.equals(informedConsentVaccine.vaccCode)) {
                        next.isSelected = false;
                        it.remove();
                        // The adapter refreshed is the one that did not raise the tap, because the
                        // removed entry lives in the other list.
                        if (vaccineGroupAdapter != this.vaccineAdapter) {
                            this.vaccineAdapter.notifyDataSetChanged();
                            break;
                        } else {
                            this.recommendAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                } else {
                    break;
                }
            }
            informedConsentVaccine.isSelected = true;
            this.selectedVaccines.add(informedConsentVaccine);
            // The tapped row's checkbox is set directly, so its own adapter needs no refresh.
            vaccineViewHolder.checkBox.setChecked(true);
        } else {
            informedConsentVaccine.isSelected = false;
            this.selectedVaccines.remove(informedConsentVaccine);
            vaccineViewHolder.checkBox.setChecked(false);
        }
        // Runs after add, remove or replace, but not after a refused pick.
        ensureInitialized();
    }

    /**
     * Loads the recommended vaccines for hospitalCode and the child id. The list is cleared and a
     * loading state is shown while the request runs.
     */
    private void loadRecommendedVaccines(String hospitalCode, final EmptyView emptyView) {
        emptyView.showEmptyLayout();
        this.recommendAdapter.setItems((List) null);
        VaccineConsentApi.getRecommendedVaccines((Activity) getContext(), hospitalCode, this.item.id.longValue(), new TypedApiCallback<List<ResultInformedConsentPlanVaccineList>>() {
            public void handleResponse(ApiResponse<List<ResultInformedConsentPlanVaccineList>> apiResponse) {
                // Ignore responses for a hospital that is no longer the current one.
                if (hospitalCode != null && hospitalCode.equals(InformedConsentChooseVaccineView.this.item.title)) {
                    // A null or empty list shows a status message and leaves the next button
                    // untouched.
                    if (apiResponse.getData() == null || apiResponse.getData().size() == 0) {
                        emptyView.setEmptyStatus("未获取到推荐苗");
                        return;
                    }
                    emptyView.hide();
                    InformedConsentChooseVaccineView.this.showRecommendedVaccines(apiResponse.getData());
                    // Either list loading with content is enough to show the next button.
                    InformedConsentChooseVaccineView.this.nextButton.setVisibility(0);
                    InformedConsentChooseVaccineView.this.ensureInitialized();
                }
            }

            @Override
            public void onError(ApiException apiException) {
                if (hospitalCode != null && hospitalCode.equals(InformedConsentChooseVaccineView.this.item.title)) {
                    emptyView.showErrorStatus(apiException.getDetail(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry reloads for the same hospitalCode. The response is then
                            // checked again against the current title.
                            InformedConsentChooseVaccineView.this.loadRecommendedVaccines(hospitalCode, emptyView);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ApiResponse<List<ResultInformedConsentPlanVaccineList>> apiResponse) {
                // Success goes through handleResponse, which repeats the hospital check before
                // touching any view.
                handleResponse((ApiResponse) apiResponse);
            }
        });
    }

    /**
     * Builds new InformedConsentVaccine objects under a fixed group name, copying only clsType,
     * vaccCode and name. Because they are separate instances from the full list's items, overlaps
     * between the lists are matched by vaccCode in onVaccineSelected, not by identity.
     */
    private void showRecommendedVaccines(List<ResultInformedConsentPlanVaccineList> list) {
        ArrayList arrayList = new ArrayList();
        for (ResultInformedConsentPlanVaccineList resultInformedConsentPlanVaccineList : list) {
            InformedConsentVaccine informedConsentVaccine = new InformedConsentVaccine();
            informedConsentVaccine.groupName = "推荐苗";
            informedConsentVaccine.clsType = resultInformedConsentPlanVaccineList.clsType;
            informedConsentVaccine.vaccCode = resultInformedConsentPlanVaccineList.vaccCode;
            informedConsentVaccine.name = resultInformedConsentPlanVaccineList.name;
            arrayList.add(informedConsentVaccine);
        }
        this.recommendAdapter.setItems(arrayList);
        this.recommendRecyclerView.setVisibility(0);
    }

    /**
     * Same pattern as loadRecommendedVaccines for the hospital's full vaccine list, except that an
     * empty result offers a switch-hospital button.
     */
    private void loadVaccines(String hospitalCode, final EmptyView emptyView) {
        emptyView.showEmptyLayout();
        this.vaccineAdapter.setItems((List) null);
        VaccineConsentApi.getVaccineAndManufacturerInfo((Activity) getContext(), hospitalCode, new TypedApiCallback<ResultInformedConsentVaccineList>() {
            public void handleResponse(ApiResponse<ResultInformedConsentVaccineList> apiResponse) {
                if (hospitalCode != null && hospitalCode.equals(InformedConsentChooseVaccineView.this.item.title)) {
                    // A missing data body is treated the same as an empty vaccine list.
                    if (apiResponse.getData() == null || apiResponse.getData().vaccineInfoVolist == null || apiResponse.getData().vaccineInfoVolist.size() == 0) {
                        emptyView.showStatusWithButton(R.drawable.r3, "该门诊暂未配置疫苗，请与该门诊医生确认", "切换门诊", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Child child = AccountManager.getInstance().getUser().getChild(InformedConsentChooseVaccineView.this.item.id);
                                // Opens the same hospital switch as the hospital text, passing -1
                                // as the hospital id when the account has no child with item.id.
                                HospitalRouter.openSwitchInformedConsentHospital((Activity) InformedConsentChooseVaccineView.this.getContext(), InformedConsentChooseVaccineView.this.item.id.longValue(), Long.valueOf(child != null ? child.getHospitalId().longValue() : -1L), InformedConsentChooseVaccineView.this.item.orderId.longValue(), 1002);
                            }
                        });
                        return;
                    }
                    emptyView.hide();
                    // The response objects are used as list items directly, so their isSelected
                    // flags are the ones onVaccineSelected sets.
                    InformedConsentChooseVaccineView.this.vaccineAdapter.setItems(apiResponse.getData().vaccineInfoVolist);
                    InformedConsentChooseVaccineView.this.nextButton.setVisibility(0);
                    InformedConsentChooseVaccineView.this.ensureInitialized();
                }
            }

            @Override
            public void onError(ApiException apiException) {
                if (hospitalCode != null && hospitalCode.equals(InformedConsentChooseVaccineView.this.item.title)) {
                    emptyView.showErrorStatus(apiException.getDetail(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Retry keeps the original hospitalCode, so a retry started before a
                            // hospital change is dropped when its response arrives.
                            InformedConsentChooseVaccineView.this.loadVaccines(hospitalCode, emptyView);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(ApiResponse<ResultInformedConsentVaccineList> apiResponse) {
                handleResponse((ApiResponse) apiResponse);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The next button: checks run in order of empty name, a name containing "*", then no
        // vaccine chosen, and each shows its own toast.
        if (view.getId() == R.id.gd) {
            AnalyticsTracker.onEvent("e0462");
            Analytics.trackEventWithValue("zqtys_next_c", this.item.title);
            if (TextUtils.isEmpty(this.item.code)) {
                ToastUtils.showLongToast("请填写儿童姓名");
            } else if (this.item.code.contains("*")) {
                ToastUtils.showLongToast("请填写正确的儿童姓名");
            } else if (this.selectedVaccines.size() <= 0) {
                ToastUtils.showLongToast("请选择疫苗");
            } else {
                // Takes a copy so later taps during the request do not change the list used to
                // match the response.
                final List<InformedConsentVaccine> arrayList = new ArrayList<>(this.selectedVaccines);
                if (arrayList.size() > 0) {
                    ArrayList arrayList2 = new ArrayList();
                    for (InformedConsentVaccine informedConsentVaccine : arrayList) {
                        arrayList2.add(informedConsentVaccine.vaccCode);
                    }
                    ((BaseActivity) getContext()).showLoading();
                    VaccineConsentApi.checkTemplates((Activity) getContext(), 1, this.item.orderId, this.item.title, arrayList2, 1, new TypedApiCallback<List<ResultCheckConsentTmp>>() {
                        public void handleResponse(ApiResponse<List<ResultCheckConsentTmp>> apiResponse) {
                            ((BaseActivity) InformedConsentChooseVaccineView.this.getContext()).hideLoading();
                            List<ResultCheckConsentTmp> data = apiResponse.getData();
                            // With null data only the loading indicator is hidden, and neither the
                            // dialog nor the listener is reached.
                            if (data != null) {
                                int i = 0;
                                // Collect the names of chosen vaccines that have no consent template.
                                StringBuilder sb = new StringBuilder();
                                Iterator<ResultCheckConsentTmp> it = data.iterator();
                                while (it.hasNext()) {
                                    ResultCheckConsentTmp next = it.next();
                                    if (!next.isHave) {
                                        Iterator it2 = arrayList.iterator();
                                        while (true) {
                                            if (it2.hasNext()) {
                                                InformedConsentVaccine informedConsentVaccine2 = (InformedConsentVaccine) it2.next();
                                                if (informedConsentVaccine2.vaccCode.equals(next.vccId)) {
                                                    // Names are joined by newlines; two codes without
                                                    // templates, A and B, give "nameA\nnameB". Only the
                                                    // first copied vaccine with a matching code is used
                                                    // per result.
                                                    if (i > 0) {
                                                        sb.append("\n");
                                                    }
                                                    sb.append(informedConsentVaccine2.name);
                                                    i++;
                                                    break;
                                                }
                                            } else {
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Any vaccine without a template blocks confirmation; otherwise
                                // the listener gets the item, whose vaccines field is the shared
                                // selection list.
                                if (sb.length() > 0) {
                                    new ConflictVaccineDialog((Activity) InformedConsentChooseVaccineView.this.getContext(), sb.toString()).show();
                                } else if (InformedConsentChooseVaccineView.this.vaccineDataChangedListener != null) {
                                    InformedConsentChooseVaccineView.this.vaccineDataChangedListener.onVaccinesConfirmed(InformedConsentChooseVaccineView.this.item);
                                }
                            }
                        }

                        @Override
                        public void onError(ApiException apiException) {
                            // The base handling runs first, then the loading indicator is hidden.
                            super.onError(apiException);
                            ((BaseActivity) InformedConsentChooseVaccineView.this.getContext()).hideLoading();
                        }

                        @Override
                        public void onSuccess(ApiResponse<List<ResultCheckConsentTmp>> apiResponse) {
                            handleResponse((ApiResponse) apiResponse);
                        }
                    });
                }
            }
        } else if (view.getId() == R.id.rz) {
            AnalyticsTracker.onEvent("e0461");
            Analytics.trackEventWithValue("zqtys_hospital_c", this.item.title);
            Child child = AccountManager.getInstance().getUser().getChild(this.item.id);
            HospitalRouter.openSwitchInformedConsentHospital((Activity) getContext(), this.item.id.longValue(), Long.valueOf(child != null ? child.getHospitalId().longValue() : -1L), this.item.orderId.longValue(), 1002);
        }
    }

    @Override
    public boolean onHostActivityResult(int requestCode, int resultCode, Intent intent) {
        // Any result other than RESULT_OK (-1) is left for other handlers, whatever the request
        // code.
        if (resultCode != -1) {
            return false;
        }
        // A 1002 result is reported as handled even when the "data" extra is not a Hospital or no
        // listener is set.
        if (requestCode == 1002) {
            Serializable serializableExtra = intent.getSerializableExtra("data");
            if ((serializableExtra instanceof Hospital) && this.vaccineDataChangedListener != null) {
                this.vaccineDataChangedListener.onHospitalSelected((Hospital) serializableExtra);
            }
            return true;
        }
        return false;
    }

    /**
     * Only recolors the next button: c7 when no vaccine is chosen or the name is empty, e0
     * otherwise. It does not disable the button, so onClick repeats the checks, and it does not
     * test for "*".
     */
    public void ensureInitialized() {
        List<InformedConsentVaccine> list = this.selectedVaccines;
        if (list == null || list.size() == 0 || TextUtils.isEmpty(this.item.code)) {
            this.nextButton.setRectColor(getResources().getColor(R.color.c7));
        } else {
            this.nextButton.setRectColor(getResources().getColor(R.color.e0));
        }
    }

    /**
     * Callbacks for the host: guide button, a hospital picked on the switch screen, and a
     * confirmed selection that passed the template check.
     */
    public interface OnVaccineDataChangedListener {
        void onGuideClicked();

        void onHospitalSelected(Hospital hospital);

        void onVaccinesConfirmed(PaperFormData paperFormData);
    }
}
