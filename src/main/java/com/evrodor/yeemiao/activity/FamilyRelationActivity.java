/*
 * Lets the user pick their family relation to a child, then registers the child with the server in
 * one of two modes chosen by the launching intent. MATCH adds by QR code, or links to an existing
 * child when a child id is given. MANUAL sends name, birthday, sex, region and hospital. The grid
 * adapter writes the shared currRelation field, which the submit listener reads. A successful add
 * is followed by loadNewChildRelativeInfo, which stores the child, posts a ChildEvent, switches
 * the current child and finishes the "add_baby" activity group. The loading dialog stays up for
 * the whole chain.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.AddChildResponse;
import com.evrodor.yeemiao.api.response.ChildRelativeInfoResponse;
import com.evrodor.yeemiao.event.ChildEvent;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.widget.LoadingDialog;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.widget.materialdesign.view.CircleImageView;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.vo.ChildRelativeInfo;

import de.greenrobot.event.EventBus;

/**
 * 家庭关系
 */
public class FamilyRelationActivity extends ActionBarActivity {

    /**
     * Intent extra keys: the launch methods write them and onCreate reads them, so both sides must
     * use the same names.
     */
    private static final String ADD_TYPE="add_type";
    private static final String CHILD_ID="child_id";
    private static final String QRCODE_ID="qrcode_id";
    private static final String BABY_NAME="babyName";
    private static final String BABY_BIRTH="babyBirthday";
    private static final String SEX="sex";
    private static final String REGION_ID="region_id";
    private static final String HOSPITAL_ID="hospitalId";
    /**
     * Values of the ADD_TYPE extra; onCreate treats a missing extra as MANUAL.
     */
    private static final int MATCH=0;
    private static final int MANUAL=1;
    private GridView mGrid;
    /**
     * -1 means no existing child was passed; in MATCH mode the submit listener then calls
     * addChildByQrcode instead of relateChild.
     */
    long childId=-1;
    long qrcodeId=-1;
    int mAddType=MANUAL;
    String babyName;
    long regionId;
    RoundRectTextView okBtn;
    /**
     * The relation selected in the grid; it stays null until an icon is tapped, and submit does
     * nothing while it is null.
     */
    Relation currRelation;
    String babyBirth;
    int gender;
    long hospitalId;
    /**
     * Each of the three request paths treats null data or an id of -1 as failure. Otherwise it
     * passes the new id to loadNewChildRelativeInfo and leaves the dialog showing, because that
     * method dismisses it on every outcome.
     */
    private View.OnClickListener onSubmit=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(currRelation==null) {
                return;
            }
            // The dialog is shown before any request and dismissed only in a callback, so a second
            // tap while a request is in flight returns here instead of sending a duplicate.
            if(loginDialog.isShowing()) {
                return;
            }
            loginDialog.show();
            // In MATCH mode a childId of -1 selects addChildByQrcode; any other value links that
            // child to the QR code through relateChild.
            if(mAddType==MATCH) {
                if(childId==-1) {
                    ApiRequests.addChildByQrcode(FamilyRelationActivity.this,qrcodeId,currRelation.id,new ApiCallback<AddChildResponse> () {

                        @Override
                        public void onSuccess(AddChildResponse response) {
                            AddChildResponse.Result result=response.getData();
                            if(result==null||result.id==-1) {
                                loginDialog.dismiss();
                                ToastUtils.show(R.string.add_baby_fail);
                            } else {
                                long newChildId=result.id;
                                loadNewChildRelativeInfo(newChildId);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            loginDialog.dismiss();
                            super.onError(error);
                        }
                    });
                } else {
                    ApiRequests.relateChild(FamilyRelationActivity.this,childId,qrcodeId,currRelation.id,new ApiCallback<AddChildResponse> () {

                        @Override
                        public void onSuccess(AddChildResponse response) {
                            AddChildResponse.Result result=response.getData();
                            if(result==null||result.id==-1) {
                                loginDialog.dismiss();
                                ToastUtils.show(R.string.add_baby_fail);
                            } else {
                                long newChildId=result.id;
                                loadNewChildRelativeInfo(newChildId);
                            }
                        }

                        @Override
                        public void onError(ApiError error) {
                            loginDialog.dismiss();
                            super.onError(error);
                        }
                    });
                }
            } else {
                // A regionId of -1 means the extra was absent, because launchByManualBaby skips it
                // for a null region, and it is sent as null. For example, 37 is sent as 37 and -1
                // as null.
                Long region=null;
                if(regionId!=-1) {
                    region=regionId;
                }
                ApiRequests.addChild(FamilyRelationActivity.this,babyBirth,babyName,gender,region,hospitalId,currRelation.id,new ApiCallback<AddChildResponse>() {
                    @Override
                    public void onSuccess(AddChildResponse response) {
                        AddChildResponse.Result result=response.getData();
                        if(result==null||result.id==-1) {
                            loginDialog.dismiss();
                            ToastUtils.show(R.string.add_baby_fail);
                        } else {
                            long newChildId=result.id;
                            loadNewChildRelativeInfo(newChildId);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        loginDialog.dismiss();
                        super.onError(error);
                    }
                });
            }

        }
    };

    /**
     * Caches one row's views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private CircleImageView icon;
        private View checkView;
        private TextView name;
    }

    class RelationAdapter extends BaseAdapter {

        /**
         * Fixed display order. The ids are the relation codes sent to the server and do not follow
         * the position (外公 is id 6 at position 4, 叔叔 is id 4 at position 6), so requests use
         * relation.id, never the grid position.
         */
        private Relation[] relations={
                new Relation(0,"爸爸",R.drawable.father,0xff2fd0e6),
                new Relation(1,"妈妈",R.drawable.mother,0xfffd826b),
                new Relation(2,"爷爷",R.drawable.grandpa,0xff879efb),
                new Relation(3,"奶奶",R.drawable.grandma,0xfff8e15f),
                new Relation(6,"外公",R.drawable.maternal_grandpar,0xff58d1a4),
                new Relation(7,"外婆",R.drawable.maternal_grandma,0xfff7ba5b),
                new Relation(4,"叔叔",R.drawable.uncle,0xffaae074),
                new Relation(5,"阿姨",R.drawable.aunt,0xfffd91c1),
        };

        private RelationAdapter() {
        }

        @Override
        public int getCount() {
            return relations.length;
        }

        @Override
        public Object getItem(int position) {
            return relations[position];
        }

        @Override
        public long getItemId(int position) {
            // The row id is the grid position, not Relation.id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder=null;
            if(convertView==null) {
                convertView=inflaterView(R.layout.item_family_relation);
                holder=new ViewHolder();
                holder.icon=(CircleImageView) convertView.findViewById(R.id.icon);
                holder.checkView=convertView.findViewById(R.id.iconCk);
                holder.name=(TextView) convertView.findViewById(R.id.name);
                convertView.setTag(holder);
                // The listener is attached once per inflated view and reads the Relation from the
                // icon's tag. getView resets that tag on every bind, so a recycled row selects the
                // item it currently shows.
                holder.icon.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Relation relation=(Relation) v.getTag();
                        currRelation=relation;
                        // Colours the submit button once a relation is chosen.
                        // notifyDataSetChanged rebinds the rows so only the chosen one shows its
                        // check mark.
                        okBtn.setRectColor(getResources().getColor(R.color.blue_theme));
                        notifyDataSetChanged();
                    }});
            } else {
                holder=(ViewHolder) convertView.getTag();
            }

            Relation relation=relations[position];
            holder.icon.setTag(relation);
            holder.icon.setIcon(getResources().getDrawable(relation.icon));
            holder.icon.setBackgroundColor(relation.bgColor);
            holder.name.setText(relation.name);
            // Comparing by reference works because the relations array holds the only Relation
            // instances the grid shows.
            if(currRelation==relation) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    //加载最新的childRelativeInfo
    final void loadNewChildRelativeInfo(long newChildId) {
        ApiRequests.getChildRelativeInfo(null,newChildId,false,new ApiCallback<ChildRelativeInfoResponse>() {
            @Override
            public void onSuccess(ChildRelativeInfoResponse response) {
                ChildRelativeInfo relativeInfo=response.getData();
                // A null childDetail counts as a failed add even though the add request itself
                // succeeded.
                if(relativeInfo.childDetail!=null) {
                    // Stores the child first, then looks it up by id to attach the relative info.
                    // If the lookup returns null, only that step is skipped and the success flow
                    // continues.
                    mUser.saveOrUpdateChild(relativeInfo.childDetail,false);
                    Child child=mUser.getChild(relativeInfo.childDetail.getId());
                    if(child!=null) {
                        child.updateRelativeInfo(relativeInfo);
                    }
                    loginDialog.dismiss();
                    // mAddType picks the message: MATCH gets the "related" toast and MANUAL the
                    // "added" one.
                    if(mAddType==MATCH) {
                        ToastUtils.show(R.string.relate_baby_success);
                    } else {
                        ToastUtils.show(R.string.add_baby_success);
                    }
                    // After the event is posted and the new child is made current, the "add_baby"
                    // group is finished; addToStack registers this activity under that group.
                    EventBus.getDefault().post(new ChildEvent(1,relativeInfo.childDetail.getId()));
                    mUser.switchChild(relativeInfo.childDetail.getId());
                    mActivityStack.finishActivities("add_baby");
                } else {
                    loginDialog.dismiss();
                    ToastUtils.show(R.string.add_baby_fail);
                }
            }

            @Override
            public void onError(ApiError error) {
                loginDialog.dismiss();
                ToastUtils.show(R.string.add_baby_fail);
                super.onError(error);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_relation);
        setTitle(R.string.last_step);
        // MATCH reads only the child and QR code ids. MANUAL reads the baby fields, with sex
        // defaulting to 1 and hospital to 0 when absent. The region is read in both modes, but
        // only launchByManualBaby writes it.
        mAddType=getIntent().getIntExtra(ADD_TYPE,MANUAL);
        regionId=getIntent().getLongExtra(REGION_ID, -1);
        if(mAddType==MATCH) {
            childId=getIntent().getLongExtra(CHILD_ID, -1);
            qrcodeId=getIntent().getLongExtra(QRCODE_ID, -1);
        } else {
            babyName=getIntent().getStringExtra(BABY_NAME);
            babyBirth=getIntent().getStringExtra(BABY_BIRTH);
            gender=getIntent().getIntExtra(SEX, 1);
            hospitalId=getIntent().getLongExtra(HOSPITAL_ID, 0);
        }
        mGrid=(GridView) findViewById(R.id.grid);
        okBtn=(RoundRectTextView) findViewById(R.id.submit);
        mGrid.setAdapter(new RelationAdapter());
        okBtn.setOnClickListener(onSubmit);
        // The dialog must exist before any tap, because onSubmit uses loginDialog without a null
        // check.
        initLoginDialog();
    }

    LoadingDialog loginDialog;

    /**
     * Creates the dialog once and makes it non-cancelable by the back key or an outside touch, so
     * only the request callbacks can dismiss it.
     */
    private void initLoginDialog() {
        if(loginDialog==null) {
            loginDialog=new LoadingDialog(this);
            loginDialog.setCanceledOnTouchOutside(false);
            loginDialog.setCancelable(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A request may still be running when the activity is destroyed, so a dialog still showing
        // is dismissed here rather than left on a finished window.
        if(loginDialog!=null&&loginDialog.isShowing()) {
            loginDialog.dismiss();
        }
    }

    @Override
    protected void addToStack() {
        // Uses the same "add_baby" tag that loadNewChildRelativeInfo finishes after a successful
        // add.
        mActivityStack.addActivity(this, "add_baby");
    }

    /**
     * One grid choice: the server relation code, the label, a drawable resource id and an ARGB
     * background colour.
     */
    public class Relation {
        public int id;
        public String name;
        public int icon;
        public int bgColor;

        public Relation(int id,String name,int icon,int bgColor) {
            this.id=id;
            this.name=name;
            this.icon=icon;
            this.bgColor=bgColor;
        }
    }

    /**
     * Starts MATCH mode; pass -1 as childId to add by QR code alone.
     */
    public static void launchByMatchBaby(Context context,long childId,long qrcodeId) {
        Intent intent=new Intent(context, FamilyRelationActivity.class);
        intent.putExtra(ADD_TYPE,MATCH);
        intent.putExtra(CHILD_ID,childId);
        intent.putExtra(QRCODE_ID,qrcodeId);
        context.startActivity(intent);
    }

    /**
     * A null regionId leaves REGION_ID out, so onCreate reads -1. The hospital id is passed boxed,
     * and onCreate reads it with a default of 0.
     */
    public static void launchByManualBaby(Context context,String babyName,String babyBirth,int babySex,Long regionId,Long hospitalId) {
        Intent intent=new Intent(context, FamilyRelationActivity.class);
        intent.putExtra(ADD_TYPE, MANUAL);
        intent.putExtra(BABY_NAME, babyName);
        intent.putExtra(BABY_BIRTH, babyBirth);
        intent.putExtra(SEX, babySex);
        intent.putExtra(HOSPITAL_ID, hospitalId);
        if(regionId!=null) {
            intent.putExtra(REGION_ID, regionId);
        }
        context.startActivity(intent);
    }
}
