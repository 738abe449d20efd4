// Stand-in for SafeWebViewBridge's cn.pedant.SafeWebViewBridge.JsCallJava (not served by any
// registry): a small working replacement. It exposes the public static methods of a class whose
// first parameter is a WebView to the page as window.<name>.<method>(...); a call reaches Java
// through prompt() (see InjectedChromeClient) as {"method","types","args"} and answers
// {"code":200,"result":...} or an error code. Parameter kinds: string S, number N, boolean B,
// object O, function F (a JsCallback).
package cn.pedant.SafeWebViewBridge;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class JsCallJava {
    private final Map<String, Method> methods = new HashMap<>();
    private final String injectedName;
    private final String preloadInterfaceJS;

    public JsCallJava(String injectedName, Class<?> injectedCls) {
        this.injectedName = injectedName;
        StringBuilder names = new StringBuilder();
        for (Method method : injectedCls.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (!Modifier.isStatic(method.getModifiers()) || !Modifier.isPublic(method.getModifiers())
                    || params.length == 0 || params[0] != WebView.class) {
                continue;
            }
            StringBuilder sign = new StringBuilder(method.getName()).append('_');
            for (int i = 1; i < params.length; i++) {
                sign.append(kind(params[i]));
            }
            methods.put(sign.toString(), method);
            names.append("a.").append(method.getName()).append("=function(){return a.__call('")
                    .append(method.getName()).append("',Array.prototype.slice.call(arguments,0));};");
        }
        preloadInterfaceJS = "javascript:(function(w){if(w['" + injectedName + "'])return;"
                + "var a={queue:[],callback:function(){var d=Array.prototype.slice.call(arguments,0);"
                + "var c=d.shift();var p=d.shift();this.queue[c].apply(this,d);if(!p){delete this.queue[c];}},"
                + "__call:function(m,f){var e=[];for(var h=0;h<f.length;h++){var c=f[h];var j=typeof c;e.push(j);"
                + "if(j=='function'){var d=a.queue.length;a.queue[d]=c;f[h]=d;}}"
                + "var g=JSON.parse(prompt(JSON.stringify({method:m,types:e,args:f})));"
                + "if(g.code!=200){throw '" + injectedName + " call error, code:'+g.code+', message:'+g.result;}"
                + "return g.result;}};" + names + "w['" + injectedName + "']=a;})(window);";
    }

    public String getPreloadInterfaceJS() {
        return preloadInterfaceJS;
    }

    public String call(WebView webView, String jsonStr) {
        try {
            JSONObject call = new JSONObject(jsonStr);
            String methodName = call.getString("method");
            JSONArray types = call.getJSONArray("types");
            JSONArray args = call.getJSONArray("args");
            int count = types.length();
            Object[] values = new Object[count + 1];
            values[0] = webView;
            StringBuilder sign = new StringBuilder(methodName).append('_');
            for (int i = 0; i < count; i++) {
                String type = types.optString(i);
                if ("string".equals(type)) {
                    sign.append('S');
                    values[i + 1] = args.isNull(i) ? null : args.getString(i);
                } else if ("number".equals(type)) {
                    sign.append('N');
                    values[i + 1] = args.getDouble(i);
                } else if ("boolean".equals(type)) {
                    sign.append('B');
                    values[i + 1] = args.getBoolean(i);
                } else if ("function".equals(type)) {
                    sign.append('F');
                    values[i + 1] = new JsCallback(webView, injectedName, args.getInt(i));
                } else {
                    sign.append('O');
                    values[i + 1] = args.isNull(i) ? null : args.get(i);
                }
            }
            Method method = methods.get(sign.toString());
            if (method == null) {
                return result(500, "not found method(" + sign + ") with valid parameters");
            }
            Class<?>[] params = method.getParameterTypes();
            for (int i = 1; i < params.length; i++) {
                values[i] = convertNumber(params[i], values[i]);
            }
            Object value = method.invoke(null, values);
            return result(200, value);
        } catch (Exception e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            return result(500, "method execute error:" + cause.getMessage());
        }
    }

    private static Object convertNumber(Class<?> type, Object value) {
        if (!(value instanceof Double)) {
            return value;
        }
        double d = (Double) value;
        if (type == int.class || type == Integer.class) {
            return (int) d;
        } else if (type == long.class || type == Long.class) {
            return (long) d;
        } else if (type == float.class || type == Float.class) {
            return (float) d;
        }
        return d;
    }

    private static char kind(Class<?> type) {
        if (type == String.class) {
            return 'S';
        } else if (type == int.class || type == long.class || type == float.class || type == double.class
                || Number.class.isAssignableFrom(type)) {
            return 'N';
        } else if (type == boolean.class || type == Boolean.class) {
            return 'B';
        } else if (type == JsCallback.class) {
            return 'F';
        }
        return 'O';
    }

    private static String result(int code, Object value) {
        try {
            JSONObject json = new JSONObject();
            json.put("code", code);
            json.put("result", value == null ? JSONObject.NULL : value);
            return json.toString();
        } catch (Exception e) {
            return "{\"code\":500,\"result\":null}";
        }
    }
}
