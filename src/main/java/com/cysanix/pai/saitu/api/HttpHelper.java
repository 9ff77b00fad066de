/*
 * Posts form fields to a server as multipart bodies, either blocking or on the application's
 * shared thread pool. post builds the entity, runs the request and returns the body text.
 * asyncPost and asyncPostJson wrap post in a pool task that turns the text into a JSONObject, from
 * XML and from JSON respectively, and report through a RequestCallback. Each async task is stored
 * in the application's future registry under the caller's key and removed when the task ends;
 * cancel uses the same key to interrupt and drop it.
 */
package com.cysanix.pai.saitu.api;

import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.util.ImageFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

/**
 * Http操作的工具类。主要用于Http方式发送Post请求。
 */
public class HttpHelper {
	private static String TAG = HttpHelper.class.getSimpleName();

	/**
	 * Post请求。同步方式。
	 * 
	 * @param url
	 *            发送请求的URL地址。
	 * @param param
	 *            Post请求需要发送的消息。
	 * @return 请求返回的响应数据(String)。
	 * @throws IllegalArgumentException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	public static String post(String url, List<NameValuePair> param)
			throws IllegalArgumentException,
			ClientProtocolException, IOException, Exception {
		Log.d(TAG, "post() start");
		// A null or empty URL fails before any network work; the catch below rethrows this
		// IllegalArgumentException unchanged.
		if ((url == null) || (url.length() <= 0)) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		HttpPost httpPost;
		String json = null;
		// Set only when a "file" field is seen, so the finally block knows which scaled temp image
		// to delete; with several "file" fields it holds the last one's path.
		String scaledPath = null;
		
		try {
			httpPost = new HttpPost(url);
			if (param != null) {
				MultipartEntity multipartEntity = new MultipartEntity();
				
				for (int i = 0; i < param.size(); i++) {
					// The name match ignores case. A "file" value is a local image path; the image
					// is scaled into a temp path and that scaled copy is uploaded. An existing
					// temp file is reused instead of scaling again.
					if(param.get(i).getName().equalsIgnoreCase("file")) {
						File file;
						String value =param.get(i).getValue();
						
						scaledPath = ImageFileUtils.buildScaledTempPath(value);
						file = new File(scaledPath);
						if (!file.exists()) {
							ImageFileUtils.scaleAndSave(value, scaledPath);
						}
						
						multipartEntity.addPart(param.get(i).getName(), new FileBody(file));
					} else if(param.get(i).getName().equalsIgnoreCase("largefile")) {
						File file;
						String value =param.get(i).getValue();
				
						file = new File(value);
						multipartEntity.addPart("file", new FileBody(file));
					}else{
						// Logs each plain field at error level under the tag "reflash", with
						// password values masked by logValue.
						Log.e("reflash", "index="+i+" key="+param.get(i).getName()+" value="+logValue(param.get(i)));
						String newvalue = "";
						String value =param.get(i).getValue();
						// A null value is sent as an empty UTF-8 string part rather than skipped,
						// so the field name still reaches the server.
						if (value == null){
							newvalue = "";
						}
						else{
							newvalue = value;
						}
						multipartEntity.addPart(param.get(i).getName(), new StringBody(newvalue,Charset.forName("UTF-8")));
					}

				}
				httpPost.setEntity(multipartEntity);
			}else{
				Log.d(TAG, "post() param is null.");
			}

			// Only the connection timeout, 10000 ms, is set on this client; no read timeout is set
			// here.
			int timeoutConnection = 10000;
			DefaultHttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", timeoutConnection);

			HttpResponse response = httpClient.execute(httpPost);
			StatusLine status = response.getStatusLine();
			if (status != null) {
				int state = status.getStatusCode();
				// Only status 200 yields a body; any other status, or a missing status line,
				// leaves json null and the method returns null without throwing.
				if (state == HttpStatus.SC_OK) {
					json = EntityUtils.toString(response.getEntity(), "UTF-8");
				} else {
					Log.e(TAG, "post(): state: " + state);
				}
			} else {
				Log.e(TAG, "post(): stateLine is null!");
			}
		} catch(IllegalArgumentException e){
			throw e;
		}catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Deletes the scaled temp image and the file at its ImageFileUtils.toCropedPath
			// counterpart. If no "file" field was sent, scaledPath is still null and nothing is
			// touched.
			if(!TextUtils.isEmpty(scaledPath)){
				File file = new File(scaledPath);
				if (file.exists()) {
					file.delete();
				}
				
				file = new File(ImageFileUtils.toCropedPath(scaledPath));
				if(file.exists()){
					file.delete();
				}
			}
		}
		Log.d(TAG, "post() end");
		return json;
	}

	// 日志中不输出密码参数的值。
	private static String logValue(NameValuePair pair) {
		// The name match ignores case, so "Password" is masked too; every other value, null
		// included, is returned as it is.
		if ("password".equalsIgnoreCase(pair.getName())) {
			return "******";
		}
		return pair.getValue();
	}

	/**
	 * 使用异步方式发送Post请求。异步请求可以在后台进行网络请求。获取的响应不是String类型。
	 * 
	 * @param callback
	 *            进行Post请求后，对返回响应数据进行处理的接口。
	 * @param url
	 *            发送请求的URL地址。
	 * @param param
	 *            Post请求需要发送的消息。
	 * @param key
	 *            本次请求的线程代号。
	 */
	public static void asyncPost(final RequestCallback callback,
			final String url, final List<NameValuePair> param, String key) {
		Log.d(TAG, "asyncPost() start");
		// 获取线程池并向其中提交请求。
		Future<?> future = SaituApplication.getInstance().getThreadPool()
				.submit(new Callable<String>() {
					public String call() {
						String json = null;
						JSONObject data = null;
						try {
							// 线程池中的请求相同，只是在得到响应后的处理不同。
							json = post(url, param);
							String para = "";
							if(param!=null){
								for(int i=0;i<param.size();i++){
									// Builds a "name=value&" string for the debug log, with a
									// trailing ampersand and passwords masked.
									para += param.get(i).getName()+"="+logValue(param.get(i))+"&";
								}
								
							}
							Log.d("getdata", "args="+para);
							Log.d("getdata", "Url=" + url + "\ndata:" + json.toString());

							if (json != null && json.length() > 0) {
								// The response text is read as XML and converted by org.json's
								// XML.toJSONObject; an empty body leaves data null, so onSuccess
								// can receive null.
								data = XML.toJSONObject(json);
							}
							// The registry entry is removed before the callback runs, on the
							// success and both error paths, so a callback that calls cancel with
							// this key finds nothing left.
							SaituApplication.getInstance().removeFuture(key);
							callback.onSuccess(data);
						} catch (JSONException e) {
							// JSON格式转换错误。
							SaituApplication.getInstance().removeFuture(key);
							callback.onError(e);
						} catch (Exception e) {
							// 其它错误，如请求错误或IO错误。
							SaituApplication.getInstance().removeFuture(key);
							callback.onError(e);
						}
						return null;
					}
				});
		// The task is registered only after submit returns; the entry is what lets cancel reach a
		// still-running request by key.
		if (future != null) {
			// 将提交的线程存放到列表中，以便在必要之时结束线程。
			SaituApplication.getInstance().addFuture(key, future);
		}
		Log.d(TAG, "asyncPost() end");
	}

	/**
	 * 取消正在执行的线程。
	 * 
	 * @param key
	 *            正在执行的线程代号。
	 */
	public static void cancel(String key) {
		Log.d(TAG, "cancel() start.");
		// A key with no entry skips straight to the removal, which runs either way; cancel(true)
		// interrupts a post that is running.
		Future<?> future = SaituApplication.getInstance().getFuture(key);
		if (future != null) {
			future.cancel(true);
		}
		SaituApplication.getInstance().removeFuture(key);
		Log.d(TAG, "cancel() end.");
	}

	/**
	 * 使用异步方式发送Post请求。异步请求可以在后台进行网络请求。获取的响应不是String类型。
	 * 
	 * @param callback
	 *            进行Post请求后，对返回响应数据进行处理的接口。
	 * @param url
	 *            发送请求的URL地址。
	 * @param param
	 *            Post请求需要发送的消息。
	 * @param key
	 *            本次请求的线程代号。
	 */
	public static void asyncPostJson(final RequestCallback callback,
			final String url, final List<NameValuePair> param, String key) {
		Log.d(TAG, "asyncPostJson() start");
		// 获取线程池并向其中提交请求。
		Future<?> future = SaituApplication.getInstance().getThreadPool()
				.submit(new Callable<String>() {
					public String call() {
						String json = null;
						JSONObject data = null;
						try {
							// 线程池中的请求相同，只是在得到响应后的处理不同。
							json = post(url, param);
							String para = "";
							if(param!=null){
								for(int i=0;i<param.size();i++){
									para += param.get(i).getName()+"="+logValue(param.get(i))+"&";
								}
								
							}
							Log.d("getdata", "args="+para);
							Log.d("getdata", "Url=" + url + "\ndata:" + json.toString());
							if (json != null && json.length() > 0) {
								// Same flow as asyncPost, except the body is parsed directly as
								// JSON; text that isn't a JSON object raises JSONException, whose
								// stack trace is printed before onError.
								data = new JSONObject(json);
							}
							SaituApplication.getInstance().removeFuture(key);
							callback.onSuccess(data);
						} catch (JSONException e) {
							// JSON格式转换错误。
							e.printStackTrace();
							SaituApplication.getInstance().removeFuture(key);
							callback.onError(e);
						} catch (Exception e) {
							// 其它错误，如请求错误或IO错误。
							SaituApplication.getInstance().removeFuture(key);
							e.printStackTrace();
							callback.onError(e);
						}
						return null;
					}
				});
		if (future != null) {
			// 将提交的线程存放到列表中，以便在必要之时结束线程。
			SaituApplication.getInstance().addFuture(key, future);
		}
		Log.d(TAG, "asyncPostJson() end");
	}
}
