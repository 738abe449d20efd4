/*
 * Runs one customer-to-host chat screen. onCreate reads the host and customer numbers and profile
 * fields from the launching Intent, saves them in shared preferences, binds the views, wires
 * socket, sender, keyboard and broadcast listeners, and then loads stored messages into the list.
 * Each outgoing message is wrapped in a MessBean, saved through MessageDao, appended to mList and
 * shown. Text and click-choice replies go to the socket as XML, while images, voices and files are
 * handed to an uploader with a callback. Four panel flags decide which of the input box, voice
 * button, emoji pager and attachment pager is visible. On exit, the stored message flag decides
 * whether the sender is closed or left open with a notification service started.
 */
package chat.icloudsoft.userwebchatlib.ui.activity;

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
import android.text.TextUtils;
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
import chat.icloudsoft.userwebchatlib.WebSocketDisconnectBroadCast;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.CommandBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.RequestBean;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean.ImccBean.RequestBean.MessageBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;
import chat.icloudsoft.userwebchatlib.data.local.MessageDao;
import chat.icloudsoft.userwebchatlib.data.remote.FileTypeUploader;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;
import chat.icloudsoft.userwebchatlib.service.ImMessageSender;
import chat.icloudsoft.userwebchatlib.service.NotifyService;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.ui.adapter.AttachmentPagerAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.EmojiPagerAdapter;
import chat.icloudsoft.userwebchatlib.ui.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.ui.adapter.SessionMessageAdapter;
import chat.icloudsoft.userwebchatlib.ui.base.BaseActivity;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.ui.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.utils.ActivityManager;
import chat.icloudsoft.userwebchatlib.utils.AppUtil;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.InitEmojiUtils;
import chat.icloudsoft.userwebchatlib.utils.KeyboardChangeListener;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.NetworkUtil;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;
import chat.icloudsoft.userwebchatlib.widget.ConfirmDialogHelper;
import chat.icloudsoft.userwebchatlib.widget.component.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.widget.view.LoadingDialog;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * this activity about ucc single chat
 * @see chat.icloudsoft.userwebchatlib.ui.base.BaseActivity
 */
public class SessionDetailsActivity extends BaseActivity implements View.OnClickListener,KeyboardChangeListener.KeyBoardListener {
    /**
     * consult number
     */
    String hostNum;
    /**
     * customer number
     */
    String custId;
    /**
     * customer name and headImg which from ucc's property
     */
    String imUserNick, imUserGender, imUserBirthday, imUserCityId, imUserIP, params;
    String strIMUserheadimgurl;

    /**
     * Raw "MessageFlag" extra. Only "1" is persisted as "1"; null or any other value is stored as
     * "0". Return, back and onDestroy read the stored copy to decide whether to disconnect.
     */
    private String messFlag;
    /**
     * Toggled by the attachment icon. Cleared when the emoji panel opens or voice mode turns on,
     * so the next attachment click opens the panel instead of closing it.
     */
    boolean AttachSwitchFlag = false;//attachment panel flag bit
    /**
     * Toggled by the emoji icon. Cleared when the attachment panel opens or voice mode turns on.
     */
    boolean EmnojiSwitchFlag = false;//emoji panel flag bit
    /**
     * True while voice mode is on: the text box and emoji icon are hidden and the record button is
     * shown.
     */
    boolean VoiceSwitchFlag = false;//Voice flag bit
    /**
     * Read in onClick to decide whether the send button and attachment icon swap visibility when
     * panels or voice mode change.
     */
    boolean SendButttonFlag = false;//flag bit of send Button

    /**
     * title bar
     */
    RelativeLayout mRlSessionTitleBar;
    /**
     * Filled by InitEmojiUtils.initFaceMap in initEvent. initEmojiView reads its keys, so
     * initEvent must run first.
     */
    Map<String, Integer> IvEmojiKeySet;
    /**
     * Pages for the attachment ViewPager adapter. initAttachView adds only the first attachment
     * fragment here.
     */
    List<Fragment> mFragmentsList = new ArrayList<>();
    AttachmentOneFragment oneAttachFragment;//UCC Enclosure page 1

    ImageView mIvAttachment, mIvVoice, mIvEmoji;
    ViewPager mAttachMentViewPager;
    JazzyViewPager mEmoji_ViewPager;

    FrameLayout mFlAttachmentContent, mFlEmojiContent;
    EditText mEtInput;
    AudioRecordButton mBtnInputVoice;
    Button mBtnSend;
    private Button mBtnSetting;
    CirclePageIndicator mEmoji_indicator;
    LinearLayout mLLChatView;
    /**
     * Backing list shared with SessionMessageAdapter. Every send path appends a bean and then
     * calls notifyDataSetChanged so the adapter sees it.
     */
    List<MessBean> mList = new ArrayList<>();
    RecyclerView mListView;
    TextView mTvReturn, mTvUserName;
    View rootView;

    WindowManager.LayoutParams mParams;
    SessionMessageAdapter mAdapter;
    private static final String TAG = "SessionDetailsActivity";
    /**
     * Shared parser used by welcomeImcc to turn the params JSON into PropertyBean objects.
     */
    private static Gson mGson = new Gson();
    LoadingDialog mSmallDialog = null;//loading dialog shown while the page is opening

    /**
     * Installed on the ConnectionManager singleton by initRequest and removed there in onDestroy,
     * so socket events stop reaching a destroyed screen.
     */
    private RequestCallBack<String> mRequestCallBack;
    WebSocketDisconnectBroadCast mWebSocketBroadcast;
    private FileBroadcastReceiver mFileBroadcast;
    ConnectionChangeReceiver mNetWordBroadcast;
    ClickMessageBroadcastReceiver mClickMsgBroadcast;


    private KeyboardChangeListener mKeyboardChangeListener;


    /**
     * Setup order matters. initEvent fills the emoji map that initEmojiView reads, and
     * initAttachView creates the fragment that initPicListener needs. init() needs mListView and
     * custId to be set. initData registers the receivers that onDestroy later unregisters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);
        // The loading dialog appears at once and is dismissed after 6000 ms if it is still
        // showing.
        if (mSmallDialog == null) {
            mSmallDialog = new LoadingDialog(this);
        }
        mSmallDialog.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSmallDialog != null && mSmallDialog.isShowing()) {
                    mSmallDialog.dismiss();
                }
            }
        }, 6000);
        Intent intent = getIntent();
        if (intent != null) {
            hostNum = intent.getStringExtra("hostNum");
            custId = intent.getStringExtra("custId");
            imUserNick = intent.getStringExtra("imUserNick");
            imUserGender = intent.getStringExtra("imUserGender");
            imUserBirthday = intent.getStringExtra("imUserBirthday");
            imUserCityId = intent.getStringExtra("imUserCityId");
            imUserIP = intent.getStringExtra("imUserIP");
            params = intent.getStringExtra("params");
            messFlag = intent.getStringExtra("MessageFlag");
            // Normalises the flag: only the exact string "1" is kept, and null or anything else is
            // saved as "0".
            if (messFlag == null) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            } else if (messFlag.equals("1")) {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, messFlag);
            } else {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            }
            strIMUserheadimgurl = intent.getStringExtra("strIMUserheadimgurl");
            // If either number is missing, onCreate stops before any view is bound or listener
            // registered, leaving only the layout and the dialog. If the Intent itself is null,
            // the fields stay null and setup continues.
            if (hostNum == null || custId == null) {
                return;
            }
        }
        // Saves both numbers under Host_Num_Key and Custom_Num_Key in the Sp_Name_Ucc preferences.
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, hostNum);
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, custId);
        mRlSessionTitleBar = (RelativeLayout) findViewById(R.id.session_detail_top_bar_rl);
        mFlAttachmentContent = (FrameLayout) findViewById(R.id.session_detail_attachment_fl);
        mFlEmojiContent = (FrameLayout) findViewById(R.id.session_detail_emoji_fl);
        mEtInput = (EditText) findViewById(R.id.session_detail_input_et);
        mBtnInputVoice = (AudioRecordButton) findViewById(R.id.session_detail_voice_btn);
        mBtnSend = (Button) findViewById(R.id.session_detail_send_btn);
        mBtnSetting = (Button) findViewById(R.id.session_detail_setting_btn);
        mIvVoice = (ImageView) findViewById(R.id.session_detail_voice_iv);
        mIvEmoji = (ImageView) findViewById(R.id.session_detail_emoji_iv);
        mIvAttachment = (ImageView) findViewById(R.id.session_detail_attachment_iv);
        mEmoji_ViewPager = (JazzyViewPager) findViewById(R.id.session_detail_emoji_viewpager);
        mEmoji_indicator = (CirclePageIndicator) findViewById(R.id.session_detail_emoji_indicator);
        mAttachMentViewPager = (ViewPager) findViewById(R.id.session_detail_attachment_viewpager);
        mListView = (RecyclerView) findViewById(R.id.session_detail_list_view);
        mTvReturn = (TextView) findViewById(R.id.session_detail_return_tv);
        mTvUserName = (TextView) findViewById(R.id.session_detail_user_name_tv);
        mLLChatView = (LinearLayout) findViewById(R.id.session_detail_chat_view);
        rootView = getWindow().getDecorView();
        mParams = getWindow().getAttributes();

        // Keyboard show and hide events are delivered to onKeyboardChange below.
        mKeyboardChangeListener = new KeyboardChangeListener(SessionDetailsActivity.this);
        mKeyboardChangeListener.setKeyBoardListener(SessionDetailsActivity.this);
        // Stores the head image URL under the literal key "CUSTOM_LOGO_KEY", even when the extra
        // was absent and the value is null.
        SPUtil.putString(this,Constant.Sp_Name_Ucc,"CUSTOM_LOGO_KEY", strIMUserheadimgurl);
        initRequest();
        initEvent();
        // Gives the return text view a 30 dp square drawable on its left side.
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);
        initEmojiView();
        initAttachView();
        init();
        initListener();
        initData();
    }

    /**
     * request callback for socket(xml format message)
     * such as the connect to ucc from socket(call back this sdk )
     */
    final void initRequest() {
        // ConnectionManager holds one request callback, so this replaces whatever was set before.
        // The callback is built with this activity.
        mRequestCallBack = new SessionRequestCallBack(this);
        ConnectionManager.getInstance().setRequestCallBack(mRequestCallBack);
    }

    /**
     * xml protocol
     * include send message and send the welcome onducc from xml Protocol in the connection of succesfully
     * @param sessionSequence
     */
    final void welcomeImcc(String sessionSequence) {
        // Builds and sends the initial XML for a session sequence. Extra properties from params
        // come first, then the profile fields are packed into a PropertyInfo.
        StringBuilder sb = new StringBuilder("");

        // With null or empty params, no property fragments are added and propertyInfo.params
        // becomes an empty string. A JSON array of two PropertyBean entries yields two property
        // fragments joined in order.
        if (params != null && !TextUtil.isEmpty(params)) {
            List<PropertyBean> mParamList = mGson.fromJson(params, new PropertyListTypeToken(this).getType());
            for (PropertyBean inf : mParamList) {
                sb.append(XmlTool.elementORaddAttribute("property", inf.key, inf.value));
            }
        }
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.imUserNick = imUserNick;
        propertyInfo.imUserGender = imUserGender;
        propertyInfo.imUserCityId = imUserCityId;
        propertyInfo.imUserBirthday = imUserBirthday;
        propertyInfo.imUserIP = imUserIP;
        propertyInfo.params = sb.toString();
        propertyInfo.strIMUserheadimgurl = strIMUserheadimgurl;


        /**
         * when send welcome to ucc, if it got custoer header image, the status of header image is the custom sended
         */
        if (strIMUserheadimgurl != null && !TextUtil.isEmpty(strIMUserheadimgurl)) {
            String result = XmlTool.sendInitXml(hostNum, custId, sessionSequence, UUID.randomUUID().toString(), propertyInfo);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().sendXml(result);
        } else {
            String result = XmlTool.sendInitXmlNoLogo(hostNum, custId, sessionSequence, UUID.randomUUID().toString(), propertyInfo);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().sendXml(result);
        }

    }

    /**
     * this method is init the data and also include the listener
     */
    private void initData() {
        // Three receivers are registered as local receivers; the network receiver is registered on
        // the context from ContextHelper. onDestroy undoes all four.
        registerWebSocketBroadcast();
        registerNetWorkBroadcast();
        registerFileBroadcast();
        registerClickMsgBroadcast();
        // The connection-change listener is set through a static call on ConnectionChangeReceiver
        // and cleared with setCleanConnectChangeListener in onDestroy.
        ConnectionChangeReceiver.getConnectChangeListener(new SessionConnectChangeListener(this));
    }

    /**
     * it usually are inited the listener
     */
    private void initListener() {
        // Sets listeners on singletons: ChatServiceManager and ImMessageSender. onDestroy clears
        // both so they stop holding this activity.
        RecordListener();
        ChatServiceManager.getInstance().setListener(new ChatServiceListener(this));
        ImMessageSender.getInstance().setMessageListener(new MessageReceiveListener(this));
        setOnKeyInputListener(new SessionKeyInputListener(this));
    }

    /**
     * init Adapter for recyclerView
     */
    final void init() {
        // Clearing first lets init rebuild the list from the database for custId without
        // duplicating entries already held.
        mList.clear();
        List<MessBean> messageListFromDb = MessageDao.queryMessages(custId);
        mList.addAll(messageListFromDb);
        LinearLayoutManager lim = new LinearLayoutManager(this);
        lim.setOrientation(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(lim);
        // The adapter receives both the shared list and the RecyclerView.
        mAdapter = new SessionMessageAdapter(this, mList, mListView);
        // Positions the list at the newest message before the adapter is attached.
        mListView.scrollToPosition(mList.size() - 1);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new MessageListScrollListener(this));
        mEtInput.setOnKeyListener(new InputKeyListener(this));
    }

    /**
     * interface init
     */
    private void initEvent() {
        // Must run before initEmojiView, which reads this map's key set.
        IvEmojiKeySet = InitEmojiUtils.initFaceMap();
        mIvAttachment.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mBtnInputVoice.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mTvReturn.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mEtInput.addTextChangedListener(new InputTextWatcher(this));
    }

    /**
     * Builds five emoji grid pages. Each page gets its index i and the full key list, and
     * InitEmojiUtils.getGridView picks the keys for that page. Emoji taps go into mEtInput.
     */
    private void initEmojiView() {
        Set<String> EmojiSet = IvEmojiKeySet.keySet();
        List<String> EmojiKeyList = new ArrayList<>();
        EmojiKeyList.addAll(EmojiSet);
        List<View> allViews = new ArrayList<>();
        for (int i = 0; i < 5; i++) {  //five emoji pages
            allViews.add(InitEmojiUtils.getGridView(this, i, mEtInput, EmojiKeyList));
        }

        EmojiPagerAdapter emojiAdapter = new EmojiPagerAdapter(allViews, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(emojiAdapter);
        // Opens on the page index held in the static InitEmojiUtils.mCurrentPage.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);
        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        emojiAdapter.notifyDataSetChanged();
        mEmoji_indicator.setOnPageChangeListener(new EmojiPageChangeListener(this));
    }

    /**
     * This method is for select the pictures and take photo
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView() {
        // Both fragments are added to the pager container, but only oneAttachFragment goes into
        // mFragmentsList, so the adapter gets a single page. commitAllowingStateLoss lets the
        // commit run even after state has been saved.
        oneAttachFragment = new AttachmentOneFragment() ;
        AttachmentTwoFragment twoAttachFragment = new AttachmentTwoFragment();
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.session_detail_attachment_viewpager, oneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, twoAttachFragment);
        transaction.commitAllowingStateLoss();
        mFragmentsList.add(oneAttachFragment);
        AttachmentPagerAdapter mAttachAdapter = new AttachmentPagerAdapter(this, mFragmentsList);
        mAttachMentViewPager.setAdapter(mAttachAdapter);
        mAttachMentViewPager.setCurrentItem(0);  //set the first Fragment display
        // Called after oneAttachFragment is assigned, because initPicListener only attaches
        // listeners when it is non-null.
        initPicListener();
    }

    /**
     * listener for click
     * @param view this is view
     */
    @Override
    public void onClick(View view) {
        // The view-id checks are separate if blocks, and each click matches at most one id. The
        // attachment branch hides the keyboard, toggles its panel, closes the emoji panel when
        // opening, and restores the text input row.
        if (view.getId() == R.id.session_detail_attachment_iv) {
            HideJanPan(mEtInput);
            AttachSwitchFlag = !AttachSwitchFlag;
            if (AttachSwitchFlag) {
                EmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);   //The attachments page shows that expression page is hidden,

                mFlEmojiContent.setVisibility(View.GONE);
            } else {

                mFlAttachmentContent.setVisibility(View.GONE);
            }
            mIvEmoji.setVisibility(View.VISIBLE);
            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);

            // When SendButttonFlag is set, the send button is shown and the attachment icon is
            // hidden.
            if (SendButttonFlag) {
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }
            // Scrolls to the newest message and refreshes, so the latest message stays in view
            // after a panel shows or hides.
            if (mList != null && mListView != null) {
                mListView.scrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Voice toggle. Turning it on hides the text box, emoji icon and both panels and shows the
        // record button; turning it off restores the text row.
        if (view.getId() == R.id.session_detail_voice_iv) {
            HideJanPan(mEtInput);
            VoiceSwitchFlag = !VoiceSwitchFlag;
            if (VoiceSwitchFlag) {
                mEtInput.setVisibility(View.GONE);
                mIvEmoji.setVisibility(View.GONE);
                mBtnInputVoice.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
                mFlAttachmentContent.setVisibility(View.GONE);

                if (SendButttonFlag) {
                    mBtnSend.setVisibility(View.GONE);
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mIvAttachment.setClickable(true);
                }
                //Set the flag symbol
                AttachSwitchFlag = false;
                EmnojiSwitchFlag = false;
            } else {
                //kb show on swtich
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.VISIBLE);
                mBtnSend.setVisibility(View.GONE);
                mBtnSend.setClickable(true);
            }

        }

        // Emoji toggle. Opening it closes the attachment panel and clears its flag; the keyboard
        // is hidden first.
        if (view.getId() == R.id.session_detail_emoji_iv) {
            HideJanPan(mEtInput);
            EmnojiSwitchFlag = !EmnojiSwitchFlag;
            if (EmnojiSwitchFlag) {
                AttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            } else {
                mFlEmojiContent.setVisibility(View.GONE);
            }
            if (mList != null && mListView != null) {
                mListView.scrollToPosition(mList.size() - 1);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Clears the input after the call whether or not SendNormalMessage accepted the text;
        // whitespace-only input is rejected with a toast and still cleared.
        if (view.getId() == R.id.session_detail_send_btn) {
            SendNormalMessage(mEtInput.getText().toString(), true);
            mEtInput.setText("");
        }
        if (view.getId() == R.id.session_detail_setting_btn) {
            // Asks for confirmation before clearing all messages on this page.
            // ClearMessagesListener handles the answer.
            ConfirmDialogHelper.show(this, "是否清空当前页面所有消息？", new ClearMessagesListener(this));
        }
        // Return button: unless the stored flag is "1", the connection is dropped. The activity
        // then sets RESULT_OK, leaves the ActivityManager stack and finishes, the same steps as
        // the back key.
        if (view.getId() == R.id.session_detail_return_tv) {
            if (!SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0").equals("1")) {
                ConnectionManager.disconnect();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            SessionDetailsActivity.this.finish();
        }

    }

    /**
     * send the normal message
     * @param message
     * @param flag
     */
    private void SendNormalMessage(final String message, boolean flag) {
        // Null, empty or whitespace-only text shows a toast and sends nothing; " " fails because
        // trim() makes it empty.
        if (message == null || TextUtils.isEmpty(message.trim())) {
            showToast("发送的消息不能为空");
            return;
        }
        LogUtil.showLogI(TAG, "sendMessage:" + message);
        String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean imBean = new MessBean();
        ImccBean imcc = new ImccBean();
        RequestBean request = new RequestBean();
        CommandBean command = new CommandBean();
        MessageBean mMessage = new MessageBean();
        command.setCode("sendmessage2");

        request.setSequence(sequence);
        mMessage.setDatetime("" + System.currentTimeMillis());
        mMessage.setContent(message);
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(UUID.randomUUID().toString());
        request.setMessage(mMessage);
        imcc.setCommand(command);
        imcc.setRequest(request);

        imBean.setImcc(imcc);


        String xmlResult = XmlTool.sendMessage2(imBean);
        MessageDao.saveMessage(imBean);
        XmlSocketSender.getInstance().send(xmlResult);
        // this is the normal status to show messages
        mList.add(imBean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        // MessageSentListener is registered after the send and is given this message's request.
        ImMessageSender.getInstance().setSendCallback(new MessageSentListener(this,request));
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * send the click feature message from the result-message
     * see the click event only when occour the multchoiceType
     * @param display
     * @param content
     */
    private void SendClickNormalMessage(final String display, final String content) {
        if (content == null || TextUtils.isEmpty(content)) {
            showToast("发送的消息不能为空");
            return;
        }
        String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean imBean = new MessBean();
        ImccBean imcc = new ImccBean();
        RequestBean request = new RequestBean();
        CommandBean command = new CommandBean();
        MessageBean mMessage = new MessageBean();
        command.setCode("sendmessage2");

        request.setSequence(sequence);
        mMessage.setDatetime("" + System.currentTimeMillis());
        mMessage.setContent(content);
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(UUID.randomUUID().toString());
        request.setMessage(mMessage);
        imcc.setCommand(command);
        imcc.setRequest(request);

        imBean.setImcc(imcc);


        String xmlResult = XmlTool.sendMessage2(imBean);

        XmlSocketSender.getInstance().send(xmlResult);
        // the displayed text is stored instead of the sent content
        imBean.getImcc().getRequest().getMessage().setContent(display);
        MessageDao.saveMessage(imBean);
        //This is the normal state to print out messages
        mList.add(imBean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        ImMessageSender.getInstance().setSendCallback(new ClickMessageSentListener(this,request));
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * set the photo for returned button
     * @param targetTV
     * @param intRsize
     * @param intRes
     */
    private void setReturnImage(final TextView targetTV, int intRsize, final int intRes) {
        // Scales the drawable to an intRsize dp square, for example 30 dp converted through
        // AppUtil.dip2px. It is set as the left compound drawable of targetTV.
        Drawable rightDraw = getResources().getDrawable(intRes);
        rightDraw.setBounds(0, 0, AppUtil.dip2px(this, intRsize), AppUtil.dip2px(this, intRsize));
        targetTV.setCompoundDrawables(rightDraw, null, null, null);
    }

    /**
     * In the picture listener
     * click the picture and the camera taken pictures
     */
    private void initPicListener() {
        // Both listeners are built with this activity; the null check covers a call made before
        // initAttachView creates the fragment.
        if (oneAttachFragment != null) {
            //selete the picture
            oneAttachFragment.setOnChoosePictureListener(new ChoosePictureListener(this));
            //click the camera and take pictures
            oneAttachFragment.setOnTakePictureListener(new TakePictureListener(this));
        }
    }

    /**
     * record audio  from audio button
     */
    private void RecordListener() {
        // A finished recording is delivered to AudioFinishListener; onDestroy clears it on the
        // button.
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioFinishListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0").equals("1")) {
                ConnectionManager.disconnect();
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            SessionDetailsActivity.this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Upload the selected photos to the platform service crm
     * @param file
     */
    final void SendingImage(final File file) {
        // A null file is ignored. The row is saved and shown with placeholder content
        // "<weixin><img>" and the local path before the upload starts, so it appears at once. The
        // same msgID goes to the upload callback to tie the result to this row.
        if (file == null) {
            return;
        }

        final String msgID = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean imBean = new MessBean();
        ImccBean imcc = new ImccBean();
        RequestBean request = new RequestBean();
        CommandBean command = new CommandBean();
        MessageBean mMessage = new MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        mMessage.setDatetime("" + System.currentTimeMillis());
        mMessage.setContent("<weixin><img>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgID);
        request.setMessage(mMessage);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        imBean.setImcc(imcc);
        MessageDao.saveMessage(imBean);
        mList.add(imBean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadImage(file, msgID, imBean);
    }

    /**
     * Upload the recording file to the platform service crm  即将录音文件上传至平台服务
     * @param file
     */
    final void SendingVoice(final File file) {
        // Same flow as SendingImage with placeholder content "<weixin><voice>". The recording path
        // is stored through setimgPath.
        if (file == null) {
            return;
        }

        final String msgID = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean imBean = new MessBean();
        ImccBean imcc = new ImccBean();
        RequestBean request = new RequestBean();
        CommandBean command = new CommandBean();
        MessageBean mMessage = new MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        mMessage.setDatetime("" + System.currentTimeMillis());
        mMessage.setContent("<weixin><voice>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgID);
        request.setMessage(mMessage);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        imBean.setImcc(imcc);
        MessageDao.saveMessage(imBean);
        mList.add(imBean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadVoice(file, msgID, imBean);
    }

    /**
     * Upload the chosen file to the platform service crm
     * @param file
     */
    private void SendingFile(final File file) {
        // Same flow for a chosen file. It is reached from FileBroadcastReceiver, which has already
        // checked that the file exists.
        if (file == null) {
            return;
        }

        final String msgID = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean imBean = new MessBean();
        ImccBean imcc = new ImccBean();
        RequestBean request = new RequestBean();
        CommandBean command = new CommandBean();
        MessageBean mMessage = new MessageBean();
        command.setCode("sendmessage2");
        request.setSequence(sequence);
        mMessage.setDatetime("" + System.currentTimeMillis());
        mMessage.setContent("<weixin>< file>");
        request.setpositionFlag("1");
        request.setHostimnumber(hostNum);
        request.setCustimnumber(custId);
        request.setmsgID(msgID);
        request.setMessage(mMessage);
        request.setimgPath(file.getPath());
        imcc.setCommand(command);
        imcc.setRequest(request);
        imBean.setImcc(imcc);
        MessageDao.saveMessage(imBean);
        mList.add(imBean);
        mListView.scrollToPosition(mList.size() - 1);
        mAdapter.notifyDataSetChanged();
        UploadFile(file, msgID, imBean);
    }

    private void UploadImage(final File file, final String msgId, final MessBean bean) {
        // ImageUploadCallBack receives the saved bean and msgID so it can act on this message once
        // the upload finishes.
        FileUploader.upload(file).execute(new ImageUploadCallBack(this,bean, msgId));
    }

    private void UploadVoice(final File file, final String msgId, final MessBean bean) {
        // Logs whether the recording exists and its length before the upload, to help spot empty
        // recordings.
        LogUtil.showLogI(TAG, "录音文件：" + file.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + file.length());
        FileUploader.upload(file).execute(new VoiceUploadCallBack(this,bean, msgId));
    }

    private void UploadFile(final File file, final String msgId, final MessBean bean) {
        // The extension type from FileUtils is passed to FileTypeUploader together with the file.
        FileTypeUploader.upload(file, FileUtils.getExtensionType(file)).execute(new FileUploadCallBack(this, file, bean, msgId));
    }


    /**
     * Upload the file at the given path again
     * @param file
     */
    private void repeatSendFile(String file) {
        if(!NetworkUtil.isNetworkAvailable(this)){
            showToast("请检查网络····");
            return;
        }
        LogUtil.showLogI(TAG, "filePath:" + file);
        if(file != null){
            File f = new File(file) ;
            if(f.exists()){
                FileTypeUploader.upload(f,FileUtils.getExtensionType(f)).execute(new RepeatFileUploadCallBack(this,f));
            }
        }
    }

    /**
     *
     * @param isShow flag bit show or not show the keyboard
     * @param keyboardHeight it is the height soft-keyboard
     */
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        if(isShow){
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            if(mList!= null && mListView!= null){
                if(mList.size()> 0){
                    mListView.smoothScrollToPosition(mList.size() - 1);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        destoryWebSocketBroadcast();
        destoryNetWorldBroadcast();
        destoryFileBroadcast();
        destoryClickMsgBroadcast();
        ImMessageSender.getInstance().clearListeners();
        ChatServiceManager.getInstance().removeListener();
        ConnectionChangeReceiver.setCleanConnectChangeListener();
        ConnectionManager.getInstance().removeRequestCallBack();
        if(mAdapter!= null){
            mAdapter.release();
        }
        if (mSmallDialog != null) {
            mSmallDialog = null;
        }
        if(mBtnInputVoice!= null){
            mBtnInputVoice.setCleanAudioFinishRecorderListener();
        }
        if(mRequestCallBack != null){
            mRequestCallBack = null;
        }
        // Reads the flag saved in onCreate rather than the field, so the stored value decides.
        String messFlag =    SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
        if(!messFlag.equals("1")){
            ImMessageSender.getInstance().close();
        }
        if(messFlag.equals("1")){
            if(PreferenceHelper.isRunningUnreadService()){
                Intent intent = new Intent(this, NotifyService.class);
                startService(intent);
            }
        }

        super.onDestroy();
    }

    /**
     * register the socket disconnect BroadCastReceiver
     */
    public void registerWebSocketBroadcast() {
        // The receiver is created once and reused; it listens on the local broadcast action for
        // the web socket.
        if(mWebSocketBroadcast == null ){
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        registerLocalReceiver(mWebSocketBroadcast, filter);
    }

    /**
     * register the network changed BroadCastReceiver
     */
    public void registerNetWorkBroadcast() {
        // Listens for the system connectivity action on the ContextHelper context rather than as a
        // local receiver. destoryNetWorldBroadcast unregisters it on the same context.
        if(mNetWordBroadcast == null ){
            mNetWordBroadcast = new ConnectionChangeReceiver();
        }
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetWordBroadcast = new ConnectionChangeReceiver();
        ContextHelper.getContext().registerReceiver(mNetWordBroadcast, filter);
    }

    /**
     * register click the single message
     */
    public void registerClickMsgBroadcast() {
        // Click-message broadcasts carry the content and display text that
        // ClickMessageBroadcastReceiver forwards to SendClickNormalMessage.
        if(mClickMsgBroadcast == null ){
            mClickMsgBroadcast = new ClickMessageBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        registerLocalReceiver(mClickMsgBroadcast, filter);
    }
    /**
     * unregister the click the single message
     */
    private void destoryClickMsgBroadcast() {
        if (mClickMsgBroadcast != null) {
            unregisterLocalReceiver(mClickMsgBroadcast);
        }
    }
    /**
     * unregister network change
     */
    private void destoryNetWorldBroadcast() {
        if (mNetWordBroadcast != null) {
            ContextHelper.getContext().unregisterReceiver(mNetWordBroadcast);
        }
    }
    /**
     * unregister the disconnect to socket
     */
    private void destoryWebSocketBroadcast() {
        if (mWebSocketBroadcast != null) {
            unregisterLocalReceiver(mWebSocketBroadcast);
        }
    }
    /**
     * register the send file BroadCastReceiver
     */
    public void registerFileBroadcast() {
        if(mFileBroadcast == null ){
            mFileBroadcast = new FileBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // The action is the literal string "BROADCAST_RECEIVER_FILE_ACTION_KEY", so a sender must
        // use exactly this text.
        filter.addAction("BROADCAST_RECEIVER_FILE_ACTION_KEY");
        registerLocalReceiver(mFileBroadcast, filter);
    }

    /**
     * unregister the send file which choose from phone
     */
    private void destoryFileBroadcast() {
        if (mFileBroadcast != null) {
            unregisterLocalReceiver(mFileBroadcast);
        }
    }


    /**
     * Reads the file path from the broadcast. A missing extra is ignored, and a path with no file
     * behind it shows a toast instead of sending.
     */
    private class FileBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileName = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);
            if (fileName != null) {
                File file = new File(fileName);
                if (file.exists()) {
                    SendingFile(file);
                }else{
                    showToast("file不存在");
                }
            }
        }
    }

    /**
     * Forwards both extras unchanged. A null or empty content is rejected by
     * SendClickNormalMessage with a toast.
     */
    private class ClickMessageBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String display = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
            SendClickNormalMessage(display,content);
        }
    }

}
