/*
 * Runs the chat screen for one session. onCreate reads a SessionBean from the USER_PROFILE extra
 * and builds a SessionPresenter. It then sets up the input bar (text, voice button, emoji and
 * attachment panels), the message list and two local broadcast receivers. The presenter reports
 * back through the SessionContract.View callbacks. Each "Sending" callback appends a MessBean to
 * mList, the list MessageAdapter was built on, and each "Sent" callback only redraws it. The order
 * in onCreate matters: the presenter must exist before init() loads history, and initEvent fills
 * the emoji map before initEmojiView reads it.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.data.remote.connection.ConnectionManager;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.ui.adapter.AttachPagerAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.EmojiPagerAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.ui.adapter.MessageAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.widget.ConfirmDialog;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.widget.view.LoadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionActivity extends BaseActivity implements View.OnClickListener, SessionContract.View, KeyboardChangeListener.KeyBoardListener{
    /**
     * Created and shown in initView. onInitEnd dismisses it; onNetDisconnect dismisses it and sets
     * the field to null, so a later initView builds a new one.
     */
    LoadingDialog mSmallDialog = null;
    AudioRecordButton mBtnInputVoice;
    EditText mEtInput;
    Button mBtnSend;
    Button mBtnSetting;
    ImageView mIvVoice;
    ImageView mIvEmoji;
    ImageView mIvAttachment;
    LinearLayout mLLChatView;
    JazzyViewPager mEmoji_ViewPager;
    CirclePageIndicator mEmoji_indicator;
    /**
     * Intent extra key under which callers pass the SessionBean profile.
     */
    public static final String USER_PROFILE = "user_profile";
    private SessionBean mSessionBean;
    ViewPager mAttachMentViewPager;
    WindowManager.LayoutParams mParams;
    TextView mTvReturn;
    TextView mTvUserName;
    FrameLayout mFlAttachmentContent;
    FrameLayout mFlEmojiContent;
    private KeyboardChangeListener mKeyboardChangeListener;
    RelativeLayout mRlSessionTitleBar;
    RecyclerView mListView;
    boolean mSendButtonFlag;
    private FileSendReceiver mFileBroadcast;
    private ClickMsgReceiver mClickMsgBroadcast;
    View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);
        Intent intent = getIntent();
        // A profile without a host number or user id ends onCreate here. In that case no views,
        // presenter or receivers are set up, which is why onDestroy checks each one for null.
        if (intent != null) {
            mSessionBean = (SessionBean) intent.getSerializableExtra(USER_PROFILE);
            if (mSessionBean.getAttrHostNum() == null || mSessionBean.getAttrUserId() == null) {
                return;
            }
        }
        // Created before init(), which calls loadHistorySession, and before mPresenter.init()
        // further down.
        mPresenter = new SessionPresenter(this, mSessionBean);
        initView();
        initEvent();
        // Sizes the return icon to 30 dp square and places it left of the text.
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);
        init();
        mPresenter.init();
        initEmojiView();
        initAttachView();
        initRecordListener();
        registerClickMsgBroadcast();
        registerFileBroadcast();
    }

    private void initView(){
        if (mSmallDialog == null) {
            mSmallDialog = new LoadingDialog(this);
        }
        mSmallDialog.show();
        // Schedules a DialogTimeoutTask to run 6000 ms (6 s) later on the looper of the thread
        // running onCreate.
        new Handler().postDelayed(new DialogTimeoutTask(this), 6000);
        mRlSessionTitleBar = (RelativeLayout)findViewById(R.id.session_detail_top_bar_rl);
        mFlAttachmentContent = (FrameLayout)findViewById(R.id.session_detail_attachment_fl);
        mFlEmojiContent = (FrameLayout)findViewById(R.id.session_detail_emoji_fl);
        mEtInput = (EditText)findViewById(R.id.session_detail_input_et);
        mBtnInputVoice = (AudioRecordButton)findViewById(R.id.session_detail_voice_btn);
        mBtnSend = (Button)findViewById(R.id.session_detail_send_btn);
        mBtnSetting = (Button)findViewById(R.id.session_detail_setting_btn);
        mIvVoice = (ImageView)findViewById(R.id.session_detail_voice_iv);
        mIvEmoji = (ImageView)findViewById(R.id.session_detail_emoji_iv);
        mIvAttachment = (ImageView)findViewById(R.id.session_detail_attachment_iv);
        mEmoji_ViewPager = (JazzyViewPager)findViewById(R.id.session_detail_emoji_viewpager);
        mEmoji_indicator = (CirclePageIndicator)findViewById(R.id.session_detail_emoji_indicator);
        mAttachMentViewPager = (ViewPager)findViewById(R.id.session_detail_attachment_viewpager);
        mListView = (RecyclerView)findViewById(R.id.session_detail_list_view);
        mTvReturn = (TextView)findViewById(R.id.session_detail_return_tv);
        mTvUserName = (TextView)findViewById(R.id.session_detail_user_name_tv);
        mLLChatView = (LinearLayout)findViewById(R.id.session_detail_chat_view);
        rootView = getWindow().getDecorView();
        mParams = getWindow().getAttributes();
        // The listener reports keyboard show and hide events to onKeyboardChange.
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // When the soft keyboard opens, both the emoji and attachment panels are hidden, so only
        // one input surface shows at a time. The toggle flags are left unchanged.
        if (isShow) {
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            // The size check keeps an empty list from passing -1 as a position.
            if (mList != null && mListView != null && mList.size() > 0) {
                mListView.g(mList.size() - 1);
            }
        }
    }

    @Override
    public void onInitEnd() {
        if(mSmallDialog != null && mSmallDialog.isShowing()){
            mSmallDialog.dismiss();
        }
    }

    @Override
    public void onImageSending(MessBean messBean) {
        // The pending message is added to mList at once, so it appears before the upload finishes.
        // onImageSent adds nothing; it only redraws entries already in mList.
        mList.add(messBean);
        mListView.e(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImageSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileSending(MessBean messBean) {
        mList.add(messBean);
        mListView.e(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceSending(MessBean messBean) {
        mList.add(messBean);
        mListView.e(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onVoiceSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFailedToVoiceSend(String tip) {
        // A failed voice send only shows the reason as a toast; the entry added in onVoiceSending
        // stays in the list.
        showToast(tip);
    }

    @Override
    public void onNormalSending(MessBean detailMessBean) {
        mList.add(detailMessBean);
        mListView.e(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNormalSent() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onHistorySession(List<MessBean> messBeanList) {
        // History replaces the whole list rather than appending to it, so calling it again does
        // not duplicate messages.
        mList.clear();
        mList.addAll(messBeanList);
        mListView.e(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveMessage(MessBean messBean) {
        // Incoming messages are appended to the same shared list as outgoing ones, in arrival
        // order.
        mList.add(messBean);
        mListView.g(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onNetDisconnect() {
        if(mSmallDialog != null){
            mSmallDialog.dismiss();
            mSmallDialog = null;
        }
    }

    private void initEvent(){
        // Fills the emoji map that initEmojiView reads, so this method must run first.
        mIvEmojiKeySet = InitEmojiUtils.initFaceMap();
        mIvAttachment.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mTvReturn.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        // The watcher gets the activity itself so it can react to changes in the typed text.
        mEtInput.addTextChangedListener(new InputTextWatcher(this));
    }

    private void setReturnImage(TextView tv, int px, int resID) {
        Drawable drawable = this.getResources().getDrawable(resID);
        // setCompoundDrawables draws nothing unless bounds are set. For px = 30, the icon gets
        // square bounds of AppUtil.dip2px(30) on each side.
        drawable.setBounds(0, 0, AppUtil.dip2px(px), AppUtil.dip2px(px));
        tv.setCompoundDrawables(drawable, null, null, null);
    }

    private void initEmojiView(){
        // Copies the map keys into a list so the grid pages can work from a list. The order
        // follows the key set's iteration order.
        Set<String> emojiKeys = mIvEmojiKeySet.keySet();
        List<String> emojiList = new ArrayList<>();
        emojiList.addAll(emojiKeys);
        List<View> views = new ArrayList<>();
        // A fixed five grid pages are built, each given its page index, the input field and the
        // full key list.
        for (int i = 0; i < 5; i++) {
            views.add(InitEmojiUtils.getGridView(i, mEtInput, emojiList));
        }
        EmojiPagerAdapter mVpAdapter = new EmojiPagerAdapter(views, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(mVpAdapter);
        // Starts on the page index held in the static InitEmojiUtils.mCurrentPage, a value shared
        // by every instance of this screen.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);
        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        mVpAdapter.notifyDataSetChanged();
        mEmoji_indicator.setOnPageChangeListener(new EmojiPageChangeListener(this));
    }

    List<Fragment> mFragmentsList = new ArrayList<>();
    private AttachmentOneFragment mOneAttachFragment;
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView(){
        mOneAttachFragment = new AttachmentOneFragment();
        AttachmentTwoFragment secondFragment = new AttachmentTwoFragment();
        // Both fragments are added to the pager's container, but only the first is put in
        // mFragmentsList, so the pager adapter gets one page. commitAllowingStateLoss commits even
        // if the activity state was already saved.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.session_detail_attachment_viewpager, mOneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, secondFragment);
        transaction.commitAllowingStateLoss();
        mFragmentsList.add(mOneAttachFragment);
        AttachPagerAdapter attachPagerAdapter = new AttachPagerAdapter(this, mFragmentsList);
        mAttachMentViewPager.setAdapter(attachPagerAdapter);
        mAttachMentViewPager.setCurrentItem(0);
        // Runs after mOneAttachFragment is assigned above; the null check in initPicListener
        // covers any call made before that.
        initPicListener();
    }

    private void initPicListener(){
        if(mOneAttachFragment != null){
            // Both listeners hold the activity, so choosing or taking a picture is handled back on
            // this screen.
            mOneAttachFragment.setOnChoosePictureListener(new ChoosePictureListener(this));
            mOneAttachFragment.setOnTakePictureListener(new TakePictureListener(this));
        }
    }

    List<MessBean> mList = new ArrayList<>();
    MessageAdapter mAdapter;
    /**
     * 初始化相关内容
     */
    final void init() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.b(1);
        mListView.setLayoutManager(layoutManager);
        // The adapter shares mList with this activity, so every add or clear here must be followed
        // by notifyDataSetChanged.
        mAdapter = new MessageAdapter(this, mList, mListView);
        mListView.setAdapter(mAdapter);
        // The scroll and key listeners also get the activity.
        mListView.setOnScrollListener(new ScrollListener(this));
        mEtInput.setOnKeyListener(new KeyListener(this));
        // Needs mAdapter and mList ready, because the result arrives through onHistorySession,
        // which fills both.
        mPresenter.loadHistorySession();
    }

    private void initRecordListener(){
        // Finished recordings go to AudioFinishListener. KeyInputListener is registered through
        // setOnKeyInputListener from the base class.
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioFinishListener(this));
        setOnKeyInputListener(new KeyInputListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key does the same as the return button. The connection is closed unless the
        // stored flag reads "1"; when the flag is unset, the default "0" also disconnects. The
        // screen then sets RESULT_OK, removes itself from the ActivityManager stack and finishes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String uccFinish = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if(!uccFinish.equals("1")) {
                ConnectionManager.disconnect();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Track which panel each toggle last opened. Opening the attachment or emoji panel clears the
     * other's flag, and voice mode clears both.
     */
    boolean mAttachSwitchFlag = false;
    boolean mEmnojiSwitchFlag = false;
    boolean mVoiceSwitchFlag = false;
    /**
     * When true, the attachment toggle shows the send button in place of the attachment icon, and
     * entering voice mode swaps them back.
     */
    boolean mSendButttonFlag = false;
    private Map<String, Integer> mIvEmojiKeySet;

    /**
     * 注册点击消息广播
     */
    public void registerClickMsgBroadcast() {
        // Reuses an existing receiver instance, so calling this again does not create a second
        // object.
        if (mClickMsgBroadcast == null) {
            mClickMsgBroadcast = new ClickMsgReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        registerLocalReceiver(mClickMsgBroadcast, intentFilter);
    }

    private class ClickMsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The display text and the content are read separately and passed in the two-argument
            // sendNormalMessage order (display, content).
            String contentMsg = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String displayMsg = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
            mPresenter.sendNormalMessage(displayMsg, contentMsg);
        }
    }

    /**
     * 注册文件发送广播
     */
    public void registerFileBroadcast() {
        if (mFileBroadcast == null) {
            mFileBroadcast = new FileSendReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        // The action here is a literal string, while the click receiver takes its action from
        // Constant.
        intentFilter.addAction("BROADCAST_RECEIVER_FILE_ACTION_KEY");
        registerLocalReceiver(mFileBroadcast, intentFilter);
    }

    private class FileSendReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing path extra is ignored. A path to a file that does not exist only shows a
            // toast.
            String mFilePath = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);
            if (mFilePath != null) {
                File mFile = new File(mFilePath);
                if (mFile.exists()) mPresenter.sendFile(mFile);
                else showToast("file不存在");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Each view id is checked in its own if rather than an else-if chain; a click view has one
        // id, so only one branch runs.
        if (v.getId() == R.id.session_detail_attachment_iv) {
            HideJanPan(mEtInput);
            mAttachSwitchFlag = !mAttachSwitchFlag;
            if (mAttachSwitchFlag) {
                mEmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
            } else {
                mFlAttachmentContent.setVisibility(View.GONE);
            }
            mIvEmoji.setVisibility(View.VISIBLE);
            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);
            // With the send-button flag set, the send button replaces the attachment icon.
            if (mSendButttonFlag) {
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }
            if (mList != null && mListView != null) {
                mListView.e(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
        if (v.getId() == R.id.session_detail_voice_iv) {
            HideJanPan(mEtInput);
            mVoiceSwitchFlag = !mVoiceSwitchFlag;
            // Entering voice mode hides the text input and emoji icon, shows the record button,
            // closes both panels and clears their flags.
            if (mVoiceSwitchFlag) {
                mEtInput.setVisibility(View.GONE);
                mIvEmoji.setVisibility(View.GONE);
                mBtnInputVoice.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
                mFlAttachmentContent.setVisibility(View.GONE);
                if (mSendButttonFlag) {
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                }
                mAttachSwitchFlag = false;
                mEmnojiSwitchFlag = false;
            } else {
                // Leaving voice mode restores text input and always hides the send button,
                // whatever mSendButttonFlag holds.
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
                mBtnSend.setClickable(true);
            }
        }
        if (v.getId() == R.id.session_detail_emoji_iv) {
            HideJanPan(mEtInput);
            mEmnojiSwitchFlag = !mEmnojiSwitchFlag;
            if (mEmnojiSwitchFlag) {
                mAttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            } else {
                mFlEmojiContent.setVisibility(View.GONE);
            }
            if (mList != null && mListView != null) {
                mListView.e(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
        if (v.getId() == R.id.session_detail_send_btn) {
            // The field's text is sent as is and the field is then cleared, whatever it contained.
            String content = mEtInput.getText().toString();
            mPresenter.sendNormalMessage(content);
            mEtInput.setText("");
        }
        if (v.getId() == R.id.session_detail_setting_btn) {
            // Asks for confirmation before clearing every message on the page;
            // ClearMessageCallback handles the answer.
            ConfirmDialog.show(this, "是否清空当前页面所有消息？", new ClearMessageCallback(this));
        }
        if (v.getId() == R.id.session_detail_return_tv) {
            // Same exit sequence as the back key in onKeyDown.
            String uccFinish = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            if(!uccFinish.equals("1")) {
                ConnectionManager.disconnect();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is unregistered only if it was created, because an early return from
        // onCreate skips registration.
        if (mFileBroadcast != null) unregisterLocalReceiver(mFileBroadcast);
        if (mClickMsgBroadcast != null) unregisterLocalReceiver(mClickMsgBroadcast);
        // the presenter is missing when onCreate returned early on an incomplete profile
        if (mPresenter != null) mPresenter.onDestroy();
    }

    SessionPresenter mPresenter;
}
