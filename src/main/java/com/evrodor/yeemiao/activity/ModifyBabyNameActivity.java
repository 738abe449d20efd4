/*
 * Edits either a child's nickname or real name, chosen by the EDIT_TYPE extra, and sends the
 * change to the server. onCreate loads the child by id, prefills the old name, and attaches a
 * click listener and a text watcher. The click runs update, which validates the text and calls one
 * of two API requests. Their callbacks then save the child and close the screen. The button color
 * is only a cue: update still checks the text itself.
 */
package com.evrodor.yeemiao.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.RoundRectTextView;

public class ModifyBabyNameActivity extends ActionBarActivity {

    /**
     * The intent key holding EDIT_NICK_NAME (1) or EDIT_REAL_NAME (2).
     */
    public static final String EDIT_TYPE = "EDIT_TYPE";
    private static final int EDIT_NICK_NAME = 1;
    private static final int EDIT_REAL_NAME = 2;

    EditText nameView;
    RoundRectTextView submitBtn;

    Child child;

    /**
     * Any value other than 1 or 2 sets no title, hint or old name, and update then sends nothing.
     */
    private int mEditType = 0;

    private View.OnClickListener onSubmit = new NameSubmitListener(this);

    private TextWatcher inputWatcher = new NameInputWatcher(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is -1 when the extra is absent. The screen closes before any view is set when no
        // child matches the id.
        long childId = getIntent().getLongExtra("child_id", -1);
        child = mUser.getChild(childId);
        if (child == null) {
            finish();
            return;
        }
        // A missing type defaults to nickname editing.
        mEditType = getIntent().getIntExtra(EDIT_TYPE, EDIT_NICK_NAME);
        setContentView(R.layout.activity_edit_baby_name);
        nameView = (EditText) findViewById(R.id.tv_name);
        submitBtn = (RoundRectTextView) findViewById(R.id.submit);
        String oldName = null;
        if (mEditType == EDIT_NICK_NAME) {
            setTitle(getString(R.string.change_baby_nick_name));
            nameView.setHint(R.string.enter_baby_nick);
            oldName = child.getNickName();
        } else if (mEditType == EDIT_REAL_NAME) {
            setTitle(getString(R.string.change_baby_name));
            nameView.setHint(R.string.enter_baby_real_name);
            oldName = child.getName();
        }
        // Prefills the old name, puts the cursor at its end, and colors the button blue only when
        // there is an old name.
        if (!TextUtils.isEmpty(oldName)) {
            nameView.setText(oldName);
            nameView.setSelection(oldName.length());
            submitBtn.setRectColor(getResources().getColor(R.color.blue_theme));
        } else {
            submitBtn.setRectColor(getResources().getColor(R.color.gray_e3e3e3));
        }
        submitBtn.setOnClickListener(onSubmit);
        nameView.addTextChangedListener(inputWatcher);
    }


    /**
     * Runs the checks in order: empty, longer than 8 characters, then invalid characters. The
     * first failing check shows a toast matching the edit type and stops. Example: a trimmed
     * 9-character nickname stops at the length check with max_enter_baby_nick.
     */
    final void update() {
        String name = nameView.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(mEditType == EDIT_NICK_NAME ? R.string.enter_baby_nick : R.string.enter_baby_name);
            return;
        }
        if (name.length() > 8) {
            ToastUtils.show(mEditType == EDIT_NICK_NAME ? R.string.max_enter_baby_nick : R.string.max_enter_baby_name);
            return;
        }
        if (!StringUtils.hasValidCharacters(name)) {
            ToastUtils.show(mEditType == EDIT_NICK_NAME ? R.string.incorrect_baby_nick_character : R.string.incorrect_baby_name_character);
            return;
        }
        if (mEditType == EDIT_NICK_NAME) {
            updateChildNickName(ModifyBabyNameActivity.this, name);
        } else if (mEditType == EDIT_REAL_NAME) {
            updateChildName(name);
        }
    }


    public void updateChildNickName(final Activity activity, final String nickname) {
        ApiRequests.updateChildNickName(activity, child.getId(), nickname, new NickNameCallback(this, nickname));
    }

    public void updateChildName(final String name) {
        // The name is held in the callback, so the child is changed only after the request
        // succeeds.
        ApiRequests.updateChildName(this, child.getId(), name, new RealNameCallback(this, name));
    }


    /**
     * Both launchers pass the child id under "child_id", which onCreate reads back.
     */
    public static void launchForModifyNickName(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyNameActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra(ModifyBabyNameActivity.EDIT_TYPE, EDIT_NICK_NAME);
        context.startActivity(intent);
    }

    public static void launchForModifyRealName(Context context, long childId) {
        Intent intent = new Intent(context, ModifyBabyNameActivity.class);
        intent.putExtra("child_id", childId);
        intent.putExtra(ModifyBabyNameActivity.EDIT_TYPE, EDIT_REAL_NAME);
        context.startActivity(intent);
    }
}
