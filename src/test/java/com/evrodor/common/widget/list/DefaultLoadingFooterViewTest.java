/*
 * Builds the list footer on the test Application and drives it through four status codes, checking
 * after each which of its two child views show and which string resource the text view carries.
 */
package com.evrodor.common.widget.list;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DefaultLoadingFooterViewTest {

    @Test
    public void footerInflatesItsLayoutAndShowsEachListStatus() {
        DefaultLoadingFooterView footer = new DefaultLoadingFooterView(RuntimeEnvironment.getApplication());
        View progress = footer.findViewById(R.id.wa);
        TextView text = footer.findViewById(R.id.wb);

        footer.setStatus(2);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(footer.getContext().getString(R.string.jm), text.getText().toString());

        // Status 5 hides the progress view with GONE and swaps the text to another resource;
        // status 4 is checked only for its text.
        footer.setStatus(5);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(footer.getContext().getString(R.string.jk), text.getText().toString());

        footer.setStatus(4);
        assertEquals(footer.getContext().getString(R.string.jl), text.getText().toString());

        // Status 1 is checked last: both children become INVISIBLE, which keeps their space in the
        // layout, unlike the GONE that status 5 gives the progress view.
        footer.setStatus(1);
        assertEquals(View.INVISIBLE, progress.getVisibility());
        assertEquals(View.INVISIBLE, text.getVisibility());
    }
}
