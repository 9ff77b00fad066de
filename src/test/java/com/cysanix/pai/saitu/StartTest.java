/*
 * Drives the start-up and account screens in Robolectric against the backend. It covers the splash
 * routing, password and QQ login, SMS registration, password reset, binding a mobile number,
 * editing and saving the profile, avatar upload, and logout. RegisterAndLoginPage checks the login
 * status with delayed messages every 100 ms, so the private await advances the main looper's clock
 * on each check. started() reads intents from the application, so it sees a page started by any
 * screen.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.api.MineGroupRequest;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.RegisterAndLoginPage;
import com.cysanix.pai.saitu.app.SaituActivity;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.SettingPage;
import com.cysanix.pai.saitu.app.SplashActivity;
import com.cysanix.pai.saitu.app.UserInfoActivity;
import com.cysanix.pai.saitu.app.UserResetPasActivity;
import com.cysanix.pai.saitu.util.Md5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

public class StartTest extends AppTest {

	/** Like waitFor, but lets the main looper's clock run on, for the screens' delayed polls. */
	private static void await(BooleanSupplier condition) {
		waitFor(() -> {
			// Each check moves the clock forward by 100 ms, which matches the login page's poll
			// interval, so one poll can fire per loop.
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
			return condition.getAsBoolean();
		});
	}

	private static Intent started() {
		// Started intents are read from the application record, so the caller does not need to
		// know which page started them.
		await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static String startedClass() {
		return started().getComponent().getClassName();
	}

	private static void fill(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	private static void click(Activity page, int id) {
		page.findViewById(id).performClick();
		// Runs at once whatever the click posted, such as a toast.
		ShadowLooper.idleMainLooper();
	}

	private static RegisterAndLoginPage loginPage(boolean isLogin) {
		return Robolectric.buildActivity(RegisterAndLoginPage.class, new Intent().putExtra("islogin", isLogin)).setup().get();
	}

	@Test
	public void splashSendsANewUserToLoginAndASignedInOneToTheMainScreen() {
		// With no saved login, the splash must send the user to the login page in login mode.
		Robolectric.buildActivity(SplashActivity.class).setup();
		Intent login = started();
		assertEquals(RegisterAndLoginPage.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("islogin", false));

		backend.addUser("anna", "13800000001", "secret", "Anna");
		// A saved login makes the second splash sign in and open the main screen.
		saveLogin("anna", "secret");
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(SaituActivity.class.getName(), startedClass());
		assertTrue(SaituApplication.getInstance().isLogin());
	}

	@Test
	public void loginRefusesAWrongPasswordAndAcceptsTheRightOne() {
		backend.addUser("anna", "13800000001", "secret", "Anna");
		RegisterAndLoginPage page = loginPage(true);
		fill(page, R.id.loginNameEdit, "13800000001");
		fill(page, R.id.loginPwdEdit, "wrong");
		click(page, R.id.loginBtn);
		// The wrong password makes the login status 3, so the page toasts login_failed and starts
		// nothing.
		await(() -> page.getString(R.string.login_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The same page is reused, which shows that a failed attempt leaves it able to try again.
		fill(page, R.id.loginPwdEdit, "secret");
		click(page, R.id.loginBtn);
		assertEquals(SaituActivity.class.getName(), startedClass());
		// The saved login keeps the plain password in its url field.
		assertEquals("secret", LoginManager.loadLoginInfo(page).getUrl());
	}

	@Test
	public void qqLoginAfterAPasswordLoginSendsNoOldPassword() {
		backend.addUser("anna", "13800000001", "secret", "Anna");
		// An account login is saved first, and then the QQ button overwrites it with empty
		// credentials.
		signIn("anna", "secret");
		click(loginPage(true), R.id.qqLoginBtn);
		assertEquals(SaituActivity.class.getName(), startedClass());
		// After the QQ sign-in, an authenticated request must still succeed, with result 1.
		assertEquals(1, await(callback -> new MineGroupRequest().start(callback)).optInt("result"));
	}

	@Test
	public void anEmptyMobileFieldIsRefused() {
		RegisterAndLoginPage page = loginPage(true);
		fill(page, R.id.loginPwdEdit, "secret");
		click(page, R.id.loginBtn);
		assertEquals(page.getString(R.string.input_mobile), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void registeringWithTheSmsCodeOpensTheProfile() {
		RegisterAndLoginPage page = loginPage(false);
		fill(page, R.id.regMobileEdit, "13900000002");
		click(page, R.id.regGetCodeBtn);
		// The backend records the code it sends. quiet then lets the page's SMS reply store it as
		// verifyCode.
		waitFor(() -> backend.smsCode("13900000002") != null);
		quiet();
		fill(page, R.id.regCodeEdit, backend.smsCode("13900000002"));
		fill(page, R.id.regPwdEdit, "pw");
		// the code holds only for the number it was sent to
		fill(page, R.id.regMobileEdit, "13900000003");
		click(page, R.id.regBtn);
		// The code is correct but the number differs from codeMobile, so the page refuses.
		assertEquals(page.getString(R.string.code_error), ShadowToast.getTextOfLatestToast());
		fill(page, R.id.regMobileEdit, "13900000002");
		click(page, R.id.regBtn);
		Intent next = started();
		assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("userinfofromregister", false));
		// After registration, the profile's channel field holds the registered mobile.
		assertEquals("13900000002", SaituApplication.getInstance().getUserInfo().channel);
	}

	@Test
	public void resetPasswordBySmsCode() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		UserResetPasActivity page = Robolectric.buildActivity(UserResetPasActivity.class).setup().get();
		fill(page, R.id.moileEdit, "13800000001");
		click(page, R.id.registerBtn);
		// quiet after each step lets the page handle that request's reply before the next tap.
		quiet();
		click(page, R.id.getCodeBtn);
		quiet();
		fill(page, R.id.codeEdit, backend.smsCode("13800000001"));
		fill(page, R.id.setPwdEdit, "newpw");
		click(page, R.id.registerBtn);
		Intent next = started();
		assertEquals(RegisterAndLoginPage.class.getName(), next.getComponent().getClassName());
		// The reset page reopens the login screen with fromReset, so the new credentials are
		// filled in.
		assertTrue(next.getBooleanExtra("fromReset", false));
		// The backend stores the new password as its MD5.
		assertEquals(Md5Utils.md5("newpw"), backend.user(id).password);
	}

	@Test
	public void bindAMobileNumberBySmsCode() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		signIn("anna", "secret");
		// The userinfoeditting extra opens the profile directly in edit mode.
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("userinfoeditting", true)).setup().get();
		quiet();
		click(page, R.id.telLayout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// In the bind dialog, child 0 of the form is the mobile field and child 1 is a row with
		// the code field and its send button.
		LinearLayout form = (LinearLayout) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0);
		LinearLayout codeRow = (LinearLayout) form.getChildAt(1);
		((EditText) form.getChildAt(0)).setText("13900000009");
		codeRow.getChildAt(1).performClick();
		quiet();
		((EditText) codeRow.getChildAt(0)).setText(backend.smsCode("13900000009"));
		((EditText) form.getChildAt(0)).setText("13900000008");
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(0)).setText("13900000009");
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		// right_text saves the profile, and the page finishes once the save is done.
		click(page, R.id.right_text);
		waitFor(page::isFinishing);
		assertEquals("13900000009", backend.user(id).mobile);
	}

	@Test
	public void editProfileAndSave() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		backend.user(id).gender = 2;
		signIn("anna", "secret");
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		quiet();
		// The view mode shows gender 2 as "女" before editing starts.
		showing(profile, "女");
		tap(profile, "编辑资料");
		// "编辑资料" starts another UserInfoActivity, which is then built from that intent.
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class, started()).setup().get();
		quiet();
		tap(page, "昵称");
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) ((LinearLayout) dialog.findViewById(R.id.content)).getChildAt(0)).setText("Annie");
		dialog.findViewById(R.id.positiveButton).performClick();
		ShadowLooper.idleMainLooper();
		click(page, R.id.right_text);
		waitFor(page::isFinishing);
		assertEquals("Annie", backend.user(id).nickname);
	}

	@Test
	public void savingAProfileKeepsAnUndisclosedGender() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		signIn("anna", "secret");
		UserInfoActivity page = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("userinfoeditting", true)).setup().get();
		quiet();
		click(page, R.id.right_text);
		waitFor(page::isFinishing);
		// An unchanged gender of 0 must be saved back as 0.
		assertEquals(0, backend.user(id).gender);
	}

	@Test
	public void changeAvatarUploadsTheCroppedPicture() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		signIn("anna", "secret");
		// The picture flow needs external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class,
				new Intent().putExtra("userinfoeditting", true)).setup();
		UserInfoActivity page = controller.get();
		quiet();
		click(page, R.id.userPicImage);
		RaceTest.crop(page);
		// Pausing and resuming runs the page's resume handling, which picks up the cropped
		// picture.
		controller.pause().resume();
		quiet();
		click(page, R.id.right_text);
		waitFor(page::isFinishing);
		// Any avatar id other than 0 shows that the upload reached the backend.
		assertNotEquals(0, backend.user(id).avatar);
	}

	@Test
	public void logoutFromTheSettingsOfAnOwnAlbum() {
		int album = backend.addAlbum(backend.addUser("anna", "13800000001", "secret", "Anna"), "Sea", 0);
		signIn("anna", "secret");
		AlbumPage albumPage = Robolectric.buildActivity(AlbumPage.class, new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\"}")).setup().get();
		waitFor(() -> albumPage.findViewById(R.id.load_content).getVisibility() == View.VISIBLE);
		// Tapping the creator icon of her own album opens Anna's SettingPage.
		albumPage.findViewById(R.id.creater_icon).performClick();
		SettingPage page = Robolectric.buildActivity(SettingPage.class, started()).setup().get();
		tap(page, "退出账号");
		// The dialog's subscribe button confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.subscribe).performClick();
		assertEquals(RegisterAndLoginPage.class.getName(), startedClass());
		// After the logout, the saved login keeps an empty password.
		assertEquals("", LoginManager.loadLoginInfo(page).getUrl());
	}
}
