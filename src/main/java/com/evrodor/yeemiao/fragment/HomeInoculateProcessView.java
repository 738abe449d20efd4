/*
 * Renders one step of a child's vaccination visit on the home screen: pre-check, check-in with or
 * without an appointment, an expired appointment, or post-shot observation. updateView stores the
 * child, refreshes the avatar and name header, then swaps a step-specific layout into
 * viewContainer and sets the tip text and background. Buttons in these layouts change the child's
 * stored state (pre-checked, observed, vaccines completed) and post ChildStateChangedEvent on
 * EventBus so subscribers can re-render. Pre-check symptoms are kept in a static list seeded from
 * the local database and refreshed from the network. setActivity must be called before any step is
 * shown, because most actions launch screens or read resources through that activity.
 */
package com.evrodor.yeemiao.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.yeemiao.activity.AttentionActivity;
import com.evrodor.yeemiao.activity.ChildListPopupWindow;
import com.evrodor.yeemiao.activity.HospitalNoticeActivity;
import com.evrodor.module.appointment.ui.MakeAppointmentActivity;
import com.evrodor.module.vaccine.ui.VaccTableActivity;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.PreCheckSymptomResponse;
import com.evrodor.yeemiao.db.DbManager;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.db.dao.DBSymptomDao;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.yeemiao.event.ChildStateChangedEvent;
import com.evrodor.yeemiao.net.callback.RequestError;
import com.evrodor.yeemiao.net.callback.ResponseListener;
import com.evrodor.yeemiao.util.AvatarPostProcessor;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.QRCodeUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.util.VaccineUtils;
import com.evrodor.module.base.model.vo.Appointment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.widget.SymptomDetailLauncher;
import com.evrodor.yeemiao.widget.SymptomHorizontalList;
import com.evrodor.yeemiao.widget.VaccineHorizontalList;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** 我要接种 */
public class HomeInoculateProcessView extends FrameLayout implements View.OnClickListener {
    /**
     * Host activity set through setActivity. It starts activities, resolves strings and colors,
     * and is the API request context, so it must be set before updateView.
     */
    Activity activity;
    /**
     * Child whose state drives every step view; replaced on each updateView call.
     */
    Child child;

    private TextView tipsView;
    private ScrollView viewContainerBg;
    private LinearLayout viewContainer;

    private RemoteImageView babyHead;
    private TextView babyName;
    private View messageButton;
    private View headBar;

    public HomeInoculateProcessView(Context context) {
        super(context);
    }

    public HomeInoculateProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeInoculateProcessView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up once after inflation; every step method later reuses viewContainer,
        // viewContainerBg and tipsView.
        viewContainerBg = (ScrollView) findViewById(R.id.container_scroll);
        viewContainer = (LinearLayout) findViewById(R.id.bottom_container);
        messageButton = findViewById(R.id.message_btn);
        babyHead = (RemoteImageView) findViewById(R.id.baby_head);
        // The post-processor is attached before any URI is set, so every avatar loaded later goes
        // through it.
        babyHead.setPostProcessor(new AvatarPostProcessor());
        babyName = (TextView) findViewById(R.id.baby_name);
        tipsView = (TextView) findViewById(R.id.text_tips);
        headBar = findViewById(R.id.head_bar);

        messageButton.setOnClickListener(this);
        babyName.setOnClickListener(this);
    }

    /**
     * Step codes 5 to 11 each pick one layout. Any other value only refreshes the header and
     * leaves the previous step's content in place. Steps 7, 8 and 9 read the child's appointment,
     * so the child needs one for those codes.
     */
    public void updateView(Child child,int step){
        this.child=child;
        updateChildInfo();
        switch (step){
            case 5://预检
                showPreCheckView();
                break;
            case 6://准备签到(没有预约)
                showNoAppointmentCheckIn();
                break;
            case 7://通过接种签到码签到
                showNoCodeCheckIn(child.getAppointment());
                break;
            case 8://二维码签到
                showQRCodeCheckIn(child.getAppointment());
                break;
            case 9://条码签到
                showBarCodeCheckIn(child.getAppointment());
                break;
            case 10://预约时间过期
                showAppointmentTimeOver();
                break;
            case 11://留观
                showStayObserve();
                break;
        }
    }

    /**
     * A null child leaves the header unchanged. An empty head URL keeps whatever image the avatar
     * already shows, rather than clearing it.
     */
    private void updateChildInfo() {
        if(child!=null){
            babyName.setText(child.getDisplayName());
            if(!TextUtils.isEmpty(child.getHeadUrl())) {
                babyHead.setImageUri(child.getHeadUrl());
            }
        }
    }

    /** 留观界面 */
    final void showStayObserve(){
        // Records today's observation start time and marks today's inoculate step as 2 before
        // drawing, so the observation state is saved as soon as this view appears.
        String today=DateUtils.getToday();
        child.updateStayObservedStartTime(today,System.currentTimeMillis());
        child.setInoculateStep(today,2);
        tipsView.setText("接种后请留观");
        tipsView.setVisibility(View.VISIBLE);
        // This local tipsView shadows the field. The lookups below search the inflated observation
        // layout, not the header tip.
        View tipsView = getLayoutInflater().inflate(R.layout.home_page_observe_child, null);
        viewContainerBg.setBackgroundColor(Color.WHITE);
        viewContainer.removeAllViews();
        viewContainer.addView(tipsView);
        View attentionButton=tipsView.findViewById(R.id.attention_button);
        attentionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //在接种留观阶段点击查看注意事项按钮应该看到今日的疫苗列表注意事项
                List<DBVaccine> vaccineList = child.getTodayVaccines();
                // Falls back to the next scheduled vaccines when nothing is listed for today. It
                // shows the toast only when both lists are null or empty.
                if(vaccineList==null||vaccineList.size()==0){
                    vaccineList = child.getNextVaccines();
                }
                if(vaccineList!=null&&vaccineList.size()>0){
                    // Copies the list into an ArrayList, which is the type handed to
                    // AttentionActivity.launch.
                    ArrayList<DBVaccine> vaccines=new ArrayList<>(vaccineList.size());
                    for(DBVaccine vaccine:vaccineList){
                        vaccines.add(vaccine);
                    }
                    AttentionActivity.launch(activity,vaccines);
                }else{
                    ToastUtils.show("今天没有接种疫苗");
                }
            }
        });
        View backToCountDown = tipsView.findViewById(R.id.back_to_count_down);
        backToCountDown.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks today as observed. The posted event lets listeners move the home page off
                // this step, because this view does not redraw itself.
                child.setStayObserved(DateUtils.getToday());
                EventBus.getDefault().post(new ChildStateChangedEvent());
            }
        });
    }

    /** 预约时间过期 */
    private void showAppointmentTimeOver() {
        // Sets the header tip text. The inflated layout below is then held in a local variable
        // with the same name.
        tipsView.setText("预约时间已过");
        tipsView.setVisibility(View.VISIBLE);

        View tipsView = getLayoutInflater().inflate(R.layout.home_page_appointment_time_overdue, null);
        viewContainer.removeAllViews();
        viewContainer.addView(tipsView);
        viewContainerBg.setBackgroundColor(Color.WHITE);

        TextView vaccinateDateText = (TextView) tipsView.findViewById(R.id.vaccinate_date);
        TextView vaccineNumText = (TextView) tipsView.findViewById(R.id.vaccine_num);
        final Appointment appointment = child.getAppointment();
        List<DBVaccine> vaccineList = child.getRecentUnInoculateVaccines();
        // The date label appends the weekday computed from the appointment date in yyyy-MM-dd
        // form, for example "2020-01-06" followed by its weekday name.
        vaccinateDateText.setText(appointment.getDate() + " " + DateUtils.getWeekDay(appointment.getDate(), "yyyy-MM-dd"));
        // The count comes from getRecommendVaccineCount, so it is the number of recommended
        // vaccines, or the whole list size when none is recommended.
        vaccineNumText.setText(appointment.getRangeTime() + " " + activity.getString(R.string.vaccine_num, getRecommendVaccineCount(vaccineList)));


        RoundRectTextView leaveBtn = (RoundRectTextView) tipsView.findViewById(R.id.leave_appointment);


        tipsView.findViewById(R.id.vaccinate_date_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });

        // A child with srcType 0 is offered "finish this vaccination", which also marks vaccines
        // done. Other children get "leave appointment", which only moves to observation.
        if (child.getSrcType()==0) {
            leaveBtn.setText("完成本次接种");
        } else {
            leaveBtn.setText("离开预约");
        }
        leaveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches to the observation view first, then records completion. The vaccine
                // list is fetched again inside the click so it reflects the state at click time.
                showStayObserve();
                //--已接种完成--
                if (child.getSrcType()==0) {

                    List<DBVaccine> vaccineList = child.getRecentUnInoculateVaccines();
                    setInoculateComplete(vaccineList);
                }
            }
        });

    }

    /**
     * 建议预约的提示框
     */
    final void showSuggestAppointmentDialog(final String recentDate) {
        // The dialog is shown before its content view is set. All three buttons share one
        // listener.
        final Dialog suggestDialog = new Dialog(activity, R.style.transparent_dialog);
        suggestDialog.show();
        View contentView = getLayoutInflater().inflate(R.layout.home_page_remind_appointment_dialog, null);
        suggestDialog.setContentView(contentView);
        android.view.View.OnClickListener clickListener = new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every button, including close and cancel, marks pre-check done for recentDate
                // and dismisses. Only the appointment button also opens MakeAppointmentActivity.
                setPreChecked(recentDate);
                suggestDialog.dismiss();
                if (v.getId() == R.id.appointment_btn) {
                    MakeAppointmentActivity.launch(activity, child.getId());
                }
            }
        };
        contentView.findViewById(R.id.close_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.appointment_btn).setOnClickListener(clickListener);
        contentView.findViewById(R.id.cancel_btn).setOnClickListener(clickListener);
    }

    /** 无码签到 */
    private void showNoCodeCheckIn(Appointment appointment) {
        // Reuses the bar-code title string for the no-code check-in screen.
        tipsView.setText(R.string.check_in_title_bar_code);
        tipsView.setVisibility(View.VISIBLE);
        View checkInView = getLayoutInflater().inflate(R.layout.home_page_check_in_with_no_code, null);
        viewContainer.removeAllViews();
        viewContainer.addView(checkInView);
        // Check-in screens use a light grey background, while the other steps use white.
        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));
        //初始化视图

        TextView appointmentTime = (TextView) checkInView.findViewById(R.id.appointment_time);
        TextView hospitalName = (TextView) checkInView.findViewById(R.id.hospital_name);
        VaccineHorizontalList vaccineHorizontalList = (VaccineHorizontalList) checkInView.findViewById(R.id.vaccine_horizontal_list);
        List<DBVaccine> vaccineList = child.getNextVaccines();
        vaccineHorizontalList.setVaccineList(vaccineList);
        // Assumes the child has a hospital and the appointment passed in has a range time. Both
        // are formatted into string resources.
        hospitalName.setText(activity.getString(R.string.hospital, child.getHospital().getName()));
        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getRangeTime()));

        setVaccineListClickListener(vaccineHorizontalList);
    }

    /**
     * Tapping the vaccine strip opens the vaccination table for this child.
     */
    private void setVaccineListClickListener(VaccineHorizontalList vaccineHorizontalList) {
        vaccineHorizontalList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });
    }

    /** 二维码签到 */
    private void showQRCodeCheckIn(Appointment appointment) {
        tipsView.setText(R.string.check_in_title_qr_code);
        tipsView.setVisibility(View.VISIBLE);
        View checkInView = getLayoutInflater().inflate(R.layout.home_page_check_in_with_qr_code, null);
        viewContainer.removeAllViews();
        viewContainer.addView(checkInView);
        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));
        //初始化视图
        ImageView qrCodeImage = (ImageView) checkInView.findViewById(R.id.qr_code_image);
        TextView appointmentCode = (TextView) checkInView.findViewById(R.id.appointment_code);
        TextView hospitalName = (TextView) checkInView.findViewById(R.id.hospital_name);
        TextView appointmentTime = (TextView) checkInView.findViewById(R.id.appointment_time);
        hospitalName.setText(activity.getString(R.string.hospital, child.getHospital().getName()));
        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getRangeTime()));
        // Shows the appointment id as readable text next to the QR image. The QR image itself
        // encodes qrstr.
        appointmentCode.setText(activity.getString(R.string.appointment_code, appointment.appointmentId));
        //生成二维码图片
        int widthAndHeight = (int) activity.getResources().getDimension(R.dimen.w300);
        // The file name is keyed by child id, so each child has one QR file that is overwritten on
        // every render.
        String filePath = YeemiaoApp.getInstance().getPhotoDir().getAbsolutePath() + File.separator + child.getId() + "_qrcode.jpg";
        createQRCode(appointment.qrstr, widthAndHeight, filePath, qrCodeImage);
    }

    /**
     * Encodes on a new background thread, because QR generation and the file write happen off the
     * UI thread. Display is then posted back through YeemiaoApp.post so the ImageView is touched
     * by the posted runnable.
     */
    private void createQRCode(final String qrCode, final int widthAndHeight, final String filePath, final ImageView imageView) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                QRCodeUtils.encode(qrCode, widthAndHeight, widthAndHeight, null, filePath);
                YeemiaoApp.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage("file://" + filePath, imageView);
                    }
                });
            }
        }).start();
    }

    /** 条码签到 */
    private void showBarCodeCheckIn(Appointment appointment) {
        tipsView.setText(R.string.check_in_title_bar_code);
        tipsView.setVisibility(View.VISIBLE);
        View checkInView = getLayoutInflater().inflate(R.layout.home_page_check_in_with_bar_code, null);
        viewContainer.removeAllViews();
        viewContainer.addView(checkInView);
        viewContainerBg.setBackgroundColor(Color.parseColor("#F0F0F0"));
        //初始化视图
        setAppointmentCode(checkInView, appointment.qrstr);

        TextView appointmentTime = (TextView) checkInView.findViewById(R.id.appointment_time);
        TextView hospitalName = (TextView) checkInView.findViewById(R.id.hospital_name);
        VaccineHorizontalList vaccineHorizontalList = (VaccineHorizontalList) checkInView.findViewById(R.id.vaccine_horizontal_list);
        List<DBVaccine> vaccineList = child.getNextVaccines();
        vaccineHorizontalList.setVaccineList(vaccineList);
        // Same behaviour as setVaccineListClickListener: a tap opens the vaccination table. It is
        // written inline here.
        vaccineHorizontalList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });
        hospitalName.setText(activity.getString(R.string.hospital, child.getHospital().getName()));
        appointmentTime.setText(activity.getString(R.string.appointment_effective_time, appointment.getRangeTime()));
    }

    private void setAppointmentCode(View view, String qrStr) {
        // Only a 14-character code is split. For example, "ABCDEFGHIJKLMN" becomes "ABCD", "EFGH",
        // "IJKL" and "MN". Any other length or an empty code leaves the four boxes as the layout
        // set them.
        if (!TextUtils.isEmpty(qrStr) && qrStr.length() == 14) {
            TextView code1 = (TextView) view.findViewById(R.id.code_part_1);
            TextView code2 = (TextView) view.findViewById(R.id.code_part_2);
            TextView code3 = (TextView) view.findViewById(R.id.code_part_3);
            TextView code4 = (TextView) view.findViewById(R.id.code_part_4);
            code1.setText(qrStr.substring(0, 4));
            code2.setText(qrStr.substring(4, 8));
            code3.setText(qrStr.substring(8, 12));
            code4.setText(qrStr.substring(12, 14));
        }
    }

    /** 准备签到(没有预约) */
    private void showNoAppointmentCheckIn() {
        tipsView.setText(R.string.wait_check_in);
        tipsView.setVisibility(View.VISIBLE);

        // Inflated layout held in a local that shadows the tipsView field for the rest of this
        // method.
        View tipsView = getLayoutInflater().inflate(R.layout.home_page_check_in_without_appointment, null);
        viewContainerBg.setBackgroundColor(Color.WHITE);
        viewContainer.removeAllViews();
        viewContainer.addView(tipsView);

        TextView vaccinateDate = (TextView) tipsView.findViewById(R.id.vaccinate_date);
        TextView vaccineNum = (TextView) tipsView.findViewById(R.id.vaccine_num);

        List<DBVaccine> vaccineList = child.getRecentUnInoculateVaccines();
        // Takes the first ten characters of the earliest pending vaccine's inoculate time as a
        // yyyy-MM-dd date. This requires a non-empty list and a time string at least ten
        // characters long.
        final String inoculateDate = vaccineList.get(0).getInoculateTime().substring(0, 10);
        vaccineNum.setText(activity.getString(R.string.all_vaccine_num, getRecommendVaccineCount(vaccineList)));
        vaccinateDate.setText(inoculateDate + " " + DateUtils.getWeekDay(inoculateDate, "yyyy-MM-dd"));

        RoundRectTextView confirmBtn = (RoundRectTextView) tipsView.findViewById(R.id.confirm_btn);

        tipsView.findViewById(R.id.inoculate_date_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VaccTableActivity.launch(activity, child.getId());
            }
        });

        // Confirming is only possible on the scheduled day. On other days the button gets no
        // listener and is drawn in grey.
        if (inoculateDate.equals(DateUtils.getToday())) {
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For srcType 0 the pending vaccines are marked done before switching to
                    // observation. Other children go straight to observation.
                    if (child.getSrcType()==0) {
                        List<DBVaccine> vaccineList = child.getRecentUnInoculateVaccines();
                        setInoculateComplete(vaccineList);
                        showStayObserve();
                    }else {
                        showStayObserve();
                    }

                }
            });
        } else {
            confirmBtn.setRectColor(activity.getResources().getColor(R.color.gray_edf1f4));
            confirmBtn.setBorderColor(activity.getResources().getColor(R.color.gray_edf1f4));
        }
    }

    /** 获取推荐疫苗数量，没有推荐疫苗时返回全部疫苗数量 */
    private int getRecommendVaccineCount(List<DBVaccine> vaccineList) {
        int count = 0;
        for (DBVaccine vaccine : vaccineList) {
            if (vaccine.getIsRecommend() == 1) {
                count += 1;
            }
        }
        return count <= 0 ? vaccineList.size() : count;
    }

    /**
     * Stamps every vaccine with today's date and saves it. Recommended ones (isRecommend 1) are
     * marked complete, and the rest get isReplace set to 0. Each one is saved on its own with
     * false as the second argument.
     */
    final void setInoculateComplete(List<DBVaccine> vaccineList){
        //已接种完毕
        for (DBVaccine vaccine : vaccineList) {
            if(vaccine.getIsRecommend() == 1){
                vaccine.setIsComplete(1);
                vaccine.setInoculateTime(DateUtils.getToday());
                VaccineUtils.save(vaccine,false);
            }else{
                vaccine.setIsReplace(0);
                vaccine.setInoculateTime(DateUtils.getToday());
                VaccineUtils.save(vaccine,false);
            }
        }
    }

    /** 显示预检页面 */
    private void showPreCheckView() {
        // The pre-check layout is inflated before the tip is set, so it can be filled from the
        // cache immediately when cached data exists.
        View preCheckView = getLayoutInflater().inflate(R.layout.home_page_pre_check, null);
        tipsView.setText(R.string.vaccinate_pre_check);
        tipsView.setVisibility(View.VISIBLE);

        viewContainer.removeAllViews();
        viewContainer.addView(preCheckView);
        viewContainerBg.setBackgroundColor(Color.WHITE);

        // The initial value is overwritten by the branch below.
        boolean loadData = true;

        // The static cache is reseeded from the database on every pre-check render. An empty table
        // means the view waits for the network with a loading indicator.
        cacheSymptom = DbManager.getInstance().getDBSymptomDao().loadAll();
        if(cacheSymptom==null||cacheSymptom.size()<=0){
            loadData = true;
        }else{
            loadData = false;
            // With cached symptoms the content is filled at once, and the request below still runs
            // to refresh them.
            setPreCheckValue(preCheckView);
        }

        loadPreCheckData(preCheckView,loadData);
    }

    /**
     * Shared by all instances and kept across re-renders. It holds the last symptoms shown, from
     * the database or from the latest successful response.
     */
    static List<DBSymptom> cacheSymptom;
    /**
     * fromNetwork only selects the initial indicator: loading when true, content when false. The
     * request is sent either way.
     */
    final void loadPreCheckData(final View preCheckView,boolean fromNetwork){
        final EmptyView emptyView = (EmptyView)preCheckView.findViewById(R.id.empty_view);
        if(fromNetwork) {
            emptyView.showLoading();
        }else{
            emptyView.showContent();
        }
        ApiRequests.loadPreCheckSymptoms(activity, false, new ResponseListener<PreCheckSymptomResponse>() {
            @Override
            public void onSuccess(PreCheckSymptomResponse preCheckSymptomResponse) {
                // A non-empty response replaces the cache and redraws the symptom content. An
                // empty response keeps existing cached content visible and shows the error state
                // only when nothing is cached.
                if (preCheckSymptomResponse.getData() != null && preCheckSymptomResponse.getData().size() > 0) {
                    emptyView.showContent();
                    cacheSymptom = (List) preCheckSymptomResponse.getData();
                    setPreCheckValue(preCheckView);
                } else if(cacheSymptom!=null&&cacheSymptom.size()!=0){
                    emptyView.showContent();
                }else{
                    emptyView.showError();
                    // Retry calls this method again with fromNetwork true, so the loading
                    // indicator is shown during the retry.
                    emptyView.setOnRefreshClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPreCheckData(preCheckView, true);
                        }
                    });
                }
            }

            @Override
            public void onError(RequestError didalaError) {
                // On failure, cached symptoms stay on screen. Only with an empty cache does the
                // error view with retry appear.
                if(cacheSymptom!=null&&cacheSymptom.size()!=0){
                    emptyView.showContent();
                }else{
                    emptyView.showError();
                    emptyView.setOnRefreshClick(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadPreCheckData(preCheckView, true);
                        }
                    });
                }
            }

            @Override
            public void onComplete(PreCheckSymptomResponse respnse) {
                // Persists a non-empty response by numbering each symptom with its list position
                // as index, then replacing every stored row in one transaction. An empty response
                // leaves the table as it was.
                if (respnse.getData() != null && respnse.getData().size() > 0) {
                    List<DBSymptom> dbSymptoms = (List) respnse.getData();
                    for(int i = 0 ; i < dbSymptoms.size() ; i ++){
                        dbSymptoms.get(i).setIndex(i);
                    }
                    DBSymptomDao dao = DbManager.getInstance().getDBSymptomDao();
                    dao.deleteAll();
                    dao.insertInTx(dbSymptoms);
                }
            }
        });

    }

    final void setPreCheckValue(View preCheckView){
        // The content block is made visible here, so it only appears once symptom data exists.
        preCheckView.findViewById(R.id.content).setVisibility(VISIBLE);
        TextView vaccinateDate = (TextView) preCheckView.findViewById(R.id.vaccinate_date);
        TextView vaccineNum = (TextView) preCheckView.findViewById(R.id.vaccine_num);
        SymptomHorizontalList symptomList = (SymptomHorizontalList) preCheckView.findViewById(R.id.symptom_list);

        symptomList.setSymptomList(cacheSymptom);

        symptomList.setItemClickListener(new SymptomHorizontalList.OnItemClickListener() {
            @Override
            public void onItemClick(DBSymptom symptom) {
                SymptomDetailLauncher.launch(activity, symptom);
            }
        });
        final List<DBVaccine> vaccineList = child.getRecentUnInoculateVaccines();

        // The default date is the first pending vaccine's date, trimmed to yyyy-MM-dd. An
        // effective appointment overrides it with the appointment's date.
        String date = vaccineList.get(0).getInoculateTime().substring(0, 10);
        Appointment appointment = child.getAppointment();
        if (appointment.isEffective()) {
            date = appointment.getDate();
        }
        // Copied to a final local so the click listener below can capture the chosen date.
        final String finalDate = date;
        vaccinateDate.setText(date + " " + DateUtils.getWeekDay(date, "yyyy-MM-dd"));
        vaccineNum.setText(activity.getString(R.string.all_vaccine_num, getRecommendVaccineCount(vaccineList)));

        TextView noIssueBtn = (TextView) preCheckView.findViewById(R.id.no_issues_btn);
        noIssueBtn.setText(R.string.no_problem);
        noIssueBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggestion dialog appears only when there is no effective appointment, the
                // hospital accepts appointments (isAppointment 1), and the date is not today. In
                // every other case pre-check is recorded directly.
                if (!child.getAppointment().isEffective()
                        && child.getHospital() != null && child.getHospital().getIsAppointment() == 1) {
                    if (!finalDate.equals(DateUtils.getToday())) {
                        showSuggestAppointmentDialog(finalDate);
                        return;
                    }
                }
                setPreChecked(finalDate);
            }
        });

        preCheckView.findViewById(R.id.vaccinate_date_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses getContext() here, while the other table links pass the activity field.
                VaccTableActivity.launch(getContext(), child.getId());

            }
        });
    }

    /** 设置预检完成 */
    final void setPreChecked(String date) {
        //--已预检--
        child.setPreChecked(date);
        EventBus.getDefault().post(new ChildStateChangedEvent());
    }

    /**
     * Inflater taken from this view's context. All step layouts are inflated with a null parent
     * before being added to viewContainer.
     */
    private LayoutInflater getLayoutInflater() {
        return (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by id. The message button opens hospital notices, and tapping the name
        // opens the child picker anchored to the head bar, with 2 as its last argument.
        if(v.getId()==messageButton.getId()){
            Intent intent = new Intent(getContext(), HospitalNoticeActivity.class);
            activity.startActivity(intent);
        }else if(v.getId() == babyName.getId()){
            ChildListPopupWindow.show(activity,headBar,2);
        }
    }
}
