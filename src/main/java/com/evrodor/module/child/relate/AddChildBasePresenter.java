/*
 * Holds a child fragment view and binds a newly created or edited child to the account. On a
 * successful switch it runs the caller's finish listener, shows a toast, posts an event, adds
 * points and records the child as current on the user; when the host is a BaseActivity it also
 * sets an OK result carrying the child id and logs an event. Subclasses call bindChildAndFinish
 * from their request callbacks and use the listener to hide their loading state.
 */
package com.evrodor.module.child.relate;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.event.ValueMessage;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.child.ui.BaseChildFragment;
import com.evrodor.yeemiao.R;

import org.greenrobot.eventbus.EventBus;

public class AddChildBasePresenter<T extends BaseChildFragment> {

    protected T view;

    public AddChildBasePresenter(T view) {
        this.view = view;
    }

    /**
     * addOrEdit only picks the success toast: true gives the add message, false the other one.
     */
    public void bindChildAndFinish(long afterCreatedId, boolean addOrEdit, BaseChildFragment.OnFinishListener onFinishListener) {
        AccountManager.getInstance().switchChildWithActivity(view.getActivity(), afterCreatedId, new ResultCallback<Void>() {
            @Override
            public void onSuccess(int flag, Void o, boolean saas) {
                // The listener runs first on both success and failure, so callers can rely on it
                // to release their loading state.
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
                if (addOrEdit) {
                    ToastUtils.showToast(R.string.aq);
                } else {
                    ToastUtils.showToast(R.string.np);
                }
                EventBus.getDefault().post(new ValueMessage(3001, afterCreatedId));
                PointRepository.getInstance().addPoints(new int[]{7});
                AccountManager.getInstance().getUser().switchChild(afterCreatedId);
                // With a host that is not a BaseActivity, no result Intent is set and no event is
                // logged, so the caller gets no childId extra.
                if (view.getActivity() instanceof BaseActivity) {
                    Intent data = new Intent();
                    data.putExtra("childId", afterCreatedId);
                    view.getActivity().setResult(Activity.RESULT_OK, data);
                    ((BaseActivity) view.getActivity()).logEvent("add_baby");
                }

            }

            @Override
            public void onFail(int flag, String msg) {
                ToastUtils.showToast(R.string.ao);
                if (onFinishListener != null) {
                    onFinishListener.onFinish();
                }
            }
        });
    }
}
