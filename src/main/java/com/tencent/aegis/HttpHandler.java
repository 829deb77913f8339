/*
 * Callback contract for an HTTP download: it supplies the URL and request headers, receives the
 * response stream through receive, and is told of the resume range, content length, completion,
 * errors, lack of storage and deletion progress.
 */
package com.tencent.aegis;

import java.io.InputStream;

import org.apache.http.Header;

public interface HttpHandler
{
	String getUrl();						//用来获取目标的uRL
	Header[] getHeaders();					//用来获取目标的头
	void onErrorConnector();				//连接错误
	void onRange(long range);				//续传信息
	void onInitDownLoadContent(long len);	//初始化文件
	void onComplete();						//完成
	int getState();
	void onDelProcess(int curFileNum, int totalFileNum);		//删除过程
	void SetEnterGame();					//游戏已经进入
	void SetDefaultState();					//恢复默认状态
	boolean onReceive();
	void receive(InputStream inputStream) throws Exception;
	void onMemOutEnough();					//内存空间不足处理
}
