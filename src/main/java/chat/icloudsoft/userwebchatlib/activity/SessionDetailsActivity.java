/*
 * Runs one customer chat screen. onCreate reads the session identifiers from the launching Intent
 * and saves them to shared preferences, then binds views and runs its setup steps in a fixed
 * order. Each outgoing text, image, voice or file message is built as a nested messBean, saved
 * through MessageDao, appended to mList and announced to mAdapter, then sent as XML. For media and
 * files the XML is sent only from the upload success callback. Incoming socket messages arrive
 * through the WebSocketManager listener and are saved and appended the same way. Four boolean
 * switch flags hold panel state shared by onClick, the text watcher and the incoming-message path.
 */
package chat.icloudsoft.userwebchatlib.activity;

import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import chat.icloudsoft.userwebchatlib.adapter.AttachmentPagerAdapter;
import chat.icloudsoft.userwebchatlib.adapter.ChatMessageAdapter;
import chat.icloudsoft.userwebchatlib.adapter.EmojiPagerAdapter;
import chat.icloudsoft.userwebchatlib.adapter.JazzyViewPager;
import chat.icloudsoft.userwebchatlib.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.bean.messBean;
import chat.icloudsoft.userwebchatlib.broadcast.WebSocketDisconnetBroadCast;
import chat.icloudsoft.userwebchatlib.db.MessageDao;
import chat.icloudsoft.userwebchatlib.fragment.AttachmentOneFragment;
import chat.icloudsoft.userwebchatlib.fragment.AttachmentTwoFragment;
import chat.icloudsoft.userwebchatlib.http.FileUpload;
import chat.icloudsoft.userwebchatlib.http.MediaUpload;
import chat.icloudsoft.userwebchatlib.net.HttpManager;
import chat.icloudsoft.userwebchatlib.net.MessageSender;
import chat.icloudsoft.userwebchatlib.net.WebSocketManager;
import chat.icloudsoft.userwebchatlib.task.TaskDispatcher;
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
import chat.icloudsoft.userwebchatlib.utils.PhotoTool;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;
import chat.icloudsoft.userwebchatlib.view.CirclePageIndicator;
import chat.icloudsoft.userwebchatlib.view.LoadingDialog;
import chat.icloudsoft.userwebchatlib.voice.AudioRecordButton;
import chat.icloudsoft.userwebchatlib.widget.ConfirmDialog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 消息对话界面
 */
public class SessionDetailsActivity extends BaseActivity implements View.OnClickListener, KeyboardChangeListener.KeyBoardListener {
    //输入框
    EditText mEtInput;

    //录音按钮
    AudioRecordButton mBtnInputVoice;

    //发送按钮
    Button mBtnSend;
    /**
     * Opens a confirmation dialog that deletes every stored message and empties the list.
     */
    private Button mBtnSetting;

    //语音切换键盘按钮
    ImageView mIvVoice;
    //表情
    ImageView mIvEmoji;
    /**
     * Shown while the input is empty and hidden once text is typed; the text watcher swaps it with
     * mBtnSend.
     */
    ImageView mIvAttachment;

    /**
     * Holds the five emoji grid pages built in initEmojiView; the indicator below it records the
     * selected page.
     */
    JazzyViewPager mEmoji_ViewPager;
    CirclePageIndicator mEmoji_indicator;
    /**
     * Its adapter receives only the first attachment fragment through mFragmentsList.
     */
    ViewPager mAttachMentViewPager;

    /**
     * Shows mList through ChatMessageAdapter; every change to mList is followed by a notify call
     * on mAdapter.
     */
    RecyclerView mListView;
    LinearLayout mLLChatView;
    RelativeLayout mRlSessionTitleBar;
    TextView mTvUserName;
    TextView mTvReturn;
    /**
     * Emoji and attachment panels; onClick toggles them, and onKeyboardChange hides both whenever
     * the keyboard appears.
     */
    FrameLayout mFlEmojiContent;
    FrameLayout mFlAttachmentContent;
    /**
     * Filled in initEvent and read in initEmojiView, so initEvent must run first.
     */
    Map<String, Integer> IvEmojiKeySet;
    WindowManager.LayoutParams mParams;
    View rootView;
    //附件开关标志键
    boolean AttachSwitchFlag = false;
    //表情开关标志键
    boolean EmnojiSwitchFlag = false;
    //语音开关标志键
    boolean VoiceSwitchFlag = false;
    //发送按钮和分享按钮切换标志
    boolean SendButttonFlag = false;

    //    发送过来的数据
    String hostNum;
    /**
     * custId is also the key used to load history from MessageDao in init.
     */
    String custId;
    String imUserNick;
    String imUserGender;
    String imUserBirthday;
    String imUserCityId;
    String imUserIP;
    /**
     * JSON array of PropertyBean that welcomeImcc expands into property XML elements.
     */
    String params;
    /**
     * A non-empty value selects the HAS_LOGO socket URL and sendInitXml; null or empty selects the
     * NO_LOGO URL and sendInitXmlNoLogo.
     */
    String strIMUserheadimgurl;
    /**
     * Raw MessageFlag extra. Only "1" is persisted as is; the return and back handlers read the
     * persisted value to decide whether TaskDispatcher is shut down.
     */
    private String messFlag;

    /**
     * Kept in a field so initPicListener can attach its gallery and camera callbacks after
     * initAttachView creates it.
     */
    AttachmentOneFragment oneAttachFragment;
    List<Fragment> mFragmentsList = new ArrayList<>();

    ChatMessageAdapter mAdapter;

    /**
     * The same list instance is handed to ChatMessageAdapter, so adding to it is what makes a
     * message visible once the adapter is notified.
     */
    List<messBean> mList = new ArrayList<>();
    /**
     * Shared by all instances and used only to parse params in welcomeImcc.
     */
    private static Gson mGson = new Gson();
    private static final String TAG = "SessionDetailsActivity";
    /**
     * Created in onCreate with this activity as its KeyBoardListener, so it reports to
     * onKeyboardChange.
     */
    private KeyboardChangeListener mKeyboardChangeListener;
    /**
     * The four receivers are created and registered in initData and unregistered in onDestroy.
     */
    ClickMessageReceiver mClickMsgBroadcast;
    WebSocketDisconnetBroadCast mWebSocketBroadcast;
    ConnectionChangeReceiver mNetWordBroadcast;
    private FileReceiver mFileBroadcast;
    /**
     * Shown at startup. It is dismissed after 6000 ms, or earlier by the connectivity callback
     * when the socket is already connected or the network is down.
     */
    LoadingDialog mSmallDialog = null;
    /**
     * Set only when a connectivity report says true; nothing in this class sets it back to false.
     */
    boolean isNetWorldFlag = false;

    /**
     * The setup calls after view binding run in a fixed order. initEvent must fill IvEmojiKeySet
     * before initEmojiView reads it. initAttachView must create oneAttachFragment before its pick
     * listeners are set. init must create mAdapter before any listener in initListenter can append
     * a message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_session_detail_layout);
        // Created lazily, so the field is never null after this point.
        if (mSmallDialog == null) {
            mSmallDialog = new LoadingDialog(this);
        }
        mSmallDialog.show();
        // Fallback dismissal after 6000 ms. It checks isShowing and isFinishing so a dialog
        // already closed, or one on a finishing activity, is left alone.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mSmallDialog != null && mSmallDialog.isShowing()) {
                    if (!isFinishing()) {
                        mSmallDialog.dismiss();
                    }
                }
            }
        }, 6000);

        Intent intent = getIntent( );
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
            // Normalizes the flag before storing it: "1" stays "1", while null or any other value,
            // such as "2", is stored as "0".
            if (messFlag == null) {
                SPUtil.putString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            } else if (messFlag.equals("1")) {
                SPUtil.putString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.MessFlagKey, messFlag);
            } else {
                SPUtil.putString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            }
            strIMUserheadimgurl = intent.getStringExtra("strIMUserheadimgurl");
            // If either hostNum or custId is missing, onCreate stops here with only the layout and
            // the flag set, so no views are bound and none of the setup below runs.
            if (hostNum == null || custId == null) {
                return;
            }
        }
        // Persists the session identifiers under fixed preference keys so code outside this
        // activity can read them.
        SPUtil.putString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, hostNum);
        SPUtil.putString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, custId);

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
        rootView = getWindow( ).getDecorView( );
        mParams = getWindow( ).getAttributes( );
        mKeyboardChangeListener = new KeyboardChangeListener(this);
        mKeyboardChangeListener.setKeyBoardListener(this);
        // The head image URL is stored under "CUSTOM_LOGO_KEY" even when it is null.
        SPUtil.putString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, "CUSTOM_LOGO_KEY", strIMUserheadimgurl);

        //初始化HTTP请求
        initRequest( );

        //事件绑定初始化
        initEvent( );
        //底部返回键布局・
        setReturnImage(mTvReturn, 30, R.drawable.return_background_btn_selector);
        //初始化表情布局
        initEmojiView( );
        //初始化附件布局
        initAttachView( );
        //初始化消息列表初始化
        init( );
        //初始化监听
        initListenter( );
        //加载注册的广播
        initData( );
    }

    /**
     * 注册 全局广播
     */
    private void initData() {
        // Registers the socket, network, file and click receivers, then installs the connectivity
        // callback that decides whether to reopen the socket.
        registerWebSocketBroadcast( );
        registerNetWorkBroadcast( );
        registerFileBroadcast( );
        registerClickMsgBroadcast( );
        // The UI part of the callback is posted through runOnUiThread, so dialog and socket calls
        // happen on the main thread whatever thread reports the change.
        ConnectionChangeReceiver.getConnectChanageListener(new ConnectionChangeReceiver.ConnectChanageListener( ) {
            @Override
            public void onConnectSuccess(final boolean isNetWorkState) {
                // Only a true report is stored; a false report leaves any earlier true value in
                // place.
                if (isNetWorkState) {
                    isNetWorldFlag = isNetWorkState;
                }
                runOnUiThread(new Runnable( ) {
                    @Override
                    public void run() {
                        if (isNetWorldFlag) {
                            // When the socket is already connected, there is nothing to reopen, so
                            // the dialog is dismissed and the callback stops.
                            if (WebSocketManager.getInstance( ).connected( )) {
                                mSmallDialog.dismiss( );
                                return;
                            }
                            String webSocketUrl;
                            // Picks the stored socket URL by logo presence: a non-empty head image
                            // URL reads WORLD_WEBSOCKET_URL_HAS_LOGO, otherwise
                            // WORLD_WEBSOCKET_URL_NO_LOGO, with "" as the default for either.
                            if (null != strIMUserheadimgurl && !TextUtil.isEmpty(strIMUserheadimgurl)) {
                                webSocketUrl = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.WORLD_WEBSOCKET_URL_HAS_LOGO, "");
                            } else {
                                webSocketUrl = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.WORLD_WEBSOCKET_URL_NO_LOGO, "");
                            }
                            if (webSocketUrl != null) {
                                WebSocketManager.getInstance( ).open(webSocketUrl);
                            }
                        } else {
                            // No network has been reported, so the loading dialog is closed.
                            mSmallDialog.dismiss( );
                        }
                    }
                });
            }
        });

    }

    /**
     * 事件监听
     */
    private void initListenter() {
        //录音监听
        RecordListener( );
        //http请求监听
        HttpManager.getInstance( ).setHttpListener(new HttpManager.HttpListener( ) {

            // Runs when HttpManager finishes the init started in initRequest. It opens the socket
            // with the URL chosen by the same logo rule, and an empty URL skips the open.
            @Override
            public void onInitSuccess() {
                String url;
                if (strIMUserheadimgurl != null && !TextUtil.isEmpty(strIMUserheadimgurl)) {
                    url = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.WORLD_WEBSOCKET_URL_HAS_LOGO, "");

                } else {
                    url = SPUtil.getString(SessionDetailsActivity.this, Constant.Sp_Name_Ucc, Constant.WORLD_WEBSOCKET_URL_NO_LOGO, "");
                }

                if (url != null && !TextUtil.isEmpty(url)) {
                    WebSocketManager.getInstance( ).open(url);
                }
            }
        });

        // Handles every message pushed over the socket. The message is saved before the view
        // checks, so it is persisted even when the list or its views are missing.
        WebSocketManager.getInstance( ).setHttpParListener(new WebSocketManager.HttpParListener( ) {

            @Override
            public void DataInitSuccess(messBean message) {
                LogUtil.showLogI( TAG, "接收过来的数据成功" );
                //保存数据
                MessageDao.saveMessage(message);
                if (mList == null || mListView == null) {
                    return;
                }

                // A null message is still passed to saveMessage above; only the display steps are
                // skipped.
                if (message != null) {
                    mList.add(message);
                    LogUtil.showLogI( TAG, "message:" + message.getImcc( ).getResponse( ).getMessage( ).getContent( ) );
                    // Reports only the new last position: if the list holds 5 items after the add,
                    // position 4 is inserted.
                    mAdapter.notifyItemInserted(mList.size( ) - 1);
                } else {
                    return;
                }


                // While the emoji or attachment panel is open, the final mListView call with the
                // last index is skipped.
                if (EmnojiSwitchFlag || AttachSwitchFlag) {
                    return;
                }
                if (mList.size( ) == 0) {
                    return;
                }
                mListView.d(mList.size( ) - 1);
            }
        });

        // When this input callback fires, the path held in PhotoTool.ImgPath is wrapped in a File
        // and passed to SendingImage, which checks only for null, not for existence.
        setOnKeyInputListener(new dataChangeListenter( ) {
            @Override
            public void KeyInputListener() {
                String imgPath = PhotoTool.getInstance( ).ImgPath;
                File file = new File(imgPath);
                LogUtil.showLogI( TAG, "imgPath：" + imgPath );
                LogUtil.showLogI( TAG, "使用KEY监听" );
                SendingImage(file);
            }
        });
    }

    //发送欢迎词
    final void welcomeImcc(String deviceId) {
        // Builds the session init XML. Each params entry, for example [{"key":"a","value":"b"}],
        // becomes one property element from XmlTool, and the elements are concatenated in array
        // order.
        StringBuilder builder = new StringBuilder("");
        if (params != null && !TextUtil.isEmpty(params)) {
            // Gson throws a JsonSyntaxException when params is not valid JSON for a list of
            // PropertyBean.
            List<PropertyBean> result = mGson.fromJson(params, new TypeToken<List<PropertyBean>>( ) {
            }.getType( ));

            for (PropertyBean bean : result) {
                String elementORaddAttribute = XmlTool.elementORaddAttribute("property", bean.key, bean.value);
                builder.append(elementORaddAttribute);
            }
        }
        // Bundles the profile extras and the concatenated property XML for the XmlTool builders.
        PropertyInfo info = new PropertyInfo( );
        info.imUserNick = imUserNick;
        info.imUserGender = imUserGender;
        info.imUserCityId = imUserCityId;
        info.imUserBirthday = imUserBirthday;
        info.imUserIP = imUserIP;
        info.params = builder.toString( );
        info.strIMUserheadimgurl = strIMUserheadimgurl;
        String result;
        // Both branches send a freshly generated UUID and differ only in the builder, chosen by
        // whether a head image URL is present.
        if (strIMUserheadimgurl != null && !TextUtil.isEmpty(strIMUserheadimgurl)) {
            result = XmlTool.sendInitXml(hostNum, custId,
                    deviceId, UUID.randomUUID( ).toString( ), info);
            LogUtil.showLogI( TAG, "result:" + result );
            WebSocketManager.getInstance( ).send(result);
        } else {
            result = XmlTool.sendInitXmlNoLogo(hostNum, custId,
                    deviceId, UUID.randomUUID( ).toString( ), info);
            LogUtil.showLogI( TAG, "result:" + result );
            WebSocketManager.getInstance( ).send(result);
        }
    }


    //初始化消息列表
    final void init() {
        // Reloads from scratch: the list is emptied, then refilled with the stored history for
        // custId before the adapter is built.
        mList.clear( );
        //首先从本地数据库查询历史消息
        List<messBean> messBeen = MessageDao.queryMessages(custId);
        mList.addAll(messBeen);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.b(LinearLayoutManager.VERTICAL);
        mListView.setLayoutManager(layoutManager);
        // The adapter receives mList itself and the RecyclerView, so later additions to mList show
        // after a notify call.
        mAdapter = new ChatMessageAdapter(this, mList, mListView);
        mListView.d(mList.size( ) - 1);
        mListView.setAdapter(mAdapter);
        // The attached scroll listener has an empty onScrolled and does not react to scrolling.
        mListView.setOnScrollListener(new RecyclerViewListView( ));
        //输入键盘回车事件监听
        mEtInput.setOnKeyListener(new EditText.OnKeyListener( ) {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;
            }
        });
    }

    //事件初始化
    private void initEvent() {
        // Loads the emoji map that initEmojiView reads next.
        IvEmojiKeySet = InitEmojiUtils.initFaceMap( );
        mIvAttachment.setOnClickListener(this);
        mIvVoice.setOnClickListener(this);
        mBtnInputVoice.setOnClickListener(this);
        mIvEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        mTvReturn.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        mEtInput.addTextChangedListener(new TextWatcher( ) {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Swaps the attachment icon and the send button: empty input shows the icon, any text
            // shows the button. SendButttonFlag records which one is visible for onClick.
            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s) || TextUtil.isEmpty(s.toString( ))) {
                    mIvAttachment.setVisibility(View.VISIBLE);
                    mBtnSend.setVisibility(View.GONE);
                    SendButttonFlag = false;
                } else {
                    mIvAttachment.setVisibility(View.GONE);
                    mBtnSend.setVisibility(View.VISIBLE);
                    SendButttonFlag = true;
                }
            }
        });
    }

    //初始化表情布局
    private void initEmojiView() {
        // Copies the map keys into a list, so the order of keys across pages follows the map's
        // keySet iteration order.
        Set<String> keySet = IvEmojiKeySet.keySet( );
        List<String> emojiKey = new ArrayList<String>( );
        emojiKey.addAll(keySet);
        List<View> views = new ArrayList<View>( );
        // Builds exactly five grid pages, each given its page index, the input box to insert into,
        // and the full key list.
        for (int i = 0; i < 5; i++) {
            views.add(InitEmojiUtils.getGridView(this, i, mEtInput, emojiKey));
        }
        EmojiPagerAdapter emojiPagerAdapter = new EmojiPagerAdapter(views, mEmoji_ViewPager);
        mEmoji_ViewPager.setAdapter(emojiPagerAdapter);
        // InitEmojiUtils.mCurrentPage is static, so the last viewed emoji page is restored across
        // activity instances.
        mEmoji_ViewPager.setCurrentItem(InitEmojiUtils.mCurrentPage);
        mEmoji_indicator.setViewPager(mEmoji_ViewPager);
        emojiPagerAdapter.notifyDataSetChanged( );
        //记录当前表情页
        mEmoji_indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener( ) {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                InitEmojiUtils.mCurrentPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //显示布局
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void initAttachView() {
        // Both attachment fragments are added to the pager's container by the transaction, but
        // only the first goes into mFragmentsList and the pager adapter.
        oneAttachFragment = new AttachmentOneFragment( );
        AttachmentTwoFragment twoAttachFragment = new AttachmentTwoFragment( );
        //动态添加fragment标签
        FragmentManager fragmentManager = getFragmentManager( );
        FragmentTransaction transaction = fragmentManager.beginTransaction( );
        transaction.add(R.id.session_detail_attachment_viewpager, oneAttachFragment);
        transaction.add(R.id.session_detail_attachment_viewpager, twoAttachFragment);
        // commitAllowingStateLoss commits even after the activity state is saved, at the cost of
        // this transaction not being restored.
        transaction.commitAllowingStateLoss( );
        mFragmentsList.add(oneAttachFragment);
        AttachmentPagerAdapter adapter = new AttachmentPagerAdapter(this, mFragmentsList);
        mAttachMentViewPager.setAdapter(adapter);
        mAttachMentViewPager.setCurrentItem(0);
        // Must run after oneAttachFragment is assigned above, because initPicListener skips
        // everything when it is null.
        initPicListener( );
    }

    //点击事件监听
    @Override
    public void onClick(View v) {

        //点击附属按钮
        if (v.getId( ) == R.id.session_detail_attachment_iv) {
            //隐藏键盘
            HideJanPan(mEtInput);
            // Toggles the attachment panel. Opening it closes the emoji panel and clears its flag;
            // closing it hides only the attachment panel. It always returns to text-input mode,
            // and VoiceSwitchFlag is left unchanged.
            AttachSwitchFlag = !AttachSwitchFlag;
            if (AttachSwitchFlag) {
                EmnojiSwitchFlag = false;
                mFlAttachmentContent.setVisibility(View.VISIBLE);
                mFlEmojiContent.setVisibility(View.GONE);
            } else {
                mFlAttachmentContent.setVisibility(View.GONE);
            }
            mIvEmoji.setVisibility(View.VISIBLE);
            mEtInput.setVisibility(View.VISIBLE);
            mBtnInputVoice.setVisibility(View.GONE);
            // If text is already present, the send button is shown in place of the attachment
            // icon.
            if (SendButttonFlag) {
                mBtnSend.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mIvAttachment.setClickable(true);
            }
            //滚动到底部
            if (mList == null || mListView == null) {
                return;
            }
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
        }

        //点击语音按钮
        if (v.getId( ) == R.id.session_detail_voice_iv) {
            //隐藏键盘
            HideJanPan(mEtInput);
            // Voice mode hides the text input, emoji icon and both panels, shows the record
            // button, and clears both panel flags. Leaving voice mode shows the text input and the
            // send button.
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
                AttachSwitchFlag = false;
                EmnojiSwitchFlag = false;
            } else {
                mBtnInputVoice.setVisibility(View.GONE);
                mEtInput.setVisibility(View.VISIBLE);
                mIvEmoji.setVisibility(View.VISIBLE);
                mIvAttachment.setVisibility(View.GONE);
                mBtnSend.setVisibility(View.VISIBLE);
                mBtnSend.setClickable(true);
            }
        }

        //点击表情按钮
        if (v.getId( ) == R.id.session_detail_emoji_iv) {
            //隐藏键盘
            HideJanPan(mEtInput);
            // Toggles the emoji panel; opening it clears AttachSwitchFlag and hides the attachment
            // panel.
            EmnojiSwitchFlag = !EmnojiSwitchFlag;
            if (EmnojiSwitchFlag) {
                AttachSwitchFlag = false;
                mFlEmojiContent.setVisibility(View.VISIBLE);
                mFlAttachmentContent.setVisibility(View.GONE);
            } else {
                mFlEmojiContent.setVisibility(View.GONE);
            }
            //滚动到底部
            if (mList == null || mListView == null) {
                return;
            }
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
        }

        //点击发送按钮
        if (v.getId( ) == R.id.session_detail_send_btn) {
            // Sends the current input text; the box is cleared afterwards even when the send was
            // rejected as empty.
            SendNormalMessage(mEtInput.getText( ).toString( ), true);
            //清空输入框
            mEtInput.setText("");
        }

        //清空切换提示框
        if (v.getId( ) == R.id.session_detail_setting_btn) {
            // Only a confirmed dialog clears messages: the store is wiped through
            // MessageDao.delete, then the in-memory list, then the adapter is refreshed.
            ConfirmDialog.show(SessionDetailsActivity.this, "是否清空当前页面所有消息？", new ConfirmDialog.PushVideoDialogListener( ) {
                @Override
                public void onClick() {
                    MessageDao.delete( );
                    mList.clear( );
                    mAdapter.notifyDataSetChanged( );
                }
            });
        }

        //点击返回按钮
        if (v.getId( ) == R.id.session_detail_return_tv) {
            // TaskDispatcher is shut down unless the persisted MessFlagKey is "1"; the stored
            // default "0" therefore means shutdown. The back key applies the same rule.
            if (!SPUtil.getString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0").equals("1")) {
                TaskDispatcher.shutdown( );
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish( );
        }

    }

    //Sending Normal Message
    private void SendNormalMessage(String desc, boolean sendFlag) {
        // Rejects null and whitespace-only text; for example "   " trims to empty and shows a
        // toast instead of sending.
        if (desc == null || TextUtils.isEmpty(desc.trim( ))) {
            SessionDetailsActivity.this.showToast("发送的消息不能为空");
        } else {
            LogUtil.showLogI( TAG, "desc:" + desc );
            // Every outgoing message reads the stored sequence, defaulting to "0", marks
            // positionFlag "1", and gets a fresh UUID as msgID.
            String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            messBean messBean = new messBean( );
            messBean.ImccBean imBean = new messBean.ImccBean( );
            final messBean.ImccBean.RequestBean requestBean = new messBean.ImccBean.RequestBean( );
            messBean.ImccBean.CommandBean commandBean = new messBean.ImccBean.CommandBean( );
            messBean.ImccBean.RequestBean.MessageBean messageBean = new messBean.ImccBean.RequestBean.MessageBean( );
            commandBean.setCode("sendmessage2");
            requestBean.setSequence(sequence);
            messageBean.setDatetime(System.currentTimeMillis( ) + "");
            messageBean.setContent(desc);
            requestBean.setpositionFlag("1");
            requestBean.setHostimnumber(hostNum);
            requestBean.setCustimnumber(custId);
            requestBean.setmsgID(UUID.randomUUID( ).toString( ));
            requestBean.setMessage(messageBean);
            imBean.setCommand(commandBean);
            imBean.setRequest(requestBean);
            messBean.setImcc(imBean);

//        发送消息
            String result = XmlTool.sendMessage2(messBean);

//        保存聊天数据
            MessageDao.saveMessage(messBean);
            //发送数据
            MessageSender.getInstance( ).send(result);

            // The text message appears in the list after it is saved and handed to MessageSender.
            mList.add(messBean);
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );

            //回调监听
            WebSocketManager.getInstance( ).setMessTmListener(new WebSocketManager.MessTmListen( ) {
                @Override
                public void MessageListener() {
                }
            });
            LogUtil.showLogI( TAG, "xmlResult:" + result );
        }
    }

    //点击消息发送
    private void SendClickNormalMessage(String display, String desc) {
        // Unlike SendNormalMessage, the content is not trimmed, so whitespace-only content is
        // sent; display is not checked at all.
        if (desc == null || TextUtils.isEmpty(desc)) {
            SessionDetailsActivity.this.showToast("发送的消息不能为空");
        } else {
            String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            messBean messBean = new messBean( );
            messBean.ImccBean imBean = new messBean.ImccBean( );
            final messBean.ImccBean.RequestBean requestBean = new messBean.ImccBean.RequestBean( );
            messBean.ImccBean.CommandBean commandBean = new messBean.ImccBean.CommandBean( );
            messBean.ImccBean.RequestBean.MessageBean messageBean = new messBean.ImccBean.RequestBean.MessageBean( );
            commandBean.setCode("sendmessage2");
            requestBean.setSequence(sequence);
            messageBean.setDatetime(System.currentTimeMillis( ) + "");
            messageBean.setContent(desc);
            requestBean.setpositionFlag("1");
            requestBean.setHostimnumber(hostNum);
            requestBean.setCustimnumber(custId);
            requestBean.setmsgID(UUID.randomUUID( ).toString( ));
            requestBean.setMessage(messageBean);
            imBean.setCommand(commandBean);
            imBean.setRequest(requestBean);
            messBean.setImcc(imBean);
//        发送消息
            final String result = XmlTool.sendMessage2(messBean);
            // The XML is built and sent with the content value, and only then is the content
            // replaced by display for saving and showing. For example, content "opt_2" with
            // display "Option two" sends "opt_2" but stores and shows "Option two".
            MessageSender.getInstance( ).send(result);
            //本地显示与保存使用展示文本
            messBean.getImcc( ).getRequest( ).getMessage( ).setContent(display);
//        保存聊天数据
            MessageDao.saveMessage(messBean);

            mList.add(messBean);
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
            //回调监听
            WebSocketManager.getInstance( ).setMessTmListener(new WebSocketManager.MessTmListen( ) {
                @Override
                public void MessageListener() {

                }
            });
            LogUtil.showLogI( TAG, "xmlResult:" + result );
        }
    }

    /**
     * Sizes the drawable to a w-by-w square in dp converted to pixels, for example 30 dp, because
     * setCompoundDrawables draws only with explicit bounds.
     */
    private void setReturnImage(TextView view, int w, int img) {
        Drawable drawable = getResources( ).getDrawable(img);
        drawable.setBounds(0, 0, AppUtil.dip2px(this, w), AppUtil.dip2px(this, w));
        view.setCompoundDrawables(drawable, null, null, null);
    }


    //初始化请求
    final void initRequest() {
        // HttpManager init runs on a TaskDispatcher task, and its completion arrives at the
        // onInitSuccess listener registered in initListenter.
        TaskDispatcher.execute(new TaskDispatcher.taskIint( ) {
            @Override
            public void taskInit() {
                HttpManager.getInstance( ).init(ContextHelper.getContext( ));
            }
        });
    }

    //初始化图片选择区域
    private void initPicListener() {
        // Both pick callbacks set PhotoTool.ActivityFlag to true before opening the gallery or
        // camera; nothing is attached when the fragment is null.
        if (oneAttachFragment != null) {
            oneAttachFragment.setOnChoosePictureListener(new AttachmentOneFragment.ChoosePictureListener( ) {
                @Override
                public void choosePicture() {
                    PhotoTool.getInstance( ).ActivityFlag = true;
                    openGallery( );
                }
            });

            oneAttachFragment.setOnTakePictureListener(new AttachmentOneFragment.TakePictureListener( ) {
                @Override
                public void takePicture() {
                    PhotoTool.getInstance( ).ActivityFlag = true;
                    openCamera(SessionDetailsActivity.this);
                }
            });
        }
    }

    //初始化语音区域
    private void RecordListener() {
        //录音监听录音完成事件
        mBtnInputVoice.setAudioFinishRecorderListener(new AudioRecordButton.AudioFinishRecorderListener( ) {
            @Override
            public void onFinish(float seconds, File file) {
                //发送语音文件
                SendingVoice(file);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back applies the same shutdown rule and stack removal as the return button, then still
        // passes the key to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!SPUtil.getString(ContextHelper.getContext( ), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0").equals("1")) {
                TaskDispatcher.shutdown( );
            }
            setResult(RESULT_OK);
            ActivityManager.popStackActivity(this);
            finish( );
        }
        return super.onKeyDown(keyCode, event);
    }

    //发送图片
    final void SendingImage(File path) {
        // The image message carries a fixed placeholder content string and the local path in
        // imgPath. It is saved and shown before the upload starts. The same uniqueId is passed to
        // UploadImage so the later dispatch XML carries this message's id.
        if (path != null) {
//            发送图片信息
            String uniqueId = UUID.randomUUID( ).toString( );
            String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            messBean messBean = new messBean( );
            messBean.ImccBean imBean = new messBean.ImccBean( );
            messBean.ImccBean.RequestBean requestBean = new messBean.ImccBean.RequestBean( );
            messBean.ImccBean.CommandBean commandBean = new messBean.ImccBean.CommandBean( );
            messBean.ImccBean.RequestBean.MessageBean messageBean = new messBean.ImccBean.RequestBean.MessageBean( );
            commandBean.setCode("sendmessage2");
            requestBean.setSequence(sequence);
            messageBean.setDatetime(System.currentTimeMillis( ) + "");
            messageBean.setContent("<weixin><img>");
            requestBean.setpositionFlag("1");
            requestBean.setHostimnumber(hostNum);
            requestBean.setCustimnumber(custId);
            requestBean.setmsgID(uniqueId);
            requestBean.setMessage(messageBean);
            requestBean.setimgPath(path.getPath( ));
            imBean.setCommand(commandBean);
            imBean.setRequest(requestBean);
            messBean.setImcc(imBean);
//          存储图片聊天信息
            MessageDao.saveMessage(messBean);
//          更新布局
            mList.add(messBean);
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
            //发送图片
            UploadImage(path, uniqueId, messBean);
        }
    }

    //发送语音
    final void SendingVoice(File file) {
        // Built like the image message, but with the voice placeholder content; the file path goes
        // into imgPath and uuid is reused for the upload.
        if (file != null) {
            String uuid = UUID.randomUUID( ).toString( );
//            一,发送信息
            String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            messBean messBean = new messBean( );
            messBean.ImccBean imBean = new messBean.ImccBean( );
            messBean.ImccBean.RequestBean requestBean = new messBean.ImccBean.RequestBean( );
            messBean.ImccBean.CommandBean commandBean = new messBean.ImccBean.CommandBean( );
            messBean.ImccBean.RequestBean.MessageBean messageBean = new messBean.ImccBean.RequestBean.MessageBean( );
            commandBean.setCode("sendmessage2");
            requestBean.setSequence(sequence);
            messageBean.setDatetime(System.currentTimeMillis( ) + "");
            messageBean.setContent("<weixin><voice>");
            requestBean.setpositionFlag("1");
            requestBean.setHostimnumber(hostNum);
            requestBean.setCustimnumber(custId);
            requestBean.setmsgID(uuid);
            requestBean.setMessage(messageBean);
            requestBean.setimgPath(file.getPath( ));
            imBean.setCommand(commandBean);
            imBean.setRequest(requestBean);
            messBean.setImcc(imBean);
//          存储语音聊天信息
            MessageDao.saveMessage(messBean);
//          更新布局
            mList.add(messBean);
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
            //五,发送语音
            UploadVoice(file, uuid, messBean);
        }
    }

    //发送照片
    private void UploadImage(File file, final String uuid, final messBean mBean) {
        //三,http请求上传图片文件
        MediaUpload.create(file).execute(new MediaUpload.HttpListener( ) {
            @Override
            public void onUpLoadImgSuccess(String imgId) {
                //四,发送websocket发送消息
                String filePath = MediaUpload.saveFileName;
                String result = XmlTool.dispatchfileXml(imgId, uuid, filePath);
                MessageSender.getInstance( ).send(result);
                MessageDao.getImgDB(mBean);
            }
        });
    }

    //发送语音
    private void UploadVoice(File file, final String uuid, final messBean messBean) {
        // Logs whether the recording exists and its size before upload, to help trace empty or
        // missing recordings.
        LogUtil.showLogI( TAG, "录音文件：" + file.exists( ) );
        LogUtil.showLogI( TAG, "录音文件大小：" + file.length( ) );
        // Same upload path as images, but the record is updated through MessageDao.getVoiceDB with
        // the returned id.
        MediaUpload.create(file).execute(new MediaUpload.HttpListener( ) {
            @Override
            public void onUpLoadImgSuccess(String imgId) {
                //四,发送websocket发送消息
                String filePath = MediaUpload.saveFileName;
                String result = XmlTool.dispatchfileXml(imgId, uuid, filePath);
                MessageSender.getInstance( ).send(result);
                //发送语音文件名字
                MessageDao.getVoiceDB(messBean, imgId);
            }
        });
    }

    //点击发送文件事件源
    private void SendingFile(File file) {
        // Same build-save-show sequence as image and voice, with the file placeholder content; the
        // upload in UploadFile then either updates or marks the saved record.
        if (file != null) {
            String uuid = UUID.randomUUID( ).toString( );
//            一,发送信息
            String sequence = SPUtil.getString(this, Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
            messBean messBean = new messBean( );
            messBean.ImccBean imBean = new messBean.ImccBean( );
            messBean.ImccBean.RequestBean requestBean = new messBean.ImccBean.RequestBean( );
            messBean.ImccBean.CommandBean commandBean = new messBean.ImccBean.CommandBean( );
            messBean.ImccBean.RequestBean.MessageBean messageBean = new messBean.ImccBean.RequestBean.MessageBean( );
            commandBean.setCode("sendmessage2");
            requestBean.setSequence(sequence);
            messageBean.setDatetime(System.currentTimeMillis( ) + "");
            messageBean.setContent("<weixin>< file>");
            requestBean.setpositionFlag("1");
            requestBean.setHostimnumber(hostNum);
            requestBean.setCustimnumber(custId);
            requestBean.setmsgID(uuid);
            requestBean.setMessage(messageBean);
            requestBean.setimgPath(file.getPath( ));
            imBean.setCommand(commandBean);
            imBean.setRequest(requestBean);
            messBean.setImcc(imBean);
//          存储文件聊天信息
            MessageDao.saveMessage(messBean);
//          更新布局
            mList.add(messBean);
            mListView.d(mList.size( ) - 1);
            mAdapter.notifyDataSetChanged( );
            //五,发送文件
            UploadFile(file, uuid, messBean);
        }
    }

    //点击发送文件
    private void UploadFile(final File path, final String uuid, final messBean mBean) {
        //二,上传文件信息
        String extensionType = chat.icloudsoft.userwebchatlib.utils.FileUtils.getExtensionType(path);
        // Success sends dispatch XML with the returned URL and the message uuid, then updates the
        // record through getFileDB. Failure stores the file as failed through saveFailedFile,
        // keeping the same uuid.
        FileUpload.create(path, extensionType).execute(new FileUpload.HttpVoiceListener( ) {
            @Override
            public void onUpLoadFileSuccess(String url) {
//                发送websocket文件消息
                String result = XmlTool.dispatchfileXml(url, uuid, path.getPath( ));
//                发送websocket文件通知
                MessageSender.getInstance( ).send(result);
//                存储文件记录
                MessageDao.getFileDB(mBean, url, uuid);
                LogUtil.showLogI( TAG, result );
            }

            @Override
            public void onUpLoadFileFailure() {
                //三,存储文件记录
                MessageDao.saveFailedFile(mBean, path, uuid);
            }
        });
    }

    /**
     * A resend needs network first, then a non-null path to an existing file. A new UUID is
     * generated on each success, so the resend is not tied to the original message id, and only a
     * toast reports the result.
     */
    private void repeatSendFile(String path) {
        //重新发送提示
        if (!NetworkUtil.isNetworkAvailable(SessionDetailsActivity.this)) {
            showToast("请检查网络····");
        } else {
            LogUtil.showLogI( TAG, "filePath:" + path );
            if (path == null) {
                return;
            }

            final File file = new File(path);
            if (file.exists( )) {
                String extensionType = FileUtils.getExtensionType(file);
                FileUpload.create(file, extensionType).execute(new FileUpload.HttpVoiceListener( ) {
                    @Override
                    public void onUpLoadFileSuccess(String url) {
                        //发送XML消息
                        String result = XmlTool.dispatchfileXml(url, UUID.randomUUID( ).toString( ), file.getPath( ));
                        MessageSender.getInstance( ).send(result);
                        showToast("发送成功");
                    }

                    @Override
                    public void onUpLoadFileFailure() {
                        showToast("发送失败");
                    }
                });

            }
        }


    }

    //键盘变化监听
    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        // Showing the keyboard hides both panels but leaves their switch flags set, so the next
        // icon tap toggles from the stored value.
        if (isShow) {
            mFlEmojiContent.setVisibility(View.GONE);
            mFlAttachmentContent.setVisibility(View.GONE);
            if (mList == null || mListView == null || mList.size( ) <= 0) {
                return;
            }
            // The guard ensures the list is non-empty, so the index passed is at least 0.
            mListView.f(mList.size( ) - 1);
        }
    }

    /**
     * Scroll listener with an empty onScrolled.
     */
    private class RecyclerViewListView extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    /**
     * Receives click-message broadcasts and forwards the display text and the content to
     * SendClickNormalMessage.
     */
    private class ClickMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String content = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Content_key);
            String display = intent.getStringExtra(Constant.BROADCAST_RECEIVER_ClickMsg_Display_key);
//            发送点击消息---
            SendClickNormalMessage(display, content);
        }
    }

    /**
     * Receives file-path broadcasts. A null path is ignored silently, a missing file shows a
     * toast, and an existing file is sent through SendingFile.
     */
    private class FileReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String path = intent.getStringExtra(Constant.BROADCAST_RECEIVER_File_Path);
            if (path != null) {
                File file = new File(path);
                if (file.exists( )) {
                    SendingFile(file);
                } else {
                    SessionDetailsActivity.this.showToast("file不存在");
                }
            }
        }
    }

    /**
     * Unregisters all four receivers; each helper checks its field for null first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy( );
        destoryWebSocketBroadcast( );
        destoryNetWorldBroadcast( );
        destoryFileBroadcast( );
        destoryClickMsgBroadcast( );
    }

    /**
     * Reuses an existing receiver instance and registers it through registerLocalReceiver for the
     * socket action only.
     */
    public void registerWebSocketBroadcast() {
        if (mWebSocketBroadcast == null) {
            mWebSocketBroadcast = new WebSocketDisconnetBroadCast( );
        }
        IntentFilter filter = new IntentFilter( );
        filter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        registerLocalReceiver(mWebSocketBroadcast, filter);
    }

    public void registerNetWorkBroadcast() {
        if (mNetWordBroadcast == null) {
            mNetWordBroadcast = new ConnectionChangeReceiver( );
        }
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        mNetWordBroadcast = new ConnectionChangeReceiver( );
        ContextHelper.getContext( ).registerReceiver(mNetWordBroadcast, filter);
    }


    /**
     * Registers the click-message receiver locally, for the action key that ClickMessageReceiver
     * handles.
     */
    public void registerClickMsgBroadcast() {
        if (mClickMsgBroadcast == null) {
            mClickMsgBroadcast = new ClickMessageReceiver( );
        }
        IntentFilter filter = new IntentFilter( );
        filter.addAction(Constant.BROADCAST_RECEIVER_Click_MSG_ACTION_KEY);
        registerLocalReceiver(mClickMsgBroadcast, filter);
    }


    /**
     * Guards against the receiver never having been created.
     */
    private void destoryClickMsgBroadcast() {
        if (mClickMsgBroadcast != null) {
            unregisterLocalReceiver(mClickMsgBroadcast);
        }
    }

    /**
     * Uses the same application context as registration, since unregistering from a different
     * context would not find the receiver.
     */
    private void destoryNetWorldBroadcast() {
        if (mNetWordBroadcast != null) {
            ContextHelper.getContext( ).unregisterReceiver(mNetWordBroadcast);
        }
    }


    private void destoryWebSocketBroadcast() {
        if (mWebSocketBroadcast != null) {
            unregisterLocalReceiver(mWebSocketBroadcast);
        }
    }

    /**
     * Registers the file receiver for the literal action string
     * "BROADCAST_RECEIVER_FILE_ACTION_KEY" rather than a Constant field, so senders must use
     * exactly this string.
     */
    public void registerFileBroadcast() {
        if (mFileBroadcast == null) {
            mFileBroadcast = new FileReceiver( );
        }
        IntentFilter filter = new IntentFilter( );
        filter.addAction("BROADCAST_RECEIVER_FILE_ACTION_KEY");
        registerLocalReceiver(mFileBroadcast, filter);
    }

    /**
     * Local unregistration for the file receiver, guarded against null.
     */
    private void destoryFileBroadcast() {
        if (mFileBroadcast != null) {
            unregisterLocalReceiver(mFileBroadcast);
        }
    }


}
