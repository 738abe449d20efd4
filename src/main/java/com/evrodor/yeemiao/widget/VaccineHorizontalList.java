/*
 * Shows vaccines as a horizontally scrolling row of item views followed by an arrow image, all
 * inside one container that receives the click listener. setVaccineList keeps only the recommended
 * vaccines, or all of them when none is recommended, and then rebuilds the row from scratch. In
 * the layout editor the widget fills itself with two sample items so the row can be previewed.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.util.QiNiuPhotoUtils;
import com.evrodor.common.widget.RoundRectTextView;

import java.util.ArrayList;
import java.util.List;

public class VaccineHorizontalList extends HorizontalScrollView {

    private OnClickListener listener;

    /**
     * Routes clicks to the inner container rather than to the scroll view itself. The listener is
     * stored so that a container built later by setVaccineList receives it too.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        listener = l;
        if (container != null) {
            container.setOnClickListener(listener);
        }
    }

    private LinearLayout container;

    public VaccineHorizontalList(Context context) {
        this(context, null);
    }

    public VaccineHorizontalList(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Unlike the other two constructors, this one does not call init, so it adds no preview items.
     */
    public VaccineHorizontalList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void init() {
        if (isInEditMode()) {
            addTemporaryVaccines();
        }
    }

    /**
     * Adds the same DBVaccine object twice, giving two identical preview items for dose 2 of 3.
     */
    private void addTemporaryVaccines() {
        List<DBVaccine> list = new ArrayList<>();
        DBVaccine vaccine = new DBVaccine();
        vaccine.setVccName("乙肝疫苗");
        vaccine.setIdx(2);
        vaccine.setIdxNum(3);
        list.add(vaccine);
        list.add(vaccine);
        setVaccineList(list);
    }

    public void setVaccineList(List<DBVaccine> list) {

        // A null or empty list returns early and leaves the current row unchanged.
        if (list == null || list.size() == 0) {
            return;
        }

        List<DBVaccine> recommendList = new ArrayList<DBVaccine>();

        for (DBVaccine vaccine : list) {
            if (vaccine.getIsRecommend() == 1) {
                recommendList.add(vaccine);
            }
        }

        // Example: with three vaccines and none flagged 1, all three are shown. With exactly one
        // flagged, only that one is shown.
        if (recommendList.size() == 0) {
            recommendList = list;
        }

        removeAllViews();

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        container = new com.rey.material.widget.LinearLayout(getContext());
        container.setClickable(true);
        container.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(params);
        container.setGravity(Gravity.CENTER_VERTICAL);
        container.setOnClickListener(listener);

        for (DBVaccine vaccine : recommendList) {

            // Inflated without a parent and added without params, so the container assigns it
            // default wrap-content params.
            View vaccineItem = inflater.inflate(R.layout.vaccine_horizontal_item, null);

            container.addView(vaccineItem);

            TextView name = (TextView) vaccineItem.findViewById(R.id.vaccine_name);
            TextView num = (TextView) vaccineItem.findViewById(R.id.vaccine_num);
            ImageView vaccineIcon = (ImageView) vaccineItem.findViewById(R.id.vaccine_icon);

            RoundRectTextView parmentMark = (RoundRectTextView) vaccineItem.findViewById(R.id.payment_mark);

            // Loads the icon only when a URL is present; otherwise the image from the inflated
            // layout stays.
            if (!TextUtils.isEmpty(vaccine.getVccIcon())) {
                int size = (int) getResources().getDimension(R.dimen.w78);
                Glide.with(getContext()).load(QiNiuPhotoUtils.centerCrop(vaccine.getVccIcon(), size, size)).into(vaccineIcon);
            }

            name.setText(vaccine.getVccName());

            // For example, idx 2 and idxNum 3 give "第2剂/共3剂".
            num.setText("第" + vaccine.getIdx() + "剂/共" + vaccine.getIdxNum() + "剂");

            // Only clsType 1 gets the green "免费" mark; items of any other type keep the mark
            // exactly as the layout defines it.
            if (vaccine.getClsType() == 1) {
                parmentMark.setBorderColor(Color.parseColor("#7ED321"));
                parmentMark.setTextColor(Color.parseColor("#7ED321"));
                parmentMark.setText("免费");
            }

        }

        // The arrow is added after all the items, so it is always the container's last child.
        ImageView imageView = new ImageView(getContext());
        imageView.setBackgroundResource(R.drawable.home_page_blue_arrow);
        imageView.setLayoutParams(new LayoutParams((int) getResources().getDimension(R.dimen.w18), (int) getResources().getDimension(R.dimen.h26)));
        container.addView(imageView);

        addView(container);
        postInvalidate();
    }

}
