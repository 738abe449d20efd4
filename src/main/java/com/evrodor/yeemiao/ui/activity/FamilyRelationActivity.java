/*
 * Runs the last step of adding a child. The user picks their relation to the child from a grid,
 * and submit sends that choice to the server together with either a matched child and QR code pair
 * or manually entered baby details, depending on how the screen was launched. The two static
 * launch methods pack the extras that onCreate reads back into fields. A successful response
 * carries the new child's id, which loadNewChildRelativeInfo syncs before switching the user to
 * that child, closing the pages tagged "add_baby" and posting a ChildBaseInfoEvent. currRelation
 * is set by the adapter's click handler, and onClick refuses to submit while it is null.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.model.account.AccountManager;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.ChildBaseInfoEvent;
import com.evrodor.module.base.manager.ChildSyncManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AddChildResponse;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.common.widget.CircleImageView;
import com.evrodor.yeemiao.widget.list.ListAdapter;
import com.evrodor.common.widget.RoundRectTextView;

import org.greenrobot.eventbus.EventBus;

public class FamilyRelationActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * The ADD_TYPE extra selects the mode: MATCH for a child identified by a child id and a QR
     * code id, MANUAL for typed-in details. A missing extra falls back to MANUAL in onCreate.
     */
    private final static String ADD_TYPE = "add_type";
    private final static int MATCH = 0;
    private final static int MANUAL = 1;

    private final static String MATCH_CHILD_ID = "match_child_id";
    private final static String MATCH_QRCODE_ID = "match_qrcode_id";

    private final static String MANUAL_BABY_NAME = "manual_baby_name";
    private final static String MANUAL_BABY_BIRTH = "manual_baby_birthday";
    private final static String MANUAL_SEX = "manual_sex";
    private final static String MANUAL_HOSPITAL_ID = "manual_hospital_id";
    private final static String MANUAL_REGION_ID = "manual_region_id";

    /**
     * Starts the screen in MATCH mode. Passing child_id -1 makes onClick use the relateChildById
     * overload that takes only the QR code id.
     */
    public static void launchByMatchBaby(Context context, long child_id, long qrcodeId) {
        Intent intent = new Intent(context, FamilyRelationActivity.class);
        intent.putExtra(ADD_TYPE, MATCH);
        intent.putExtra(MATCH_CHILD_ID, child_id);
        intent.putExtra(MATCH_QRCODE_ID, qrcodeId);
        context.startActivity(intent);
    }

    /**
     * Starts the screen in MANUAL mode. regionId is written only when it is non-null, so onCreate
     * reads the -1 default and onClick turns that back into null. A null hospitalId is read back
     * in onCreate as 0.
     */
    public static void launchByManualBaby(Context context, final String babyname, final String birth, final int selectSex, Long regionId, Long hospitalId) {
        Intent intent = new Intent(context, FamilyRelationActivity.class);
        intent.putExtra(ADD_TYPE, MANUAL);
        intent.putExtra(MANUAL_BABY_NAME, babyname);
        intent.putExtra(MANUAL_BABY_BIRTH, birth);
        intent.putExtra(MANUAL_SEX, selectSex);
        intent.putExtra(MANUAL_HOSPITAL_ID, hospitalId);
        if (regionId != null) {
            intent.putExtra(MANUAL_REGION_ID, regionId);
        }
        context.startActivity(intent);
    }

    @BindView(R.id.grid)
    GridView mGrid;
    @BindView(R.id.submit)
    RoundRectTextView okBtn;

    /**
     * Manual-mode inputs are filled only when the launch mode is not MATCH.
     */
    private String manualBabyName, manualBabyBirth;
    private int manualGender;
    private long manualHospitalId;
    private long manualRegionId;

    /**
     * Holds the relation chosen in the grid. It stays null until the user taps an icon, and the
     * adapter compares it by reference against entries of relations.
     */
    private Relation currRelation;

    /**
     * Grid order and id order differ: ids 6 and 7 come before 4 and 5, and onClick sends the id,
     * not the position. The colours are opaque ARGB values used as each icon's background.
     */
    private Relation[] relations = {
            new Relation(0, "爸爸", R.drawable.father, 0xFF2FD0E6),
            new Relation(1, "妈妈", R.drawable.mother, 0xFFFD826B),
            new Relation(2, "爷爷", R.drawable.grandpa, 0xFF879EFB),
            new Relation(3, "奶奶", R.drawable.grandma, 0xFFF8E15F),
            new Relation(6, "外公", R.drawable.maternal_grandpar, 0xFF58D1A4),
            new Relation(7, "外婆", R.drawable.maternal_grandma, 0xFFF7BA5B),
            new Relation(4, "叔叔", R.drawable.uncle, 0xFFAAE074),
            new Relation(5, "阿姨", R.drawable.aunt, 0xFFFD91C1),
    };

    /**
     * matchChildId defaults to -1, which onClick treats as having no child id.
     */
    private int mAddType = MANUAL;
    private long matchChildId = -1;
    private long matchQrcodeId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_relation);
        setTitle(R.string.last_step);

        ButterKnife.bind(this);

        // A launch without extras is handled as manual entry. Missing values default to sex 1,
        // hospital 0 and region -1.
        mAddType = getIntent().getIntExtra(ADD_TYPE, MANUAL);
        if (mAddType == MATCH) {
            matchChildId = getIntent().getLongExtra(MATCH_CHILD_ID, -1);
            matchQrcodeId = getIntent().getLongExtra(MATCH_QRCODE_ID, -1);
        } else {
            manualBabyName = getIntent().getStringExtra(MANUAL_BABY_NAME);
            manualBabyBirth = getIntent().getStringExtra(MANUAL_BABY_BIRTH);
            manualGender = getIntent().getIntExtra(MANUAL_SEX, 1);
            manualHospitalId = getIntent().getLongExtra(MANUAL_HOSPITAL_ID, 0L);
            manualRegionId = getIntent().getLongExtra(MANUAL_REGION_ID, -1);
        }

        // getView reads the activity's relations array by position rather than the data source
        // passed here, so both must stay the same array.
        mGrid.setAdapter(new RelationAdapter(this, relations));
    }

    @Override
    @OnClick(R.id.submit)
    public void onClick(View v) {

        // The loading indicator stays up until the response or the sync finishes, so taps during a
        // request, or before a relation is chosen, are ignored and no duplicate request is sent.
        if (currRelation == null || isLoadingShowing()) {
            return;
        }
        showLoading();
        if (mAddType == MATCH) {
            // Example: launched with child_id -1 and qrcodeId 42, the call is
            // relateChildById(this, 42, relationId, …). Launched with child_id 7, it passes both 7
            // and 42.
            if (matchChildId == -1L) {
                API.relateChildById(this, matchQrcodeId, currRelation.id, responseListener);
            } else {
                API.relateChildById(this, matchChildId, matchQrcodeId, currRelation.id, responseListener);
            }
        } else {
            // -1 marks an absent region and is sent as null.
            Long regionId = manualRegionId == -1 ? null : manualRegionId;
            API.relateChildByManual(this, manualBabyBirth, manualBabyName, manualGender, regionId, manualHospitalId, currRelation.id, responseListener);
        }
    }


    /**
     * Builds a Child that holds only the new id and asks it to sync its related data. The loading
     * indicator shown by onClick stays up until onFinish. On success the user's current child
     * becomes this one, the pages tagged "add_baby" (this one included, via initPage) are closed,
     * and a ChildBaseInfoEvent with 1 and the id is posted.
     */
    private void loadNewChildRelativeInfo(long childId) {
        final Child child = new Child();
        child.setId(childId);
        child.syncRelativeData(new ChildSyncManager.SyncListener() {
            @Override
            public void onFinish(ChildSyncManager.SyncResult result) {
                hideLoading();
                if (result.childSynced) {
                    if (mAddType == MATCH) {
                        ToastMaster.shortToast(R.string.relate_baby_success);
                    } else {
                        ToastMaster.shortToast(R.string.add_baby_success);
                    }
                    AccountManager.getInstance().getUser().switchChild(child.getId());
                    getAppService().finishByTag("add_baby");
                    EventBus.getDefault().post(new ChildBaseInfoEvent(1, child.getId()));
                } else {
                    ToastMaster.shortToast(R.string.add_baby_fail);
                }
            }
        });
    }

    /**
     * Handles the add or relate request. A null data payload or an id of -1 counts as failure.
     * Otherwise the loading indicator is left up for loadNewChildRelativeInfo to hide.
     */
    private ResponseListener responseListener = new ResponseListener<AddChildResponse>() {
        @Override
        public void onSuccess(AddChildResponse response) {
            if (response.getData() == null || response.getData().id == -1L) {
                hideLoading();
                ToastMaster.shortToast(R.string.add_baby_fail);
            } else {
                loadNewChildRelativeInfo(response.getData().id);
            }
        }

        @Override
        public void onError(HError error) {
            // The indicator is hidden first; error reporting is then left to the base
            // ResponseListener.
            hideLoading();
            super.onError(error);
        }
    };

    /**
     * Tags this screen "add_baby" so that finishByTag closes it along with the earlier
     * steps.
     */
    @Override
    protected void initPage() {
        startPage("add_baby");
    }

    public class RelationAdapter extends ListAdapter<Relation> {
        public RelationAdapter(Activity context, Relation[] dataSource) {
            super(context);
            setDataSource(dataSource);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell gets its holder stored as the view tag and its icon click listener
            // attached once. Recycled cells reuse both, which works because the listener reads the
            // relation from the icon's tag instead of capturing one.
            if (convertView == null) {
                convertView = inflate(R.layout.item_family_relation);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);

                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping an icon selects the relation in its tag, switches the submit
                        // button to the theme colour, and redraws the grid so only that cell shows
                        // its check mark.
                        currRelation = (Relation) v.getTag();
                        okBtn.setRectColor(getResources().getColor(R.color.blue_theme));
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Relation r = relations[position];
            // The tag is reset on every bind, so a recycled cell's click selects the relation the
            // cell now shows.
            holder.icon.setTag(r);
            holder.icon.setIcon(getResources().getDrawable(r.icon));
            holder.icon.setBackgroundColor(r.bgColor);
            holder.name.setText(r.name);

            // A reference comparison is enough because currRelation only ever comes from an icon
            // tag set from this array.
            if (currRelation == r) {
                holder.ck.setVisibility(View.VISIBLE);
            } else {
                holder.ck.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        @BindView(R.id.icon)
        CircleImageView icon;
        @BindView(R.id.iconCk)
        View ck;
        @BindView(R.id.name)
        TextView name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * One grid choice. id is the value passed to the API, icon is a drawable resource id, and
     * bgColor is an ARGB colour.
     */
    public static class Relation {
        public int id;
        public String name;
        public int icon;
        public int bgColor;

        public Relation(int id, String name, int icon, int bgColor) {
            this.id = id;
            this.name = name;
            this.icon = icon;
            this.bgColor = bgColor;
        }
    }
}
