/*
 * Places a save request over one of several payment channels and relays the server's reply. Each
 * start method records its channel, lets the platform's APRequestModel fill the inherited params
 * map (with a fresh addparams map for extras), and then calls startNetWork. receiveSuccess parses
 * ret, msg and the info object, and stores the returned count in APDataInterface. It decodes any
 * user identity on failure and posts every parsed field plus the channel to the handler under
 * targetCode.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.AndroidPay;
import com.pay.network.request.APRequestModel;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APLog;
import com.pay.tool.APToolAES;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class APSaveAdapter extends APBaseNetAdapter {

    public static final int ACCOUNT_TYPE_COMMON = 0;
    public static final int ACCOUNT_TYPE_SECURITY = 1;
    public static final int ACCOUNT_TYPE_QB = 2;
    public static final int ACCOUNT_TYPE_QD = 3;

    // 支付渠道
    public static final int CHANEL_ACCT = 0;
    public static final int CHANEL_TENPAY_CFT = 1;
    public static final int CHANEL_TENPAY_BANK = 2;
    public static final int CHANEL_TENPAY_KJ = 3;
    public static final int CHANEL_QQCARD = 4;
    public static final int CHANEL_MCARD = 5;
    public static final int CHANEL_MFARE = 6;
    public static final int CHANEL_YB = 7;
    /**
     * Set by each start method before its request and copied into the reply bundle, so the handler
     * can tell which payment path a reply belongs to. It starts at CHANEL_ACCT.
     */
    private int channel = 0;

    /**
     * Created in the constructor by the platform's CreateRequestModel. Its setSaveCoinParams
     * methods write the request fields into params.
     */
    protected APRequestModel netModel;

    public APSaveAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/mobile_save.fcg", offerid);
        String sandboxurl = String.format("http://sandbox.api.pay.example/v1/r/%s/mobile_save", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/r/%s/mobile_save", offerid);
        netModel = AndroidPay.singleton().getAppPlatform().CreateRequestModel();
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    /**
     * op_tenpay selects among the three Tenpay channels. Any other value leaves channel and params
     * as they were, yet startNetWork still runs.
     */
    public void startServiceTenpay(int op_tenpay, int payCash, String pf) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        switch (op_tenpay) {
            case CHANEL_TENPAY_CFT:
                channel = CHANEL_TENPAY_CFT;
                netModel.setSaveCoinParamsCft(payCash, params, addparams, pf);
                break;

            case CHANEL_TENPAY_BANK:
                channel = CHANEL_TENPAY_BANK;
                netModel.setSaveCoinParamsBank(payCash, params, addparams, pf);
                break;

            case CHANEL_TENPAY_KJ:
                channel = CHANEL_TENPAY_KJ;
                netModel.setSaveCoinParamsKJ(payCash, params, addparams, pf);
                break;

            default:
                break;
        }
        this.startNetWork();
    }

    public void startServiceAcct(int amount, String pf) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        channel = CHANEL_ACCT;
        netModel.setSaveCoinParamsAcct(amount, params, addparams, pf);
        this.startNetWork();
    }

    /**
     * Same as the overload above, except the password goes into addparams as mb_pwd.
     */
    public void startServiceAcct(int amount, String pwd, String pf) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        addparams.put("mb_pwd", pwd);
        channel = CHANEL_ACCT;
        netModel.setSaveCoinParamsAcct(amount, params, addparams, pf);
        this.startNetWork();
    }


    public void startServiceYB(int amount, String pf) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        channel = CHANEL_YB;
        netModel.setSaveCoinParamsYB(amount, params, addparams, pf);
        this.startNetWork();
    }


    public void startServiceQQCard(String amount, String billno, String pf, int payAmt, String verifyCode, String cardNo) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        channel = CHANEL_QQCARD;
        // Mind the argument order passed on: payAmt comes first and cardNo precedes verifyCode,
        // unlike this method's own parameter order.
        netModel.setSaveCoinParamsQQcard(payAmt, params, addparams, amount, billno, pf, cardNo, verifyCode);
        this.startNetWork();
    }

    public void startServiceMcard(String amount, String billno, String pf,
                                  String verifyCode, int payAmt, String vs, String verifyUrl,
                                  String cardNo) {
        HashMap<String, String> addparams = new HashMap<String, String>();
        channel = CHANEL_MCARD;
        // Here verifyCode, vs, cardNo and verifyUrl are passed in that order, which differs from
        // the parameter list above.
        netModel.setSaveCoinParamsMcard(payAmt, params, addparams, amount, billno, pf, verifyCode, vs, cardNo, verifyUrl);
        this.startNetWork();
    }

    public void startServiceMfare(String payCash, String billno, String pf) {
    }

    @Override
    public void receiveSuccess(String resultData) {
        // Every field keeps its default if parsing stops early. For example, {"ret":0,"msg":"ok"}
        // without info posts ret 0 and msg ok, but an empty count and empty URLs.
        int ret = -1;
        String msg = "网络数据返回格式错误";
        String count = "";
        String mbUrl = "";
        String tenpayUrl = "";
        String mcardserialno = "";
        String verifycode = "";
        String vs = "";

        APLog.i("APSaveAdapter", "resultData=" + resultData);

        try {
            JSONObject json = new JSONObject(resultData);

            // ret is read with getInt, and msg is read before the ret check, so the server's msg
            // is used on success too.
            ret = json.getInt("ret");
            msg = json.getString("msg");
            JSONObject infoJSON = json.getJSONObject("info");
            count = infoJSON.getString("count");
            // The count is stored before ret is checked, so a failed reply that includes
            // info.count still updates the real save number.
            APDataInterface.singleton().setRealSaveNumber(count);
            mbUrl = infoJSON.optString("mburl");
            tenpayUrl = infoJSON.optString("cfturl");
            mcardserialno = infoJSON.optString("mcardserialno");
            verifycode = infoJSON.optString("verifycode");
            vs = infoJSON.optString("verifysession");

            if (ret != 0) {
                try {
                    // Here user_info sits inside info. Its own try keeps a missing entry from
                    // skipping the err_code step.
                    JSONObject userInfoJSON = infoJSON.getJSONObject("user_info");
                    String qqUin = userInfoJSON.getString("uin");
                    String qqUinType = userInfoJSON.getString("uin_type");
                    int qquinlen = userInfoJSON.getInt("uin_len");
                    int qquincrytype = userInfoJSON.getInt("codeindex");
                    // Decoded only when uin is non-empty and codeindex is below
                    // AesEncodeKey.length. The result is cut to uin_len characters.
                    if (!qqUin.equals("") && qquincrytype < AesEncodeKey.length) {
                        String strdecodeuin = APToolAES.doDecode(qqUin, AesEncodeKey[qquincrytype]);
                        strdecodeuin = strdecodeuin.substring(0, qquinlen);
                        APDataInterface.singleton().setUinFromSvr(strdecodeuin);
                    }
                    APDataInterface.singleton().setUinTypeFromSvr(qqUinType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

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
        b.putInt("channel", channel);
        b.putString("msg", msg);
        b.putString("count", count);
        b.putString("mbUrl", mbUrl);
        b.putString("tenpayUrl", tenpayUrl);
        b.putString("mcardserialno", mcardserialno);
        // Bundle keys differ from the JSON names: verifysession goes out as vs, verifycode as vc,
        // mburl as mbUrl and cfturl as tenpayUrl.
        b.putString("vs", vs);
        b.putString("vc", verifycode);
        msgs.setData(b);
        handler.sendMessage(msgs);

    }

}
