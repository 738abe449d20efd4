/*
 * Shows a web page named by intent extras in a WebView, with a loading, empty or error overlay, a
 * share button and a JavaScript bridge. The static launch overloads fill the extras; onCreate
 * reads them into fields, and initUI configures the WebView and calls loadUrl. WebViewClient
 * callbacks drive the overlay through the isLoading and isReceivedError flags. Page script calls
 * the bridge to share, cache share data, open the camera or ask for user data, and the activity
 * answers by running global JavaScript callbacks in the page. Photo upload ends by passing the
 * first uploaded image URL to the page.
 */
package com.evrodor.yeemiao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.e.ImageUploader;
import com.evrodor.yeemiao.g.InputValidator;
import com.evrodor.yeemiao.g.Logger;
import com.evrodor.yeemiao.g.StringUtils;
import com.evrodor.yeemiao.g.ToastUtils;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.ActionButton;
import com.evrodor.yeemiao.widget.EmptyView;
import com.evrodor.yeemiao.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends MultiPhotoChooseActivity {

	public static final String HTML_TITLE = "html_Title";
	public static final String HTML_INTRO = "html_Intro";
	public static final String HTML_TOPIC = "html_topic";
	public static final String HTML_SHARE_IMAGE = "html_Share_Image";
	public static final String HTML_URL = "html_Url";
	public static final String IS_ACTIVITY = "is_activity";
	public static final String HIDE_SHARE_BUTTON = "hide_share_button";

	protected String mTitle;
	protected String webTopic;
	protected String webShareIntroduce;
	protected String webShareImage;
	protected String webUrl;
	/**
	 * Page script reaches the JSInterface methods under this name.
	 */
	protected final String WEB_JS_INTERFACE_NAME = "yeemiao";
	protected boolean isActivity = false;
	protected boolean hideShareButton = false;

	private class JSShareInfo {
		String link;
		String title;
		String desc;
		String imgUrl;
	}

	/**
	 * Written by the page through cacheShareInfo and read by onShare; it stays null until the page
	 * caches something.
	 */
	protected JSShareInfo jsShareInfo = null;

	/**
	 * These methods run on a WebView background thread, so anything touching views or starting
	 * activities is posted to the main thread.
	 */
	public class JSInterface {
		@JavascriptInterface
		public void share(final String shareInfo) {
			Log.d("xxx", "share info:" + shareInfo);
			YeemiaoApp.getInstance().postToMainThread(new Runnable() {
				@Override
				public void run() {
					try {
						JSONObject shareJson = new JSONObject(shareInfo);
						// A missing key throws JSONException, so nothing is shared and the page
						// gets no reply.
						startShare(shareJson.getString("link"), shareJson.getString("title"),
								shareJson.getString("desc"),
								shareJson.getString("imgUrl"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});

		}

		@JavascriptInterface
		public void cacheShareInfo(final String shareInfo) {
			// Invalid JSON fails in the constructor and keeps the previous cache. A missing key
			// fails after the new object is assigned, leaving it partly filled: without "desc",
			// link and title are set but desc and imgUrl stay null.
			try {
				JSONObject shareJson = new JSONObject(shareInfo);
				jsShareInfo = new JSShareInfo();
				jsShareInfo.link = shareJson.getString("link");
				jsShareInfo.title = shareJson.getString("title");
				jsShareInfo.desc = shareJson.getString("desc");
				jsShareInfo.imgUrl = shareJson.getString("imgUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void callCamera(final int num) {
			YeemiaoApp.getInstance().postToMainThread(new Runnable() {
				@Override
				public void run() {
					takePhoto(num);
				}
			});

		}

		/**
		 * Returns nothing directly; the answer is pushed back by calling the page's global
		 * userIdCallback function.
		 */
		@JavascriptInterface
		public void getUserId() {
			YeemiaoApp.getInstance().postToMainThread(new Runnable() {
				@Override
				public void run() {
					String pageUrl = mWebView.getUrl();
					// Replies only when the current page's host equals the host of the URL this
					// activity was opened with, so pages reached by navigation to other hosts get
					// no id or token.
					if (pageUrl == null || webUrl == null
							|| !TextUtils.equals(Uri.parse(pageUrl).getHost(),
									Uri.parse(webUrl).getHost())) {
						return;
					}
					// The JSON string is embedded in single quotes in the script, e.g. id 42 gives
					// userIdCallback('{"id":42,"token":"..."}').
					String userStr = String.format(
							"{\"id\":%s,\"token\":\"%s\"}",
							String.valueOf(mUser.getUserId()),
							mUser.getToken());
					mWebView.loadUrl("javascript:userIdCallback('" + userStr
							+ "')");
				}
			});

		}
	}

	EmptyView mEmptyView;
	protected WebView mWebView;
	protected ActionButton mShareBtn;
	/**
	 * Kept as one instance so onWebPageFinish can cancel a pending error display before posting
	 * another.
	 */
	private Runnable onWebErrorRunnable = new Runnable() {

		@Override
		public void run() {
			onWebPageError();
		}
	};
	private View.OnClickListener onShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Share data cached by the page wins when it has a link; otherwise the share uses the
			// intent extras and the raw webUrl, with "t" set to the user id and the default share
			// arguments added.
			if (null != jsShareInfo && !TextUtils.isEmpty(jsShareInfo.link)) {
				startShare(jsShareInfo.link, jsShareInfo.title,
						jsShareInfo.desc, jsShareInfo.imgUrl);
			} else {
				String uid = String.valueOf(mUser.getUserId());
				String url = InputValidator.appendParam(webUrl, "t", uid);
				url = addDefaultShareArg(url);
				startShare(url, webTopic, webShareIntroduce, webShareImage);
			}
		}
	};

	protected boolean isLoading = false;

	/**
	 * 数据加载时候，返回错误。
	 */
	protected boolean isReceivedError = false;
	private View.OnClickListener onRefreshClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onWebPageRetry();
		}
	};

	LoadingDialog loadingDialog;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTitle = getIntent().getStringExtra(HTML_TITLE);
		webTopic = getIntent().getStringExtra(HTML_TOPIC);
		webShareIntroduce = getIntent().getStringExtra(HTML_INTRO);
		webShareImage = getIntent().getStringExtra(HTML_SHARE_IMAGE);
		webUrl = getIntent().getStringExtra(HTML_URL);
		isActivity = getIntent().getBooleanExtra(IS_ACTIVITY, false);
		hideShareButton = getIntent().getBooleanExtra(HIDE_SHARE_BUTTON, false);
		// The layout must contain empty_view and web_view, because initUI looks both up by id.
		setContentView(getWebContentLayout());
		initUI(savedInstanceState);

	}

	protected int getWebContentLayout() {
		return R.layout.web_layout;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// WebView pause and resume are only called on API level 11 or higher.
		if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
			mWebView.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Build.VERSION.SDK_INT >= 11 && mWebView != null) {
			mWebView.onPause();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initUI(Bundle savedInstanceState) {
		setTitle(R.string.newspaper);
		mShareBtn = addRightButton(new ActionBarHost.ButtonItem(R.drawable.share_white,
				onShare));
		// Starts hidden; loadUrl decides whether to show it.
		mShareBtn.setVisibility(View.GONE);
		mEmptyView = (EmptyView) findViewById(R.id.empty_view);
		mEmptyView.setOnRefreshClick(onRefreshClick);
		mWebView = (WebView) findViewById(R.id.web_view);
		final WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.addJavascriptInterface(new JSInterface(),
				WEB_JS_INTERFACE_NAME);
		// Replaces the default user agent entirely with the app marker and version name.
		mWebView.getSettings().setUserAgentString(
				"ua=xdm,platform=android,version="
						+ YeemiaoApp.getInstance().getAppInfo().getVersionName());
		if(isActivity){
			// Pages opened with IS_ACTIVITY always bypass the cache, while other pages use normal
			// caching.
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		}else{
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		if (!TextUtils.isEmpty(mTitle)) {
			setTitle(mTitle);
		} else {
			setTitle("");
		}
		loadUrl(webUrl);
	}

	protected void loadUrl(String url) {
		// webUrl keeps the URL without the "t" parameter, which is the form onShare and getUserId
		// compare and share.
		webUrl = url;
		if (!TextUtils.isEmpty(webUrl)) {
			// Local file pages never show the share button, and HIDE_SHARE_BUTTON suppresses it
			// for every page.
			if (!webUrl.startsWith("file:///") && !hideShareButton) {
				mShareBtn.setVisibility(View.VISIBLE);
			}
			Map<String, String> extraHeaders = new HashMap<String, String>(1);
			extraHeaders.put("xdm", "android");
			String uid = String.valueOf(mUser.getUserId());
			url = InputValidator.appendParam(webUrl, "t", uid);
			Logger.debug("WebView", "WebView URL:" + url); // for debug
			// Clears the old page body and shows the loading overlay before the new request
			// starts.
			onWebPageLoading();
			mWebView.loadUrl(url, extraHeaders);
		} else {
			onWebPageEmpty();
		}
	}

	final void startShare(String url, String title, String content,
			String imgUrl) {
		// Fallback chain: if both title and content are empty and mTitle is "News", both become
		// "News"; a non-empty title alone also fills an empty content.
		if (StringUtils.isEmpty(title)) {
			title = mTitle;
		}
		if (StringUtils.isEmpty(content)) {
			content = title;
		}
		Intent intent = new Intent(WebActivity.this, ShareWebActivity.class);
		intent.putExtra("share_title", title);
		intent.putExtra("share_content", content);
		intent.putExtra("share_url", url);
		intent.putExtra("share_image_url", imgUrl);
		startActivityForResult(intent, 10000);
	}

	final String addDefaultShareArg(String rawUrl) {
		if (rawUrl == null) {
			return null;
		}
		if (rawUrl.contains("?")) {
			rawUrl += "&platform=2&source=shared";
		} else {
			rawUrl += "?platform=2&source=shared";
		}
		return rawUrl;
	}

	protected void onWebPageRetry() {
		isReceivedError = false;
		// Reloads through page script instead of calling loadUrl again, so the "t" parameter and
		// extra header are not rebuilt here.
		mWebView.loadUrl("javascript:window.location.reload(true);");
		mEmptyView.setBackgroundColor(0x00000000);
		mEmptyView.showLoading();
	}

	protected void onWebPageLoading() {
		isReceivedError = false;
		mWebView.loadUrl("javascript:document.body.innerHTML=\"\";");
		mEmptyView.setBackgroundColor(0x00000000);
		mEmptyView.showLoading();
	}

	protected void onWebPageFinish(boolean success) {
		// Cancels any pending error display, so only the most recent failed finish shows the
		// error, 30 ms after it.
		mWebView.removeCallbacks(onWebErrorRunnable);
		if (success) {
			mEmptyView.hide();
		} else {
			mWebView.postDelayed(onWebErrorRunnable, 30);
		}
	}

	protected void onWebPageEmpty() {
		isReceivedError = true;
		mEmptyView.setBackgroundColor(0xFFFFFFFF);
		mEmptyView.setEmptyStatus(R.string.no_data);
	}

	protected void onWebPageError() {
		isReceivedError = true;
		mEmptyView.setBackgroundColor(0xFFFFFFFF);
		mEmptyView.showError();
		// Blanks the page body so no partial content is left behind the error overlay.
		mWebView.loadUrl("javascript:document.body.innerHTML=\"\";");
	}

	private WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			Logger.debug("WebPage: progress " + newProgress);
		}
	};
	private WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			isLoading = true;
			mEmptyView.showLoading();
			Logger.debug("WebPage:" + url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			isLoading = false;
			// After onReceivedError the flag is still true, so the finish that follows posts
			// onWebPageError again through the delayed runnable.
			onWebPageFinish(!isReceivedError);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			isLoading = false;
			onWebPageError();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation is loaded again with the "xdm" header, and returning true stops the
			// WebView from also loading the URL itself without that header.
			Map<String, String> extraHeaders = new HashMap<String, String>(1);
			extraHeaders.put("xdm", "android");
			view.loadUrl(url, extraHeaders);
			return true;
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// Child views are removed before destroy.
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and only closes the activity when there is no page
		// to return to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView != null
				&& mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPhotoTook(ArrayList<String> path) {
		// Hook from the photo-choosing superclass; the page's callCamera request ends here with
		// the photo paths.
		uploadImage(path);
	}


	public static void launch(Context context, String url,
			String title, String intro) {
		// The cast chooses the String overload instead of the boolean one.
		launch(context, url, title, intro, (String) null);
	}

	public static void launch(Context context, String url,
			String title, String intro, String imageUrl) {
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra(HTML_URL, url);
		i.putExtra(HTML_TITLE, title);
		i.putExtra(HTML_INTRO, intro);
		i.putExtra(HTML_SHARE_IMAGE, imageUrl);
		context.startActivity(i);
	}

	/**
	 * Each overload sets only some extras; the booleans left unset read as false in onCreate.
	 */
	public static void launch(Context context, String url,
			String title, String intro, boolean isActivity) {
		Intent i = new Intent(context, WebActivity.class);
		i.putExtra(HTML_URL, url);
		i.putExtra(HTML_TITLE, title);
		i.putExtra(HTML_INTRO, intro);
		i.putExtra(IS_ACTIVITY, isActivity);
		context.startActivity(i);
	}
	
	public static void launch(Context context, String url, String title,
			boolean hideShareButton) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra(HTML_URL, url);
		intent.putExtra(HTML_TITLE, title);
		intent.putExtra(HIDE_SHARE_BUTTON, hideShareButton);
		context.startActivity(intent);
	}

	private void uploadImage(ArrayList<String> imagePath) {
		// A null or empty list does nothing, so the page gets no picCallback and no dialog
		// appears.
		if (imagePath != null && imagePath.size() > 0) {

			loadingDialog = new LoadingDialog(this);
			// Not cancelable, so the dialog stays until one of the upload callbacks dismisses it.
			loadingDialog.setCancelable(false);
			loadingDialog.show();
			ImageUploader imageUploader = new ImageUploader();
			imageUploader.setImages(imagePath);
			imageUploader.setCallback(new ImageUploader.UploadCallback() {
				@Override
				public void onSuccess(List<String> path, String baseUrl) {
					if (path != null && path.size() > 0) {
						String url = baseUrl + "/" + path.get(0);

						mWebView.loadUrl("javascript:picCallback('" + url + "')");
					}

					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}

				@Override
				public void onFailed(String msg) {
					// On failure the user sees a toast and the page receives no callback.
					ToastUtils.show("上传图片失败");

					if (loadingDialog != null) {
						loadingDialog.dismiss();
					}
				}
			});
			imageUploader.upload();
		}
	}

}
