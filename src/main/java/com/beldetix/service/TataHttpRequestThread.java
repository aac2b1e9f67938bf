/*
 * Runs one HTTP GET on its own thread and delivers the outcome to a listener on the thread that
 * created the object. starRequest starts this same Thread, and doHttpRequest posts an OK, ERROR or
 * EXCEPTION message to mHandler. handleMessage first stops and forgets the worker, then calls the
 * matching listener method.
 */
package com.beldetix.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;

import com.beldetix.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

public class TataHttpRequestThread extends Thread{
	/**
	 * Message codes sent from the worker to mHandler; only HTTP_REQUEST_OK carries a body.
	 */
	final private static int HTTP_REQUEST_OK=100;
	final private static int HTTP_REQUEST_ERROR=101;
	final private static int HTTP_REQUEST_EXCEPTION=102;
	private final static String HTTP_CONTENT="HttpContent";
	/**
	 * Matched as a substring of the Content-Type header, not Content-Encoding, to choose gzip
	 * decoding.
	 */
	private final static String  GZIP_PAGE_TAG="gzip=true";
	
	private  String mUrl=null;
	private TataHttpRequestListener mListener=null;
	
	
	public void setLisener(TataHttpRequestListener lisener)
	{
		mListener=lisener;
	}
	
	public TataHttpRequestThread(String url) {
		super();
		mUrl=url;
	}
	
	public TataHttpRequestThread(String url,TataHttpRequestListener lisener)
	{
		mUrl=url;
		mListener=lisener;
	}
	/**
	 * The default methods do nothing, so a subclass overrides only the outcomes it needs.
	 */
	public  static class TataHttpRequestListener
	{
		protected void onHttpRequestSucess(String content){}
		protected void onHttpRequestError(){}
		protected void onHttpRequestExecpiton(){}
	}
	private void doHttpRequest(String url)
	{
		
	 try
	 {
		com.beldetix.utils.Log.i("TataHttpRequestThread", url);
		URL applayUrl=new URL(url);
		HttpURLConnection httpConnection=(HttpURLConnection)applayUrl.openConnection();
		
		// Both timeouts are in milliseconds and take mTimeOut as it stands when the worker runs.
		httpConnection.setConnectTimeout(mTimeOut);
		httpConnection.setReadTimeout(mTimeOut);

		int status=httpConnection.getResponseCode();
		// A 504 goes through the catch block, so it is reported as an exception, not as an HTTP
		// error.
		if(status==HttpURLConnection.HTTP_GATEWAY_TIMEOUT)
		{
			throw new RemoteException();//time out
		}
		// Any other non-200 status, such as 404, sends ERROR with no content.
		if(status!=HttpURLConnection.HTTP_OK)
		{
			sendHttpRequestMessage(HTTP_REQUEST_ERROR, null);
		}
		else
		{
			
		
			String contentType=httpConnection.getContentType();
			InputStream ins = httpConnection.getInputStream();
			//Read response body
			String parseResult="";
			if(contentType!=null&&contentType.contains(GZIP_PAGE_TAG))
			{
				parseResult=readGzipResponse(ins);
			}
			else
			{
				parseResult=readNoGzipResponse(ins);
			}
			
			
			sendHttpRequestMessage(HTTP_REQUEST_OK,parseResult);
		}
			
	 }
	 catch(Exception e)
	 {
		 // Malformed URLs, connection failures, timeouts and read or gzip errors all end here.
		 sendHttpRequestMessage(HTTP_REQUEST_EXCEPTION, null);
	 }
	}
	
	private String readGzipResponse(InputStream ins) throws IOException
	{
		StringBuilder s=new StringBuilder();
		try {
			GZIPInputStream gzin = new GZIPInputStream(ins);
			BufferedReader bin=new BufferedReader(new InputStreamReader(gzin));

			String  sResponse;
			// readLine drops line breaks, so a body of "a\nb" comes back as "ab".
			while((sResponse=bin.readLine())!=null){
				
				s = s.append(sResponse);	
				
			}
			bin.close();
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			ins.close();
		}
				
		return  s.toString();
		
	}
	private String readNoGzipResponse(InputStream ins) throws IOException
	{
		StringBuilder s=new StringBuilder();
		try {
			// Decodes with the platform default charset, whatever the response declares.
			BufferedReader reader=new BufferedReader(new InputStreamReader(ins));
			String  sResponse;
			
			while((sResponse=reader.readLine())!=null){
				s = s.append(sResponse);	
			}
			
		} catch (IOException e) {
			throw e;
		} finally {
			ins.close();
		}
		return  s.toString();
	}
	
	@Override
	public void run() {
		try {
			doHttpRequest(mUrl);
		} catch (Exception e) {
			
		}
	}
	
	private void sendHttpRequestMessage(int what,String content)
	{
		if(mHandler!=null)
		{
			Message message=new Message();
			message.what=what;
			// The bundle is attached only for non-null content, and only the OK path passes
			// content.
			if(content!=null)
			{
				Bundle bundle=new Bundle();
				bundle.putString(HTTP_CONTENT, content);
				message.setData(bundle);
			}
			mHandler.sendMessage(message);
		}
	}
	
	/**
	 * Runs on the handler's thread after the worker has posted its message, so the join normally
	 * returns quickly and the 250 ms cap bounds the wait. Clearing mThread lets startThread pass
	 * its busy check again.
	 */
	private void stopThread(){
		if (mThread != null) {
			mThread.interrupt();
			try {
				mThread.join(250);
			} catch (InterruptedException e) {}
			mThread = null;
		}
	}

	/**
	 * Created during construction, so it binds to the constructing thread's Looper, and
	 * constructing on a thread without one throws. Listener callbacks therefore run on that
	 * thread.
	 */
	private Handler mHandler=new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			String content;
			switch(msg.what)
			{
				case HTTP_REQUEST_OK:
					stopThread();
					if(mListener!=null)
					{
						Bundle contentBundle=msg.getData();
						content=contentBundle.getString(HTTP_CONTENT);
						mListener.onHttpRequestSucess(content);
					}
				break;
				case HTTP_REQUEST_ERROR:
				{
					stopThread();
					if(mListener!=null)
					{
						mListener.onHttpRequestError();
					}
				}
				break;
				case HTTP_REQUEST_EXCEPTION:
					stopThread();
					if(mListener!=null)
					{
						mListener.onHttpRequestExecpiton();
					}
				break;
			}
		};
	};
	
	
	TataHttpRequestThread mThread;
	
	public void starRequest()
	{
		startThread();
	}
	
	private void startThread() {
		if(mUrl!=null)
		{
		try {
			// While a request is in flight, this throws, and the catch below only prints it, so
			// the second call does nothing.
			if (mThread != null) {
				com.beldetix.utils.Log.v("TataHttpRequestThread","TataHttpRequestThread thread in process........");
				throw new RemoteException();
			}
			mThread=this;
			mThread.start();
		}catch (Exception e) {
			e.printStackTrace();
		}
		}
	}
	//The time out.
	int mTimeOut=1000*1000;//Make default time out as 1000s.
	/**
	 * Takes effect only if called before starRequest, since doHttpRequest reads mTimeOut when it
	 * opens the connection.
	 */
	public void setTimeOut(int tv)
		{
			mTimeOut=tv;
		}
}
