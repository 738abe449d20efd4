/*
 * Shows one child's details and lets the user pick their relationship to the child before
 * submitting through ChildOperationPresenter. The launch arguments choose where the details come
 * from: with category CATEGORY_BIND they are read straight from the arguments, otherwise they are
 * fetched by childId with a retry on failure. fillChildInfo must run before any click can work,
 * because that is where the relation and submit views get their listeners. Choosing a relation
 * stores it in type and relationName, and submit is refused while type is -1. runCallback asks the
 * user whether to give up adding the child.
 */
package com.evrodor.module.child.ui.addchild;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultSyncChild;
import com.evrodor.module.base.model.child.ChildApi;
import com.evrodor.module.child.relate.ChildOperationPresenter;
import com.evrodor.module.child.widget.RelationPicker;
import com.evrodor.module.child.ui.BaseChildFragment;
import com.evrodor.yeemiao.R;

public class SyncChildFragment extends BaseChildFragment implements View.OnClickListener {

    /**
     * Created in onCreate, so it exists before any view or click can use it.
     */
    private ChildOperationPresenter presenter;

    /**
     * Value of the "category" argument for which submit calls submitChildOperation with userId,
     * childId and the relation type.
     */
    public static final int CATEGORY_CREATE = 1;

    /**
     * Value of the "category" argument for which the details come from the arguments and submit
     * calls submitChildOperationSimple without userId.
     */
    public static final int CATEGORY_BIND = 2;

    /**
     * -1 when the arguments lack it, and so is any value other than the two constants;
     * onSupplement then submits nothing.
     */
    private int category;

    private long userId;

    /**
     * Read from the arguments with -1 when absent; loadChildInfo and both submit calls use it.
     */
    private long childId;

    private EmptyView emptyView;

    private TextView relationView;//孩子和他的关系显示

    private RoundRectTextView submitView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChildOperationPresenter(this);
    }

    /**
     * layout 加载完成后的UI处理
     */
    @Override
    public void onViewInflated(View view) {
        super.onViewInflated(view);
        setTitleText("同步宝宝");
        trackEvent("xuanzeguanxi_v", null, null);
        // Looked up before the arguments are read, because loadChildInfo uses it at once.
        emptyView = (EmptyView) view.findViewById(R.id.mt);
        Bundle bundle = getArguments();
        // Without arguments nothing is filled, and the relation and submit views never get click
        // listeners.
        if (bundle != null) {
            userId = bundle.getLong("userId", -1);
            category = bundle.getInt("category", -1);
            // Only CATEGORY_BIND reads every detail from the arguments. Any other category,
            // including a missing one (-1), loads the details from the server by childId. A
            // missing gender defaults to 0 here, which fillChildInfo shows as 女.
            if (category == CATEGORY_BIND) {
                childId = bundle.getLong("childId", -1);
                String childName = bundle.getString("childName");
                String childBirth = bundle.getString("childBirth");
                String vaccineCode = bundle.getString("code");
                String hospital = bundle.getString("hospitalName");
                int gender = bundle.getInt("gender");
                fillChildInfo(childName, childBirth, vaccineCode, hospital, gender);
            } else {
                childId = bundle.getLong("childId", -1);
                loadChildInfo();
            }
        }
    }

    /**
     * 加载孩子的信息
     */
    private void loadChildInfo() {
        // Shows the empty layout over the page until the request below ends in success or an error
        // status.
        emptyView.showEmptyLayout();
        ChildApi.getVchildByVchildId(getActivity(), childId, new TypedApiCallback<ResultSyncChild>() {
            @Override
            public void onSuccess(ApiResponse<ResultSyncChild> response) {
                ResultSyncChild resultSyncChild = response.getData();
                // A successful response with no data is handled like an error. Both show a retry
                // that calls loadChildInfo again, so the user can retry any number of times.
                if (resultSyncChild != null) {
                    fillChildInfo(resultSyncChild.name, resultSyncChild.birthday, resultSyncChild.vchildCode, resultSyncChild.hospitalName, resultSyncChild.gender);
                    emptyView.hide();
                } else {
                    emptyView.showErrorStatus("加载儿童信息失败,请重试", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadChildInfo();
                        }
                    });
                }
            }

            @Override
            public void onError(ApiException exception) {
                emptyView.showErrorStatus(exception.getDetail(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadChildInfo();
                    }
                });
            }
        });
    }

    /**
     * 显示孩子信息
     *
     * @param childName    孩子的姓名
     * @param childBirth   孩子出生日期
     * @param vaccineCode  疫苗编号
     * @param hospitalName 孩子所在的医院
     * @param gender       孩子的性别
     */
    private void fillChildInfo(String childName, String childBirth, String vaccineCode, String hospitalName, int gender) {
        // Gender 1 shows as 男, and any other value, 0 included, shows as 女. The birth text passes
        // through DateUtils2.convertDateFormat with "yyyy-MM-dd" as both the input and the output
        // pattern.
        setTitleText("同步宝宝");
        ((TextView) rootView.findViewById(R.id.e8)).setText(childName);
        ((TextView) rootView.findViewById(R.id.dw)).setText(DateUtils2.convertDateFormat(childBirth, "yyyy-MM-dd", "yyyy-MM-dd"));
        ((TextView) rootView.findViewById(R.id.ea)).setText((gender == 1 ? "男" : "女"));
        ((TextView) rootView.findViewById(R.id.eb)).setText(vaccineCode);
        ((TextView) rootView.findViewById(R.id.s4)).setText(hospitalName);
        // The click listeners are attached only here, so relation picking and submitting stay
        // inert until the child's details have been shown.
        relationView = (TextView) rootView.findViewById(R.id.a93);
        relationView.setOnClickListener(this);
        submitView = (RoundRectTextView) rootView.findViewById(R.id.aec);
        submitView.setOnClickListener(this);
    }

    /**
     * 处理点击事件
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.a93) {
            showRelationDialog();
        } else if (id == R.id.aec) {
            // type is -1 until onRelationSelected stores a choice, so pressing submit first asks
            // the user to choose the relation.
            if (type == -1) {
                ToastUtils.showToast("请选择宝宝跟您的关系");
                return;
            }
            // The confirm event is tracked after the submit call, and only for clicks that passed
            // the check.
            onSupplement();
            Analytics.trackEventWithTwoValues("xuanzeguanxi_conform_c", null, null);
        }
    }

    private void showRelationDialog() {
        // A new picker is built on every click, so removeRelations(1) is applied to each new
        // instance.
        RelationPicker picker = new RelationPicker(getActivity());
        picker.removeRelations(1);
        // The lambda's type parameter shadows the field; onRelationSelected writes it to
        // this.type.
        picker.setOnRelationSelectedListener((type, relationName) -> onRelationSelected(type, relationName));
        picker.show();
    }

    /**
     * Stores the choice that the submit check and onSupplement read, shows the relation name, and
     * recolours the submit button.
     */
    private void onRelationSelected(int type, String relationName) {
        this.type = type;
        this.relationName = relationName;
        relationView.setText(this.relationName);
        submitView.setRectColor(ContextCompat.getColor(getApp(), R.color.e0));
    }

    /**
     * 选择亲子关系并进入下一步
     */
    private void onSupplement() {
        // CATEGORY_CREATE sends userId, childId and type, and CATEGORY_BIND sends only childId and
        // type. Any other category sends nothing.
        if (category == CATEGORY_CREATE) {
            presenter.submitChildOperation(userId, childId, type);
        } else if (category == CATEGORY_BIND) {
            presenter.submitChildOperationSimple(childId, type);
        }
    }


    /**
     * 是否放弃添加宝宝
     */
    @Override
    public void runCallback(ResultCallback callback) {
        // The dialog cannot be dismissed without a choice. 放弃 (give up) calls
        // ChildApi.replyShareVchild with userId, childId and the fixed values 2 and -1, then calls
        // onGiveUp. 继续添加 (continue adding) only calls onContinue. A null callback skips the
        // callback calls, but the server call on give up still happens.
        IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(getActivity())
                .setTitle("是否放弃添加该宝宝?")
                .setConfirmText("继续添加")
                .setCancelText("放弃")
                .setCancelable(false)
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onCancel() {
                        ChildApi.replyShareVchild(getActivity(), userId, childId, 2, -1, null);
                        if (callback != null) {
                            callback.onGiveUp();
                        }
                        return super.onCancel();
                    }

                    @Override
                    public boolean onConfirm() {
                        if (callback != null) {
                            callback.onContinue();
                        }
                        return super.onConfirm();
                    }
                }).build();
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.hr;
    }
}
