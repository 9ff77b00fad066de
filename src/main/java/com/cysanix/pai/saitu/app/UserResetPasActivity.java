/*
 * Drives a password-reset screen: the user enters a phone number, requests an SMS code, checks
 * that the number is registered, then submits a new password. The code and an auth key come back
 * from the SMS request and are kept in fields. An observer on the SMS store can fill the code box
 * from an incoming message. The first tap of the commit button only checks registration; once the
 * reply sets phoneRegistered, later taps check the input and send the MD5 of the new password with
 * the auth key. Network callbacks, timer ticks and SMS reads never touch views directly: they post
 * messages whose arg1 code (1 to 6) onMessage switches on.
 */
package com.cysanix.pai.saitu.app;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SmsVerificationCode;
import com.cysanix.pai.saitu.api.UpdatePassword;
import com.cysanix.pai.saitu.api.UserExistsRequest;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.ui.ClearableEditText;
import com.cysanix.pai.saitu.util.Md5Utils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import java.lang.Character.UnicodeBlock;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 重置密码页面
 */
public class UserResetPasActivity extends BasePage {

	protected static final String LOG_TAG = UserResetPasActivity.class.getSimpleName();

	/**
	 * 清楚电话号码辅助类
	 */
	private ClearableEditText phoneClearHelper;

	/**
	 * 清除注册密码辅助类
	 */
	private ClearableEditText pwdClearHelper;

	/**
	 * 清除注验证码辅助类
	 */
	private ClearableEditText codeClearHelper;

	/**
	 * 登录用户名key
	 */
	protected final String loginNameKey = "LoginUserName";

	/**
	 * 登录密码key
	 */
	protected final String loginPasswordKey = "LoginPassword";

	/**
	 * 加密的密码字符
	 */
	private String encryptedPassword = "";

	/**
	 * 授权key
	 */
	private String authKey = "";

	/**
	 * sms URI
	 */
	private Uri smsUri = Uri.parse("content://sms/");

	/**
	 * 短信监听
	 */
	private SmsContentObserver smsObserver = null;

	/**
	 * 电话号码EditText
	 */
	private EditText phoneEdit = null;

	/**
	 * 密码EditText
	 */
	private EditText pwdEdit = null;

	private EditText extraEdit = null;

	/**
	 * 验证码EditText
	 */
	private EditText codeEdit = null;

	/**
	 * 获取验证码TextView
	 */
	private TextView getCodeBtn = null;

	/**
	 * 注册验证码
	 */
	private String verifyCode = null;

	/**
	 * 验证码倒计时
	 */
	private int countdownSeconds = 60;

	/**
	 * 验证码倒计时定时器
	 */
	private Timer countdownTimer = null;

	/**
	 * 验证码倒计时定时器任务
	 */
	private TimerTask countdownTask = null;

	/**
	 * 密码是否可见
	 */
	private boolean pwdVisible = false;

	/**
	 * show password button
	 */
	private ImageView showPwdBtn = null;

	/**
	 * 手机号码是否已注册
	 */
	private boolean phoneRegistered = false;

	/**
	 * telLayout
	 */
	private RelativeLayout telLayout = null;

	/**
	 * emailLayout
	 */
	private RelativeLayout emailLayout = null;

	/**
	 * vercodeLayout
	 */
	private RelativeLayout vercodeLayout = null;

	/**
	 * 提交按钮
	 */
	private Button commitBtn = null;

	/**
	 * Containers for the clear buttons; each is handed to the ClearableEditText helper for its
	 * field.
	 */
	private FrameLayout codeClearLay;
	private FrameLayout pwdClearLay;
	private FrameLayout phoneClearLay;

	/**
	 * 初始化界面
	 */
	private void initView () {
		Log.d(LOG_TAG, "_initView() start.");
		// 设置页面布局
		this.setContentView(R.layout.activity_reset_pas);
		// The observer is always created, but it is registered only when READ_SMS is granted, so
		// without the permission the code box is never auto-filled. Its onChange runs on
		// messageHandler.
		smsObserver = new SmsContentObserver(this, messageHandler);
		if (checkCallingOrSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED)
			getContentResolver().registerContentObserver(smsUri, true, smsObserver);
		/** left **/
		LinearLayout layLeft = (LinearLayout) findViewById(R.id.left_lay);
		layLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View v) {
				closeWindow(true);
			}
		});
		// 左边布局文字
		TextView tvLeft = (TextView) findViewById(R.id.left_back);

		/** middle **/
		TextView tvMiddle = (TextView) findViewById(R.id.middle_text);
		tvMiddle.setText(getString(R.string.reset_pas));

		// find view

		this.getCodeBtn = (TextView) this.findViewById(R.id.getCodeBtn);
		// The phone number must be exactly 11 characters; for example a 10-digit entry shows the
		// length toast and sends no request. On success the countdown starts and the button stays
		// disabled until the countdown in onMessage reaches zero.
		this.getCodeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				String phoneStr = phoneEdit.getText().toString();
				if (phoneStr.length() <= 0) {
					Toast.makeText(UserResetPasActivity.this, "请输入手机号码！", Toast.LENGTH_SHORT).show();
				} else if (phoneStr.length() != 11) {
					Toast.makeText(UserResetPasActivity.this, "电话号码需为11位！", Toast.LENGTH_SHORT).show();
				} else {
					startCountdown();
					getCodeBtn.setEnabled(false);
					requestSmsCode(phoneStr);
				}
			}
		});

		// The button acts in two stages: while phoneRegistered is false it only asks the server
		// whether the number exists; after a case-4 reply the same tap path validates the input
		// and resets the password.
		commitBtn = (Button) findViewById(R.id.registerBtn);
		commitBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View arg0) {

				if (!phoneRegistered) {
					// check phone is registered
					if (TextUtils.isEmpty(phoneEdit.getText().toString())) {
						Toast.makeText(UserResetPasActivity.this, "请输入电话号码！", Toast.LENGTH_SHORT).show();
					} else {
						checkPhoneRegistered(phoneEdit.getText().toString());
					}
				} else {
					String hintMsg = validateInput();
					if (hintMsg != null) {
						Toast.makeText(UserResetPasActivity.this, hintMsg, Toast.LENGTH_SHORT).show();
					} else {

						// The countdown is cancelled before the request so the resend label stops
						// ticking once the form is submitted.
						cancelCountdown();
						resetPassword();

					}
				}

			}
		});

		// These fields are looked up after the click listeners above are set; that works because
		// the listeners read them only when clicked. Phone and code get a numeric keyboard.
		this.phoneEdit = (EditText) this.findViewById(R.id.moileEdit);
		this.phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		this.pwdEdit = (EditText) this.findViewById(R.id.setPwdEdit);
		this.codeEdit = (EditText) this.findViewById(R.id.codeEdit);
		this.codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

		/** 手机号码清除按钮 */
		this.phoneClearLay = (FrameLayout) this.findViewById(R.id.moileEdit_delete);
		phoneClearHelper = new ClearableEditText(this.phoneEdit, phoneClearLay, null);

		/** 注册密码清除按钮 */
		this.pwdClearLay = (FrameLayout) this.findViewById(R.id.setPwdEdit_delete);
		pwdClearHelper = new ClearableEditText(this.pwdEdit, pwdClearLay, null);

		/** 注册验证码清除按钮 */
		this.codeClearLay = (FrameLayout) this.findViewById(R.id.codeEdit_delete);
		codeClearHelper = new ClearableEditText(this.codeEdit, codeClearLay, null);

		this.showPwdBtn = (ImageView) this.findViewById(R.id.showPasswordBtn);
		// Each tap flips pwdVisible and swaps the input type between visible-password and
		// password, changing the icon to match.
		this.showPwdBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View view) {
				pwdVisible = !pwdVisible;
				if (pwdVisible) {
					showPwdBtn.setBackgroundResource(R.drawable.senceinfo_look);
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					showPwdBtn.setBackgroundResource(R.drawable.senceinfo_look_gray);
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		/** 注册密码只支持写入ENGLISH */
		pwdEdit.addTextChangedListener(new CjkInputFilterWatcher(pwdEdit));

		// These layouts must be assigned before showRegisteredViews runs, because it dereferences
		// them and commitBtn.
		telLayout = (RelativeLayout) findViewById(R.id.telLay);
		emailLayout = (RelativeLayout) findViewById(R.id.emailLayout);
		vercodeLayout = (RelativeLayout) findViewById(R.id.vercodeLay);

		phoneRegistered = false;
		showRegisteredViews();
		Log.d(LOG_TAG, "_initView() end.");
	}


	/**
	 * 获取验证码
	 */
	private void requestSmsCode (String phoneStr) {
		Log.d(LOG_TAG, "_getCode() start.");

		// On result > 0 the server's code and auth key are stored for validateInput and
		// resetPassword; otherwise verifyCode becomes empty, so any typed code fails the
		// comparison. On error nothing is stored, so a first request that fails leaves verifyCode
		// null, which also never matches.
		new SmsVerificationCode().start(new RequestCallback() {
			@Override
			public void onError (Exception e) {
				e.printStackTrace();
			}

			@Override
			public void onSuccess (JSONObject data) {
				Log.e(LOG_TAG, "_getCode() onData result=" + data.optInt("result"));
				if (data.optInt("result") > 0) {
					// 注册验证码
					verifyCode = TimeTextUtils.nullToEmpty(data.optString("verificationcode", null));
					authKey = TimeTextUtils.nullToEmpty(data.optString("authkey"));
				} else {
					// 设置验证码
					verifyCode = "";
				}
			}
		}, phoneStr);
		Log.d(LOG_TAG, "_getCode() end.");
	}

	private void showRegisteredViews () {
		telLayout.setVisibility(View.VISIBLE);
		emailLayout.setVisibility(View.VISIBLE);
		vercodeLayout.setVisibility(View.VISIBLE);
		commitBtn.setText(getString(R.string.commit));
	}

	/**
	 * 判断手机号码是否被注册
	 */
	private void checkPhoneRegistered (String phoneStr) {
		Log.d(LOG_TAG, "_getCode() start.");

		// Maps the outcome to a message code: 4 when isexists is 1, 5 when the number is not
		// registered, and 6 for a network error, null data or result <= 0.
		new UserExistsRequest().start(new RequestCallback() {
			@Override
			public void onError (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.arg1 = 6;
				messageHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess (JSONObject data) {
				Message msg = new Message();
				if (data != null) {
					Log.e(LOG_TAG, "_getCode() onData data=" + data.toString());
					if (data.optInt("result") > 0) {
						if (data.optInt("isexists", 0) == 1) {
							// 号码已注册
							msg.arg1 = 4;
						} else {
							// 号码未注册
							msg.arg1 = 5;
						}
					} else {
						// 验证失败
						msg.arg1 = 6;
					}
				} else {
					msg.arg1 = 6;
				}
				messageHandler.sendMessage(msg);
			}
		}, phoneStr);
		Log.d(LOG_TAG, "_getCode() end.");
	}

	/**
	 * 重置密码
	 */
	private void resetPassword () {
		Log.d(LOG_TAG, "_resetPas() start.");

		// The hash is kept in encryptedPassword so parseResetResponse can put it on the user
		// object. The request itself hashes the field text again.
		encryptedPassword = Md5Utils.md5(pwdEdit.getText().toString());
		new UpdatePassword().start(new RequestCallback() {
			@Override
			public void onSuccess (JSONObject data) {
				parseResetResponse(data);
			}

			@Override
			public void onError (Exception e) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = "网络异常，请重试!";
				messageHandler.sendMessage(msg);
			}
		}, phoneEdit.getText().toString(), Md5Utils.md5(pwdEdit.getText().toString()), authKey);
		Log.d(LOG_TAG, "_resetPas() end.");
	}

	/**
	 * Always posts arg1 = 1. An empty hint string signals success to onMessage; a non-empty one is
	 * shown as a toast.
	 */
	private void parseResetResponse (JSONObject data) {
		Message msg = new Message();
		// 显示消息
		msg.arg1 = 1;
		String hintMsg = "";
		if (data != null) {
			if (data.optInt("result", -1) > 0) {
				// Each JSON key is copied into the field it is paired with here; the field names
				// do not follow the keys. Integer fields use optInt, which gives 0 when a key is
				// absent.
				BoardListData user = new BoardListData();
				user.uid = TimeTextUtils.nullToEmpty(data.optString("id"));
				user.avatarUrl = TimeTextUtils.nullToEmpty(data.optString("username"));
				user.phone = TimeTextUtils.nullToEmpty(data.optString("nickname"));
				user.address = TimeTextUtils.nullToEmpty(data.optString("realname"));
				user.channel = TimeTextUtils.nullToEmpty(data.optString("mobile"));
				user.keyword = TimeTextUtils.nullToEmpty(data.optString("score_point"));
				user.sortType = data.optInt("album_people_limit");
				user.name = TimeTextUtils.nullToEmpty(data.optString("description"));
				user.region = TimeTextUtils.nullToEmpty(data.optString("agefield_id"));
				user.status = data.optInt("userdevel_id");
				user.pinId = TimeTextUtils.nullToEmpty(data.optString("create_date"));
				user.pageSize = data.optInt("album_limit");
				user.sourceUrl = TimeTextUtils.nullToEmpty(data.optString("frequent_location"));
				user.sourceName = TimeTextUtils.nullToEmpty(data.optString("class"));
				user.totalCount = data.optInt("age");
				user.title = TimeTextUtils.nullToEmpty(data.optString("frequent_camera"));
				user.summary = TimeTextUtils.nullToEmpty(data.optString("title_rgb_value"));
				user.createdAt = TimeTextUtils.nullToEmpty(data.optString("hometown"));
				user.tagLine = TimeTextUtils.nullToEmpty(data.optString("agefield_string"));
				user.extra = TimeTextUtils.nullToEmpty(data.optString("hobbies"));
				user.extra2 = TimeTextUtils.nullToEmpty(data.optString("stnum"));
				user.timeout = data.optInt("album_photos_limit");

				user.maxCount = data.optInt("report_limit");
				user.flags = data.optInt("is_irregularity");
				user.sortKey = TimeTextUtils.nullToEmpty(data.optString("price"));
				user.sortOrder = TimeTextUtils.nullToEmpty(data.optString("platform_from"));
				user.limitBytes = data.optInt("race_photos_limit");
				user.cursor = TimeTextUtils.nullToEmpty(data.optString("update_date"));
				user.boardId = data.optInt("avatarurl_id");
				user.signature = TimeTextUtils.nullToEmpty(data.optString("avatarurl"));
				user.secret = TimeTextUtils.nullToEmpty(data.optString("avatarurl_thumbnail"));
				user.isOwner = data.optInt("gender");
				// lang carries the MD5 hash computed in resetPassword, not a plain password.
				user.lang = encryptedPassword;

				// 初始化用户对象
				SaituApplication.getInstance().setUser(user);
			} else {
				hintMsg = TimeTextUtils.nullToEmpty(data.optString("message", ""));
			}
		} else {
			hintMsg = getString(R.string.reset_pas_err);
		}
		msg.obj = hintMsg;
		messageHandler.sendMessage(msg);
		Log.e(LOG_TAG, "_parserResetPasData() end.");
	}

	/**
	 * 校验电话号码，密码，验证码等输入
	 * 
	 * @return 错误提示信息，如果=null则表示验证通过
	 */
	private String validateInput () {
		// Checks run in order and only the first failure is reported. The code is compared exactly
		// against verifyCode from the last SMS request, so a code typed before any successful
		// request never matches.
		Log.d(LOG_TAG, "_getRegisterHint() start.");
		String hint = null;
		if (TextUtils.isEmpty(phoneEdit.getText())) {
			hint = "电话号码不能为空!";
		} else if (TextUtils.isEmpty(pwdEdit.getText())) {
			hint = "密码不能为空!";
		} else if (TextUtils.isEmpty(codeEdit.getText())) {
			hint = "验证码不能为空!";
		} else if (!codeEdit.getText().toString().equals(verifyCode)) {
			hint = "验证码输入错误!";
		} else {
			Log.d(LOG_TAG, "_getRegisterHint() end.");
		}
		return hint;
	}

	/**
	 * 开始倒计秒
	 */
	private void startCountdown () {
		Log.d(LOG_TAG, "_startTimeTask() start.");
		// Cancelling first means repeated taps leave at most one timer running, and it also resets
		// countdownSeconds to 60.
		cancelCountdown();
		countdownTask = new TimerTask() {
			@Override
			public void run () {
				Message msg = new Message();
				// 显示获取验证码倒计秒
				msg.arg1 = 2;
				messageHandler.sendMessage(msg);
			}
		};
		this.countdownTimer = new Timer();
		// Delay 0 and period 1000 make the first tick arrive at once. Starting from 60, the first
		// tick shows 59 and the 60th tick reaches 0, which re-enables the button about 59 seconds
		// after the tap.
		countdownTimer.schedule(countdownTask, 0, 1000);
		Log.d(LOG_TAG, "_startTimeTask() end.");
	}

	/**
	 * 取消计时倒计秒
	 */
	private void cancelCountdown () {
		Log.d(LOG_TAG, "_cancleTimeTask() start.");
		// The reset to 60 lets the next startCountdown count a full minute.
		this.countdownSeconds = 60;
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
		Log.d(LOG_TAG, "_cancleTimeTask() end.");
	}

	/**
	 * 获取短信验证码
	 */
	private void readSmsCode () {
		Log.d(LOG_TAG, "_getSmsFromPhone() start.");
		ContentResolver cr = this.getContentResolver();
		String[] projection = new String[] {
			"body"
		};
		long endTime = System.currentTimeMillis();
		// Only messages from the last 10 minutes (600000 ms) are queried. Sorting by date
		// descending and reading one row means only the newest message is examined.
		long startDate = endTime - (1000 * 60 * 10);
		String where = " date >  " + startDate;
		Cursor cs = cr.query(smsUri, projection, where, null, "date desc");
		if (null == cs) {
			return;
		}
		if (cs.moveToNext()) {
			String body = cs.getString(cs.getColumnIndex("body"));
			Log.e(LOG_TAG, "_getSmsFromPhone() body received.");
			// The message must contain the sms_flag text. The code is the four characters starting
			// four positions after sms_code_flag; for example, if the flag is at index 10,
			// characters 14 to 17 are taken.
			if (body.contains(getString(R.string.sms_flag))) {
				int codeIndex = body.indexOf(getString(R.string.sms_code_flag));
				Message msg = new Message();
				// 读取系统短信设置验证码
				msg.arg1 = 3;
				msg.obj = body.substring(codeIndex + 4, codeIndex + 8);
				messageHandler.sendMessage(msg);
			}
		}

		Log.d(LOG_TAG, "_getSmsFromPhone() end.");

	}

	/** ---------------------------------------内部类----------------------- */
	/**
	 * cjk不能写入
	 */
	private class CjkInputFilterWatcher implements TextWatcher {

		/**
		 * onTextChanged records the text and afterTextChanged checks its final character. If that
		 * character is CJK, it deletes from one before the cursor to the selection end, resets the
		 * text and restores the cursor.
		 */
		private EditText editText;

		private CharSequence lastText = null;

		private int selectionStart = 0;

		private int selectionEnd = 0;

		public CjkInputFilterWatcher (EditText editText) {
			super();
			this.editText = editText;
		}

		@Override
		public void afterTextChanged (Editable s) {
			selectionStart = editText.getSelectionStart();
			selectionEnd = editText.getSelectionEnd();

			if (lastText == null || lastText.length() <= 0) {
			} else {
				String lastTextStr = lastText.subSequence(lastText.length() - 1, lastText.length()).toString();
				if (isCjkChar(lastTextStr.charAt(0))) {
					// The deletion range comes from the cursor, not from where the CJK character
					// sits, so it removes whatever precedes the cursor together with any selected
					// text.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionStart;
					editText.setText(s);
					editText.setSelection(tempSelection);
				}
			}
		}

		@Override
		public void beforeTextChanged (CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged (CharSequence s, int start, int before, int count) {
			lastText = s;
		}

	};

	/**
	 * is cjk character
	 */
	private boolean isCjkChar (char c) {
		// Besides CJK ideographs, general punctuation and halfwidth/fullwidth forms are also
		// rejected; a fullwidth comma or an ellipsis counts as CJK here.
		UnicodeBlock ub = UnicodeBlock.of(c);
		// 判断字符是属于哪类字符集
		if (ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS || ub == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS || ub == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A || ub == UnicodeBlock.GENERAL_PUNCTUATION
			|| ub == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION || ub == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
			return true;
		} else {
			return false;
		}
	}

	class SmsContentObserver extends ContentObserver {

		/**
		 * Passing the handler to super makes onChange run on messageHandler's thread.
		 */
		public SmsContentObserver (Context handler2, Handler handler) {
			super(handler);
		}

		@Override
		public void onChange (boolean selfChange) {
			super.onChange(selfChange);
			Log.e(LOG_TAG, "revice new message.");
			// Each change to the SMS store re-queries it, so several notifications for one message
			// simply set the same code again.
			readSmsCode();

		}
	}

	@Override
	protected void releaseResources () {
		// Stops the countdown timer and unregisters the SMS observer when the page releases its
		// resources.
		cancelCountdown();
		if (smsObserver != null) {
			getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}

	@Override
	protected void handleActivityResult (int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void initPage (Bundle savedInstanceState) {
		// 页面初始化
		this.initView();

	}

	/**
	 * Back closes the page the same way as the left title button; any other key returns false so
	 * it is handled elsewhere.
	 */
	@Override
	protected boolean handleKeyDown (int keyCode, KeyEvent event) {
		boolean handled = true;
		Log.d(LOG_TAG, "_onKeyDown() start.");
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				closeWindow(true);
				break;
			default:
				handled = false;
				break;
		}
		Log.d(LOG_TAG, "_onKeyDown() end");
		return handled;
	}

	@Override
	protected void onMessage (Message msg) {
		Log.d(LOG_TAG, "_onMessage() start msg = " + msg.arg1);
		// Messages are ignored once the activity is finishing, so late timer ticks or network
		// replies do not update views.
		if (msg != null && !isFinishing()) {
			switch (msg.arg1) {
				case 2:
					// 显示获取验证码倒计秒
					countdownSeconds--;
					// The tick has already decremented the counter; at zero the timer stops and
					// the get-code button becomes usable again.
					if (countdownSeconds > 0) {
						getCodeBtn.setText("重新获取(" + countdownSeconds + ")");
					} else {
						cancelCountdown();
						getCodeBtn.setText("获取验证码");
						getCodeBtn.setEnabled(true);
					}
					break;

				// Case 3 carries the code read from the SMS and fills the code box with it.
				case 3:
					// 读取系统短信设置验证码
					String code = (String) msg.obj;
					Log.e(LOG_TAG, "SHOW_CODEHINT code received.");
					codeEdit.setText(code);
					break;
				// Case 1 comes from parseResetResponse or a reset error. An empty hint means
				// success: the phone number and the plain text password are saved for the login
				// page, which is opened with fromReset set to true, and this page then closes.
				case 1:
					// 显示消息
					String hintMsg = (String) msg.obj;
					if (hintMsg.length() > 0) {
						Toast.makeText(this, hintMsg, Toast.LENGTH_SHORT).show();
					} else {

						// 保存后续登录显示
						BasePreferences.getInstance().setStringData(loginNameKey, phoneEdit.getText().toString());
						BasePreferences.getInstance().setStringData(loginPasswordKey, pwdEdit.getText().toString());

						Intent intent = new Intent(UserResetPasActivity.this, RegisterAndLoginPage.class);
						intent.putExtra("fromReset", true);
						startWindow(intent, false);
						closeWindow(true);
					}

					break;
				// Case 4 marks the number as registered, so the next commit tap goes through
				// validateInput and resetPassword.
				case 4:
					// 号码已注册
					phoneRegistered = true;
					showRegisteredViews();
					break;

				case 5:
					// 号码未注册
					Toast.makeText(UserResetPasActivity.this, "该号码未注册！", Toast.LENGTH_SHORT).show();
					break;

				case 6:
					// 验证手机号码失败
					Toast.makeText(UserResetPasActivity.this, "验证手机号码失败！", Toast.LENGTH_SHORT).show();
					break;
			}
		}
		Log.d(LOG_TAG, "_onMessage() end.");

	}

	@Override
	protected void refreshOnResume () {

	}

}
