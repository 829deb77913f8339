/*
 * Fetches a verification image. startService sends the session and platform fields with the
 * requested pay method. receiveSuccess decodes the Base64 image bytes and the verify session from
 * the reply, records any user identity the server sends, and posts ret, vc, vs and msg to the
 * handler under targetCode.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.tool.APToolAES;
import com.pay.tool.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class APVerifyCodeAdapter extends APBaseNetAdapter {

    public APVerifyCodeAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/mobile_get_image.fcg", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_get_image", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_get_image", offerid);
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    /**
     * The caller's type is sent as pay_method, while the type parameter itself is fixed to bin.
     */
    public void startService(String type) {
        APDataInterface sdkdi = APDataInterface.singleton();

        params.put("openid", sdkdi.getOpenId());
        params.put("openkey", sdkdi.getOpenKey());
        params.put("session_id", sdkdi.getSessionId());
        params.put("session_type", sdkdi.getSessionType());
        params.put("pf", sdkdi.getPf());
        params.put("pfkey", sdkdi.getPfKey());

        params.put("type", "bin");
        params.put("format", "json");
        params.put("sdkversion", "1.0.1");
        params.put("session_token", sdkdi.getGUID());
        params.put("pay_method", type);
        if (APAppDataInterface.singleton().getEnv().equals("dev"))
            params.put("offer_id", APAppDataInterface.singleton().getOfferid());
        this.startNetWork();
    }

    @Override
    public void receiveSuccess(String resultData) {
        int ret = -1;
        String msg = "网络数据返回格式错误";
        String vs = "";
        // bin stays null unless a ret 0 reply carries a bin string or the outer catch runs.
        byte[] bin = null;
        APLog.i("APVerifyCodeAdapter", "resultData=" + resultData);

        try {
            JSONObject json = new JSONObject(resultData);
            ret = Integer.parseInt(json.getString("ret"));
            // On ret 0 both verify_session and bin are required. If either is missing, the outer
            // catch runs with ret already set to 0, so the handler can receive ret 0 with an empty
            // vs.
            if (ret == 0) {
                vs = json.getString("verify_session");
                String v = json.getString("bin");
                bin = Base64.decode(v);
            } else {
                msg = json.getString("msg");
                String errc = json.getString("err_code");
                if (!errc.equals(""))
                    msg = msg + "(" + errc + ")";
            }

            // Unlike the token and save adapters, this checks user_info on success as well as
            // failure. Its own try keeps a missing entry from reaching the outer catch.
            try {
                JSONObject userInfoJSON = json.getJSONObject("user_info");
                String qqUin = userInfoJSON.getString("uin");
                String qqUinType = userInfoJSON.getString("uin_type");
                int qquinlen = userInfoJSON.getInt("uin_len");
                int qquincrytype = userInfoJSON.getInt("codeindex");
                // Decoding needs a non-empty uin and a codeindex below AesEncodeKey.length. The
                // decoded text is cut to uin_len characters, so uin_len 11 keeps the first 11.
                if (!qqUin.equals("") && qquincrytype < AesEncodeKey.length) {
                    String strdecodeuin = APToolAES.doDecode(qqUin, AesEncodeKey[qquincrytype]);
                    strdecodeuin = strdecodeuin.substring(0, qquinlen);
                    APDataInterface.singleton().setUinFromSvr(strdecodeuin);
                }
                APDataInterface.singleton().setUinTypeFromSvr(qqUinType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            bin = Base64.decode("");
            e.printStackTrace();
        }
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", ret);
        b.putByteArray("vc", bin);
        b.putString("vs", vs);
        b.putString("msg", msg);
        msgs.setData(b);
        handler.sendMessage(msgs);
    }
}
