/*
 * Shows a login form or a registration form in one layout, switched by showMode, and takes the
 * user from either form to a signed-in screen. Every sign-in goes through signIn, which saves the
 * credentials with LoginManager, starts a login, and then polls LoginManager's status on
 * messageHandler until onMessage opens the target page or reports failure. Registration runs in
 * three steps: requestCode checks that the number is free and fetches an SMS code, register
 * compares the typed code and number with the ones stored, and a successful UserRegister call
 * signs in with UserInfoActivity as the target. Request callbacks reach the page only through
 * post(), whose messages onMessage dispatches by arg1; releaseResources drops what is still
 * queued.
 */
package com.cysanix.pai.saitu.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cysanix.pai.saitu.R;
import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SmsVerificationCode;
import com.cysanix.pai.saitu.api.UserExistsRequest;
import com.cysanix.pai.saitu.api.UserRegister;
import com.cysanix.pai.saitu.data.LinkItem;
import com.cysanix.pai.saitu.database.BasePreferences;
import com.cysanix.pai.saitu.util.Md5Utils;
import com.cysanix.pai.saitu.util.TimeTextUtils;

import org.json.JSONObject;

/**
 * 登录/注册页面：extra "islogin" 选择登录或注册，"fromReset" 带入重置后的账号和密码。
 */
public class RegisterAndLoginPage extends BasePage {

	/**
	 * These kinds travel in arg1, not in what. Every message here uses what 0, so a single
	 * removeMessages(0) call clears all of them.
	 */
	private static final int MSG_TOAST = 1, MSG_LOGIN_POLL = 2, MSG_SMS_CODE = 3;

	private EditText nameEdit, pwdEdit, regMobileEdit, regCodeEdit, regPwdEdit;
	private TextView titleText;
	private View loginLay, registerLay;
	/**
	 * Written only by onMessage on the handler thread. It stays null until a code arrives, and it
	 * is set back to null when the SMS reply's result is not positive, so register keeps refusing
	 * in that case.
	 */
	private String verifyCode = null;
	// the number the code was sent to
	private String codeMobile = null;
	/**
	 * Set only after a successful registration, just before its signIn. It makes the login poll
	 * add "userinfofromregister" to the intent it starts.
	 */
	private boolean fromRegister = false;

	@Override
	protected void initPage(Bundle savedInstanceState) {
		setContentView(R.layout.register_login_page);
		titleText = (TextView) findViewById(R.id.middle_text);
		loginLay = findViewById(R.id.loginLay);
		registerLay = findViewById(R.id.registerLay);
		nameEdit = (EditText) findViewById(R.id.loginNameEdit);
		pwdEdit = (EditText) findViewById(R.id.loginPwdEdit);
		regMobileEdit = (EditText) findViewById(R.id.regMobileEdit);
		regCodeEdit = (EditText) findViewById(R.id.regCodeEdit);
		regPwdEdit = (EditText) findViewById(R.id.regPwdEdit);
		// A single listener serves every clickable view and dispatches by view id.
		OnClickListener clicks = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.left_lay:
					closeWindow(true);
					break;
				case R.id.loginBtn:
					login();
					break;
				case R.id.qqLoginBtn:
					// Third-party sign-ins pass an empty name and password with type 1 or 2. The
					// saved login item therefore holds no password from an earlier account login.
					signIn("", "", 1, SaituActivity.class);
					break;
				case R.id.weiboLoginBtn:
					signIn("", "", 2, SaituActivity.class);
					break;
				case R.id.forgetPwdText:
					startWindow(new Intent(RegisterAndLoginPage.this, UserResetPasActivity.class), false);
					break;
				case R.id.toRegisterText:
					showMode(false);
					break;
				case R.id.toLoginText:
					showMode(true);
					break;
				case R.id.regGetCodeBtn:
					requestCode();
					break;
				case R.id.regBtn:
					register();
					break;
				}
			}
		};
		// Each id must exist in register_login_page, because the result of findViewById is used
		// without a null check.
		for (int id : new int[] { R.id.left_lay, R.id.loginBtn, R.id.qqLoginBtn, R.id.weiboLoginBtn, R.id.forgetPwdText,
				R.id.toRegisterText, R.id.toLoginText, R.id.regGetCodeBtn, R.id.regBtn }) {
			findViewById(id).setOnClickListener(clicks);
		}
		// After a password reset, the account and password stored in preferences are filled into
		// the login fields.
		if (getIntent().getBooleanExtra("fromReset", false)) {
			nameEdit.setText(BasePreferences.getInstance().getStringData("LoginUserName"));
			pwdEdit.setText(BasePreferences.getInstance().getStringData("LoginPassword"));
		}
		// fromReset overrides islogin. For example, islogin=false with fromReset=true still shows
		// login mode, and with no extras at all the page shows login.
		showMode(getIntent().getBooleanExtra("islogin", true) || getIntent().getBooleanExtra("fromReset", false));
	}

	private void showMode(boolean isLogin) {
		loginLay.setVisibility(isLogin ? View.VISIBLE : View.GONE);
		registerLay.setVisibility(isLogin ? View.GONE : View.VISIBLE);
		titleText.setText(isLogin ? R.string.login : R.string.register);
	}

	private void login() {
		// The name is trimmed but the password is not, so a password of spaces passes the empty
		// check and is sent exactly as typed.
		String name = nameEdit.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast(getString(R.string.input_mobile));
		} else if (TextUtils.isEmpty(pwdEdit.getText())) {
			toast(getString(R.string.input_pwd));
		} else {
			signIn(name, pwdEdit.getText().toString(), 0, SaituActivity.class);
		}
	}

	// 保存登录信息后由 LoginManager 登录（type 0 账号密码，1 QQ，2 微博），成功后进入 target。
	private void signIn(String name, String pwd, int type, Class<?> target) {
		// The credentials are packed into a LinkItem: title holds the account, url the password,
		// and position the login type.
		LinkItem item = new LinkItem();
		item.setTitle(name);
		item.setUrl(pwd);
		item.setPosition(type);
		item.setType(1);
		LoginManager.saveLoginInfo(this, item);
		LoginManager.login(this);
		// The first status check runs after 100 ms. The target class rides in obj, so each
		// repeated poll forwards it unchanged.
		messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0, MSG_LOGIN_POLL, 0, target), 100);
	}

	private void requestCode() {
		final String mobile = regMobileEdit.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			toast(getString(R.string.input_mobile));
			return;
		}
		// Only the length is checked, not whether the characters are digits. For example,
		// "1380000000" (10 characters) is refused.
		if (mobile.length() != 11) {
			toast(getString(R.string.mobile_length));
			return;
		}
		new UserExistsRequest().start(new RequestCallback() {
			@Override
			public void onSuccess(JSONObject data) {
				// A result of 0 or less toasts register_failed even when isexists is 1. A positive
				// result with isexists 1 toasts mobile_registered. Only a positive result with any
				// other isexists value goes on to request the SMS.
				if (data.optInt("result") <= 0 || data.optInt("isexists") == 1) {
					post(MSG_TOAST, getString(data.optInt("result") <= 0 ? R.string.register_failed : R.string.mobile_registered));
					return;
				}
				new SmsVerificationCode().start(new RequestCallback() {
					@Override
					public void onSuccess(JSONObject data) {
						// codeMobile is set here on the callback, while verifyCode is set later by
						// the handler. A failed reply still sets codeMobile, but it posts a null
						// code, so register refuses anyway.
						codeMobile = mobile;
						post(MSG_SMS_CODE, data.optInt("result") > 0 ? TimeTextUtils.nullToEmpty(data.optString("verificationcode")) : null);
					}

					@Override
					public void onError(Exception e) {
						post(MSG_TOAST, getString(R.string.register_failed));
					}
				}, mobile);
			}

			@Override
			public void onError(Exception e) {
				post(MSG_TOAST, getString(R.string.register_failed));
			}
		}, mobile);
	}

	private void register() {
		final String mobile = regMobileEdit.getText().toString().trim();
		final String pwd = regPwdEdit.getText().toString();
		if (TextUtils.isEmpty(mobile)) {
			toast(getString(R.string.input_mobile));
		} else if (TextUtils.isEmpty(pwd)) {
			toast(getString(R.string.input_pwd));
		} else if (verifyCode == null || !verifyCode.equals(regCodeEdit.getText().toString()) || !mobile.equals(codeMobile)) {
			toast(getString(R.string.code_error));
		} else {
			// The mobile is sent in two argument places, and the password goes as its MD5. The
			// plain password is kept for the signIn that follows.
			new UserRegister().start(new RequestCallback() {
				@Override
				public void onSuccess(JSONObject data) {
					if (data.optInt("result") > 0) {
						// signIn is moved onto the handler's thread instead of running on the
						// request callback.
						messageHandler.post(new Runnable() {
							@Override
							public void run() {
								fromRegister = true;
								signIn(mobile, pwd, 0, UserInfoActivity.class);
							}
						});
					} else {
						// The server's message is shown if the reply has one; otherwise the
						// generic register_failed string is used.
						post(MSG_TOAST, data.optString("message", getString(R.string.register_failed)));
					}
				}

				@Override
				public void onError(Exception e) {
					post(MSG_TOAST, getString(R.string.register_failed));
				}
			}, mobile, mobile, Md5Utils.md5(pwd));
		}
	}

	private void post(int what, Object obj) {
		// what stays 0 and arg1 carries the kind, which matches how onMessage dispatches and how
		// releaseResources removes.
		messageHandler.sendMessage(messageHandler.obtainMessage(0, what, 0, obj));
	}

	private void toast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onMessage(Message msg) {
		// Replies that arrive after the page started finishing are dropped, so they cannot toast
		// or open pages.
		if (isFinishing()) {
			return;
		}
		switch (msg.arg1) {
		case MSG_TOAST:
			toast((String) msg.obj);
			break;
		case MSG_SMS_CODE:
			verifyCode = (String) msg.obj;
			break;
		case MSG_LOGIN_POLL:
			// Status 1 opens the target and closes this page. Status 3 clears the saved password
			// and toasts. Any other value schedules another check 100 ms later with the same
			// target, so polling continues until the status becomes 1 or 3.
			int status = LoginManager.getLoginStatus();
			if (status == 1) {
				Intent intent = new Intent(this, (Class<?>) msg.obj);
				if (fromRegister) {
					intent.putExtra("userinfofromregister", true);
				}
				startWindow(intent, false);
				closeWindow(true);
			} else if (status == 3) {
				LoginManager.clearPassword(this);
				toast(getString(R.string.login_failed));
			} else {
				messageHandler.sendMessageDelayed(messageHandler.obtainMessage(0, MSG_LOGIN_POLL, 0, msg.obj), 100);
			}
			break;
		}
	}

	@Override
	protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected boolean handleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected void refreshOnResume() {
	}

	@Override
	protected void releaseResources() {
		// Removes pending polls and toasts, which all use what 0, so none of them runs against a
		// released page.
		messageHandler.removeMessages(0);
	}
}
