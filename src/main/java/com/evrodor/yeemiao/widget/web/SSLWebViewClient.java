/*
 * Adds nothing to WebViewClient, so it behaves as the default client.
 */
package com.evrodor.yeemiao.widget.web;

import android.webkit.WebViewClient;

public class SSLWebViewClient extends WebViewClient {
}
