/*
 * Lazy singleton holder plus a static entry point that first saves the token request URL in shared
 * preferences and then starts a token request, whose result goes through a TokenRequestCallback
 * built from the caller's callback and appId.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;

import chat.icloudsoft.userwebchatlib.data.request.TokenRequester;
import chat.icloudsoft.userwebchatlib.callback.RequestCallBack;

import com.google.gson.Gson;

/**
 *
 * 单例的manager类
 */
public class ImccManager {
	static Gson mGson = new Gson();

	private static final String TAG = "ImccManager";
	private static ImccManager imccManager;

	private ImccManager() {
	}

	/**
	 * Double-checked creation: the second null check inside the lock stops two racing threads from
	 * each building an instance.
	 */
	public static ImccManager getInstance() {
		if (imccManager == null) {
			synchronized (ImccManager.class) {
				if (imccManager == null) {
					imccManager = new ImccManager();
				}

			}
		}

		return imccManager;
	}

	/**
	 * 初始化SDK配置信息(初始化配置即可)
	 * 
	 * @param context
	 *            上下文
	 * @param appKey
	 *            appKey
	 * @param appId
	 *            AppId
	 * @param appSecret
	 *            AppSecret
	 * @param callBack
	 *            回调函数
	 */
	public static void initToken(Context context, String appKey, String appId,
			String appSecret, RequestCallBack<String> callBack, String url) {

		SPUtil.putString(context, Constant.Sp_Name_Ucc,
				"GUO_HAI_TOKEN_URL", url);
		TokenRequester
				.requestToken(appId, appSecret)
				.setCallback(new TokenRequestCallback(callBack, appId));
	}

}
