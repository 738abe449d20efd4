/*
 * Coordinates one chat session through a single shared instance. configSession stores the
 * SessionBean and writes its flag, host number, user id and avatar URL to preferences. It then
 * connects through ConnectionManager, binds the ChatServiceManager and ImMessageSender callbacks,
 * and registers the disconnect and network receivers. Each send method builds a MessBean with
 * command "sendmessage2", saves it through MessageDao and reports it to the caller's listener.
 * Text is sent as XML over XmlSocketSender at once, while images, voice and files are uploaded
 * first and finished by upload callbacks holding this presenter. configSession must run first,
 * because the other methods read mSessionBean without a null check.
 */
package chat.icloudsoft.userwebchatlib.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import chat.icloudsoft.userwebchatlib.WebSocketDisconnectBroadCast;
import chat.icloudsoft.userwebchatlib.data.db.MessageDao;
import chat.icloudsoft.userwebchatlib.data.net.FileTypeUploader;
import chat.icloudsoft.userwebchatlib.data.net.FileUploader;
import chat.icloudsoft.userwebchatlib.data.net.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyBean;
import chat.icloudsoft.userwebchatlib.bean.PropertyInfo;
import chat.icloudsoft.userwebchatlib.service.ChatServiceManager;
import chat.icloudsoft.userwebchatlib.service.ImMessageSender;
import chat.icloudsoft.userwebchatlib.service.XmlSocketSender;
import chat.icloudsoft.userwebchatlib.ui.session.SessionBean;
import chat.icloudsoft.userwebchatlib.ui.session.SessionContract;
import chat.icloudsoft.userwebchatlib.utils.ConnectionChangeReceiver;
import chat.icloudsoft.userwebchatlib.utils.Constant;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.FileUtils;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;
import chat.icloudsoft.userwebchatlib.utils.SPUtil;
import chat.icloudsoft.userwebchatlib.utils.TextUtil;
import chat.icloudsoft.userwebchatlib.utils.XmlTool;

import java.io.File;
import java.util.List;
import java.util.UUID;

public class SessionPresenter
{
    private static final String TAG = "SessionPresenter";

    /**
     * Created on the first getInstance call and kept for the life of the process, so all session
     * state below lives in this one object.
     */
    private static SessionPresenter mInstance;

    /**
     * Stays null until configSession sets it. The send, history and onDestroy methods dereference
     * it directly.
     */
    SessionBean mSessionBean;

    /**
     * Created once and reused by each registration, so the same object can later be passed to
     * unregisterLocalReceiver.
     */
    private WebSocketDisconnectBroadCast mWebSocketBroadcast;// 处理socket意外关闭
    private ConnectionChangeReceiver mNetWordBroadcast;// 处理网络关闭以及恢复监听



    /**
     * These listeners are package-visible so the callback objects built with this presenter can
     * report results. Each send call replaces its listener with the one passed in.
     */
    SessionContract.OnConfigSessionListener mConfigListener;
    SessionContract.OnSendTextListener mTextListener;
    SessionContract.OnSendVoiceListener mVoiceListener;
    SessionContract.OnSendFileListener mFileListener;
    SessionContract.OnSendImageListener mSendImageListener;
    private SessionContract.OnLoadHistoryListener mHistoryListener;
    boolean isNetWorldFlag;

    public static SessionPresenter getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new SessionPresenter();
        }
        return mInstance;
    }

    /**
     * The listener is stored before the null check, so a null bean leaves the listener set but
     * connects and registers nothing.
     */
    public void configSession(final SessionBean sessionBean, SessionContract.OnConfigSessionListener configListener)
    {

        mSessionBean = sessionBean;
        mConfigListener = configListener;

        if (mSessionBean == null)
        {
            Log.e(TAG, "Init failed!! Cause by SessionBean is null!!!");
            return;
        }

        // The flag is stored as "1" only when the bean's flag is exactly "1". Null or any other
        // value, such as "2" or "true", is stored as "0", and onDestroy applies the same test to
        // decide whether to close the connection.
        if (mSessionBean.getAttrMessageFlag() == null)
        {
            SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
        }
        else
        {
            if (mSessionBean.getAttrMessageFlag().equals("1"))
            {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, mSessionBean.getAttrMessageFlag());
            }
            else
            {
                SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.MessFlagKey, "0");
            }
        }

        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Host_Num_Key, mSessionBean.getAttrHostNum());
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Custom_Num_Key, mSessionBean.getAttrUserId());
        SPUtil.putString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, "CUSTOM_LOGO_KEY", mSessionBean.getAttrAvatarUrl());


        // Each call to configSession runs all three steps again: connect, bind callbacks, then
        // register receivers.
        initRequest();// 连接
        initReceiveListener();    // 绑定监听
        initBroadcast(); // 广播处理

    }

    /**
     * 请求并加载数据.
     */
    final void initRequest()
    {
        // InitRequestCallback receives this presenter, so it can reach the session bean and
        // methods such as welcomeIMCC once the connect attempt reports back.
        ConnectionManager.getInstance().connect(new InitRequestCallback(this));
    }

    /**
     * 向服务器发送初始化消息.
     */
    final void welcomeIMCC(String token)
    {
        // Builds the init request from the session bean. Each PropertyBean becomes one "property"
        // element, and the joined text goes into PropertyInfo.params next to the profile fields.
        StringBuilder paramsTmp = new StringBuilder("");

        List<PropertyBean> params = mSessionBean.getAttrParams();

        String localHeadUrl = mSessionBean.getAttrAvatarUrl();
        String hostNum = mSessionBean.getAttrHostNum();
        String custNum = mSessionBean.getAttrUserId();


        // A null or empty parameter list leaves params as the empty string.
        if (params != null && params.size() > 0)
        {
            // 遍历所有健值对.
            for (PropertyBean parameter : params)
            {
                paramsTmp.append(XmlTool.elementORaddAttribute("property", parameter.key, parameter.value));
            }
        }

        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.imUserNick = mSessionBean.getAttrNickName();
        propertyInfo.imUserGender = mSessionBean.getAttrGender();
        propertyInfo.imUserCityId = mSessionBean.getAttrUserCity();
        propertyInfo.imUserBirthday = mSessionBean.getAttrBirthday();
        propertyInfo.imUserIP = mSessionBean.getAttrLocalIP();
        propertyInfo.params = paramsTmp.toString();
        propertyInfo.strIMUserheadimgurl = localHeadUrl;
        String result;
        // An avatar URL that TextUtil.isEmpty reports as non-empty selects sendInitXml, and
        // otherwise sendInitXmlNoLogo is used. Both branches use a fresh random UUID and send
        // through ImMessageSender.
        if (localHeadUrl != null && !TextUtil.isEmpty(localHeadUrl))
        {
            result = XmlTool.sendInitXml(
                    hostNum,
                    custNum,
                    token,
                    UUID.randomUUID().toString(), propertyInfo);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().send(result);
        }
        else
        {
            result = XmlTool.sendInitXmlNoLogo(
                    hostNum,
                    custNum,
                    token,
                    UUID.randomUUID().toString(), propertyInfo);
            LogUtil.showLogI(TAG, "result:" + result);
            ImMessageSender.getInstance().send(result);
        }
    }

    /**
     * 绑定监听.
     */
    private void initReceiveListener()
    {
        // 获取消息客服服务的消息事件.
        ChatServiceManager.getInstance().setCallback(new ChatServiceCallback(this));
        // 获取IMCC资源服务器的消息.
        ImMessageSender.getInstance().setMessageCallback(new ImMessageCallback(this));
    }

    /**
     * 注册广播接收器以及网络变化回调.
     */
    private void initBroadcast()
    {
        // 注册广播
        registerWebSocketBroadcast();

        // Unlike the disconnect receiver, this one is registered with the app context for the
        // system connectivity action. The static hook below then gives the receiver a
        // ConnectionListener bound to this presenter.
        registerNetWorkBroadcast();
        // 获取网络连接发生变化回调
        ConnectionChangeReceiver.getConnectChangeListener(new ConnectionListener(this));
    }

    /**
     * 处理socket意外关闭
     */
    public void registerWebSocketBroadcast()
    {
        if (mWebSocketBroadcast == null)
        {// 这个是本地广播接收器
            mWebSocketBroadcast = new WebSocketDisconnectBroadCast();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constant.BROADCAST_RECEIVER_mWebSocketBroadcast_ACTION_KEY);
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app with that
        // action reach WebSocketDisconnectBroadCast.
        SessionPresenter.registerLocalReceiver(mWebSocketBroadcast, intentFilter);
    }


    /**
     * 处理网络关闭以及恢复监听
     */
    public void registerNetWorkBroadcast()
    {

        if (mNetWordBroadcast == null)
        {
            mNetWordBroadcast = new ConnectionChangeReceiver();
        }
        IntentFilter intentFilter = new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        mNetWordBroadcast = new ConnectionChangeReceiver();

        ContextHelper.getContext().registerReceiver(mNetWordBroadcast, intentFilter);// 系统广播注册

    }

    /**
     * 本地注册广播接收器
     * broadcast Broadcast to register
     * intentFilter IntentFilter
     */
    public static void registerLocalReceiver(BroadcastReceiver broadcast, IntentFilter intentFilter)
    {
        // Uses the application context from ContextHelper, so registration does not depend on any
        // Activity.
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).registerReceiver(broadcast, intentFilter);
    }

    public static void unregisterLocalReceiver(BroadcastReceiver broadcastReceiver)
    {
        LocalBroadcastManager.getInstance(ContextHelper.getContext()).unregisterReceiver(broadcastReceiver);
    }


    /**
     * 加载聊天消息.
     */
    public void loadHistorySession(SessionContract.OnLoadHistoryListener historyListener)
    {
        mHistoryListener = historyListener;
        // 查询数据库，并将数据拆封
        List<MessBean> messBeanList = MessageDao.queryMessages(mSessionBean.getAttrUserId());
        mHistoryListener.onHistorySession(messBeanList);
    }

    /**
     * A null or missing file returns without calling the listener. Otherwise the message is saved
     * and reported as sending, and then the upload starts.
     */
    public void sendImage(File sendFile, SessionContract.OnSendImageListener imageListener)
    {
        if (sendFile == null)
        {
            return;
        }

        if (!sendFile.exists())
        {
            Log.e(TAG, "Send file does not exist！！");
            return;
        }

        mSendImageListener = imageListener;

        // One id serves as both the message id and the upload file name, which links the saved
        // record to the upload result.
        String msgId = UUID.randomUUID().toString();
        // The sequence is read from preferences with the default "0" and is not changed by this
        // method.
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        // The message content is the fixed string below, not the file, and the local file path
        // travels in imgPath. positionFlag "1" is used by every send method.
        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent("<weixin><img>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(msgId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(sendFile.getPath());

        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        // The message is saved and reported before uploading, so the local record and the UI entry
        // already carry msgId when ImageUploadCallback gets it.
        MessageDao.saveMessage(messBean);
        mSendImageListener.onImageSending(messBean);
        uploadImage(sendFile, msgId, messBean);
    }

    /**
     * 执行图片文件的上传请求.
     *
     * @param fileName 消息的唯一标识msgID.
     */
    private void uploadImage(File sendFile, String fileName, MessBean messBean)
    {
        // 执行文件的上传任务.
        FileUploader.create(sendFile).execute(new ImageUploadCallback(this, messBean, fileName));
    }


    /**
     * Follows the same path as sendImage, with voice content and a VoiceUploadCallback.
     */
    public void sendVoice(File sendFile, SessionContract.OnSendVoiceListener voiceListener)
    {

        if (sendFile == null)
        {
            return;
        }

        if (!sendFile.exists())
        {
            Log.e(TAG, "Send file does not exist！！");
            return;
        }

        mVoiceListener = voiceListener;

        String msgId = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent("<weixin><voice>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(msgId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(sendFile.getPath());

        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        MessageDao.saveMessage(messBean);
        mVoiceListener.onVoiceSending(messBean);
        uploadVoice(sendFile, msgId, messBean);
    }


    /**
     * 执行录音文件的上传请求.
     *
     * @param fileName 消息的唯一标识msgID.
     */
    private void uploadVoice(File sendFile, String fileName, MessBean messBean)
    {
        // Logs whether the recording exists and its size in bytes just before the upload.
        LogUtil.showLogI(TAG, "录音文件：" + sendFile.exists());
        LogUtil.showLogI(TAG, "录音文件大小：" + sendFile.length());
        // 执行文件的上传服务.
        FileUploader.create(sendFile).execute(new VoiceUploadCallback(this, messBean, fileName));
    }

    /**
     * 发送文本内容.
     *
     * @param showText 本地显示并保存的内容.
     * @param content  需要发送的内容.
     */
    public void sendText(String showText, String content, SessionContract.OnSendTextListener textListener)
    {

        // Null or empty content returns without calling the listener; showText is not checked.
        if (content == null || TextUtils.isEmpty(content))
        {
            LogUtil.showLogD(TAG,"发送的消息不能为空");
            return;
        }

        mTextListener = textListener;

        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();


        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);

        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent(content);

        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        // The message id is made inline here and is reached later only through requestBean.
        requestBean.setmsgID(UUID.randomUUID().toString());
        requestBean.setMessage(messageBean);

        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        // The XML is built while the bean holds the content to send. After sending, the bean's
        // content is replaced with showText, so the database and the listener see the display
        // text. For example, content "A" is sent and "B" is saved and shown.
        String xmlResult = XmlTool.sendMessage2(messBean);


        XmlSocketSender.getInstance().send(xmlResult);

        messBean.getImcc().getRequest().getMessage().setContent(showText);

        MessageDao.saveMessage(messBean);
        mTextListener.onTextSending(messBean);

        // The send callback is registered after the XML has been written, and it keeps requestBean
        // for the reply.
        ImMessageSender.getInstance().setSendCallback(new TextSendCallback(this, requestBean));

        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * 普通消息的发送, 显示内容与发送内容相同.
     */
    public void sendNormalMessage(final String msgContent, SessionContract.OnSendTextListener textListener)
    {
        // Unlike sendText, whitespace-only text is also rejected: "  " trims to empty and the
        // method returns.
        if (msgContent == null || TextUtils.isEmpty(msgContent.trim()))
            return;

        mTextListener = textListener;
        LogUtil.showLogI(TAG, "sendMessage:" + msgContent);

        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();


        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);

        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent(msgContent);

        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(UUID.randomUUID().toString());
        requestBean.setMessage(messageBean);

        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);
        String xmlResult = XmlTool.sendMessage2(messBean);
        // Here the bean is saved before sending, and the same content is both stored and sent.
        MessageDao.saveMessage(messBean);
        XmlSocketSender.getInstance().send(xmlResult);

        mTextListener.onTextSending(messBean);

        // NormalSendCallback keeps requestBean in the same way TextSendCallback does in sendText.
        ImMessageSender.getInstance().setSendCallback(new NormalSendCallback(this, requestBean));

        LogUtil.showLogI(TAG, "xmlResult:" + xmlResult);
    }

    /**
     * Follows the same path as sendImage, but only null is rejected here. The upload goes through
     * FileTypeUploader with the extension type from FileUtils, and FileUploadCallback also
     * receives the File.
     */
    public void sendFile(File sendFile, SessionContract.OnSendFileListener fileListener)
    {

        if (sendFile == null)
        {
            return;
        }

        mFileListener = fileListener;

        String msgId = UUID.randomUUID().toString();
        String sequence = SPUtil.getString(ContextHelper.getContext(), Constant.Sp_Name_Ucc, Constant.Sequence_Key, "0");

        MessBean messBean = new MessBean();
        MessBean.ImccBean imccBean = new MessBean.ImccBean();
        MessBean.ImccBean.RequestBean requestBean = new MessBean.ImccBean.RequestBean();
        MessBean.ImccBean.CommandBean commandBean = new MessBean.ImccBean.CommandBean();
        MessBean.ImccBean.RequestBean.MessageBean messageBean = new MessBean.ImccBean.RequestBean.MessageBean();

        commandBean.setCode("sendmessage2");
        requestBean.setSequence(sequence);
        messageBean.setDatetime(System.currentTimeMillis() + "");
        messageBean.setContent("<weixin>< file>");
        requestBean.setpositionFlag("1");
        requestBean.setHostimnumber(mSessionBean.getAttrHostNum());
        requestBean.setCustimnumber(mSessionBean.getAttrUserId());
        requestBean.setmsgID(msgId);
        requestBean.setMessage(messageBean);
        requestBean.setimgPath(sendFile.getPath());

        imccBean.setCommand(commandBean);
        imccBean.setRequest(requestBean);
        messBean.setImcc(imccBean);

        MessageDao.saveMessage(messBean);
        mFileListener.onFileSending(messBean);
        uploadFile(sendFile, msgId, messBean);
    }

    private void uploadFile(File sendFile, String fileName, MessBean messBean)
    {

        FileTypeUploader.create(sendFile, FileUtils.getExtensionType(sendFile)).execute(new FileUploadCallback(this, sendFile, messBean, fileName));
    }

    /**
     * The connection is closed unless the bean's flag is exactly "1", the same test configSession
     * uses. The listeners are then cleared so the presenter no longer holds them.
     */
    public  void onDestroy(){
        if (mSessionBean.getAttrMessageFlag() == null || !mSessionBean.getAttrMessageFlag().equals("1"))
            ConnectionManager.closeConnection();
        mFileListener = null;
        mTextListener = null;
        mVoiceListener = null;
        mSendImageListener = null;

        mHistoryListener = null;
        mConfigListener = null;
    }

    /**
     * 清空历史记录.
     */
    public void clearSession(SessionContract.OnClearSessionListener clearListener)
    {
        // The boolean from clearMessages alone decides whether success or failed is called, and
        // the call happens synchronously.
        boolean isSuccess = MessageDao.clearMessages();
        if(isSuccess)
        {
            clearListener.success();
        }
        else
        {
            clearListener.failed();
        }
    }

}
