package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.data.LinkItem;
import com.cysanix.pai.saitu.app.RongCloudEvent;
import com.cysanix.pai.saitu.database.DatabaseHelper;
import com.cysanix.pai.saitu.database.MsgDatabase;
import com.cysanix.pai.saitu.util.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** Base of the job tests: the app from its manifest, with the backend stand-in on port 80, empty each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Backend backend;

	@Before
	public void startBackend() throws IOException {
		if (backend == null) {
			backend = Backend.start();
		}
		backend.reset();
	}

	/** Each test gets a new application; the app's process-wide singletons must not carry the last one's state. */
	@After
	public void forgetProcessState() throws ReflectiveOperationException {
		forget(DatabaseHelper.class, "instance");
		forget(MsgDatabase.class, "Instance");
		forget(RongCloudEvent.class, "mRongCloudInstance");
		forget(io.rong.imkit.RongContext.class, "instance");
		AppConfig.friendsNeedReload = AppConfig.followsNeedReload = AppConfig.fansNeedReload = true;
		LoginManager.resetStatus();
	}

	private static void forget(Class<?> owner, String singleton) throws ReflectiveOperationException {
		java.lang.reflect.Field field = owner.getDeclaredField(singleton);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds, while request threads work. */
	protected static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private static View shownText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View hit = shownText(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** The shown text view reading this text, once the screen shows it. */
	protected static View showing(Activity page, String text) {
		waitFor(() -> shownText(page.getWindow().getDecorView(), text) != null);
		return shownText(page.getWindow().getDecorView(), text);
	}

	/** Taps what the screen shows with this text: the text view, or the clickable group holding it. */
	protected static void tap(Activity page, String text) {
		View v = showing(page, text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/** Signs in as a backend user through the app's own saved-login path (what SplashActivity runs). */
	protected static void signIn(String account, String password) {
		LinkItem item = new LinkItem();
		item.setTitle(account);
		item.setUrl(password);
		item.setPosition(0);
		item.setType(1);
		LoginManager.saveLoginInfo(RuntimeEnvironment.getApplication(), item);
		LoginManager.login(RuntimeEnvironment.getApplication());
		waitFor(() -> LoginManager.getLoginStatus() != 0);
		assertEquals(1, LoginManager.getLoginStatus());
	}
}
