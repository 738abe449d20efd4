/*
 * Runs a foreground service that shows a lasting notification and starts listening for messages.
 * onCreate registers the notification channel once. onStartCommand then passes the start Intent to
 * createNotificationBuilder, which copies any icon, title, layout and click extras into fields. It
 * posts the result under id 1000 and hands the Intent to a NotifyCallback through
 * MessageNotifyUtils. Because the options live in fields, an option missing from a later start
 * Intent keeps its earlier value. NotifyServiceBuilder sets the PreferenceHelper flag to true
 * before startService, and each onStartCommand sets it to false.
 */
package chat.icloudsoft.userwebchatlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import chat.icloudsoft.userwebchatlib.R;
import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;

/**
 * 该类用于实现消息通知功能.
 */
public class NotifyService extends Service
{
    /**
     * Also used as the notification channel id and name, both when the channel is created and when
     * each Builder is made.
     */
    public final static String TAG = "NotifyService";

    /**
     * 通知栏点击响应的PendingIntent在启动Intent中的Extra键.
     */
    public final static String JUMP_PAGE = "jump_page";

    /**
     * 通知栏标题在启动Intent中的Extra键.
     */
    public final static String TITLE = "title";

    /**
     * 使用的是资源文件的图片.
     */
    public final static String ICON = "icon";

    /**
     * 设置自定义的通知栏布局.
     */
    public final static String CUSTOM_LAYOUT = "custom_layout";

    /**
     * 通知栏图片资源ID.
     */
    private int mIcon = 0;

    /**
     * 通知栏标题.
     */
    private String mTitle;

    /**
     * 自定义通知栏布局的资源ID.
     */
    private int mCustomLayout = 0;

    /**
     * 用于响应通知栏点击事件的Intent.
     */
    private PendingIntent mPendingIntent;

    /**
     * 前台Service的通知Id.
     */
    static final int FOREGROUND_ID = 1000;

    /**
     * Runs once per service instance and before any onStartCommand, so the channel already exists
     * when startForeground posts on it.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // From Android 8 a notification is shown only on a registered channel; the id doubles as its name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Log.d(TAG, "onStartCommand");

        // A restarted service can receive a null Intent. An empty Intent has no extras, so
        // createNotificationBuilder keeps the field values, which are the defaults in a fresh
        // instance.
        if (intent == null)
        {
            intent = new Intent();
        }

        // 表示后台消息通知服务已启动.
        PreferenceHelper.runUnreadService(false);

        // No message text is passed here, so the foreground notification shows only the title, the
        // icon and the layout.
        Notification notification = createNotificationBuilder(intent, null).build();
        // Reusing the fixed id 1000 on every start replaces the same notification instead of
        // adding another one.
        startForeground(FOREGROUND_ID, notification);

        // Message listening begins on every start, whichever options the Intent sets.
        // 开始消息监听.
        MessageNotifyUtils.getMessCallBack(new NotifyCallback(this, intent));

        // The base Service default is START_STICKY on current API levels. That is why the system
        // can restart the service with the null Intent handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 创建通知栏配置.
     *
     * @param intent 启动本Service的Intent.
     * @param msg    通知栏显示的文本内容
     * @return 通知栏Builder.
     */
    final NotificationCompat.Builder createNotificationBuilder(Intent intent, String msg)
    {

        // Each option is copied only when its extra is present. For example, a first start with
        // TITLE "A" followed by a start with no TITLE still shows "A".
        if (intent.hasExtra(NotifyService.JUMP_PAGE))
        {
            mPendingIntent = intent.getParcelableExtra(NotifyService.JUMP_PAGE);
        }

        if (intent.hasExtra(NotifyService.TITLE))
        {
            mTitle = intent.getStringExtra(NotifyService.TITLE);
        }

        if (intent.hasExtra(NotifyService.ICON))
        {
            // Zero means "unset" throughout, so an ICON extra of 0 clears an icon set by an
            // earlier start and brings back the launcher icon fallback.
            mIcon = intent.getIntExtra(NotifyService.ICON, 0);
        }

        if (intent.hasExtra(NotifyService.CUSTOM_LAYOUT))
        {
            mCustomLayout = intent.getIntExtra(NotifyService.CUSTOM_LAYOUT, 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, TAG);

        // A non-zero layout id selects the RemoteViews branch. Otherwise the standard
        // title-and-text template is filled.
        if (mCustomLayout != 0)
        {
            // A notification needs a small icon; without one set, the library's launcher icon is used.
            builder.setSmallIcon(mIcon != 0 ? mIcon : R.mipmap.ic_launcher_round);

            // The custom layout must contain views with the ids icon, title and content for the
            // set calls below to reach them.
            RemoteViews remoteView = new RemoteViews(ContextHelper.getContext().getPackageName(), mCustomLayout);

            // A view is filled only when its value is set. With msg null, as passed from
            // onStartCommand, the content view keeps the text from the layout.
            if (mIcon != 0)
            {
                remoteView.setImageViewResource(R.id.icon, mIcon);
            }

            if (mTitle != null)
            {
                remoteView.setTextViewText(R.id.title, mTitle);
            }

            if (msg != null)
            {
                remoteView.setTextViewText(R.id.content, msg);
            }

            builder.setContent(remoteView);
        }
        else
        {

            builder.setSmallIcon(mIcon != 0 ? mIcon : R.mipmap.ic_launcher_round);

            if (mTitle != null)
            {
                builder.setContentTitle((CharSequence) mTitle);
            }

            if (msg != null)
            {
                builder.setContentText((CharSequence) msg);
            }

            // This extra is set only by NotifyServiceBuilder.setJumpIntent. Without it, this
            // notification has no click action.
            if (mPendingIntent != null)
            {
                builder.setContentIntent(mPendingIntent);
            }

        }
        // The builder is returned unbuilt, and onStartCommand calls build on it.
        return builder;
    }
}
