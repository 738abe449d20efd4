/*
 * Helpers for URLs used by the web bridge: a host check against a fixed domain list, and token
 * injection into a request parameter map.
 */
package com.evrodor.module.base.widget.jsbridge;

import android.net.Uri;

import com.evrodor.module.base.model.account.AccountManager;

import java.util.Locale;
import java.util.Map;

class WebUrlUtil {

    static boolean isTrustedHost(String url) {
        if (url != null) {
            // The URL is trimmed before parsing; a null URL, or one that parses without a host,
            // gives false.
            String host = Uri.parse(url.trim()).getHost();
            if (host == null) {
                return false;
            }
            // Locale.ROOT keeps lower-casing independent of the device language, so a mixed-case
            // host still matches the lower-case domains.
            host = host.toLowerCase(Locale.ROOT);
            return matchesDomain(host, "sprout.example")
                    || matchesDomain(host, "trio.example")
                    || matchesDomain(host, "sprout-net.example")
                    || matchesDomain(host, "sprout-net-cn.example")
                    || matchesDomain(host, "trio-net.example");
        }
        return false;
    }

    private static boolean matchesDomain(String host, String domain) {
        // A dot is required before the suffix: "a.sprout.example" matches, while "xsprout.example"
        // does not.
        return host.equals(domain) || host.endsWith("." + domain);
    }

    static void addTokenParams(Map<String, String> params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("xdmToken")) {
            //如果参数包含，就不做token注入了
            return;
        }
        // A null token adds nothing; otherwise xdmToken is always set and token only when absent,
        // so an existing token "x" stays "x".
        String userToken = AccountManager.getInstance().getUser().getToken();
        if (userToken != null) {
            params.put("xdmToken", userToken);
            if (!params.containsKey("token")) {
                //同时补上"token"参数
                params.put("token", userToken);
            }
        }
    }

}
