/*
 * Fetches a fresh crypto key using the secret key already held in APAppDataInterface, for instance
 * one stored by APGetSecretKeyAdapter. startService sends the session values plus key_check, which
 * is the openid encoded with that secret key. receiveSuccess decodes crypto_key with the same
 * secret key, cuts it to key_len characters and stores it. It then posts ret and msg to the
 * handler.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.tool.APToolAES;

import org.json.JSONObject;

/**
 * Gets a new crypto key with the kept secret key: the request proves the secret key by the openid
 * encoded with it, the answer's crypto key is encoded with it. Keeps the key in APAppDataInterface
 * and answers the handler with "ret" and "msg" (an unknown secret key needs getSecretKey again).
 */
public class APGetCryptoKeyAdapter extends APBaseNetAdapter {

    public APGetCryptoKeyAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/mobile_get_cryptokey.fcg", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_get_cryptokey", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_get_cryptokey", offerid);
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    public void startService() {
        APDataInterface api = APDataInterface.singleton();
        params.put("openid", api.getOpenId());
        params.put("openkey", api.getOpenKey());
        params.put("session_id", api.getSessionId());
        params.put("session_type", api.getSessionType());
        params.put("pf", api.getPf());
        params.put("pfkey", api.getPfKey());
        // The secret key itself never goes into params; only this encoding of the openid does.
        params.put("key_check", APToolAES.doEncode(api.getOpenId(), APAppDataInterface.singleton().getSecretKey()));
        params.put("format", "json");
        params.put("sdkversion", "1.0.1");
        params.put("session_token", api.getGUID());
        if (APAppDataInterface.singleton().getEnv().equals("dev"))
            params.put("offer_id", APAppDataInterface.singleton().getOfferid());
        this.startNetWork();
    }

    @Override
    public void receiveSuccess(String resultData) {
        int ret = -1;
        String msg = "网络数据返回格式错误";
        APLog.i("APGetCryptoKeyAdapter", "resultData=" + resultData);
        try {
            JSONObject json = new JSONObject(resultData);
            ret = json.getInt("ret");
            if (ret == 0) {
                String secret = APAppDataInterface.singleton().getSecretKey();
                // key_len trims the decoded text; for example, key_len 16 keeps the first 16
                // characters. A key_len longer than the decoded text throws, and the catch below
                // turns that into ret -1.
                String crypto = APToolAES.doDecode(json.getString("crypto_key"), secret).substring(0, json.getInt("key_len"));
                APAppDataInterface.singleton().setCryptoKey(crypto);
                // msg is cleared so that a success carries an empty message rather than the
                // format-error default.
                msg = "";
            } else {
                msg = json.getString("msg");
                String errc = json.getString("err_code");
                if (!errc.equals(""))
                    msg = msg + "(" + errc + ")";
            }
        } catch (Exception e) {
            // The catch is for any Exception, so decode and substring failures also end as ret -1,
            // even after the server sent 0.
            ret = -1;
            e.printStackTrace();
        }
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", ret);
        b.putString("msg", msg);
        msgs.setData(b);
        // Unlike the buy info answer, this message has no isChangeKey.
        handler.sendMessage(msgs);
    }
}
