package chat.icloudsoft.userwebchatlib.service;

import android.app.PendingIntent;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.utils.ContextHelper;
import chat.icloudsoft.userwebchatlib.utils.PreferenceHelper;

/**
 * 该类用于启动NotifyService消息通知服务, 以下都是可选的设置项: <br/>
 * setCustomLayout()用于设置消息通知栏的自定义布局, 需要设置布局资源ID. 自定义布局中可以使用以下资源ID: <br/>
 * <Br/>
 * title  通知栏标题ID. <br/>
 * content  需要显示的通知栏文本内容ID.<br/>
 * icon  需要显示的通知栏图标的ID. <br/>
 * <br/>
 * setIcon()用于设置消息通知栏需要显示的图标资源ID. <br/>
 * <br/>
 * setTitle()用于设置消息通知栏需要显示的标题.<br/>
 * <br/>
 * setJumpIntent()用于设置消息通知栏的点击跳转, 如果不设置该值, 则不会响应任何事件. <br/>
 * <br/>
 * Demo:<br/>
 * new NotifyServiceBuilder()<br/>
 * .setJumpIntent(new Intent(context, TargetActivity.class))<br/>
 * .setCustomLayout(R.layout.notification_bar)<br/>
 * .setTitle("在线咨询")<br/>
 * .setIcon(R.mipmap.ic_launcher_round)<br/>
 * .start();<br/>
 */
public class NotifyServiceBuilder
{
    /**
     * 通知栏点击后的跳转.
     */
    private Intent mJumpIntent;

    /**
     * 提示文字.
     */
    private String mTitle;

    /**
     * 自定义通知栏布局的资源ID.
     */
    private int mCustomLayout = 0;

    /**
     * 自定义通知的图标.
     */
    private int mIcon = 0;


    /**
     * 设置自定义的通知栏布局.
     *
     * @param customLayout 自定义通知栏布局的资源ID.
     */
    public NotifyServiceBuilder setCustomLayout(@android.support.annotation.LayoutRes int customLayout)
    {
        mCustomLayout = customLayout;
        return this;
    }

    /**
     * 用于设置消息通知栏需要显示的图标ID
     *
     * @param icon 图标的资源ID.
     */
    public NotifyServiceBuilder setIcon(@android.support.annotation.DrawableRes int icon)
    {
        mIcon = icon;
        return this;
    }

    /**
     * 用于设置消息通知栏需要显示的标题.
     *
     * @param title 通知栏标题.
     */
    public NotifyServiceBuilder setTitle(@android.support.annotation.NonNull String title)
    {
        mTitle = title;
        return this;
    }


    /**
     * 消息通知栏的点击响应事件.
     */
    public NotifyServiceBuilder setJumpIntent(@android.support.annotation.NonNull Intent intent)
    {
        mJumpIntent = intent;
        return this;
    }

    /**
     * 相当于build(), 该函数具有实际效果, 只有调用了该函数后, 后台消息通知服务才会启动.
     *
     */
    public void start()
    {

        // Only values that were set are put as extras. Zero ids and null strings are left out so
        // the service keeps its defaults.
        Intent service = new Intent(ContextHelper.getContext(), NotifyService.class);

        if (mJumpIntent != null)
        {
            // Request code 0 and flags 0 mean a second start with a different target Intent may
            // reuse the existing PendingIntent.
            PendingIntent mPendingIntent = PendingIntent.getActivity(ContextHelper.getContext(),
                    0,
                    mJumpIntent,
                    0);

            service.putExtra(NotifyService.JUMP_PAGE, mPendingIntent);
        }

        if (mIcon != 0)
        {
            service.putExtra(NotifyService.ICON, mIcon);
        }

        if (mTitle != null)
        {
            service.putExtra(NotifyService.TITLE, mTitle);
        }


        if (mCustomLayout != 0)
        {
            service.putExtra(NotifyService.CUSTOM_LAYOUT, mCustomLayout);
        }

        // 表示后台消息通知服务已启动.
        PreferenceHelper.runUnreadService(true);

        ContextHelper.getContext().startService(service);
    }


}
