/*
 * Shows a single-column NumberPicker in a bottom-anchored dialog whose labels come from a
 * DataAdapter. setDataAdapter loads the adapter's strings into the picker and resets the selection
 * to index 0. The confirm button passes the selected index to the OnSelectListener, and either
 * button closes the dialog. setDataAdapter has to run before a button is clicked, because the
 * click handler reads the adapter's values.
 */
package ics.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

public class SimplePickerDialog extends Dialog{

	private View ok;
	private View cancel;
	private TextView title;
	private NumberPicker dataPicker;

	public SimplePickerDialog(Context context, String title) {
		super(context, R.style.SimplePickerDialogStyle);
		init(title);
	}

	private void init(String t) {
		Context context = getContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// 设置窗口不带边框
		window.getDecorView().setPadding(0, 0, 0, 0);
		window.setAttributes(lp);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.simple_picker_dialog, null);
		title = (TextView) view.findViewById(R.id.title);
		ok = view.findViewById(R.id.confirm_btn);
		cancel = view.findViewById(R.id.cancel_btn);
		ok.setOnClickListener(onClickListener);
		cancel.setOnClickListener(onClickListener);
		setContentView(view);
		// Stretches the picker layout to the default display's width so the bottom-anchored dialog
		// spans the screen.
		view.findViewById(R.id.date_picker_layout).getLayoutParams().width = display.getWidth();
		title.setText(t);
		// Looked up through the dialog rather than the inflated view, which works only because
		// setContentView has already run.
		dataPicker = (NumberPicker) findViewById(R.id.data_picker);
	}

	public void setDataAdapter(DataAdapter adapter) {
		dataAdapter = adapter;
		initData();
	}

	/**
	 * The value is an index into the adapter's values and must lie between 0 and the last index
	 * set by initData.
	 */
	public void setCurrent(int value) {
		dataPicker.setValue(value);
	}

	private void initData() {
		// Clearing the old labels first keeps the previous array from being paired with the new
		// range while the minimum and maximum change.
		dataPicker.setDisplayedValues(null);
		String[] values = dataAdapter.getValues();
		dataPicker.setMinValue(0);
		// With 5 values the range is 0 to 4; an empty array shows a single blank entry.
		dataPicker.setMaxValue(Math.max(values.length - 1, 0));
		dataPicker.setDisplayedValues(values.length == 0 ? new String[]{""} : values);
		dataPicker.setValue(0);
	}

	/**
	 * Returns the selected index, not its label; callers map it back through the adapter's array.
	 */
	public int getValue() {
		return dataPicker.getValue();
	}

	public void setSelectListener(OnSelectListener listener) {
		this.listener = listener;
	}

	private OnSelectListener listener;
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only the confirm button reports a selection, and only when the adapter has values;
			// both buttons then close the dialog.
			if(v.getId() == ok.getId() && listener!=null && dataAdapter.getValues().length > 0){
				listener.onSelect(SimplePickerDialog.this, getValue());
			}
			SimplePickerDialog.this.cancel();
		}
	};
	DataAdapter dataAdapter;

	public void onClick(DialogInterface dialog, int which) {
	}

	public interface OnSelectListener {
		public void onSelect(SimplePickerDialog dialog, int position);
	}

	public static abstract class DataAdapter {
		public abstract String[] getValues();
	}

	/**
	 * Shows a fixed array of labels.
	 */
	public static class StringAdapter extends DataAdapter {
		private final String[] values;

		public StringAdapter(String[] values) {
			this.values = values;
		}

		@Override
		public String[] getValues() {
			return values;
		}
	}
}
