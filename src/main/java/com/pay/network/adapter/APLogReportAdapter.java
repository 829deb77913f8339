/*
 * Sends stored log records to the log endpoint, but only when reporting is enabled. It makes one
 * request per non-empty record and then clears the store. Replies are posted to the handler as
 * success without being read.
 */
package com.pay.network.adapter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pay.tool.APAppDataInterface;
import com.pay.tool.APDataInterface;
import com.pay.tool.APDataReportManager;

import java.util.ArrayList;

public class APLogReportAdapter extends APBaseNetAdapter {


    public APLogReportAdapter(Handler hand, int what) {
        super(hand, what);
        String offerid = APAppDataInterface.singleton().getOfferid();
        String testurl = String.format("http://203.0.113.30/cgi-bin/log_data.fcg", offerid);
        String sandboxurl = String.format("http://203.0.113.30/cgi-bin/log_data.fcg", offerid);
        String releaseurl = String.format("http://api.pay.example/v1/800/%s/log_data", offerid);
        setRequestUrl(testurl, sandboxurl, releaseurl);
    }

    public void startService() {

        //判断是否需要发送日志
        if (!APDataInterface.singleton().getIsSendReport()) {
            return;
        }
        ArrayList<String> logData = new ArrayList<>();
        // getLogRecord fills logData and returns the number of records to loop over.
        int size = APDataReportManager.getInstance().getLogRecord(logData);
        for (int i = 0; i < size; i++) {
            String urlParam = logData.get(i);
            if (!urlParam.equals("")) {
                // params is cleared for each record so each request carries only that record,
                // placed whole as a single key with an empty value.
                params.clear();
                params.put(urlParam, "");
                this.startNetWork();
            }
        }
        //删除操作
        APDataReportManager.getInstance().clearData();

    }

    @Override
    public void receiveSuccess(String resultData) {
        Message msgs = new Message();
        Bundle b = new Bundle();
        msgs.what = this.targetCode;
        b.putInt("ret", 0);
        msgs.setData(b);
        if (handler != null)
            handler.sendMessage(msgs);

    }

}
