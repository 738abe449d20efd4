/*
 * Runs one chat session between the view and the messaging services: init copies the session bean
 * into shared preferences, then installs the request, receive and send-state listeners and the
 * broadcast receivers. Text sends build a sendmessage2 request, write its XML to the socket, store
 * the message and show it. Image, voice and file sends store and show the message first, then
 * upload the file and leave the rest to an upload listener that holds this presenter and the bean.
 * onDestroy unregisters the receivers and closes the singleton senders and connection that init
 * and the listeners depend on.
 */
package chat.icloudsoft.userwebchatlib.ui.session;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import androidx.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import chat.icloudsoft.userwebchatlib.WebSocketDisconnectBroadCast;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.data.db.MessageDao;
import chat.icloudsoft.userwebchatlib.data.remote.FileTypeUploader;
import chat.icloudsoft.userwebchatlib.data.remote.FileUploader;
import chat.icloudsoft.userwebchatlib.data.remote.connection.ConnectionManager;
import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;
import chat.icloudsoft.userwebchatlib.service.ImMessageSender;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.NetworkUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import java.io.File;
import java.util.List;
import java.util.UUID;

/**
 * Presenter for one chat session. It keeps the session settings in shared preferences, builds and
 * sends outgoing messages, and owns the listeners and broadcast receivers that must be
 * released in onDestroy.
 */
public class SessionPresenter implements SessionContract.Presenter {
    private static final String TAG = "SessionPresenter";
    boolean isNetWorldFlag;
    SessionContract.View mView;
    /**
     * Set once in the constructor; init tolerates null, but the send methods, loadHistorySession
     * and welcomeIMCC read it without a check and need a non-null bean.
     */
    SessionBean mSessionBean;
    /**
     * Registered on the context by registerNetWorkBroadcast and unregistered and nulled in
     * onDestroy.
     */
    private ConnectionChangeReceiver mNetWordBroadcast;
    /**
     * Registered through LocalBroadcastManager, so it only receives broadcasts sent inside this
     * process.
     */
    private WebSocketDisconnectBroadCast mWebSocketBroadcast;

    public SessionPresenter(@NonNull SessionContract.View v, SessionBean bean) {
        mView = v;
        mSessionBean = bean;

    }

    @Override
    public void init() {
        // A null bean skips the preferences, the listeners and the receivers alike, leaving the
        // presenter inert.
        if (mSessionBean == null) return;
        // The message flag is stored as "1" only when the bean holds exactly "1"; null or any
        // other value, such as "2", is stored as "0".
        if (mSessionBean.getAttrMessageFlag() == null) {
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
        } else if (mSessionBean.getAttrMessageFlag().equals("1")) {
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, mSessionBean.getAttrMessageFlag());
        } else {
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
        }
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, mSessionBean.getAttrHostNum());
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, mSessionBean.getAttrUserId());
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, "CUSTOM_LOGO_KEY", mSessionBean.getAttrAvatarUrl());
        // The preferences are written before the listeners and receivers are installed.
        initRequest();
        initReceiveListener();
        initBroadcast();
    }

    @Override
    public void sendImage(File file) {
        if (file == null) return;
        // The same id goes into the request and to the upload listener, which receives it
        // alongside the stored bean.
        String messId = UUID.randomUUID().toString();

        // The sequence is read from preferences with "0" as the default and is not advanced here,
        // so consecutive sends reuse the stored value.
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        // The content is a fixed string, not the image; the image travels as the path in imgPath
        // and through the upload.
        messageBean.setContent("<weixin><img>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(messId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(file.getPath());
        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

//        保存消息到数据库
        MessageDao.insert(messBean);
//        显示消息气泡
        mView.onImageSending(messBean);
//        上传文件
        uploadImage(file, messId, messBean);
    }

    @Override
    public void sendVoice(File file) {
        if (file == null) return;
        String messId = UUID.randomUUID().toString();

        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        // Same build as sendImage except for this content string, the view callback and the upload
        // path.
        messageBean.setContent("<weixin><voice>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(messId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(file.getPath());
        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

//        保存消息到数据库
        MessageDao.insert(messBean);
//        显示消息气泡
        mView.onVoiceSending(messBean);
//        上传文件
        uploadVoice(file, messId, messBean);
    }

    @Override
    public void sendFile(File file) {
        if (file == null) return;
        String messId = UUID.randomUUID().toString();

        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        // Same build as sendImage except for this content string, the view callback, and an upload
        // that also passes the file to its listener.
        messageBean.setContent("<weixin>< file>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(messId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(file.getPath());
        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

//        保存消息到数据库
        MessageDao.insert(messBean);
//        显示消息气泡
        mView.onFileSending(messBean);
//        上传文件
        uploadFile(file, messId, messBean);

    }

    @Override
    public void sendNormalMessage(String showMessage, String sendMessage) {
        // Only the wire text is checked, without trimming; showMessage is not checked at all.
        if (sendMessage == null || TextUtils.isEmpty(sendMessage)) {
            LogUtil.showLogD(TAG, "发送的消息不能为空");
            return;
        }
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");
        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent(sendMessage);
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(UUID.randomUUID().toString());
        requestBean.setMessage(messageBean);
        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        // The XML is built before the content is swapped below, so the string already holds
        // sendMessage.
        String xmlResult = XmlTool.sendMessage2(messBean);
        XmlSocketSender.getInstance().send(xmlResult);

        // 本地保存和显示的是展示用的内容
        messBean.getImcc().getRequest().getMessage().setContent(showMessage);
        MessageDao.insert(messBean);
        //        通知ui 显示底部消息
        mView.onNormalSending(messBean);
        ImMessageSender.getInstance().send(new NormalSendListener(this, requestBean));
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    @Override
    public void sendNormalMessage(String imMessage) {

        // The check trims but the send does not: "  " is dropped while " hi " is sent as " hi ".
        if (imMessage == null || TextUtils.isEmpty(imMessage.trim())) return;
        LogUtil.showLogI(TAG, "sendMessage:" + imMessage);
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent(imMessage);
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(UUID.randomUUID().toString());
        requestBean.setMessage(messageBean);
        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        String xmlResult = XmlTool.sendMessage2(messBean);
        // Here the row is stored before the socket send, unlike the two-argument overload, and the
        // same text is used for the wire, the row and the bubble.
        MessageDao.insert(messBean);
        XmlSocketSender.getInstance().send(xmlResult);
        //        通知ui 显示底部消息
        mView.onNormalSending(messBean);
        // ChatSendListener is used here, while the two-argument overload uses NormalSendListener.
        ImMessageSender.getInstance().send(new ChatSendListener(this, requestBean));
        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    @Override
    public void loadHistorySession() {
        // History is limited to rows stored under the session's user id and is passed to the view
        // as returned.
        List<MessBean> list = MessageDao.queryByUserId(mSessionBean.getAttrUserId());
//        显示消息
        mView.onHistorySession(list);
    }

    @Override
    public void exitLogin() {
        // Calls the static logout without the instance close that onDestroy performs.
        ConnectionManager.logout();
    }

    @Override
    public void onDestroy() {
        // Nulling the field makes a second onDestroy skip this unregister.
        if (mNetWordBroadcast != null) {
            ContextHelper.getContext().unregisterReceiver(mNetWordBroadcast);
            mNetWordBroadcast = null;
        }
        // The local receiver is unregistered before the senders and connection are closed, so no
        // disconnect broadcast reaches it during shutdown.
        unregisterLocalReceiver(mWebSocketBroadcast);
        ImMessageSender.getInstance().close();
        ChatServiceManager.getInstance().close();
        // Clears the static connect-change listener that initBroadcast set with a ConnectListener
        // holding this presenter.
        ConnectionChangeReceiver.setCleanConnectChangeListener();
        ConnectionManager.getInstance().close();
    }

    /**
     * 设置请求发送监听器
     */
    final void initRequest() {
        // The listener holds this presenter.
        ConnectionManager.getInstance().setRequestListener(new RequestListener(this));
    }

    /**
     * Builds and sends the session-opening XML through ImMessageSender, not XmlSocketSender, using
     * the supplied sequence and a new UUID.
     */
    final void welcomeIMCC(String sequence2) {
        StringBuilder builder = new StringBuilder("");
        List<PropertyBean> params = mSessionBean.getAttrParams();
        String my_img_head = mSessionBean.getAttrAvatarUrl();
        String host_num = mSessionBean.getAttrHostNum();
        String custom_num = mSessionBean.getAttrUserId();
        // Each parameter becomes one property element, concatenated in list order; with two
        // entries info.params holds two elements, and a null or empty list leaves it empty.
        if (params != null && params.size() > 0) {
            for (PropertyBean bean : params) {
                builder.append(XmlTool.elementORaddAttribute("property", bean.key, bean.value));
            }
        }
        PropertyInfo info = new PropertyInfo();
        info.imUserNick = mSessionBean.getAttrNickName();
        info.imUserGender = mSessionBean.getAttrGender();
        info.imUserCityId = mSessionBean.getAttrUserCity();
        info.imUserBirthday = mSessionBean.getAttrBirthday();
        info.imUserIP = mSessionBean.getAttrLocalIP();
        info.params = builder.toString();
        info.strIMUserheadimgurl = my_img_head;

        // A null or empty avatar URL selects the variant without a logo; both variants carry the
        // same host number, user id, sequence and info.
        if (my_img_head == null || TextUtil.isEmpty(my_img_head)) {
            String result = XmlTool.sendInitXmlNoLogo(host_num, custom_num, sequence2, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().send(result);
        } else {
            String result = XmlTool.sendInitXml(host_num, custom_num, sequence2, UUID.randomUUID().toString(), info);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().send(result);
        }
    }

    private void uploadVoice(File file, String messId, MessBean messBean) {
        // Logs whether the recording exists and its length before uploading, which helps trace
        // empty or missing recordings.
        LogUtil.showLogI(TAG, "录音文件：" + file.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + file.length());
        FileUploader.upload(file).start(new VoiceUploadListener(this, messBean, messId));
    }

    private void uploadFile(File file, String messId, MessBean messBean) {
        // Files go through FileTypeUploader with the extension type, while images and voice use
        // FileUploader without one.
        FileTypeUploader.upload(file, FileUtils.getExtensionType(file)).start(new FileUploadListener(this, file, messBean, messId));
    }

    private void uploadImage(File file, String messId, MessBean messBean) {
        FileUploader.upload(file).start(new ImageUploadListener(this, messBean, messId));
    }

    /**
     * 初始化该类需要的监听器
     */
    private void initReceiveListener() {
        //初始化消息接受后的监听器
        ChatServiceManager.getInstance().setListener(new ReceiveMessageListener(this));
        //设置消息发送状态.
        ImMessageSender.getInstance().setListener(new SenderStateListener(this));
    }

    private void initBroadcast() {
        //注册webSocket断开广播
        registerWebSocketBroadcast();
        //注册网络状态广播
        registerNetWorkBroadcast();
        // Registered statically on ConnectionChangeReceiver, independent of the receiver instance
        // registered just above.
        ConnectionChangeReceiver.getConnectChangeListener(new ConnectListener(this));
    }

    public void registerWebSocketBroadcast() {
        // The receiver instance is reused if present, but each call registers it again with a new
        // filter.
        if (mWebSocketBroadcast == null) {
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        // Only broadcasts with this single action reach the receiver.
        registerLocalReceiver(mWebSocketBroadcast, intentFilter);
    }

    public void registerNetWorkBroadcast() {
        if (mNetWordBroadcast == null) {
            mNetWordBroadcast = new ConnectionChangeReceiver();
        }
        // The filter listens for CONNECTIVITY_ACTION, and the receiver is registered on the
        // context so that it gets the system connectivity broadcasts.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWordBroadcast = new ConnectionChangeReceiver();
        // The instance stored in mNetWordBroadcast is the one onDestroy unregisters.
        ContextHelper.getContext().registerReceiver(mNetWordBroadcast, intentFilter);
    }

    /**
     * Uses the context from ContextHelper for both registering and unregistering, so the two
     * helpers target the same LocalBroadcastManager.
     */
    public static void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).unregisterReceiver(receiver);
    }


    /**
     * Re-uploads a file by path without storing a row, updating the view or building a request;
     * the RepeatFileUploadListener receives only the presenter and the file.
     */
    private void repeatSendFile(String fileName) {

        // Returns silently when there is no network, when the path is null, or when the file is
        // missing, so in each case no upload starts.
        boolean isOn = NetworkUtil.isNetworkAvailable(ContextHelper.getContext());
        if (!isOn) {
            return;
        }
        LogUtil.showLogI(TAG, "filePath:" + fileName);
        if (fileName == null) {
            return;
        }
        File file = new File(fileName);
        if (!file.exists()) {
            return;
        }

        // The extension type comes from the file itself, as in uploadFile.
        FileTypeUploader.upload(file, FileUtils.getExtensionType(file)).start(new RepeatFileUploadListener(this, file));
    }


}
