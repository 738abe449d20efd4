/*
 * A dialog showing one symptom's name and description, with the name's background picked from four
 * drawables by the symptom's index. The close button and the acknowledge button both just dismiss
 * it. showDialog builds, fills and shows it in one call.
 */
package com.evrodor.yeemiao.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBSymptom;

public class SymptomDialog extends Dialog implements View.OnClickListener {
    public SymptomDialog(Context context) {
        this(context, R.style.RemindDialog);
    }

    public SymptomDialog(Context context, int theme) {
        super(context, theme);
        init();
    }

    /**
     * The text views are looked up here, at construction, because setValue writes to them.
     */
    private void init() {
        setContentView(R.layout.dialog_symptom);
        View close = findViewById(R.id.close_btn);
        View okButton = findViewById(R.id.i_know);
        symptomName = (TextView) findViewById(R.id.symptom_name);
        symptomDesc = (TextView) findViewById(R.id.symptom_desc);
        close.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private TextView symptomName;
    private TextView symptomDesc;

    /**
     * Chosen by symptom index modulo 4, so index 5 uses the second entry.
     */
    public static int BG[] = {
            R.drawable.icon_fever_red_solid,
            R.drawable.icon_diarrhea_orange_solid, R.drawable.icon_cough_blue_solid,
            R.drawable.icon_other_issues_solid
            };


    public void setValue(DBSymptom symptom) {
        symptomName.setText(symptom.getName());
        symptomDesc.setText(symptom.getDescription());
        symptomName.setBackgroundResource(BG[symptom.getIndex() % 4]);
    }

    /**
     *
     * 显示症状
     *
     * @param context
     * @param symptom
     */
    public static void showDialog(Context context, DBSymptom symptom) {
        // setValue runs before show so the dialog appears already filled.
        SymptomDialog dialog = new SymptomDialog(context);
        dialog.setValue(symptom);
        dialog.show();
    }
}
