/*
 * Shows up to two vaccine rows in a payment layout and keeps a total price and a name for the
 * caller to read afterwards. onFinishInflate binds the two sets of child views by id, so the
 * setters work only after inflation. setVaccineList and setVaccineInfo fill the rows the same way
 * from two different item types. One item shows the first row alone, two or more fill both rows
 * from the first two items, and a null or empty list hides the whole layout. getTotalPrice and
 * getVaccineName return what the last setter with items stored.
 */
package com.evrodor.module.payment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.module.base.api.response.GoodsResponse;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.yeemiao.R;

import java.util.List;

public class ALPayVaccineLinearLayout extends LinearLayout {

    /**
     * Views of the first vaccine row; the fields ending in 2 hold the matching views of the second
     * row.
     */
    private RemoteImageView iconView;
    private TextView vaccineNameView;
    private TextView brandView;
    private TextView moneyView;
    /**
     * Its visibility, and that of containerLayout2, decides whether one or two rows are shown.
     */
    private RelativeLayout containerLayout;

    private RemoteImageView iconView2;
    private TextView vaccineNameView2;
    private TextView brandView2;
    private TextView moneyView2;
    private RelativeLayout containerLayout2;

    /**
     * Price string of the single item, or the sum of the first two from PayManager.addPrice; null
     * until a setter receives at least one item.
     */
    private String totalPrice;

    /**
     * Always the first item's name, even when two rows are shown.
     */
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
        // Children can be looked up only once inflation is done, and the setters use these fields
        // without null checks, so the layout must contain every id.
        iconView = (RemoteImageView) findViewById(R.id.iv_submit_icon);
        vaccineNameView = (TextView) findViewById(R.id.tv_submit_vacName);
        brandView = (TextView) findViewById(R.id.tv_submit_brand);
        moneyView = (TextView) findViewById(R.id.tv_pay_vacMoney);
        containerLayout = (RelativeLayout) findViewById(R.id.rl_pay_vacContainer);

        iconView2 = (RemoteImageView) findViewById(R.id.iv_submit_icon2);
        vaccineNameView2 = (TextView) findViewById(R.id.tv_submit_vacName2);
        brandView2 = (TextView) findViewById(R.id.tv_submit_brand2);
        moneyView2 = (TextView) findViewById(R.id.tv_pay_vacMoney2);
        containerLayout2 = (RelativeLayout) findViewById(R.id.rl_pay_vacContainer2);

    }

    public void setVaccineList(List<GoodsResponse.GoodsItem> vaccineList) {
        // A null or empty list takes the else branch and never reaches the get calls below.
        if (vaccineList != null && vaccineList.size() > 0) {
            if (vaccineList.size() == 1) {
                containerLayout.setVisibility(VISIBLE);
                containerLayout2.setVisibility(GONE);
                GoodsResponse.GoodsItem vaccine = vaccineList.get(0);
                vaccineNameView.setText(vaccine.goodsName);
                brandView.setText(vaccine.manufacturer);
                // The raw price string gets the 元 suffix, e.g. "99.5" shows as "99.5元"; a null
                // price would read "null元".
                moneyView.setText(vaccine.unitPrice + "元");
                iconView.loadUrl(vaccine.goodsIcon, R.drawable.icon_vaccine);
                totalPrice = vaccine.unitPrice;
                vaccineName = vaccine.goodsName;
            } else if (vaccineList.size() >= 2) {
                containerLayout.setVisibility(VISIBLE);
                containerLayout2.setVisibility(VISIBLE);
                GoodsResponse.GoodsItem vaccine = vaccineList.get(0);
                GoodsResponse.GoodsItem vaccine2 = vaccineList.get(1);
                vaccineNameView.setText(vaccine.goodsName);
                brandView.setText(vaccine.manufacturer);
                moneyView.setText(vaccine.unitPrice + "元");
                iconView.loadUrl(vaccine.goodsIcon, R.drawable.icon_vaccine);

                vaccineNameView2.setText(vaccine2.goodsName);
                brandView2.setText(vaccine2.manufacturer);
                moneyView2.setText(vaccine2.unitPrice + "元");
                iconView2.loadUrl(vaccine2.goodsIcon, R.drawable.icon_vaccine);
                // With prices "30" and "45", the total is whatever addPrice returns for those two
                // strings; a third item's price is not included.
                totalPrice = PayManager.getInstance().addPrice(vaccine.unitPrice, vaccine2.unitPrice);
                vaccineName = vaccine.goodsName;
            }

        } else {
            // Only the whole view is hidden; rows, price and name keep their earlier values. No
            // setter makes the view visible again, so a later non-empty list stays hidden.
            setVisibility(GONE);
        }
    }

    /**
     * Same flow as setVaccineList, but reads ALPayVaccineInfo, whose manufacturer field is
     * manufacturerName.
     */
    public void setVaccineInfo(List<ALPayVaccineInfo> vaccines) {
        if (vaccines != null && vaccines.size() > 0) {
            if (vaccines.size() == 1) {
                containerLayout.setVisibility(VISIBLE);
                containerLayout2.setVisibility(GONE);
                ALPayVaccineInfo vaccine = vaccines.get(0);
                vaccineNameView.setText(vaccine.goodsName);
                brandView.setText(vaccine.manufacturerName);
                moneyView.setText(vaccine.unitPrice + "元");
                iconView.loadUrl(vaccine.goodsIcon, R.drawable.icon_vaccine);
                totalPrice = vaccine.unitPrice;
                vaccineName = vaccine.goodsName;
            } else if (vaccines.size() >= 2) {
                containerLayout.setVisibility(VISIBLE);
                containerLayout2.setVisibility(VISIBLE);
                ALPayVaccineInfo vaccine = vaccines.get(0);
                ALPayVaccineInfo vaccine2 = vaccines.get(1);
                vaccineNameView.setText(vaccine.goodsName);
                brandView.setText(vaccine.manufacturerName);
                moneyView.setText(vaccine.unitPrice + "元");
                iconView.loadUrl(vaccine.goodsIcon, R.drawable.icon_vaccine);

                vaccineNameView2.setText(vaccine2.goodsName);
                brandView2.setText(vaccine2.manufacturerName);
                moneyView2.setText(vaccine2.unitPrice + "元");
                iconView2.loadUrl(vaccine2.goodsIcon, R.drawable.icon_vaccine);
                totalPrice = PayManager.getInstance().addPrice(vaccine.unitPrice, vaccine2.unitPrice);
                vaccineName = vaccine.goodsName;
            }

        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Null until a setter has received an item; an empty list does not reset it.
     */
    public String getTotalPrice() {
        return totalPrice;
    }

    public String getVaccineName() {
        return vaccineName;
    }
}
