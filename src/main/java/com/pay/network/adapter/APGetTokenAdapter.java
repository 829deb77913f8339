/*
 * Requests a payment token. startService gathers the session identity from APDataInterface,
 * AES-encrypts it with the app's crypto key, and sends it with platform fields through the
 * inherited params map and startNetWork. receiveSuccess parses the JSON reply, stores any user
 * identity the server sends on failure, and posts ret, token and msg to the handler under
 * targetCode.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APCommMethod;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.tool.APToolAES;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APGetTokenAdapter extends APBaseNetAdapter {

    /**
     * Builds one endpoint per environment. The sandbox and release URLs embed the offer id, and
     * all three go to setRequestUrl.
     */
    public APGetTokenAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/mobile_get_token.fcg", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_get_token", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_get_token", offerid);
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    public void startService() {
        APDataInterface api = APDataInterface.singleton();
        HashMap<String, String> msgParams = new HashMap<String, String>();
        msgParams.put("openid", api.getOpenId());
        msgParams.put("openkey", api.getOpenKey());
        msgParams.put("session_id", api.getSessionId());
        msgParams.put("session_type", api.getSessionType());

        // The four session fields travel only inside encrypt_msg. They are serialized here and
        // encrypted below, and msg_len records the length of this plaintext string, not of the
        // ciphertext.
        String qs = APCommMethod.MaptoString(msgParams);
        //获取加密密钥
        String cryptoKey = APAppDataInterface.singleton().getCryptoKey();
        // An empty key ends the call with failure code -2003 before any params are set or a
        // request is started.
        if ("".equals(cryptoKey)) {
            this.receiveFailure(-2003);
            return;
        }
        //加密
        String aesqs = APToolAES.doEncode(qs, cryptoKey);
        params.put("openid", api.getOpenId());
        params.put("pf", api.getPf());
        params.put("pfkey", api.getPfKey());

        params.put("buy_quantity", api.getSaveNumber());
        params.put("encrypt_msg", aesqs);
        params.put("msg_len", Integer.toString(qs.length()));
        params.put("format", "json");
        params.put("sdkversion", "1.0.1");
        params.put("session_token", api.getGUID());
        // offer_id is added only when getEnv returns dev.
        if (APAppDataInterface.singleton().getEnv().equals("dev"))
            params.put("offer_id", APAppDataInterface.singleton().getOfferid());
        this.startNetWork();

    }

    @Override
    public void receiveSuccess(String resultData) {
        // These defaults stand if parsing fails, so the handler still gets ret -1 with the
        // format-error text.
        int ret = -1;
        String msg = "网络数据返回格式错误";
        String token = "";

        APLog.i("APGetTokenAdapter", "resultData=" + resultData);

        try {
            JSONObject json = new JSONObject(resultData);
            ret = Integer.parseInt(json.getString("ret"));
            // optString gives an empty token when the key is absent instead of throwing.
            token = json.optString("token");
            if (ret != 0) {

                // This has its own try block, so a reply without user_info still reaches the msg
                // and err_code lines below.
                try {
                    JSONObject userInfoJSON = json.getJSONObject("user_info");
                    String qqUin = userInfoJSON.getString("uin");
                    String qqUinType = userInfoJSON.getString("uin_type");
                    int qquinlen = userInfoJSON.getInt("uin_len");
                    int qquincrytype = userInfoJSON.getInt("codeindex");
                    // codeindex picks the AesEncodeKey entry, and an index at or past the array
                    // length skips decoding. The decoded text is cut to uin_len characters, so
                    // uin_len 9 keeps the first 9.
                    if (!qqUin.equals("") && qquincrytype < AesEncodeKey.length) {
                        String strdecodeuin = APToolAES.doDecode(qqUin, AesEncodeKey[qquincrytype]);
                        strdecodeuin = strdecodeuin.substring(0, qquinlen);
                        APDataInterface.singleton().setUinFromSvr(strdecodeuin);
                    }
                    APDataInterface.singleton().setUinTypeFromSvr(qqUinType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // A reply with msg fail and err_code 1001 yields fail(1001), while an empty
                // err_code leaves msg unchanged. On ret 0, msg keeps its default text.
                msg = json.getString("msg");
                String errc = json.getString("err_code");
                if (!errc.equals(""))
                    msg = msg + "(" + errc + ")";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", ret);
        b.putString("token", token);

        b.putString("msg", msg);
        msgs.setData(b);
        handler.sendMessage(msgs);

    }

}
