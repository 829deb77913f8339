/*
 * Requests the buy page's data and turns the JSON answer into shared session state and one handler
 * message. The constructor picks the URL for the environment. startService fills params from
 * APDataInterface and sends them through the base class's request thread. receiveSuccess gets the
 * answer text, writes the offer fields into APDataInterface and the channel lists into
 * APChannelList, then posts a message whose what is the target code. A JSONException sets ret to
 * -1, but values already written to the singletons before the failing field stay written.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.ui.channel.APChannelList;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the buy page's data: the offer (name, unit, rate, amounts) into APDataInterface and the
 * channels into APChannelList. Answers the handler with "ret", "msg" and "isChangeKey".
 */
public class APGetBuyInfoAdapter extends APBaseNetAdapter {

    public APGetBuyInfoAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/mobile_get_buyinfo.fcg", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_get_buyinfo", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_get_buyinfo", offerid);
        // The URL is fixed when the adapter is built, so a later setEnv does not change the URL of
        // an adapter that already exists.
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    public void startService() {
        APDataInterface api = APDataInterface.singleton();
        params.put("openid", api.getOpenId());
        params.put("openkey", api.getOpenKey());
        params.put("session_id", api.getSessionId());
        params.put("session_type", api.getSessionType());
        params.put("zoneid", api.getZoneId());
        params.put("pf", api.getPf());
        params.put("pfkey", api.getPfKey());
        params.put("format", "json");
        params.put("sdkversion", "1.0.1");
        // session_token is the GUID that LaunchSaveCurrencyView makes for each launch, so every
        // request of one launch carries the same token.
        params.put("session_token", api.getGUID());
        // offer_id is sent as a parameter only in "dev"; the sandbox and release URLs carry the
        // offer id in their path instead.
        if (APAppDataInterface.singleton().getEnv().equals("dev"))
            params.put("offer_id", APAppDataInterface.singleton().getOfferid());
        this.startNetWork();
    }

    @Override
    public void receiveSuccess(String resultData) {
        // These defaults reach the handler when the answer is not JSON or has no "ret".
        int ret = -1;
        String msg = "网络数据返回格式错误";
        int isChangeKey = 0;

        APLog.i("APGetBuyInfoAdapter", "resultData=" + resultData);

        try {
            JSONObject json = new JSONObject(resultData);
            ret = json.getInt("ret");
            // Every field read in this branch is required except reco_channel, so one missing
            // field throws and turns a server ret of 0 into -1.
            if (ret == 0) {
                APDataInterface api = APDataInterface.singleton();
                api.setOfferName(json.getString("offer_name"));
                api.setUnit(json.getString("unit"));
                api.setRate(json.getString("rate"));
                ArrayList<String> reco = new ArrayList<String>();
                JSONArray arr = json.getJSONArray("reco_quantity");
                for (int i = 0; i < arr.length(); i++)
                    reco.add(arr.getString(i));
                // The quantities stay strings, in the order the server sent them.
                api.setRecoQautity(reco);
                api.setDefQautity(json.getString("def_index"));
                // A value of 1 gives true and any other integer gives false; the same holds for
                // is_send_report.
                api.setIsAmtChange(json.getInt("is_amt_change") == 1);
                api.setIsSendReport(json.getInt("is_send_report") == 1);
                // isChangeKey is not stored; it only travels to the handler in the message.
                isChangeKey = json.getInt("is_change_key");

                APChannelList cl = APChannelList.singleton();
                // optJSONObject gives null when the key is absent or not an object, so the
                // recommendation is optional; without it setRecommend gets false and four empty
                // strings.
                JSONObject reco_ch = json.optJSONObject("reco_channel");
                cl.setRecommend(reco_ch != null, reco_ch == null ? "" : reco_ch.getString("id"),
                        reco_ch == null ? "" : reco_ch.getString("name"),
                        reco_ch == null ? "" : reco_ch.getString("name_top"),
                        reco_ch == null ? "" : reco_ch.getString("discount"));
                // A missing game_channels or center_channels array throws, and the catch below
                // handles it.
                cl.setPayGameChannelList(channels(json.getJSONArray("game_channels")));
                cl.setPayCenterChannelList(channels(json.getJSONArray("center_channels")));
            } else {
                // The server's text, with err_code appended in brackets when it is not empty: msg
                // "x" with err_code "1001" becomes "x(1001)".
                msg = json.getString("msg");
                String errc = json.getString("err_code");
                if (!errc.equals(""))
                    msg = msg + "(" + errc + ")";
            }
        } catch (JSONException e) {
            // ret may already hold the server's 0 when a later field failed, so it is set back to
            // -1 here.
            ret = -1;
            e.printStackTrace();
        }
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", ret);
        b.putString("msg", msg);
        b.putInt("isChangeKey", isChangeKey);
        msgs.setData(b);
        // One message is sent for success and for every failure; isChangeKey stays 0 unless the
        // success branch read it.
        handler.sendMessage(msgs);
    }

    /** One HashMap per channel: channelId, channelName, channelDiscount, channelReco. */
    private static ArrayList<HashMap<String, String>> channels(JSONArray arr) throws JSONException {
        // Each element needs all four keys; one missing key aborts the whole list with a
        // JSONException, and the caller's catch handles it. The list keeps the server's order.
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject ch = arr.getJSONObject(i);
            HashMap<String, String> item = new HashMap<String, String>();
            item.put("channelId", ch.getString("id"));
            item.put("channelName", ch.getString("name"));
            item.put("channelDiscount", ch.getString("discount"));
            item.put("channelReco", ch.getString("reco"));
            list.add(item);
        }
        return list;
    }
}
