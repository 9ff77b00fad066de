/*
 * Sends share content either to WeChat through its SDK request API or to a named ShareSDK
 * platform. The WeChat path wraps the link in a webpage message, with an optional 150x150
 * thumbnail loaded synchronously through Universal Image Loader. The platform path fills
 * ShareParams, using fallback text where needed, and reports the outcome with a toast.
 */
package com.cysanix.pai.saitu.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

public class ShareUtils {

	public static void shareToWeChat(Activity activity, String text, String imagePath, String url, int wxScene) {// 微信分享
		// The app is registered with the WeChat client on every call, before the request is sent.
		IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		api.registerApp("YOUR_WECHAT_APP_ID");
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = imagePath;

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage wxMsg = new WXMediaMessage(webpage);
		wxMsg.title = "赛图分享微信朋友圈";
		wxMsg.description = text;
		// loadImageSync blocks the calling thread until the image is loaded or fails.
		Bitmap bmp = ImageLoader.getInstance().loadImageSync(imagePath);
		// No thumbnail is attached if the loader returned null for imagePath.
		Bitmap thumbBmp = bmp == null ? null : Bitmap.createScaledBitmap(bmp, 150, 150, true);
		if (thumbBmp != null) {
			wxMsg.setThumbImage(thumbBmp);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = wxMsg;
		req.scene = wxScene;

		api.sendReq(req);

		if (thumbBmp != null) {
			// The thumbnail is recycled once sendReq returns, since nothing here uses it
			// afterwards.
			thumbBmp.recycle();
		}

		Log.d("Share", "shareToWx() end.");
	}

	public static void shareToPlatform(final Activity activity, String text, String imageUrl, String url, final String platform) {
		Log.d("Share", "shareToOther() start.");
		Platform.ShareParams sp = new Platform.ShareParams();
		// The platform name is appended to a fixed title prefix.
		sp.setTitle("赛图分享" + platform);
		sp.setTitleUrl(url); // 标题的超链接
		if (text != null && text.length() > 0) {
			sp.setText(text);
		} else {
			// Null or empty text is replaced with a default prompt, while a missing image URL is
			// simply left unset.
			sp.setText("打开看一下吧！");
		}
		if (imageUrl != null && imageUrl.length() > 0) {
			sp.setImageUrl(imageUrl);
		}
		sp.setSite("赛图");
		sp.setSiteUrl("http://www.site.example");
		Platform pf = ShareSDK.getPlatform(activity, platform);
		// Each callback is posted to the activity's main looper, so the toast is shown on the UI
		// thread whatever thread ShareSDK reports from.
		pf.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onCancel(Platform sharePlatform, int action) {
				new Handler(activity.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
				new Handler(activity.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onError(Platform sharePlatform, int action, Throwable error) {
				new Handler(activity.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
		pf.share(sp);

		Log.d("Share", "shareToOther() end.");
	}

}
