/*
 * Registered by SessionPresenter for a local broadcast action, this receiver marks the socket as
 * disconnected and then asks ConnectionManager to connect again, passing a DisconnectCallback that
 * holds this receiver.
 */
package chat.icloudsoft.userwebchatlib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.data.remote.socket.SocketStateUtil;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

public class WebSocketDisconnectBroadCast extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        LogUtil.showLogI("WebSocketDisconnectBroadCast", "响应广播");
        try
        {
            SocketStateUtil.setDisconnected();// 手动标记socket为未连接
            // Exceptions from either step are printed and dropped, so a failed reconnect stops
            // here and does not leave onReceive.
            ConnectionManager.getInstance().connect(new DisconnectCallback(this));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
