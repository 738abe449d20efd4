/*
 * Process-wide singleton that binds to PlayService and forwards each playback call to it. While no
 * service is connected, those calls do nothing or return 0, false or null. It also keeps three
 * values in one prefixed preferences store: the screen mode, the last play info as JSON, and the
 * time the player view became visible. Screen mode changes go to the single registered
 * PlayerViewListener. Play state is sent to a web page through a JS bridge callback whose name is
 * set separately. Call bindService first; playback calls have no effect until onServiceConnected
 * has run.
 */
package com.evrodor.module.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.evrodor.common.storage.PrefixedPreferences;
import com.evrodor.common.util.GsonUtils;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.widget.jsbridge.handler.BaseJsHandler;
import com.evrodor.module.player.contract.MediaPlayerListener;
import com.evrodor.module.player.contract.PlayerController;
import com.evrodor.module.player.contract.PlayerEventListener;

import org.json.JSONObject;

public class PlayerManager implements PlayerControl, PlayerController {
    private static final String TAG = "g";
    private static final String PREFS_NAME = "audio_player";
    private static final String KEY_SCREEN_MODE = "key_audio_player_screen";
    private static final String KEY_PLAYER_INFO = "key_player_info";
    private static final String KEY_VIEW_VISIBLE_TIME = "key_player_view_visible_time";
    /**
     * Values stored under KEY_SCREEN_MODE; only MODE_FULL_SCREEN makes isFullScreen return true,
     * and any other stored value counts as not full screen.
     */
    public static final int MODE_NORMAL=0;
    public static final int MODE_FULL_SCREEN=1;



    /**
     * When the service's binder dies, this recipient unlinks itself and binds again with the same
     * connection. That connection's onServiceConnected then replaces binder and playService and
     * links this recipient again. Rebinding is skipped when bindService never stored a context.
     */
    private IBinder.DeathRecipient deathRecipient=new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(TAG,"binderDied");
            if(binder==null){
                return;
            }
            binder.unlinkToDeath(deathRecipient,0);

            if(context!=null){
                Intent intent=new Intent(context,PlayService.class);
                context.bindService(intent,connection, Context.BIND_AUTO_CREATE);
            }

        }
    };

    /**
     * Context from the latest bindService call, reused for rebinding after binder death.
     */
    private Context context;
    private PlayService.LocalBinder binder;

    /**
     * Codes sent as the "state" field by buildPlayInfoJson.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_STOPPED = 3;

    /**
     * 播放服务
     */
    private PlayService playService;

    /**
     * 界面监听事件
     */
    private PlayerViewListener viewListener;

    /**
     * 服务连接
     */
    private ServiceConnection connection;
    /**
     * 是否绑定完成
     */
    private boolean bound;

    /**
     * Created lazily by getInstance; the check inside the lock keeps two threads racing past the
     * first check from building two managers.
     */
    private static PlayerManager instance;

    private PrefixedPreferences prefs;

    private int screenMode;

    private BaseJsHandler jsBridge;
    private String jsCallbackName;


    /**
     * Private so instances come only from getInstance; the screen mode is read back from
     * preferences here, so it survives restarts and defaults to MODE_NORMAL.
     */
    private PlayerManager() {
        prefs = new PrefixedPreferences(PREFS_NAME);
        screenMode = prefs.getInt(KEY_SCREEN_MODE, MODE_NORMAL);
    }

    public static PlayerManager getInstance() {
        if (instance == null) {
            synchronized (PlayerManager.class) {
                if (instance == null) {
                    instance = new PlayerManager();
                }
            }
        }
        return instance;
    }

    /**
     * 绑定服务
     */
    public void bindService(Context context) {
        // Stored even when already bound, so a later rebind after binder death uses the newest
        // context.
        this.context = context;
        // bound becomes true only when onServiceConnected runs, not when bindService is called, so
        // this guard only holds after the connection completes.
        if (!bound) {
            Intent intent = new Intent(context, PlayService.class);
            connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG,"onServiceConnected");
                    // The LocalBinder cast gives direct access to the PlayService object that all
                    // delegating methods below use.
                    binder = (PlayService.LocalBinder) service;
                    playService = binder.getService();
                    bound = true;
                    binder.linkToDeath(deathRecipient, 0);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.d(TAG,"onServiceDisconnected");
                    // Only the flag is cleared; playService keeps its reference to the last
                    // connected service.
                    bound = false;
                }
            };
            /**
             * Context.BIND_AUTO_CREATE 表示绑定时自动创建服务
             * 绑定后系统会创建这个服务并且回调onServiceConnected()方法
             */
            context.bindService(intent, connection,Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 解除绑定
     */
    public void unbindService(Context context) {
        // Does nothing when not bound; clearing bound lets a later bindService create a fresh
        // connection.
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
    }

    public boolean isFullScreen() {
        return screenMode == MODE_FULL_SCREEN;
    }

    /**
     * 获取播放信息
     */
    public PlayInfo loadPlayInfo() {
        // Returns null when nothing is saved or when reading or parsing throws; exceptions are
        // only printed.
        PlayInfo playInfo = null;
        try {
            String json = prefs.getString(KEY_PLAYER_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                return GsonUtils.fromJsonClass(json, PlayInfo.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return playInfo;
    }

    /**
     * 保存播放信息
     */
    public void savePlayInfo(PlayInfo playInfo) {
        try {
            // If serialization throws, the exception is printed and the previously saved JSON
            // stays in place.
            String json = GsonUtils.toJson2(playInfo);
            prefs.putString(KEY_PLAYER_INFO, json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置页面监听
     */
    public void setViewListener(PlayerViewListener viewListener) {
        // Only one listener is held; a new one replaces the old one, and it is the one
        // setScreenMode notifies.
        this.viewListener = viewListener;
    }

    /**
     * 当前界面消失，取消监听
     */
    public void clearViewListener() {
        this.viewListener = null;

    }

    /**
     * 获取当前界面模式
     */
    public int getScreenMode() {
        return screenMode;
    }

    /**
     * 设置当前界面模式
     */
    public void setScreenMode(int screenMode) {
        // Persisted first so the constructor restores it next time, then the current view listener
        // is told through onViewHidden, whether or not the mode actually changed.
        this.screenMode = screenMode;
        prefs.putInt(KEY_SCREEN_MODE, screenMode);
        if (viewListener != null) {
            viewListener.onViewHidden();
        }
    }

    /**
     * 设置当前jsHandler
     */
    public void setJsBridge(BaseJsHandler jsHandler) {
        this.jsBridge = jsHandler;
    }

    public String getJsCallbackName() {
        return jsCallbackName;
    }

    public void setJsCallbackName(String jsCallbackName) {
        this.jsCallbackName = jsCallbackName;
    }

    /**
     * Sends state to the page only when the service has play info and a callback name is set;
     * without a bridge the JSON is built and then dropped.
     */
    public void notifyJsCallback() {
        PlayInfo playInfo = getPlayInfo();
        if (playInfo == null || TextUtils.isEmpty(jsCallbackName)) {
            return;
        }
        String params = buildPlayInfoJson(playInfo);
        Log.d(TAG, "doJSProcessCallBack,mJSCallBackString=" + jsCallbackName + ", params" + params);
        if (jsBridge != null) {
            jsBridge.callJs(jsCallbackName, params, "");
        }
    }

    public String buildPlayInfoJson(PlayInfo playInfo) {
        // Returns an empty string, not JSON, when there is no play info; otherwise playInfo is
        // only checked, and its fields are not read.
        if (playInfo == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        String jsonStr = "";
        try {
            // The service reports milliseconds and the page gets seconds as a float; for example
            // 90500 becomes 90.5.
            jsonObject.put("time", getCurrentPosition() * 1.0f / 1000);
            jsonObject.put("dur", getDuration() * 1.0f / 1000);
            // Not active maps to STATE_PAUSED (2), active and playing to STATE_PLAYING (1), active
            // but not playing to STATE_STOPPED (3).
            jsonObject.put("state", isActive() ? (isPlaying() ? STATE_PLAYING : STATE_STOPPED) : STATE_PAUSED);
            // Sends the raw screen mode, so 0 or 1 when set through the defined constants.
            jsonObject.put("onscreen", screenMode);
            jsonStr = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonStr;
    }

    public JSONObject getPlayInfoJson() {
        // Returns an empty object rather than null when no bridge has been set.
        if (jsBridge == null) {
            return new JSONObject();
        }
        return buildPlayInfo();
    }

    /**
     * Builds {"media":{cover,url,title,mtype,id,platform},"progressFunc":callback name}, or an
     * empty object without play info; with org.json a null value removes its key, so null fields
     * are left out.
     */
    public JSONObject buildPlayInfo() {
        PlayInfo playInfo = getPlayInfo();
        JSONObject outData = new JSONObject();
        if (playInfo == null) {
            return outData;
        }
        JSONObject media = new JSONObject();
        try {
            media.put("cover", playInfo.cover);
            media.put("url", playInfo.url);
            media.put("title", playInfo.title);
            media.put("mtype", playInfo.mediaType);
            media.put("id", playInfo.id);
            media.put("platform", playInfo.platform);
            outData.put("media", media);
            outData.put("progressFunc", jsCallbackName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outData;
    }


    public void markViewVisible() {
        // A non-zero stored time means a visible span is already open, so repeated calls keep the
        // first start time.
        long viewVisibleTime = prefs.getLong(KEY_VIEW_VISIBLE_TIME, 0);
        if (viewVisibleTime != 0) {
            /**
             * 表示在可见状态
             */
            return;
        }
        viewVisibleTime = System.currentTimeMillis();
        prefs.putLong(KEY_VIEW_VISIBLE_TIME, viewVisibleTime);
    }

    public void recordViewClosed() {
        long userId = AccountManager.getInstance().getUser().getUserId();
        long viewVisibleTime = prefs.getLong(KEY_VIEW_VISIBLE_TIME, 0);
        // Span length runs from the time markViewVisible stored; for example, a time stored 4000
        // ms ago gives 4000.
        long duration = System.currentTimeMillis() - viewVisibleTime;
        Analytics.trackEventWithDuration("bofangqi_v", userId, null, duration);
        // Reset to 0 so the next markViewVisible starts a new span.
        prefs.putLong(KEY_VIEW_VISIBLE_TIME, 0);
        //关闭播放器
        PlayInfo playInfo = getPlayInfo();
        if (playInfo != null) {
            Analytics.trackEventWithTwoValues("bofangqi_close_c", userId, playInfo.id);
        }
    }


    /**
     * This and every playback method below forwards to playService and, while it is null, does
     * nothing or returns 0, false or null.
     */
    @Override
    public void initPlayer() {
        if (playService != null) {
            playService.initPlayer();
        }
    }

    @Override
    public void reset() {
        if (playService != null) {
            playService.reset();
        }
    }

    @Override
    public void togglePlayPause() {
        if (playService != null) {
            playService.togglePlayPause();
        }
    }

    @Override
    public void seekTo(long time) {
        if (playService != null) {
            playService.seekTo(time);
        }
    }

    @Override
    public void play() {
        if (playService != null) {
            playService.play();
        }
    }

    @Override
    public void playMedia(PlayInfo playInfo) {
        if (playService != null) {
            playService.playMedia(playInfo);
        }
    }

    @Override
    public boolean resume(PlayInfo playInfo) {
        if (playService != null) {
            return playService.resume(playInfo);
        }
        return false;
    }

    @Override
    public void pause() {
        if (playService != null) {
            playService.pause();
        }
    }

    @Override
    public void setPausedSilently(boolean pausedSilently) {
        if (playService != null) {
            playService.setPausedSilently(pausedSilently);
        }
    }

    @Override
    public void setNeedMute(boolean needMute) {
        if (playService != null) {
            playService.setNeedMute(needMute);
        }
    }

    @Override
    public void setSpeedPlaying(float speed) {
        if (playService != null) {
            playService.setSpeedPlaying(speed);
        }
    }

    /**
     * Returns 0, not a normal speed of 1, when no service is connected.
     */
    @Override
    public float getCurrentSpeed() {
        if (playService != null) {
            return playService.getCurrentSpeed();
        }
        return 0;
    }

    @Override
    public boolean isActive() {
        if (playService != null) {
            return playService.isActive();
        }
        return false;
    }

    @Override
    public boolean isPlaying() {
        if (playService != null) {
            return playService.isPlaying();
        }
        return false;
    }

    @Override
    public boolean isIdle() {
        if (playService != null) {
            return playService.isIdle();
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        if (playService != null) {
            return playService.isPaused();
        }
        return false;
    }

    @Override
    public void stopPlayback() {
        if (playService != null) {
            playService.stopPlayback();
        }
    }

    @Override
    public void release() {
        if (playService != null) {
            playService.release();
        }
    }

    @Override
    public void setMediaPlayerListener(MediaPlayerListener mediaPlayerListener) {
        if (playService != null) {
            playService.setMediaPlayerListener(mediaPlayerListener);
        }
    }

    @Override
    public int getCurrentPosition() {
        if (playService != null) {
            return playService.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public int getDuration() {
        if (playService != null) {
            return playService.getDuration();
        }
        return 0;
    }

    @Override
    public PlayInfo getPlayInfo() {
        if (playService != null) {
            return playService.getPlayInfo();
        }
        return null;
    }

    @Override
    public void setPlayInfo(PlayInfo playInfo) {
        if (playService != null) {
            playService.setPlayInfo(playInfo);
        }
    }

    @Override
    public void stop() {
        if (playService != null) {
            playService.stop();
        }
    }

    /**
     * A listener added before the service connects is dropped, not queued, so callers must add it
     * again later.
     */
    @Override
    public void addListener(PlayerEventListener listener){
        if(playService!=null){
            playService.addListener(listener);
        }
    }

    @Override
    public void removeListener(PlayerEventListener listener){
        if(playService!=null){
            playService.removeListener(listener);
        }
    }

    /**
     * 界面状态接口
     */
    public interface PlayerViewListener {
        /**
         * Called by setScreenMode after the new mode is saved.
         */
        void onViewHidden();
    }
}
