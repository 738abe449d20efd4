/*
 * Fetches a child's vaccination check result and shows it one of two ways: a list of doses under
 * sticky headers, or a rendered check image in a zoomable view. The network callback picks the
 * branch from isAllFinishShow, examineResult and isLeakShow. On the image path, showResultView
 * first rewrites examineResult.vaccs: it counts doses per vaccine, removes entries, then writes
 * the counts back. Only after that does a background thread render the bitmap. Long-pressing the
 * image offers to save a larger rendering, guarded by a storage permission request with code 689.
 */
package com.evrodor.module.vaccine.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.sticky.header.StickyHeaderAdapter;
import com.sticky.header.StickyHeaderDecoration;
import com.github.chrisbanes.photoview.PhotoView;
import com.evrodor.common.adapter.BaseRecyclerAdapter;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultCYZ;
import com.evrodor.module.base.api.response.result.ResultCYZ.Vaccine;
import com.evrodor.module.base.model.service.vaccine.VerificationModel;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.widget.TextViewHolder;
import com.evrodor.module.vaccine.util.ExamineImageBuilder;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Opened by route path; callers pass the child's id as the long extra "childId".
 */
@Route(path = "/vaccine/activity/vaccine_inoculation_examine")
public class ChildInoculationExamineActivity extends ActionBarActivity
        implements EasyPermissions.PermissionCallbacks {
    /**
     * Set once by the request callback and null before it. The image and save paths read it only
     * after showResultView has already changed its vaccs list.
     */
    private ResultCYZ examineResult;
    /**
     * Assigned only in showResultView, so loadPhoto and the save dialog depend on that branch
     * having run first.
     */
    private PhotoView photoView;
    /**
     * Holds -1 when the intent carries no "childId" extra; that value is still passed on to
     * tracking and the request.
     */
    private long childId;

    /**
     * Per-vaccine tally built in showResultView. A vccId that appears three times, with two
     * entries marked isComplete == 1, ends with completeCount 2 and totalCount 3.
     */
    public static class VaccineStat {
        int completeCount;//已接种的
        int totalCount;//可以接种的节点
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cyz);
        setTitle("查验结果");

        childId = getIntent().getLongExtra("childId", -1);

        // The view event is tracked before the request starts, so it is recorded even if loading
        // fails.
        trackEvent("verification_v", childId, null);
        loadExamineData();
    }

    /**
     * Both callback paths call hideLoading before showing content or an error status.
     */
    private void loadExamineData() {
        showLoadingMessage("正在生成查验证...");
        VerificationModel.requestExamineResult(this, childId, new TypedApiCallback<ResultCYZ>() {
            @Override
            public void onSuccess(ApiResponse<ResultCYZ> response) {
                handleExamineData(response);
            }

            // Branch table: with isAllFinishShow, a pass shows the finish text and a fail shows
            // missed doses. Without it, a pass shows the image, and a fail shows missed doses only
            // when isLeakShow is set. So examineResult 2 with isLeakShow false still reaches
            // showResultView.
            public void handleExamineData(ApiResponse<ResultCYZ> response) {
                hideLoading();
                examineResult = response.getData();
                if (examineResult == null) {
                    getEmptyView().showStatus(R.drawable.prompt_server_error, "暂未获取到儿童信息,请稍后重试~");
                } else {
                    if (examineResult.isAllFinishShow) {//全部完成
                        if (examineResult.examineResult == 1) {//通过
                            showResult(true, null, examineResult.allFinishDesc);
                        } else {
                            showResult(false, examineResult.vaccs, examineResult.leakDesc);//显示漏种
                        }
                    } else {
                        if (examineResult.examineResult == 1) {//通过
                            showResultView();
                        } else {
                            if (examineResult.isLeakShow) {
                                showResult(false, examineResult.vaccs, examineResult.leakDesc);//显示漏种
                            } else {//未完成，没有漏种信息，则当做查验通过处理
                                showResultView();
                            }
                        }
                    }
                    // Tracking tests only examineResult, so the case above is tracked as
                    // unfinished even though it displays like a pass.
                    if (examineResult.examineResult == 1) {
                        trackEvent("verification_complete_v", null, null);
                    } else {
                        trackEvent("verification_unfinished_v", null, null);
                    }
                }
            }

            @Override
            public void onError(ApiException error) {
                hideLoading();
                EmptyView emptyView = getEmptyView();
                // Server-side errors show their own detail text. Network failures and unparsable
                // responses fall back to the generic retry message.
                if (!error.isNetworkError() && !error.isInvalidResponse()) {
                    emptyView.showStatus(R.drawable.prompt_server_error, error.getDetail());
                } else {
                    emptyView.showStatus(R.drawable.prompt_server_error, "暂未获取到儿童信息,请稍后重试~");
                }
            }
        });
    }

    /**
     * Shows the list layout and hides the image layout; INVISIBLE keeps its space in the layout.
     * The title becomes the adapter's leading text row, and the pass case passes no vaccine list.
     */
    private void showResult(boolean success, List<Vaccine> vaccines, String title) {
        findViewById(R.id.misses_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.result_layout).setVisibility(View.INVISIBLE);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        ExamineAdapter adapter = new ExamineAdapter(vaccines);
        adapter.setHeaderText(title);
        // The decoration asks the adapter for header ids, so setHeaderText must come before the
        // first layout pass.
        StickyHeaderDecoration decor = new StickyHeaderDecoration(adapter);
        recyclerView.addItemDecoration(decor);
        recyclerView.setAdapter(adapter);


        TextView titleView = (TextView) findViewById(R.id.title);
        if (success) {
            titleView.setText("当前月龄接种完成");
            titleView.setCompoundDrawables(ImageUtils.getDrawable(this, R.drawable.icon_succeed_blue_fill), null, null, null);
        } else {
            titleView.setText("当前月龄接种未完成");
            titleView.setCompoundDrawables(ImageUtils.getDrawable(this, R.drawable.icon_failed_red), null, null, null);
        }
    }


    /**
     * Filters and annotates vaccs, then switches to the image layout. With a null or empty vaccs
     * list the filtering is skipped, but the image is still built.
     */
    private void showResultView() {

        if (examineResult.vaccs != null && examineResult.vaccs.size() > 0) {

            Map<String, VaccineStat> vaccIdCountMap = new HashMap<>();

            Map<String, Vaccine> dataMap = new HashMap<>();//去重map
            List<Vaccine> removeList = new ArrayList<>();//去重列表

            // An explicit iterator lets the current entry be removed during the loop. Dedupe
            // removals go into removeList instead, because they may drop an entry visited earlier,
            // which the iterator cannot remove.
            for (Iterator<Vaccine> iterator = examineResult.vaccs.iterator(); iterator.hasNext(); ) {
                Vaccine vaccine = iterator.next();
                //统计该疫苗已接节点数及可接种节点数
                VaccineStat vaccineStat = vaccIdCountMap.get(vaccine.vccId);
                if (vaccineStat == null) {
                    vaccineStat = new VaccineStat();
                    vaccIdCountMap.put(vaccine.vccId, vaccineStat);
                }
                if (vaccine.isComplete == 1) {
                    vaccineStat.completeCount++;
                }
                vaccineStat.totalCount++;

                //去重处理
                if (examineResult.examineResult == 2) {//未完成
                    if (examineResult.planType == 2) {
                        dedupeVaccine(vaccine, dataMap, removeList);
                    } else {
                        //已接种
                        if (vaccine.isComplete == 1) {
                            iterator.remove();
                        }
                    }
                } else if (examineResult.examineResult == 1) {//完成
                    if (examineResult.planType == 2) {
                        dedupeVaccine(vaccine, dataMap, removeList);
                    } else {
                        //已接种都要删除
                        iterator.remove();
                    }
                }
            }
            //去重
            examineResult.vaccs.removeAll(removeList);

            // Survivors receive their vaccine's tally. For three doses with two completed, a
            // surviving entry gets realIdx 2 and realIdxNum 3.
            for (Vaccine vaccine : examineResult.vaccs) {
                //写入统计数量
                VaccineStat vaccineStat = vaccIdCountMap.get(vaccine.vccId);
                if (vaccineStat != null) {
                    vaccine.realIdx = vaccineStat.completeCount;
                    vaccine.realIdxNum = vaccineStat.totalCount;
                }
            }
        }


        findViewById(R.id.result_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.misses_layout).setVisibility(View.INVISIBLE);

        photoView = (PhotoView) findViewById(R.id.cyz_img);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showSaveDialog();
                return true;
            }
        });

        // Called after the view lookup, because loadPhoto needs photoView's measured width.
        loadPhoto();
    }

    //按疫苗id去重,保留的放入dataMap,其余的加入removeList
    private void dedupeVaccine(Vaccine vaccine, Map<String, Vaccine> dataMap, List<Vaccine> removeList) {
        Vaccine temp = dataMap.get(vaccine.vccId);
        if (temp != null) {
            if (temp.idx < vaccine.idx) {
                if (vaccine.isComplete == 1) {//已接种的优先
                    dataMap.put(vaccine.vccId, vaccine);
                    removeList.add(temp);
                } else {
                    removeList.add(vaccine);
                }
            } else if (temp.idx > vaccine.idx) {
                if (vaccine.isComplete == 0 || temp.isComplete == 0) {
                    dataMap.put(vaccine.vccId, vaccine);
                    removeList.add(temp);
                } else {
                    removeList.add(vaccine);
                }
            } else {
                removeList.add(vaccine);
            }
        } else {
            dataMap.put(vaccine.vccId, vaccine);
        }
    }

    private void loadPhoto() {
        // The width is 0 before the first layout. In that case the else branch waits for one
        // pre-draw pass and retries.
        final float measuredWidth = photoView.getMeasuredWidth();
        if (measuredWidth > 0) {
            new Thread() {
                @Override
                public void run() {
                    // The 800-pixel-wide image is built off the main thread; only the bitmap
                    // assignment and matrix work run on the UI thread.
                    final Bitmap bitmap = new ExamineImageBuilder(ChildInoculationExamineActivity.this).build(examineResult, 800);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            photoView.setImageBitmap(bitmap);
                            final int width = bitmap.getWidth();
                            // The target zoom makes the image fill the view's width; for example,
                            // a 1080-pixel view and an 800-pixel bitmap give 1.35.
                            final float scale = measuredWidth / width;

                            float[] values = new float[9];
                            Matrix matrix = new Matrix();
                            // Right after setImageBitmap, the display matrix holds PhotoView's fit
                            // scale. setScale is relative to that base, so dividing by it gives a
                            // total of scale. For example, a fit of 0.5 leads to setScale(2.7),
                            // which displays at 1.35, anchored at the top-left corner and
                            // animated.
                            photoView.getDisplayMatrix(matrix);
                            matrix.getValues(values);
                            // Guards the division against a zero scale.
                            if (values[Matrix.MSCALE_X] > 0) {
                                try {
                                    photoView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoView.setScale(scale / values[Matrix.MSCALE_X], 0, 0, true);
                                        }
                                    }, 100);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }.start();
        } else {
            // The listener removes itself so it fires only once. Returning false cancels that
            // frame while loadPhoto retries with the now-measured width.
            photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    //去除监听
                    photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                    loadPhoto();
                    return false;
                }
            });
        }

    }


    /**
     * Only the first item, "保存图片" (save image), acts; "取消" just closes the sheet.
     */
    private void showSaveDialog() {
        ActionSheetDialog dialog = ActionSheets.showItems(ChildInoculationExamineActivity.this,
                new String[]{
                        "保存图片",
                        "取消"
                },
                new ActionSheetDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(ActionSheetDialog dialog, ActionSheetDialog.Item item, int position) {
                        if (position == 0) {
                            saveExamineImage();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Code 689 ties this annotation to the request and to the denial handler. After a grant,
     * EasyPermissions calls this method again.
     */
    @AfterPermissionGranted(689)
    private void saveExamineImage() {
        if (EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
            // This rendering is 1600 pixels wide, twice the on-screen one, and is built on the
            // calling thread before the async save.
            ImageUtils.saveBitmapAsync(this, new ExamineImageBuilder(ChildInoculationExamineActivity.this).build(examineResult, 1600), true);
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, 689, Permissions.storagePermissions()).build());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions route results to the callbacks below and to the
        // @AfterPermissionGranted method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because the annotated method already re-runs the save after a grant.
     */
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial of the save request opens a dialog pointing the user to app settings.
        if (requestCode == 689) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(R.string.request_permission_title)
                    .setRationale(R.string.request_storage_msg)
                    .setRequestCode(689)
                    .build().show();
        }
    }


    /**
     * When headerText is set, position 0 is an extra text row and vaccine items shift down by one.
     */
    private class ExamineAdapter extends BaseRecyclerAdapter<RecyclerView.ViewHolder, Vaccine>
            implements StickyHeaderAdapter {

        private String headerText;

        ExamineAdapter(List<Vaccine> objects) {
            super(objects);
        }

        /**
         * With header text and four vaccines, the ids are 0,1,1,1,1. Position 0 gets its own
         * sticky header, and all vaccine rows share another; without text, every row uses id 0.
         */
        @Override
        public long getHeaderId(int position) {
            if (headerText == null || position == 0) {
                return 0;
            }
            return 1;
        }

        public void setHeaderText(String headerText) {
            this.headerText = headerText;
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent, long headerId) {
            return new TextViewHolder(inflate(R.layout.item_vaccine_examine_title, parent));
        }

        /**
         * Group 0 with text gets the "温馨提示" (tip) label and hides the two column titles. Every
         * other header shows "疫苗名称" (vaccine name) with both columns.
         */
        @Override
        public void bindHeaderHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (headerText == null || position != 0) {
                ((TextView) viewHolder.itemView.findViewById(R.id.title1)).setText("疫苗名称");
                ((TextView) viewHolder.itemView.findViewById(R.id.title1)).setTextColor(getResources().getColor(R.color.theme_text_descr_color));
                viewHolder.itemView.findViewById(R.id.title2).setVisibility(View.VISIBLE);
                viewHolder.itemView.findViewById(R.id.title3).setVisibility(View.VISIBLE);
            } else {
                ((TextView) viewHolder.itemView.findViewById(R.id.title1)).setText("温馨提示");
                ((TextView) viewHolder.itemView.findViewById(R.id.title1)).setTextColor(getResources().getColor(R.color.theme_text_color));
                viewHolder.itemView.findViewById(R.id.title2).setVisibility(View.GONE);
                viewHolder.itemView.findViewById(R.id.title3).setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is the plain text row holding headerText; it gets extra line spacing for
            // multi-line notices.
            if (viewType == 0) {
                TextViewHolder commonTextViewHolder = new TextViewHolder(inflate(R.layout.item_common_text, parent));
                ((TextView) commonTextViewHolder.itemView).setLineSpacing(getResources().getDimensionPixelSize(R.dimen.h8), 1);
                ((TextView) commonTextViewHolder.itemView).setTextColor(getResources().getColor(R.color.theme_text_descr_color));
                return commonTextViewHolder;
            } else {
                return new VaccineViewHolder(inflate(R.layout.item_vaccine_examine, parent));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof VaccineViewHolder) {
                VaccineViewHolder viewHolder = (VaccineViewHolder) holder;
                // Subtracts one when the text row occupies position 0, so the item index matches
                // the vaccine list.
                Vaccine vaccine = getItem(headerText != null ? position - 1 : position);
                viewHolder.vaccineName.setText(vaccine.vccName);
                // Shows the dose number, so idx 2 reads "第2剂".
                viewHolder.vaccineNumber.setText(String.format(Locale.CHINESE, "第%1$d剂", vaccine.idx));
                // isComplete == 1 reads "已接种" (vaccinated); any other value reads "漏种" (missed).
                viewHolder.vaccineState.setText(vaccine.isComplete == 1 ? "已接种" : "漏种");
            } else if (holder instanceof TextViewHolder) {
                ((TextView) ((TextViewHolder) holder).itemView).setText(headerText);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0, and only with header text, is the text row; this must agree with
            // getItemCount and the offset in onBindViewHolder.
            return headerText != null && position == 0 ? 0 : 1;
        }

        @Override
        public int getItemCount() {
            // Counts the extra text row on top of the vaccine entries.
            return headerText != null ? super.getItemCount() + 1 : super.getItemCount();
        }
    }

    /**
     * Caches the name, dose and state views of one vaccine row, so binding avoids repeated
     * lookups.
     */
    private static class VaccineViewHolder extends RecyclerView.ViewHolder {

        TextView vaccineName;
        TextView vaccineNumber;
        TextView vaccineState;

        VaccineViewHolder(View itemView) {
            super(itemView);

            vaccineName = (TextView) itemView.findViewById(R.id.vaccine_name);
            vaccineNumber = (TextView) itemView.findViewById(R.id.vaccine_number);
            vaccineState = (TextView) itemView.findViewById(R.id.vaccine_state);
        }
    }

}
