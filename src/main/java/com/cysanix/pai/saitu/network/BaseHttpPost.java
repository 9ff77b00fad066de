/*
 * Sends multipart HTTP POST requests, either blocking on the caller's thread or on the
 * application's shared thread pool. post returns the response stream and postString the body text.
 * asyncPost and asyncPostJson call postString on a pool thread, parse the reply as XML-to-JSON or
 * as JSON, and report through HttpPostAsyncCallback. Parameters named "file" or "largefile" become
 * file parts, and the scaled copy path kept in file is deleted when the request ends. Each async
 * request's Future is stored in SaituApplication under a caller-chosen key so cancelFuture can
 * cancel it, and the worker removes that key when it finishes.
 */
package com.cysanix.pai.saitu.network;

import android.text.TextUtils;
import android.util.Log;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.utils.ImageScaleUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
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

public class BaseHttpPost {
	private static String TAG = BaseHttpPost.class.getSimpleName();

	/**
	 * @param url
	 * @param param
	 * @return
	 * @function 直接同步发送请求，地阻塞式
	 * */
	public static InputStream post(String url, List<NameValuePair> param) 
					throws IllegalArgumentException,	ClientProtocolException, IOException, Exception {
		// Returns the content stream only for status 200. Any other status, or a missing status
		// line, yields null rather than an exception, so callers must check for null as well as
		// catch.
		InputStream is = null;
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		StatusLine stateLine = null;
		int state = 0;
		Log.d(TAG, "post() start");
		// Holds the path of the scaled upload copy for the finally block. It stays null when no
		// file parameter is sent, so nothing is deleted.
		String file = null;
		// An empty or null url fails before any HttpPost or client is created.
		if (url == null || (url != null && url.length() <= 0)) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		try {
			httpPost = new HttpPost(url);
			if (param != null) {
				MultipartEntity entity = new MultipartEntity();
				for (int i = 0; i < param.size(); i++) {
					// The value is a local image path. A scaled copy is written beside it only if
					// that suffixed path does not already exist, so a leftover copy is uploaded as
					// is.
					if (param.get(i).getName().equalsIgnoreCase("file")) {
						String filepath = param.get(i).getValue();
						file = ImageScaleUtil.addScaleSuffix(filepath);
						if (!new File(file).exists()) {
							ImageScaleUtil.downScaleImage(filepath, file);
						}
						entity.addPart(param.get(i).getName(),
								new FileBody(new File(file)));
					} else if (param.get(i).getName()
							.equalsIgnoreCase("largefile")) {
						// Scales with the large-image variant but still sends the part as "file",
						// so the server receives the same field name for both kinds.
						String filepath = param.get(i).getValue();
						file = ImageScaleUtil.addScaleSuffix(filepath);
						if (!new File(file).exists()) {
							ImageScaleUtil.downScaleToLargeImage(filepath, file);
						}

						entity.addPart("file", new FileBody(new File(file)));
					} else {
						// Values are passed unchanged here, whereas postString replaces a null
						// value with an empty string.
						entity.addPart(
								param.get(i).getName(),
								new StringBody(param.get(i).getValue(), Charset
										.forName("UTF-8")));
					}
				}
				httpPost.setEntity(entity);
			} else {
				// With no parameters the POST is sent without a body.
				Log.d(TAG, "post() param is null.");
			}
			DefaultHttpClient client = new DefaultHttpClient();
			// 设置超时时间
			client.getParams().setParameter("http.connection.timeout", 10000);
			httpResponse = client.execute(httpPost);
			stateLine = httpResponse.getStatusLine();
			if (stateLine != null) {
				state = stateLine.getStatusCode();
				if (state == 200) {
					is = httpResponse.getEntity().getContent();
				} else {
					Log.e(TAG, "post(): state: " + state);
					is = null;
				}
			} else {
				Log.e(TAG, "post(): stateLine is null!");
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			// Runs on success and on failure, deleting both the scaled copy and its cropped-path
			// counterpart. A scaled copy that existed before the call is removed too.
			if (!TextUtils.isEmpty(file)) {
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
				f = new File(ImageScaleUtil.getCropedFilePath(file));
				if (f.exists()) {
					f.delete();
				}
			}
		}
		Log.d(TAG, "post() end");
		return is;
	}
	/**
	 * @param url
	 * @param param
	 * @return
	 * @function 直接同步发送请求，且返回类型为String
	 * */
	public static String postString(String url, List<NameValuePair> param) 
								throws IllegalArgumentException,	
							ClientProtocolException, IOException, Exception {
		// Same flow as post, but the whole body is read into a String before returning, so the
		// connection is consumed here.
		String is = null;
		HttpPost httpPost = null;
		HttpResponse httpResponse = null;
		StatusLine stateLine = null;
		int state = 0;
		Log.d(TAG, "post() start");
		String file = null;
		if (url == null || (url != null && url.length() <= 0)) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		try {
			httpPost = new HttpPost(url);
			if (param != null) {
				MultipartEntity entity = new MultipartEntity();
				for (int i = 0; i < param.size(); i++) {
					// Unlike post, "file" uses the large-image scaling here.
					if (param.get(i).getName().equalsIgnoreCase("file")) {
						String filepath = param.get(i).getValue();
						file = ImageScaleUtil.addScaleSuffix(filepath);
						if (!new File(file).exists()) {
							ImageScaleUtil.downScaleToLargeImage(filepath, file);
						}
						entity.addPart(param.get(i).getName(),
								new FileBody(new File(file)));
					} else if (param.get(i).getName()
							.equalsIgnoreCase("largefile")) {
						// "largefile" uploads the original file unscaled and leaves file unset, so
						// the original is never deleted.
						String filepath = param.get(i).getValue();
						entity.addPart("file",
								new FileBody(new File(filepath)));
					} else {
						// Every text parameter is logged at error level under the tag "reflash".
						Log.e("reflash", "index=" + i + " key="+ 
											param.get(i).getName()+ 
											" value="+ param.get(i).getValue());
						String strValue = param.get(i).getValue();
						if (strValue == null) {
							strValue = "";
						}
						entity.addPart(param.get(i).getName(),
								new StringBody(strValue, Charset
										.forName("UTF-8")));
					}
				}
				httpPost.setEntity(entity);
			} else {
				Log.d(TAG, "post() param is null.");
			}
			DefaultHttpClient client = new DefaultHttpClient();
			// 设置超时时间
			client.getParams().setParameter("http.connection.timeout", 10000);
			httpResponse = client.execute(httpPost);
			stateLine = httpResponse.getStatusLine();
			if (stateLine != null) {
				state = stateLine.getStatusCode();
				// EntityUtils uses the response's declared charset and falls back to UTF-8 only
				// when none is given.
				if (state == 200) {

					is = EntityUtils.toString(httpResponse
							.getEntity(), "UTF-8");
				} else {
					Log.e(TAG, "post(): state: " + state);
					is = null;
				}
			} else {
				Log.e(TAG, "post(): stateLine is null!");
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		} finally {
			if (!TextUtils.isEmpty(file)) {
				File f = new File(file);
				if (f.exists()) {
					f.delete();
				}
				f = new File(ImageScaleUtil.getCropedFilePath(file));
				if (f.exists()) {
					f.delete();
				}
			}
		}
		Log.d(TAG, "post() end");
		return is;
	}

	/**
	 * 异步发送http请求，返回值为xml转成json
	 * 
	 * @param callback
	 * @param url
	 * @param param
	 * @param key
	 */
	public static void asyncPost(final HttpPostAsyncCallback callback,
			final String url, final List<NameValuePair> param, final String key) {
		Log.d(TAG, "asyncPost() start");
		// The request runs on the application's pool, and this method returns before it completes.
		ExecutorService threads = SaituApplication.getInstance().getThreadPool();
		Future<String> req = threads.submit(new Callable<String>() {
			@SuppressWarnings("null")
			@Override
			public String call() {
				String response = null;
				JSONObject json = null;
				try {
					// A non-200 reply returns null, so response.toString() below throws
					// NullPointerException, which reaches onError through the general catch.
					response = BaseHttpPost.postString(url, param);
					String data = "";
					if (param != null) {
						for (int i = 0; i < param.size(); i++) {
							data += param.get(i).getName() + "="
									+ param.get(i).getValue() + "&";
						}
					}
					Log.d("getdata", "args=" + data);
					Log.d("getdata", "Url=" + url + "\ndata:"
							+ response.toString());
					if (response != null && response.length() > 0) {
						// Converts the XML reply into a JSONObject. An empty reply leaves json
						// null, and onData receives null.
						json = XML.toJSONObject(response);
					}
					// The key is released before the callback runs. If onData throws, the general
					// catch calls onError as well, so one request can reach both callbacks.
					SaituApplication.getInstance().removeFuture(key);
					callback.onData(json);
				} catch (JSONException e) {
					SaituApplication.getInstance().removeFuture(key);
					callback.onError(e);
				} catch (Exception e) {
					SaituApplication.getInstance().removeFuture(key);
					callback.onError(e);
				}
				// The result is always null; the Future is kept only so the request can be
				// cancelled.
				return null;
			}
		});
		if (req != null) {
			// Stores the Future under key so cancelFuture can look it up.
			SaituApplication.getInstance().addFuture(key, req);
		}
		Log.d(TAG, "asyncPost() end");
	}
	/**
	 * 异步发送http请求，返回值为返回值类型为json
	 * @param callback
	 * @param url
	 * @param param
	 * @param key
	 */
	public static void asyncPostJson(final HttpPostAsyncCallback callback,
			final String url, final List<NameValuePair> param, final String key) {
		Log.d(TAG, "asyncPostJson() start");
		ExecutorService threads = SaituApplication.getInstance().getThreadPool();
		Future<String> req = threads.submit(new Callable<String>() {
			@SuppressWarnings("null")
			@Override
			public String call() {
				String response = null;
				JSONObject json = null;
				try {
					response = BaseHttpPost.postString(url, param);
					String data = "";
					if (param != null) {
						for (int i = 0; i < param.size(); i++) {
							data += param.get(i).getName() + "="
									+ param.get(i).getValue() + "&";
						}
					}
					Log.d("getdata", "args=" + data);
					Log.d("getdata", "Url=" + url + "\ndata:"
							+ response.toString());
					if (response != null && response.length() > 0) {
						// Expects a top-level JSON object. Plain text or a top-level array raises
						// JSONException, which goes to onError.
						json = new JSONObject(response);
					}
					SaituApplication.getInstance().removeFuture(key);
					callback.onData(json);
				} catch (JSONException e) {
					e.printStackTrace();
					SaituApplication.getInstance().removeFuture(key);
					callback.onError(e);
				} catch (Exception e) {
					SaituApplication.getInstance().removeFuture(key);
					e.printStackTrace();
					callback.onError(e);
				}
				return null;
			}
		});
		if (req != null) {
			SaituApplication.getInstance().addFuture(key, req);
		}
		Log.d(TAG, "asyncPostJson() end");
	}
	/**
	 * 取消请求
	 * @param key
	 */
	public static void cancelFuture(String key) {
		Log.d(TAG, "cancel() start.");
		// A key with no stored Future is skipped. cancel(true) interrupts the worker thread, but
		// a request already blocked in execute may still complete and run the callback.
		Future<?> future = SaituApplication.getInstance().getFuture(key);
		if (future != null) {
			future.cancel(true);
		}
		// Removes the key even when no Future was found, leaving no entry behind.
		SaituApplication.getInstance().removeFuture(key);
		Log.d(TAG, "cancel() end.");
	}
}
