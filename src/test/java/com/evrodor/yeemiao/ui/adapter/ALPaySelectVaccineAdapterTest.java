/*
 * Each test row is made by calling onCreateViewHolder and onBindViewHolder directly with a bare
 * FrameLayout as parent, with no RecyclerView attached. The checks read text and text colour by
 * view id through small helpers. The click listener writes into the tapped field, which the last
 * assert reads.
 */
package com.evrodor.yeemiao.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.module.base.model.vo.ALPayVaccineInfo;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/** The older vaccine picker's rows: price with its unit, out-of-stock vaccines greyed, taps reported by position. */
@RunWith(RobolectricTestRunner.class)
public class ALPaySelectVaccineAdapterTest {

    /**
     * Set by the click listener; -1 means no tap has been seen yet.
     */
    private int tapped = -1;

    @Test
    public void anOutOfStockVaccineIsGreyedAndEveryRowReportsItsTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALPaySelectVaccineAdapter adapter = new ALPaySelectVaccineAdapter(new ArrayList<>(Arrays.asList(
                vaccine("五联疫苗", "赛诺菲", "598", "1"), vaccine("13价肺炎", "辉瑞", "", "0"))));
        adapter.setOnItemClickListener((view, position) -> tapped = position);
        FrameLayout parent = new FrameLayout(activity);

        RecyclerView.ViewHolder inStock = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(inStock, 0);
        assertEquals("五联疫苗", text(inStock, R.id.tv_select_vacName));
        assertEquals("赛诺菲", text(inStock, R.id.tv_select_vacBrand));
        // The price string 598 is shown with the unit 元 appended.
        assertEquals("598元", text(inStock, R.id.tv_select_money));
        assertEquals(Color.parseColor("#595959"), color(inStock, R.id.tv_select_vacName));

        RecyclerView.ViewHolder outOfStock = adapter.onCreateViewHolder(parent, 0);
        adapter.onBindViewHolder(outOfStock, 1);
        // An empty price shows as empty text, without the unit.
        assertEquals("", text(outOfStock, R.id.tv_select_money));
        assertEquals(Color.parseColor("#c8c8c8"), color(outOfStock, R.id.tv_select_vacName));
        assertEquals(Color.parseColor("#c8c8c8"), color(outOfStock, R.id.tv_select_vacBrand));

        // Even an out-of-stock row reports its tap, with position 1.
        outOfStock.itemView.performClick();
        assertEquals(1, tapped);
    }

    private static ALPayVaccineInfo vaccine(String name, String maker, String price, String stock) {
        ALPayVaccineInfo info = new ALPayVaccineInfo();
        info.goodsName = name;
        info.manufacturerName = maker;
        info.unitPrice = price;
        info.stockState = stock;
        return info;
    }

    private static String text(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    private static int color(RecyclerView.ViewHolder holder, int id) {
        return ((TextView) holder.itemView.findViewById(id)).getCurrentTextColor();
    }
}
