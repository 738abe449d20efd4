/*
 * Dispatches JavaScript calls to native handlers keyed by a five-character code string. The page
 * calls callNativeParmFunc with a code, a data string and an optional callback name. The switch
 * picks a BaseJsHandler subclass, built with a main-looper Handler and the MWebView, and returns
 * whatever its handle method reports. Most handlers are created anew for each call, while three
 * are kept in fields and reused so their state lasts across calls. Codes the switch does not list
 * fall to NotFoundHandler, so only a null code returns false without any handler running.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.evrodor.module.base.widget.jsbridge.handler.AlipayPayHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ArticleOpenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ArticleShareHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PlayMediaHandler;
import com.evrodor.module.base.widget.jsbridge.handler.AuthorizeHandler;
import com.evrodor.module.base.widget.jsbridge.handler.BaseJsHandler;
import com.evrodor.module.base.widget.jsbridge.handler.CallPhoneHandler;
import com.evrodor.module.base.widget.jsbridge.handler.CategoryOpenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.CityLocateHandler;
import com.evrodor.module.base.widget.jsbridge.handler.CloseHandler;
import com.evrodor.module.base.widget.jsbridge.handler.CurrentChildHandler;
import com.evrodor.module.base.widget.jsbridge.handler.DeviceInfoHandler;
import com.evrodor.module.base.widget.jsbridge.handler.EventLogHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ImageSelectHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ImageUrlHandler;
import com.evrodor.module.base.widget.jsbridge.handler.LocationPermissionHandler;
import com.evrodor.module.base.widget.jsbridge.handler.NetworkListenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.NetworkTypeHandler;
import com.evrodor.module.base.widget.jsbridge.handler.NotFoundHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PathHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PlayerPauseHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PlayerSeekHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PlayerStateHandler;
import com.evrodor.module.base.widget.jsbridge.handler.PlayerStopHandler;
import com.evrodor.module.base.widget.jsbridge.handler.SetOnScreenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.QrScanHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ResetBrightnessHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ScrollListenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.SetBrightnessHandler;
import com.evrodor.module.base.widget.jsbridge.handler.SetSpeedHandler;
import com.evrodor.module.base.widget.jsbridge.handler.SetTitleBarHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ShareHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ShowWebDialogHandler;
import com.evrodor.module.base.widget.jsbridge.handler.StopPlayerHandler;
import com.evrodor.module.base.widget.jsbridge.handler.SharePlatformHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ToggleViewHandler;
import com.evrodor.module.base.widget.jsbridge.handler.UpdateCheckHandler;
import com.evrodor.module.base.widget.jsbridge.handler.UserTokenHandler;
import com.evrodor.module.base.widget.jsbridge.handler.ViewAppearHandler;
import com.evrodor.module.base.widget.jsbridge.handler.WechatLoginHandler;
import com.evrodor.module.base.widget.jsbridge.handler.WechatPayHandler;

/**
 * @描述: 新网页与Native交互接口
 */
public class YMJSInterface {

    /**
     * Codes are compared as whole strings, so leading zeros matter: "1" or "0001" do not match
     * "00001" and end up in NotFoundHandler.
     */
    private static final String JS_GET_DEVICE_ID = "00001";                    //1.获取device id
    private static final String JS_GET_USER_INFO = "00002";                    //2.获取用户信息
    private static final String JS_GET_NET_INFO = "00003";                    //3.获取网络环境
    private static final String JS_GET_LOCATION = "00004";                    //4.获取用户地理位置city
    private static final String JS_CALL_TAKE_PHOTO = "00005";                    //5.拍照
    private static final String JS_CALL_SHARE = "00006";                    //6.分享
    private static final String JS_CALL_PHONE = "00007";                    //7.拨打电话
    private static final String JS_CALL_HTML = "00008";                    //8.弹出h5网页填层
    private static final String JS_SET_TITLE_BAR_COLOR = "00009";                    //9.设置标题栏背景颜色
    private static final String JS_USER_ANALYSIS = "00010";                    //10.用户统计分析
    private static final String JS_GET_CURRENT_CHILD_INFO = "00011";                    //11.获取当前儿童信息
    private static final String JS_SHOW_OR_HIDE_SHARE_BUTTON = "00012";                    //12.隐藏/显示按钮右上角分享按钮
    /**
     * No constants exist for 00013 or 00014, so those codes reach the default branch and
     * NotFoundHandler.
     */
    private static final String JS_GET_LOCATION_V2 = "00015";                    //15.获取定位
    private static final String JS_SCAN_CODE = "00016";                    //16.扫码
    private static final String JS_CALL_SHARE_V2 = "00017";                    //17.分享V2
    private static final String JS_CALL_TAKE_PHOTO_V2 = "00019";                    //19.拍照、选图片 or 拍照
    /**
     * The 1xxxx, 2xxxx and 3xxxx codes are ordinary string cases in the same switch; the leading
     * digit gets no special handling.
     */
    private static final String JS_CALL_FRONT_BACK_SWITCH = "20000";                // 20000.页面切换
    private static final String JS_CALL_ALIPAY = "20001";                    // 20001.调用支付宝接口
    private static final String JS_CALL_WXPAY = "20002";                    // 20002.调用微信支付接口
    private static final String JS_CALL_AUTH = "20003";                    // 20003.授权
    private static final String JS_CALL_WX_AUTH = "20004";                    // 20004.微信授权
    private static final String JS_CALL_BACK_OUT_WEB = "20005";                    // 20005.返回，退出WEB
    private static final String JS_CALL_RESET_AUDIO_PLAYER = "30000";                    // 30000.停止播放
    private static final String JS_CALL_SET_AUDIO_PLAYER_INFO = "30002";                    // 30002.修改播放参数
    private static final String JS_CALL_PLAYER_PREPARE = "30003";                    // 30003.播放
    private static final String JS_CALL_PLAYER_PAUSE = "30004";                    // 30004.暂停
    private static final String JS_CALL_PLAYER_SEEK_TO_POSITION = "30005";                    // 30005.播放偏移
    private static final String JS_CALL_PLAYER_VIEW_VISIBLE = "30006";                    // 30006.播放器视图显示/隐藏
    /**
     * Declared out of numeric order; 30001 dispatches to PlayerStateHandler.
     */
    private static final String JS_GET_PLAYER_STATE = "30001";                    //   30001 .获取播放器状态
    private static final String JS_CALL_SET_PLAY_SPEED = "30007";                    // 30007.修改网页播放器速度

    private static final String JS_CALL_ARTICLE_DETAIL = "10001";                    // 10001. 文章详情
    private static final String JS_CALL_ARTICLE_CATEGORY = "10002";                    // 10002.  文章分类
    private static final String JS_CALL_ARTICLE_COMMENTS= "10003";  //  10003. 查看评论
    private static final String JS_CALL_CLOSE_WEB = "00020";        //  close web view
    private static final String JS_CALL_UPGRADE = "00021";        // upgrade app
    private static final String JS_CALL_SET_WINDOW_BRIGHTNESS = "00022"; //设置屏幕亮度

    /**
     * 00023 dispatches to ResetBrightnessHandler and 00024 to PathHandler.
     */
    private static final String JS_CALL_SET_AUTO_WINDOW_BRIGHTNESS = "00023";
    private static final String JS_CALL_GET_PAGE_PATH = "00024";

    /**
     * 00018 is declared last but dispatches to the shared ViewAppearHandler kept in
     * frontOrBackProcess.
     */
    private static final String JS_CALL_FRONT_OR_BACK_WEB = "00018"; // 页面切换监听，前后台

    /**
     * Main-looper Handler passed to every handler created here; the local variable in
     * callNativeParmFunc shadows this name.
     */
    private Handler handler;
    /**
     * The same MWebView is passed to every handler this instance creates.
     */
    private MWebView webView;

    /**
     * Created lazily on the first 20000 call and reused afterwards, so any state it keeps lasts
     * between calls from the page.
     */
    private NetworkListenHandler frontProcess;
    /**
     * Shared instance for code 00018, created on first use and never reset in this class.
     */
    private ViewAppearHandler frontOrBackProcess;
    /**
     * Shared instance for code 20005, created on first use and never reset in this class.
     */
    private ScrollListenHandler backProcess;

    /**
     * The Handler is bound to the main looper here, whatever thread constructs the interface.
     */
    public YMJSInterface(MWebView webView) {
        this.handler = new Handler(Looper.getMainLooper());
        this.webView = webView;
    }

    /**
     * Two-argument entry for pages that expect no callback; it dispatches exactly like the
     * three-argument form with a null callback name.
     */
    @JavascriptInterface
    public boolean callNativeParmFunc(String code, String data) {
        return callNativeParmFunc(code, data, null);
    }

    // JS 调用Native 入口，按code分发到对应的处理器
    @JavascriptInterface
    public boolean callNativeParmFunc(String code, String data, String callback) {

        // A null code is the only case rejected before dispatch; any other string, known or not,
        // reaches a handler.
        if (code == null) {
            return false;
        }

        // Shadows the handler field, which is why the constructors below pass this.handler
        // explicitly.
        BaseJsHandler handler;

        // A switch on a String compares with equals, so the match is exact and case-sensitive;
        // each branch only selects a handler, and nothing runs until handle is called below.
        switch (code) {
            // Codes 00001 to 00012 each build a fresh handler per call, so no state carries over
            // from one call to the next.
            case JS_GET_DEVICE_ID:
                handler = new DeviceInfoHandler(this.handler, this.webView);
                break;
            case JS_GET_USER_INFO:
                handler = new UserTokenHandler(this.handler, this.webView);
                break;
            case JS_GET_NET_INFO:
                handler = new NetworkTypeHandler(this.handler, this.webView);
                break;
            case JS_GET_LOCATION:
                handler = new CityLocateHandler(this.handler, this.webView);
                break;
            case JS_CALL_TAKE_PHOTO:
                handler = new ImageUrlHandler(this.handler, this.webView);
                break;
            case JS_CALL_SHARE:
                handler = new ShareHandler(this.handler, this.webView);
                break;
            case JS_CALL_PHONE:
                handler = new CallPhoneHandler(this.handler, this.webView);
                break;
            case JS_CALL_HTML:
                handler = new ShowWebDialogHandler(this.handler, this.webView);
                break;
            case JS_SET_TITLE_BAR_COLOR:
                handler = new SetTitleBarHandler(this.handler, this.webView);
                break;
            case JS_USER_ANALYSIS:
                handler = new EventLogHandler(this.handler, this.webView);
                break;
            case JS_GET_CURRENT_CHILD_INFO:
                handler = new CurrentChildHandler(this.handler, this.webView);
                break;
            case JS_SHOW_OR_HIDE_SHARE_BUTTON:
                handler = new ToggleViewHandler(this.handler, this.webView);
                break;
            case JS_CALL_FRONT_BACK_SWITCH:
                // Bridge calls arrive on a WebView background thread, so the lock keeps two
                // concurrent 20000 calls from creating two NetworkListenHandler instances.
                synchronized (this) {
                    if (frontProcess == null) {
                        this.frontProcess = new NetworkListenHandler(this.handler, this.webView);
                    }
                }
                // The field is read after the lock is released; it is never set back to null, so
                // this read sees the shared instance.
                handler = frontProcess;
                break;
            case JS_GET_LOCATION_V2:
                handler = new LocationPermissionHandler(this.handler, this.webView);
                break;
            case JS_CALL_SHARE_V2:
                handler = new SharePlatformHandler(this.handler, this.webView);
                break;
            case JS_CALL_UPGRADE:
                handler = new UpdateCheckHandler(this.handler, this.webView);
                break;
            case JS_CALL_FRONT_OR_BACK_WEB:
                // Same lazy, locked creation as for 20000, here for the ViewAppearHandler behind
                // 00018.
                synchronized (this) {
                    if (frontOrBackProcess == null) {
                        this.frontOrBackProcess = new ViewAppearHandler(this.handler, this.webView);
                    }
                }
                handler = frontOrBackProcess;
                break;
            // 00019 uses ImageSelectHandler, which is separate from the ImageUrlHandler behind
            // 00005.
            case JS_CALL_TAKE_PHOTO_V2:
                handler = new ImageSelectHandler(this.handler, this.webView);
                break;
            case JS_CALL_ALIPAY:
                handler = new AlipayPayHandler(this.handler, this.webView);
                break;
            case JS_CALL_WXPAY:
                handler = new WechatPayHandler(this.handler, this.webView);
                break;
            case JS_CALL_AUTH:
                handler = new AuthorizeHandler(this.handler, this.webView);
                break;
            case JS_CALL_WX_AUTH:
                handler = new WechatLoginHandler(this.handler, this.webView);
                break;
            case JS_CALL_ARTICLE_DETAIL:
                handler = new ArticleShareHandler(this.handler, this.webView);
                break;
            case JS_CALL_ARTICLE_CATEGORY:
                handler = new CategoryOpenHandler(this.handler, this.webView);
                break;
            case JS_CALL_ARTICLE_COMMENTS:
                handler = new ArticleOpenHandler(this.handler, this.webView);
                break;
            case JS_CALL_BACK_OUT_WEB:
                // Same pattern for 20005: one ScrollListenHandler per interface, reused for every
                // later call with this code.
                synchronized (this) {
                    if (backProcess == null) {
                        this.backProcess = new ScrollListenHandler(this.handler, this.webView);
                    }
                }
                handler = backProcess;
                break;
            case JS_CALL_CLOSE_WEB:
                handler = new CloseHandler(this.handler, this.webView);
                break;
            case JS_CALL_RESET_AUDIO_PLAYER:
                handler = new StopPlayerHandler(this.handler, this.webView);
                break;
            case JS_GET_PLAYER_STATE:
                handler = new PlayerStateHandler(this.handler, this.webView);
                break;
            case JS_CALL_SET_AUDIO_PLAYER_INFO:
                handler = new PlayMediaHandler(this.handler, this.webView);
                break;
            case JS_CALL_SET_PLAY_SPEED:
                handler = new SetSpeedHandler(this.handler, this.webView);
                break;
            case JS_CALL_PLAYER_PREPARE:
                handler = new PlayerPauseHandler(this.handler, this.webView);
                break;
            case JS_CALL_PLAYER_PAUSE:
                handler = new PlayerStopHandler(this.handler, this.webView);
                break;
            case JS_CALL_PLAYER_SEEK_TO_POSITION:
                handler = new PlayerSeekHandler(this.handler, this.webView);
                break;
            case JS_CALL_PLAYER_VIEW_VISIBLE:
                handler = new SetOnScreenHandler(this.handler, this.webView);
                break;
            case JS_CALL_SET_WINDOW_BRIGHTNESS:
                handler = new SetBrightnessHandler(this.handler, this.webView);
                break;
            case JS_CALL_SET_AUTO_WINDOW_BRIGHTNESS:
                handler = new ResetBrightnessHandler(this.handler, this.webView);
                break;
            case JS_CALL_GET_PAGE_PATH:
                handler = new PathHandler(this.handler, this.webView);
                break;
            // 00016 is listed last, but case order in a string switch does not change which branch
            // runs.
            case JS_SCAN_CODE:
                handler = new QrScanHandler(this.handler, this.webView);
                break;
            // Unknown codes still get a handler, so the page receives NotFoundHandler's result
            // rather than an immediate false.
            default:
                handler = new NotFoundHandler(this.handler, this.webView);
                break;
        }

        // The boolean from handle is returned synchronously to the page; callback is null when the
        // two-argument overload was used.
        boolean result = handler.handle(data, callback);

        return result;
    }
}
