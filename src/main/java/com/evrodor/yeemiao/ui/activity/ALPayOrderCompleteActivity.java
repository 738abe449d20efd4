/*
 * Shows the completed order's title, vaccine list and amount from intent extras, plays a sound
 * once it loads, and adds a finish button to the action bar. It then loops an icon animation in
 * two phases. completeStartAnimator shrinks and fades mIcon while mIcon2 fades in over 1000 ms.
 * When mIcon2's fade ends, a thread sleeps 800 ms and posts completeEndAnimator. That method grows
 * mIcon back while mIcon2 fades out over 1200 ms, then calls completeStartAnimator again,
 * repeating the cycle.
 */
package com.evrodor.yeemiao.ui.activity;

import com.evrodor.module.base.ui.ActionBarActivity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.yeemiao.R;
import com.evrodor.module.base.YeemiaoApp;
import com.evrodor.module.base.manager.PayManager;
import com.evrodor.module.base.model.vo.ALPayOrderInfo;
import com.evrodor.module.payment.widget.ALPayVaccineLinearLayout;
import com.evrodor.common.widget.dialog.ActionBarHost;

/**
 * 支付完成界面
 */
public class ALPayOrderCompleteActivity extends ActionBarActivity {

    @BindString(R.string.finish)
    String completeString;

    @BindView(R.id.iv_complete_icon)
    ImageView mIcon;

    @BindView(R.id.iv_complete_icon2)
    ImageView mIcon2;
    @BindView(R.id.iv_complete_icon3)
    ImageView mIcon3;

    @BindView(R.id.vl_vaccineContainer)
    ALPayVaccineLinearLayout mVaccineContainer;

    @BindView(R.id.tv_complete_money)
    TextView mMoney;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_al_pay_order_complete);
        // Binding has to come before initData, completeClick and the animations, because all of
        // them use the bound fields or completeString.
        ButterKnife.bind(this);

        initData();
        initAudio();

        completeClick();

        completeStartAnimator();
    }

    private void initData() {
        title = getIntent().getStringExtra("title");
        ALPayOrderInfo payOrderInfo = (ALPayOrderInfo) getIntent().getSerializableExtra("data");




        // The title extra is formatted into pay_child_name_order. When the extra is absent, null
        // is formatted into it.
        setTitle(getString(R.string.pay_child_name_order,title));

        // Without a "data" extra, the vaccine list and money text keep their layout defaults.
        if(payOrderInfo!=null){
            //订单详情
            mVaccineContainer.setVaccineInfo(payOrderInfo.getOrderDetailList());

            //订单金额
            mMoney.setText(PayManager.getInstance().spanMoney(payOrderInfo.getAmount()));
        }


    }
    private void initAudio() {

        final AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The current music volume is read once here and used later as both the left and right
        // volume for playback.
        final float audioCurrentVolume, maxVolume;
        maxVolume = (float) am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        audioCurrentVolume = (float) am.getStreamVolume(AudioManager.STREAM_MUSIC);


        // The pool allows two simultaneous streams, and the completion sound is loaded once per
        // screen creation.
        SoundPool soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 50);
        final int  load  =soundPool.load(this,R.raw.al_pay_complete,0);
        // Playback waits for the load listener because the sample id returned by load can only be
        // played once loading completes.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Priority 1, loop 0 and rate 1 mean the sound plays once at normal speed.
                soundPool.play(load,audioCurrentVolume,audioCurrentVolume,1,0,1);

            }
        });

    }

    /**
     *完成按钮
     */
    private void completeClick() {
        addButton(new ActionBarHost.ButtonConfig(completeString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
    }

    private void completeStartAnimator() {
        AnimationSet animSet=new AnimationSet(true);


        // Scales mIcon from full size down to 0.7, pivoting on its own centre.
        ScaleAnimation sa = new ScaleAnimation(1, 0.7f, 1, 0.7f,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);

        AlphaAnimation aa=new AlphaAnimation(1, 0f);
        // A duration set on the AnimationSet applies to both the scale and the alpha child, so
        // they run together for 1000 ms.
        animSet.setDuration(1000);
        animSet.addAnimation(sa);
        animSet.addAnimation(aa);
        mIcon.startAnimation(animSet);

        // mIcon2's fade drives the cycle. Its listener, not the one on mIcon's set, triggers the
        // next phase.
        AlphaAnimation aa2=new AlphaAnimation(0f, 1f);
        aa2.setDuration(1000);
        aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIcon2.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIcon.setVisibility(View.INVISIBLE);

                // The 800 ms pause runs on a separate thread so that the wait does not block the
                // screen.
                new Thread(new AnimationRunnable()).start();//线程睡眠

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mIcon2.startAnimation(aa2);

    }

    private class AnimationRunnable implements  Runnable{

        @Override
        public void run() {
            // After the pause, completeEndAnimator is handed to YeemiaoApp's post instead of being
            // called from this worker thread.
            SystemClock.sleep(800);
            YeemiaoApp.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    completeEndAnimator();
                }
            });
        }
    }

    private void completeEndAnimator() {
        AnimationSet animSet=new AnimationSet(true);


        // This phase starts mIcon at half size, not at the 0.7 where the shrink ended, and grows
        // it to full size while it fades in.
        ScaleAnimation sa = new ScaleAnimation(0.5f, 1, 0.5f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);

        AlphaAnimation aa=new AlphaAnimation(0, 1f);
        animSet.setDuration(1200);
        animSet.addAnimation(sa);
        animSet.addAnimation(aa);
        mIcon.startAnimation(animSet);

        AlphaAnimation aa2=new AlphaAnimation(1, 0f);
        aa2.setDuration(1200);
        aa2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // mIcon2 is set to GONE here, while completeStartAnimator only makes mIcon
                // INVISIBLE. Each phase's start listener makes the incoming icon visible again.
                mIcon2.setVisibility(View.GONE);

                // This restarts the first phase, so one full cycle takes about 1000 + 800 + 1200 =
                // 3000 ms.
                completeStartAnimator();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mIcon2.startAnimation(aa2);

    }

    @Override
    protected void initPage() {
        startPage("pay");
    }

    /**
     * The keys "title" and "data" must match the ones read in initData.
     */
    public static void launch(Context context, String title, ALPayOrderInfo info) {

        Intent intent = new Intent(context, ALPayOrderCompleteActivity.class);
        intent.putExtra("title",title);
        intent.putExtra("data",info);
        context.startActivity(intent);
    }
}
