/*
 * Queries the state of a bill by its number. startService sends the session and platform fields
 * plus billno unencrypted through the inherited params map. receiveSuccess parses the reply and
 * posts ret, state and msg to the handler under targetCode.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;

import org.json.JSONException;
import org.json.JSONObject;

public class APQueryMCardStatusAdapter extends APBaseNetAdapter {

    public APQueryMCardStatusAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/v3/r/mpay/mobile_get_cardbill_info", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_get_cardbill_info", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_get_cardbill_info", offerid);
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    public void startService(String billno) {
        APDataInterface sdkdi = APDataInterface.singleton();

        params.put("openid", sdkdi.getOpenId());
        params.put("openkey", sdkdi.getOpenKey());
        params.put("session_id", sdkdi.getSessionId());
        params.put("session_type", sdkdi.getSessionType());

        params.put("pf", sdkdi.getPf());
        params.put("pfkey", sdkdi.getPfKey());

        params.put("billno", billno);
        params.put("format", "json");
        params.put("sdkversion", "1.0.1");
        params.put("session_token", sdkdi.getGUID());
        // offer_id is added only when getEnv returns dev.
        if (APAppDataInterface.singleton().getEnv().equals("dev"))
            params.put("offer_id", APAppDataInterface.singleton().getOfferid());
        this.startNetWork();
    }

    @Override
    public void receiveSuccess(String resultData) {
        // These defaults hold if any step of parsing fails: ret -1, an empty state and the
        // format-error text.
        int ret = -1;
        String msg = "网络数据返回格式错误";
        String card_status = "";
        APLog.i("APQueryMCardStatusAdapter", "resultData=" + resultData);
        try {
            JSONObject json = new JSONObject(resultData);
            ret = Integer.parseInt(json.getString("ret"));
            // ret is assigned before state is read. A reply like {"ret":"0"} without state
            // therefore posts ret 0 with an empty state and the default msg.
            if (ret == 0) {
                card_status = json.getString("state");
            } else {
                msg = json.getString("msg");
                // err_code is appended in parentheses when it is non-empty; for example, msg fail
                // with err_code 1001 gives fail(1001).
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
        b.putString("state", card_status);
        b.putString("msg", msg);
        msgs.setData(b);
        handler.sendMessage(msgs);

    }
}
