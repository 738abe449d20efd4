/*
 * Fills a payment summary with one or two vaccine rows taken from a list, and keeps the price
 * total and vaccine name for the caller to read afterwards. onFinishInflate caches the views of
 * both rows, so setVaccineInfo must run only after inflation. setVaccineInfo then shows the first
 * row alone or both rows, and records the values that getTotalPrice and getVaccineName return. A
 * null or empty list hides the whole layout instead.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.PayManager;
import com.evrodor.yeemiao.vo.ALPayVaccineInfo;

import java.util.List;

public class ALPayVaccineLinearLayout extends LinearLayout {

    private RemoteImageView mVacIcon;

    private TextView mVacName2;

    private RelativeLayout mVacContainer2;

    private TextView mVacBrand2;
    private TextView mVacMoney2;
    private RemoteImageView mVacIcon2;

    private TextView mVacName;

    private TextView mVacBrand;

    private TextView mVacMoney;

    private RelativeLayout mVacContainer;

    private String totalPrice;
    private String vaccineName;

    public ALPayVaccineLinearLayout(Context context) {
        this(context, null);
    }

    public ALPayVaccineLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ALPayVaccineLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views of the first row; the second row's views below use the same ids with a 2 suffix.
        mVacIcon = (RemoteImageView) findViewById(R.id.iv_submit_icon);
        mVacName = (TextView) findViewById(R.id.tv_submit_vacName);
        mVacBrand = (TextView) findViewById(R.id.tv_submit_brand);
        mVacMoney = (TextView) findViewById(R.id.tv_pay_vacMoney);
        mVacContainer = (RelativeLayout) findViewById(R.id.rl_pay_vacContainer);

        mVacIcon2 = (RemoteImageView) findViewById(R.id.iv_submit_icon2);
        mVacName2 = (TextView) findViewById(R.id.tv_submit_vacName2);
        mVacBrand2 = (TextView) findViewById(R.id.tv_submit_brand2);
        mVacMoney2 = (TextView) findViewById(R.id.tv_pay_vacMoney2);
        mVacContainer2 = (RelativeLayout) findViewById(R.id.rl_pay_vacContainer2);

    }

    /**
     * Uses at most the first two items of the list. Rows, totalPrice and vaccineName are all
     * derived from those items alone.
     */
    public void setVaccineInfo(List<ALPayVaccineInfo> vaccineList) {
        // A null or empty list takes the else branch and hides the layout. totalPrice and
        // vaccineName then keep their previous values, which are null if no list has been shown
        // yet.
        if (vaccineList != null && vaccineList.size() > 0) {
            if (vaccineList.size() == 1) {
                ALPayVaccineInfo vaccineInfo = vaccineList.get(0);
                mVacName.setText(vaccineInfo.getGoodsName());
                mVacBrand.setText(vaccineInfo.getManufacturerName());
                // The unit price string is shown with a 元 suffix, so for example "98.00" becomes
                // "98.00元".
                mVacMoney.setText(vaccineInfo.getUnitPrice() + "元");
                // Falls back to the icon_vaccine drawable for the image.
                mVacIcon.setImageUri(vaccineInfo.getGoodsIcon(), R.drawable.icon_vaccine);

                // With a single item, the total is that item's unit price string, unchanged.
                totalPrice = vaccineInfo.getUnitPrice();
                vaccineName = vaccineInfo.getGoodsName();

                mVacContainer.setVisibility(View.VISIBLE);
                // Hiding the second row keeps a second item from an earlier call from staying on
                // screen.
                mVacContainer2.setVisibility(View.GONE);

            } else if (vaccineList.size() >= 2) {

                ALPayVaccineInfo vaccineInfo1 = vaccineList.get(0);
                ALPayVaccineInfo vaccineInfo2 = vaccineList.get(1);

                mVacName.setText(vaccineInfo1.getGoodsName());
                mVacBrand.setText(vaccineInfo1.getManufacturerName());
                mVacMoney.setText(vaccineInfo1.getUnitPrice() + "元");
                mVacIcon.setImageUri(vaccineInfo1.getGoodsIcon(), R.drawable.icon_vaccine);


                mVacName2.setText(vaccineInfo2.getGoodsName());
                mVacBrand2.setText(vaccineInfo2.getManufacturerName());
                mVacMoney2.setText(vaccineInfo2.getUnitPrice() + "元");
                mVacIcon2.setImageUri(vaccineInfo2.getGoodsIcon(), R.drawable.icon_vaccine);


                // PayManager combines the two unit price strings into the total. The name is still
                // only the first item's name.
                totalPrice = PayManager.getDefault().getTotalPrice(vaccineInfo1.getUnitPrice(), vaccineInfo2.getUnitPrice());
                vaccineName = vaccineInfo1.getGoodsName();
                mVacContainer.setVisibility(View.VISIBLE);
                mVacContainer2.setVisibility(View.VISIBLE);
            }

        } else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Returns null until setVaccineInfo has been called with a non-empty list.
     */
    public String getTotalPrice() {
        return totalPrice;
    }

    public String getVaccineName() {
        return vaccineName;
    }
}
