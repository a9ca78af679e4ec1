package com.norvarix.tigerselfpos;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/**
 * Starts the app in Robolectric (TigerApplication, then MainActivity) and calls the bridge
 * selfpos_js as the page does, reading the replies the app evaluates in the WebView.
 */
public class AppHarness {
    private static final Pattern REPLY = Pattern.compile("var selfpos_function=(ok|fail)(\\d+);selfpos_function\\('(.*)'\\)", Pattern.DOTALL);

    public static class Reply {
        public final int seq;
        public final boolean ok;
        public final String text;

        Reply(int seq, boolean ok, String text) {
            this.seq = seq;
            this.ok = ok;
            this.text = text;
        }

        @Override
        public String toString() {
            return (ok ? "ok: " : "fail: ") + text;
        }
    }

    public final MainActivity activity;
    public final Object bridge;
    public final List<Reply> replies = new ArrayList<>();
    private int seq;
    private String lastJs;

    private AppHarness(MainActivity activity) {
        this.activity = activity;
        this.bridge = shadowWebView().getJavascriptInterface("selfpos_js");
    }

    public static AppHarness start() {
        return new AppHarness(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    public ShadowWebView shadowWebView() {
        return shadowOf(activity.webView);
    }

    /** The settings a page saves with SetSetting, pointing the app at 127.0.0.1:port. */
    public static JSONObject settings(int port) throws Exception {
        return new JSONObject()
                .put("url", "127.0.0.1:" + port).put("softType", "5").put("branchNo", "01")
                .put("terminalID", "01").put("cashierNo", "1001").put("storeCode", "01")
                .put("driverType", 0).put("printerType", "-1").put("printerConnectionType", "usb")
                .put("printerPort", "").put("printerBaudrate", 9600).put("printerPaperType", "80")
                .put("printerLine", 1).put("printerCuteType", 1)
                .put("wechatfacePay", false).put("alipayfacePay", false).put("alipayPID", "")
                .put("barcode_pay_type", "default").put("wechatBarcodeUseFaceMchID", false);
    }

    /** Calls a bridge method with ["okN","failN", inputs...] and waits for its first reply. */
    public Reply call(String method, Object... inputs) throws Exception {
        int n = send(method, inputs);
        return await(n, null);
    }

    /** As call, but waits for a reply of the given kind, skipping the others. */
    public Reply callUntil(boolean ok, String method, Object... inputs) throws Exception {
        int n = send(method, inputs);
        return await(n, ok);
    }

    /** Calls a bridge method with ["okN","failN", inputs...] and returns N at once. */
    public int send(String method, Object... inputs) throws Exception {
        int n = ++seq;
        JSONArray args = new JSONArray().put("ok" + n).put("fail" + n);
        for (Object input : inputs) {
            args.put(input);
        }
        invoke(method, args.toString());
        return n;
    }

    /** Calls a bridge method with the raw argument the page passes. */
    public void invoke(String method, String argument) throws Exception {
        bridge.getClass().getMethod(method, String.class).invoke(bridge, argument);
    }

    /** Waits up to 20 s for reply N (of the given kind when ok is not null). */
    public Reply await(int n, Boolean ok) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            runMainLooper();
            for (Reply r : replies) {
                if (r.seq == n && (ok == null || r.ok == ok)) {
                    return r;
                }
            }
            sleep(20);
        }
        throw new AssertionError("no reply " + n + " in 20 s; replies " + replies);
    }

    /** Runs what is posted to the main looper, recording each reply evaluated in the WebView. */
    public void runMainLooper() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            looper.runOneTask();
            String js = shadowWebView().getLastEvaluatedJavascript();
            if (js != null && !js.equals(lastJs)) {
                lastJs = js;
                Matcher m = REPLY.matcher(js);
                if (m.matches()) {
                    replies.add(new Reply(Integer.parseInt(m.group(2)), m.group(1).equals("ok"), jsString(m.group(3))));
                }
            }
        }
    }

    /** The text the page receives from a single-quoted JavaScript string literal's content. */
    static String jsString(String literal) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\\' && i + 1 < literal.length()) {
                c = literal.charAt(++i);
                int hex = c == 'u' ? 4 : c == 'x' ? 2 : 0;
                if (hex > 0) {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 1 + hex), 16);
                    i += hex;
                } else {
                    int k = "nrtbfv0".indexOf(c);
                    c = k < 0 ? c : "\n\r\t\b\f\u000b\0".charAt(k);
                }
            }
            text.append(c);
        }
        return text.toString();
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
