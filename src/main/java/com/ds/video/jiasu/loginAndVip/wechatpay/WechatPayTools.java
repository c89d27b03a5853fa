/*
 * Two-step payment. wechatPayUnifyOrder checks that WeChat is installed, then on a worker thread
 * signs a unified-order request, posts it as XML and reads prepay_id from the reply, then signs a
 * second field set and sends a PayReq through the SDK. The listener waits in the static pending
 * field until WXPayEntryActivity calls onPayResult, which passes the result on once and clears the
 * field.
 */
package com.ds.video.jiasu.loginAndVip.wechatpay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WeChat Pay: places the order (unified order) and sends the SDK's pay request; the result comes
 * back through wxapi.WXPayEntryActivity. Without WeChat on the device the order is unpaid at once.
 */
public class WechatPayTools {
    private static final String UNIFIED_ORDER_URL = "https://api.mch.weixin.qq.com/pay/unifiedorder";
    /**
     * Holds one listener at a time; a second payment started before the first answers replaces it.
     */
    private static OnRequestListener pending;

    public static void wechatPayUnifyOrder(final Activity activity, final String appId, final String mchId,
                                           final String apiKey, final WechatModel model, final OnRequestListener listener) {
        final IWXAPI api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, true);
        // This failure reaches the listener at once on the caller's thread, before any network
        // work.
        if (!api.isWXAppInstalled()) {
            listener.onCallback(-1, "未安装微信，无法支付");
            return;
        }
        api.registerApp(appId);
        // Android forbids network calls on the main thread, so all the work runs here, and every
        // listener call from this block comes on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // TreeMap keeps the keys in ascending order, and sign depends on that order to
                    // build its text.
                    Map<String, String> order = new TreeMap<>();
                    order.put("appid", appId);
                    order.put("mch_id", mchId);
                    order.put("nonce_str", nonce());
                    order.put("body", model.body);
                    order.put("attach", model.packageName);
                    order.put("out_trade_no", model.orderNo);
                    order.put("total_fee", model.totalFee);
                    order.put("spbill_create_ip", "127.0.0.1");
                    order.put("notify_url", model.notifyUrl);
                    order.put("trade_type", "APP");
                    // The signature covers every field added so far and is put in last, so it is
                    // not part of its own input.
                    order.put("sign", sign(order, apiKey));
                    String prepayId = field(post(toXml(order)), "prepay_id");
                    // A reply without prepay_id, such as an error reply, stops here with 下单失败.
                    if (prepayId == null) {
                        listener.onCallback(-1, "下单失败");
                        return;
                    }
                    Map<String, String> pay = new TreeMap<>();
                    pay.put("appid", appId);
                    pay.put("partnerid", mchId);
                    pay.put("prepayid", prepayId);
                    pay.put("package", "Sign=WXPay");
                    pay.put("noncestr", nonce());
                    // Seconds since the epoch; e.g. 1234567 ms becomes "1234".
                    pay.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                    PayReq req = new PayReq();
                    req.appId = appId;
                    req.partnerId = mchId;
                    req.prepayId = prepayId;
                    req.packageValue = pay.get("package");
                    req.nonceStr = pay.get("noncestr");
                    req.timeStamp = pay.get("timestamp");
                    req.sign = sign(pay, apiKey);
                    // pending is set before sendReq so that a result coming back through
                    // WXPayEntryActivity finds it.
                    pending = listener;
                    if (!api.sendReq(req)) {
                        // If the SDK refuses the request no result will come back, so pending is
                        // cleared and the failure reported here.
                        pending = null;
                        listener.onCallback(-1, "支付请求发送失败");
                    }
                } catch (Exception e) {
                    // Any exception here, whether network, timeout or signing, gives the same 下单失败
                    // message.
                    listener.onCallback(-1, "下单失败");
                }
            }
        }).start();
    }

    /**
     * Called by WXPayEntryActivity with WeChat's pay result: 0 paid, -2 cancelled, else failed.
     */
    public static void onPayResult(int errCode) {
        // The field is read and then cleared, so a repeated or late result can't reach the
        // listener twice.
        OnRequestListener listener = pending;
        pending = null;
        if (listener != null) {
            listener.onCallback(errCode, errCode == BaseResp.ErrCode.ERR_OK ? "支付成功" : errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? "支付已取消" : "支付失败");
        }
    }

    private static String nonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String sign(Map<String, String> params, String apiKey) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each entry becomes key=value& in key order, with the API key appended last; e.g.
            // {a=1, b=2} with key k hashes "a=1&b=2&key=k".
            text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        text.append("key=").append(apiKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
            // %02X gives two uppercase hex digits per byte, so the MD5 result is always 32
            // characters long.
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static String toXml(Map<String, String> params) {
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            xml.append('<').append(entry.getKey()).append("><![CDATA[").append(entry.getValue())
                    .append("]]></").append(entry.getKey()).append('>');
        }
        return xml.append("</xml>").toString();
    }

    private static String field(String xml, String name) {
        // Takes the first element of that name, with or without CDATA; e.g.
        // <prepay_id><![CDATA[wx1]]></prepay_id> gives "wx1", and an absent element gives null.
        Matcher m = Pattern.compile("<" + name + ">(?:<!\\[CDATA\\[)?(.*?)(?:]]>)?</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    private static String post(String body) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(UNIFIED_ORDER_URL).openConnection();
        conn.setDoOutput(true);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = conn.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The \A delimiter makes next return the whole stream as one token; an empty body
            // gives "".
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
