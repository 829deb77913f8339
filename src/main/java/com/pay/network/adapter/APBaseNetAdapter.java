package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.network.APHttpService;
import com.pay.network.APNetAdapter;
import com.pay.tool.APAppDataInterface;
import com.pay.tool.APLog;

import java.util.HashMap;

/**
 * Base of the pay server's adapters: the request parameters, the URL for the environment in use
 * ("dev" or "test": test, "sandbox": sandbox, else release), the request on its own thread, and a
 * network failure reported to the handler like an answer (ret = the negative code, msg).
 */
public abstract class APBaseNetAdapter extends APNetAdapter {

    /** The keys of the values the server sends encoded, chosen by the answer's codeindex. */
    public static final String[] AesEncodeKey = { "k7Qm2xV9pL4sW8dZ", "R3nT6yH1cF5jB0uE",
            "m9Xa4Kq7Ls2Pw6Vd", "G5eJ8zN3bY1tC7hU" };

    protected HashMap<String, String> params = new HashMap<String, String>();

    private String requestUrl = "";

    public APBaseNetAdapter(Handler handler, int targetCode) {
        super(handler, targetCode);
    }

    protected void setRequestUrl(String testurl, String sandboxurl, String releaseurl) {
        String env = APAppDataInterface.singleton().getEnv();
        if ("dev".equals(env) || "test".equals(env))
            requestUrl = testurl;
        else if ("sandbox".equals(env))
            requestUrl = sandboxurl;
        else
            requestUrl = releaseurl;
    }

    protected void startNetWork() {
        new APHttpService(this, requestUrl, params).start();
    }

    @Override
    public void receiveFailure(int iError) {
        APLog.e(getClass().getSimpleName(), "receiveFailure " + iError);
        if (handler == null)
            return;
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", iError);
        b.putString("msg", "网络请求失败，请稍后再试(" + iError + ")");
        msgs.setData(b);
        handler.sendMessage(msgs);
    }
}
