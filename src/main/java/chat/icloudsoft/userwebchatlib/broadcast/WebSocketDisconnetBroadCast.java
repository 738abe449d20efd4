/*
 * On any received broadcast it closes the web socket through WebSocketManager, then queues a
 * ReconnectTask built with this receiver on TaskDispatcher; any exception is caught and printed,
 * so onReceive never throws.
 */
package chat.icloudsoft.userwebchatlib.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import chat.icloudsoft.userwebchatlib.socket.TaskDispatcher;
import chat.icloudsoft.userwebchatlib.socket.WebSocketManager;
import chat.icloudsoft.userwebchatlib.utils.LogUtil;

public class WebSocketDisconnetBroadCast extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.showLogI("WebSocketDisconnetBroadCast","响应广播");
        try {
            WebSocketManager.close();
            // This shares a try block with close, so if close throws, no reconnect task is queued.
            TaskDispatcher.execute(new ReconnectTask(this));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
