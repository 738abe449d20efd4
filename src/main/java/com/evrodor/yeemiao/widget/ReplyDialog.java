/*
 * Abstract full-width bottom dialog for entering a comment. Subclasses supply the starting text,
 * the validation, the submit action and a callback run after each edit. onCreate sets the layout,
 * binds the views, sets the hint and fills in the starting text. It then adds a watcher that
 * updates the count of characters left out of 300 and passes the text on. Pressing send turns the
 * button off. It comes back on when the check fails or when a subclass calls onDismiss.
 */
package com.evrodor.yeemiao.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;

public abstract class ReplyDialog extends BaseDialog {

	@BindView(R.id.cmm_input)
	EditText cmmInput;

	@BindView(R.id.send_btn)
	View sendBtn;

	@BindView(R.id.num)
	TextView tvNum;

	private String hint;

	public ReplyDialog(Activity context,int hint) {
		// The int is treated as a string resource id and turned into the hint text.
		this(context, context.getString(hint));
	}

	public ReplyDialog(Activity context,String hint) {
		super(context, R.style.BaseDialog, Gravity.BOTTOM);
		this.hint = hint;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.input_comment_layout);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The width is set to the screen width in pixels, so the dialog spans the whole display.
		lp.width = context.getResources().getDisplayMetrics().widthPixels;

		getWindow().setAttributes(lp);

		this.setCanceledOnTouchOutside(true);
		ButterKnife.bind(this);
		cmmInput.setHint(hint);

		// The starting text is set before the TextWatcher is added, so restoring a draft does not
		// call onTextModifyed.
		String defText = getEditDefaultText();
		if (defText != null) {
			cmmInput.setText(defText);
			cmmInput.setSelection(defText.length());
			updateWordsTip();
		}

		cmmInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateWordsTip();
				onTextModifyed(s.toString());
			}
		});

		cmmInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View arg0, boolean hasFocus) {
				if (hasFocus) {
					// Whenever the input gains focus, the window is asked to keep the soft
					// keyboard visible.
					getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}

			}
		});

		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Turning the button off stops repeated submits while a request runs. It stays off
				// until onDismiss runs.
				sendBtn.setClickable(false);

				// 检测输入的
				String word = cmmInput.getText().toString();
				if (checkInputContent(word)) {
					onSubmit(word);
				} else {
					sendBtn.setClickable(true);
				}

			}
		});

	}

	private void updateWordsTip() {

		// The limit of 300 counts characters and is only displayed here; this code does not cap
		// the input. With 280 characters the counter shows 20, and at 300 or more it shows the
		// number_fill string.
		int leftWordsCount = 300 - cmmInput.getText().length();

		if (leftWordsCount <= 0) {
			tvNum.setText(R.string.number_fill);
		} else {
			tvNum.setText("" + (300 - cmmInput.getText().length()));
		}

	}

	protected abstract String getEditDefaultText();

	/**
	 * 检查输入内容，返回true，则输入正确，
	 */
	protected abstract boolean checkInputContent(String word);

	/**
	 * Turns the send button back on before closing, because onClick left it off.
	 */
	protected void onDismiss() {
		sendBtn.setClickable(true);
		this.close();
	}

	protected abstract void onSubmit(String word);

	protected abstract void onTextModifyed(String word);

}
