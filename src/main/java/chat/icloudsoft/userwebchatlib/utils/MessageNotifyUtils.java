/*
 * Static shortcuts for unread-message notification: getMessCallBack wraps the caller's callback in
 * a MessageNotifyCallback and registers it on the ImMessageSender singleton, and
 * buildUnreadService returns a new NotifyServiceBuilder on each call.
 */
package chat.icloudsoft.userwebchatlib.utils;

import chat.icloudsoft.userwebchatlib.callback.MessCallBack;
import chat.icloudsoft.userwebchatlib.service.ImMessageSender;
import chat.icloudsoft.userwebchatlib.service.NotifyServiceBuilder;

/**
 *
 * 针对未读的消息通知服务
 * 
 */
public class MessageNotifyUtils {
	private static final String TAG = "MessageNotifyUtils";

	public static void getMessCallBack(MessCallBack<String> messagecallback) {
		ImMessageSender.getInstance().setNotifyCallback(
				new MessageNotifyCallback(messagecallback));
	}

	public static NotifyServiceBuilder buildUnreadService() {
		return new NotifyServiceBuilder();
	}

}
