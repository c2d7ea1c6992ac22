package com.tellevel.iframily.connection;

/**
 * Download lifecycle callbacks: start, progress as downloaded and total counts, success, pause,
 * cancel and error.
 */
public interface IHttpListener {
	void successDownloadCallback();
	void startDownloadCallback();
	void pausedCallback();
	void canceledCallback();
	void onError(int errorCode,String message);
	void onProgressChanged(long hasdownloaded,long total);//传递两个一个是下载的， 一个是总共的
}
