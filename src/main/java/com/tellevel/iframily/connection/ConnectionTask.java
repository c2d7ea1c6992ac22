/*
 * Runs one HTTP request as a TaskObject and posts the result to an Android Handler. runTask calls
 * connetionProcess, which opens the connection, sends a POST body when one is set and checks the
 * response code; readData then picks a reader by connectType, which sends a Message carrying JSON
 * text, a Bitmap or a Drawable. Failures go to the IStatusListener as onConnError, while a timeout
 * arrives through onTaskResponse, which reports onTimeOut for JSON and XML tasks and closes the
 * connection. The canceled, paused and isTimeOut flags are checked between steps so a stopped task
 * ends with InterruptedException, and clearNet releases the stream and connection on every exit.
 */
package com.tellevel.iframily.connection;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;

import com.tellevel.iframily.threadpool.TaskObject;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

public class ConnectionTask implements TaskObject{

	private Handler handler;
	private int responseCode;
	private HttpURLConnection conn;
	private String httpUrl;
	private int fusionCode;
	private TimerTask timerTask;

	public boolean isTimeOut = false;
	public boolean canceled = false;
	public boolean paused = false;
	
	public String oldUrl;
	
	public Timer timer;
	// 请求类型
	public int requestType = POST;
	
	/**
	 * Delay in milliseconds for startTimeoutTimer; 20 * 1000 is 20 seconds. The URL-based and
	 * no-argument constructors keep this default.
	 */
	private int timeout = 20 * 1000; // 20sec

	private byte[] dataBuf = null;
	private String strBuf = null;

	private InputStream is = null;
	private IStatusListener statusListener; //状态接口
	
	private int connectType = 0; //连接类型

	/* 请求方式 */
	public static final int POST = 0;

	public static final int GET = 1;

	/* 建立连接类型 */
	public static final int CONNECT_TYPE_JSON = 0; // 连接至JSON

	public static final int CONNECT_TYPE_DOWNLOAD = 1; // 下载文件

	public static final int CONNECT_TYPE_BITMAP = 2; // 连接至图片

	public static final int CONNECT_TYPE_XML = 3; // 连接至XML

	public static final int CONNECT_TYPE_DRAWABLE = 4; // 连接至Drawable

	private Hashtable<String, String> sendHead = null;

	/**
	 * Guards clearNet, which is reached from runTask and also from onTaskResponse and update, so
	 * only one call at a time closes is and conn.
	 */
	private Object netLock = new Object();

	/**
	 * JSON & XML 连接构造方法
	 * 
	 * @param statusListener
	 * @param timeout
	 * @param handler
	 * @param netType
	 */
	public ConnectionTask(IStatusListener statusListener, int timeout,
			Handler handler, int netType) {
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
		// This constructor always starts as GET; use the five-argument constructor or
		// setRequestType for POST.
		requestType = GET;
		connectType = netType;
	}

	public ConnectionTask(IStatusListener statusListener, int timeout,
			Handler handler, int netType, int requestType) {
		this.statusListener = statusListener;
		this.timeout = timeout;
		this.handler = handler;
		this.requestType = requestType;
		connectType = netType;
	}

	/**
	 * bitmap & download 连接构造方法
	 * 
	 * @param statusListener
	 * @param handler
	 * @param netType
	 */
	public ConnectionTask(IStatusListener statusListener, Handler handler,
			int netType) {
		this.statusListener = statusListener;
		this.handler = handler;
		requestType = GET;
		connectType = netType;
		// Integer.MAX_VALUE milliseconds is about 24.8 days, so for these tasks the timer
		// practically never fires.
		timeout = Integer.MAX_VALUE;
	}

	/**
	 * No status listener is set here, so setConnError and setTimeOut have nobody to notify;
	 * results still reach the handler.
	 */
	public ConnectionTask(Handler handler, String httpUrl) {
		this.handler = handler;
		this.httpUrl = httpUrl;
		requestType = GET;
		connectType = CONNECT_TYPE_JSON;
	}

	public ConnectionTask(Handler handler, String httpUrl, int connType) {
		this.handler = handler;
		this.httpUrl = httpUrl;
		requestType = GET;
		connectType = connType;
	}
	
	public ConnectionTask() {
	}
	
	public void cancelConnect() {
		canceled = true;
	}
	
	@Override
	public void runTask() throws InterruptedException {
		// The catches must stay in this order, with each IOException subclass before IOException
		// and Exception. Each branch reports with the last responseCode, which is 0 if the failure
		// came before a response.
		try {
			connetionProcess();
		} catch (SecurityException e) {
			hanlderException(e);
		} catch (InterruptedIOException e) {
			// When the timeout fired, onTaskResponse has already reported it, so the interrupted
			// I/O that follows is not reported again.
			if(!isTimeOut) {
				hanlderException(e);
			}
			// TimeOut
		} catch (InterruptedException e) {
			// A timeout or cancel ends quietly; any other interruption is reported and then
			// rethrown to runTask's caller.
			if (!isTimeOut && !canceled) {
				hanlderException(e);
			    throw e;
			}
		} catch (SocketException e) {
			hanlderException(e);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			setConnError(responseCode, e.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
			setConnError(responseCode, e.getMessage());
		} catch (IOException e) {
			hanlderException(e);
		} catch (Exception e) {
			hanlderException(e);
		} catch(Error e) {
			setConnError(responseCode, e.toString());
		} finally {
			// This is a second cleanup after connetionProcess's own finally. It does nothing the
			// second time because clearNet nulls is and conn.
			clearNet();
		}
	}
	
	private void hanlderException(Exception e) {
		e.printStackTrace();
		setConnError(responseCode, e.toString());
	}

	/**
	 * 
	 * 连接过程函数，所有连接均在该函数中进行处理
	 * 
	 */
	public void connetionProcess() throws Exception, Error {
		try {
			// httpUrl must be set first; an unparsable URL throws MalformedURLException, which
			// runTask handles as an IOException.
			URL url = new URL(httpUrl);

			conn = (HttpURLConnection) url.openConnection();
			conn.setUseCaches(false);
			
			if (requestType == POST) {
				conn.setRequestMethod("POST");
			} else {
				conn.setRequestMethod("GET");
				conn.setRequestProperty("User-Agent", "AXON_WETUI_1.0");
			}
			
			// Only a RANGE entry of sendHead is forwarded; any other entries are ignored.
			if (sendHead != null && sendHead.containsKey("RANGE")) {
				conn.addRequestProperty("RANGE", sendHead.get("RANGE"));
			}
			
			// A POST with a null strBuf sends no body and none of these headers.
			if (requestType == POST && strBuf != null) {
				conn.setDoOutput(true); // 需要输出
				// With redirects off, a 3xx reply to this POST reaches the switch default below
				// and fails as an IOException.
				conn.setInstanceFollowRedirects(false);
				conn.setRequestProperty("Connection", "Keep-Alive");
				conn.setRequestProperty("Charset", "UTF-8");
				// Two Chinese characters have a String length of 2 but give 6 UTF-8 bytes, so the
				// header uses body.length.
				byte[] body = strBuf.getBytes("UTF-8");
				conn.setRequestProperty("Content-Length", String.valueOf(body.length));
				conn.setRequestProperty("User-Agent", "AXON_WETUI_1.0");
				conn.connect();
				// 获得输出流
				DataOutputStream outStream = new DataOutputStream(conn
						.getOutputStream());
				// The body goes out as its UTF-8 bytes, which Content-Length counts.
				outStream.write(body);
				outStream.flush();
				outStream.close();
				// Checked after the upload, so a cancel, pause or timeout during the write stops
				// before the response is awaited.
				if(canceled || paused || isTimeOut) {
					 throw new InterruptedException();
				}
			}

			responseCode = conn.getResponseCode();
			// Only 200 and 206 continue; for example a 404 throws an IOException whose message
			// ends in 404, and runTask reports it.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				break;
			case HttpURLConnection.HTTP_PARTIAL:
				// 不支持 wap.wml & wmlc 文件
				String contentType = conn.getHeaderField("Content-type");
				if (contentType != null
						&& (contentType.startsWith("text/vnd.wap.wml") || contentType
								.startsWith("application/vnd.wap.wmlc"))) {
					conn.disconnect();
					conn = null;
				}
				break;
			default:
				throw new IOException("Connection response status not OK:" + responseCode);
			}

			// A second check, because a flag may have been set while the task waited for the
			// response code.
			if(canceled || paused || isTimeOut) {
				Log.e("paused Before readdata", "");
				throw new InterruptedException();
			}
			
			readData();
		} finally {
			clearNet();
		}
	}

	private void readData() throws Exception, IOException, InterruptedException, UnsupportedEncodingException, JSONException {
		is = conn.getInputStream();

		switch (connectType) {
		case CONNECT_TYPE_JSON:
			readJSONData();
			break;
		case CONNECT_TYPE_BITMAP:
			readBitmapData();
			break;
			
		case CONNECT_TYPE_DOWNLOAD:
			downloadFile();
			break;
		case CONNECT_TYPE_DRAWABLE:
			readDrawableData();
			break;
		default:
			break;
		}
	}

	private void downloadFile() {
	}

	private void readJSONData() throws IOException {
		if (is != null) {
			BufferedReader in = new BufferedReader(new InputStreamReader(is));

			String data = null;

			StringBuffer sb = new StringBuffer();

			// readLine drops line endings, so lines are joined with no separator: for example the
			// lines {"a": and 1} become {"a":1}.
			while ((data = in.readLine()) != null) {
				sb.append(data);
			}
			// The message has what = 200 and obj = the text; unlike the bitmap and drawable
			// readers it carries no fusionCode.
			handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_JSON, sb
					.toString()));
		}
	}

	private void readBitmapData() {
		if (is != null) {
			// decodeStream returns null when the data is not an image, and that null is still sent
			// to the handler.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			try {
				is.close();
			} catch (IOException e) {
				Log.e("close is Exception:", e.toString());
			}
			// arg1 carries the fusionCode given to setHandler, or 0 if setHandler was never
			// called.
			handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_BITMAP, fusionCode,
					0, bitmap));
		}
	}

	
	private void readDrawableData() {
    	if (is != null) {
    		Drawable drawable = Drawable.createFromStream(is, "src");

			try {
				is.close();
			} catch (IOException e) {
				Log.e("close is Exception:", e.toString());
			}
			// Same layout as the bitmap message: what = 302, arg1 = fusionCode, obj = the
			// Drawable.
			handler.sendMessage(handler.obtainMessage(FusionCode.RETURN_DRAWABLE, fusionCode,
					0, drawable));
		}
	}

	/**
	 * 释放相关的网络资源
	 */
	private void clearNet() {
		synchronized (netLock) {
			try {
				// The stream is closed before the connection is disconnected.
				if (is != null) {
					is.close();
				}
				if (conn != null)
					conn.disconnect();
			} catch (Exception e2) {
				// Even on this early return the finally block nulls both fields, so later calls do
				// nothing.
				return;
			} finally {
				is = null;
				conn = null;
			}
		}
	}
	
	private void setConnError(int responseCode, String exception) {
		if (statusListener != null) {
			statusListener.onConnError(responseCode, exception);
		}
	}
	
	
	private void setTimeOut(int responseCode, String exception) {
		if (statusListener != null) {
			statusListener.onTimeOut(responseCode, exception);
		}
	}
    
	
	/**
	 * @param handler
	 *            the handler to set
	 */
	public void setHandler(Handler handler, int fusionCode) {
		// fusionCode is stored only here and is echoed as arg1 in bitmap and drawable results.
		this.handler = handler;
		this.fusionCode = fusionCode;
	}

	/**
	 * @param strBuf
	 *            the strBuf to set
	 */
	public void setStrBuf(String strBuf) {
		this.strBuf = strBuf;
	}

	/**
	 * @param dataBuf
	 *            the dataBuf to set
	 */
	public void setDataBuf(byte[] dataBuf) {
		this.dataBuf = dataBuf;
	}

	/**
	 * @param httpUrl
	 *            the httpUrl to set
	 */
	public void setHttpUrl(String httpUrl) {
		this.httpUrl = httpUrl;
	}


	public void setRequestType(int requestType) {
		this.requestType = requestType;
	}

	@Override
	public void onCancelTask() {
		canceled = true;
	}

	public String getHttpUrl() {
		return httpUrl;
	}

	public void update(Object arg) {
		clearNet();
	}

	public void setTimer(Timer timer) {
		// A null timer is ignored, so any earlier timer is kept.
		if (timer != null) {
			this.timer = timer;
		}
	}

	@Override
	public void onTaskResponse(int code) {
		// The two timeout codes come from TaskObject and are handled alike; any other code is
		// ignored.
		switch(code) {
		// 超时关闭 / 超时终止
		case RESPONSE_TIMEOUT_ONRUN:
		case RESPONSE_TIMEOUT_RUNNING:
			// Only JSON and XML tasks tell the listener; bitmap and drawable tasks stop silently.
			if(connectType == ConnectionTask.CONNECT_TYPE_JSON || connectType == ConnectionTask.CONNECT_TYPE_XML) {
				setTimeOut(responseCode, "TIMEOUT");
			}	
			// isTimeOut is set before clearNet, so the flag checks in connetionProcess stop with
			// InterruptedException and runTask does not report that as an error.
			isTimeOut = true;
			clearNet();
			break;
		}
		
	}

	@Override
	public void setTimeoutTask(TimerTask timeoutTask) {
		timerTask = timeoutTask;
	}

	@Override
	public void startTimeoutTimer() {
		if(timer != null) {
			// Needs setTimer to have been called first; with no timer, nothing is scheduled.
			timer.schedule(timerTask, timeout);
		}
	}

	@Override
	public void stopTimeoutTimer() {
		if(timerTask != null) {
			timerTask.cancel();
		}
	}
}
