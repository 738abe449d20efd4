/*
 * Abstract base for hospital search screens with a main list, a search list and an animated search
 * box. onCreate sets the layout, runs the prepareViews hook, then calls dismissLoading, which
 * binds the views, sets the title and starts a location lookup. Both location outcomes hide the
 * empty view and call the subclass's searchNearby, with coordinates or with nulls. While the
 * search box animates, its container slides and the two panels swap visibility, and back collapses
 * an expanded search before leaving.
 */
package com.evrodor.module.hospital.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.list.ListDividerDecoration;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.module.base.model.location.LocationManager;
import com.evrodor.module.base.widget.EditTextWithDel;
import com.evrodor.module.base.widget.SearchView;
import com.evrodor.module.player.ui.PlayerControllerActivity;
import com.evrodor.yeemiao.R;

public abstract class SimpleSearchHospitalActivity extends PlayerControllerActivity
        implements View.OnClickListener, LocationManager.LocationCallback, EditTextWithDel.SearchListener,
        SearchView.SearchAnimationListener {

    private View mainPanel;
    private View searchPanel;
    protected RelativeLayout searchContainer;
    protected SearchView searchView;

    protected LazyListView nearbyListView;
    protected LazyListView searchListView;
    private EmptyView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d1);
        prepareViews();
        dismissLoading();
    }

    /**
     * Empty hook that runs after the layout is set but before dismissLoading assigns the view
     * fields, so overrides must not use those fields.
     */
    protected void prepareViews() {
    }

    /**
     * Binds views and starts the location lookup rather than hiding a spinner. Overrides must call
     * super before using any field assigned here.
     */
    protected void dismissLoading() {
        nearbyListView = (LazyListView) findViewById(R.id.xn);
        nearbyListView.addItemDecoration(ListDividerDecoration.createDefault());
        mainPanel = findViewById(R.id.xj);

        searchListView = (LazyListView) findViewById(R.id.ab9);
        searchListView.addItemDecoration(ListDividerDecoration.createDefault());
        searchPanel = findViewById(R.id.ab6);

        emptyView = (EmptyView) findViewById(R.id.xk);

        searchContainer = (RelativeLayout) findViewById(R.id.ahh);

        searchView = (SearchView) findViewById(R.id.abi);
        findViewById(R.id.ed).setOnClickListener(this);

        searchView.setOnSearchListener(this);
        searchView.setFocusable(false);
        searchView.setFocusableInTouchMode(false);
        searchView.setOnSearchAnimatorListener(this);
        searchListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Any scroll with positive dy on the search results clears the query text.
                if (dy > 0) {
                    searchView.clearText();
                }
            }
        });
        refreshTitle();
        // The empty layout shows until a location outcome arrives; both callbacks hide it.
        emptyView.showEmptyLayout();
        // Without location permission no request is made, and the failure path runs at once, still
        // inside onCreate.
        if (pub.devrel.easypermissions.EasyPermissions.hasPermissions(this, Permissions.locationPermissions())) {
            LocationManager.getInstance().requestArea(this);
        } else {
            onLocationFailed();
        }
    }

    @Override
    public void onLocationSuccess(DBArea dbArea, LocationManager.LocationInfo info) {
        emptyView.hide();
        searchNearby(info.latitude, info.longitude);
    }

    @Override
    public void onLocationFailed() {
        emptyView.hide();
        // Null coordinates tell searchNearby that no position is known.
        searchNearby((Double) null, null);
    }

    protected abstract void refreshTitle();

    @Override
    public void setTitle(@StringRes int titleId) {
        ((TextView) findViewById(R.id.ah1)).setText(titleId);
    }

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.ah1)).setText(title);
    }

    @Override
    public void onTextChange(String query) {
        // Every text change is forwarded to onSearch straight away, with no delay or batching.
        onSearch(query);
    }

    protected abstract void searchNearby(Double lat, Double lon);

    @Override
    public void onProgress(boolean isAnimEnter, float factor) {
        // slide the search container up while the search panel opens, back down while it closes
        float rate = isAnimEnter ? factor : (1 - factor);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) searchContainer.getLayoutParams();
        params.topMargin = (int) (-searchContainer.getMeasuredHeight() * rate);
        searchContainer.setLayoutParams(params);
        searchContainer.requestLayout();

        // Visibility is set on every frame, so the panels swap as soon as an animation starts.
        if (isAnimEnter) {
            mainPanel.setVisibility(View.INVISIBLE);
            searchPanel.setVisibility(View.VISIBLE);
        } else {
            mainPanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ed) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // An expanded search box is collapsed first; only a second back press reaches the default
        // handling.
        if (searchView.isExpanded()) {
            searchView.collapse();
        } else {
            super.onBackPressed();
        }
    }
}
