package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.data.BoardListData;
import com.cysanix.pai.saitu.data.LinkItem;
import com.cysanix.pai.saitu.app.RongCloudEvent;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.database.DatabaseHelper;
import com.cysanix.pai.saitu.database.MsgDatabase;
import com.cysanix.pai.saitu.util.AppConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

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

	/** Each test gets a new application; no request thread of this one may post into it, and the app's process-wide singletons must not carry the last one's state. */
	@After
	public void forgetProcessState() throws ReflectiveOperationException {
		quiet();
		forget(DatabaseHelper.class, "instance");
		forget(MsgDatabase.class, "Instance");
		forget(RongCloudEvent.class, "mRongCloudInstance");
		forget(io.rong.imkit.RongContext.class, "instance");
		AppConfig.friendsNeedReload = AppConfig.followsNeedReload = AppConfig.fansNeedReload = true;
		SaituApplication.mediaPlayer = null;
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

	/** Waits until the request threads are done, then runs what they posted. */
	protected static void quiet() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) SaituApplication.getInstance().getThreadPool();
		// a task that a worker has just taken is for a moment neither queued nor active, so the pool must look idle twice
		for (int seen = 0; seen < 2; seen++) {
			waitFor(() -> pool.getTaskCount() == pool.getCompletedTaskCount());
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Sends a request through the app's callback and waits for its JSON answer; an error fails the test. */
	protected static JSONObject await(Consumer<RequestCallback> call) {
		List<Object> answer = new ArrayList<Object>();
		call.accept(new RequestCallback() {
			public void onSuccess(JSONObject json) {
				answer.add(json);
			}

			public void onError(Exception e) {
				answer.add(e);
			}
		});
		waitFor(() -> !answer.isEmpty());
		if (answer.get(0) instanceof Exception) {
			throw new AssertionError((Exception) answer.get(0));
		}
		return (JSONObject) answer.get(0);
	}

	private static TextView shownText(View v, String text) {
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView hit = shownText(((ViewGroup) v).getChildAt(i), text);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** Whether the screen shows this text now. */
	protected static boolean shows(Activity page, String text) {
		return shownText(page.getWindow().getDecorView(), text) != null;
	}

	/** The shown text view holding this text, once the screen shows it. */
	protected static TextView showing(Activity page, String text) {
		waitFor(() -> shows(page, text));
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

	/** Stores a backend user as signed in, the way the login does (uid, password MD5 in lang), without a login request. */
	protected static void as(int id) {
		BoardListData user = new BoardListData();
		user.uid = String.valueOf(id);
		user.lang = backend.user(id).password;
		SaituApplication.getInstance().setUser(user);
	}

	/** Saves a login as the login screen does, without signing in. */
	protected static void saveLogin(String account, String password) {
		LinkItem item = new LinkItem();
		item.setTitle(account);
		item.setUrl(password);
		item.setPosition(0);
		item.setType(1);
		LoginManager.saveLoginInfo(RuntimeEnvironment.getApplication(), item);
	}

	/** Signs in as a backend user through the app's own saved-login path (what SplashActivity runs). */
	protected static void signIn(String account, String password) {
		saveLogin(account, password);
		LoginManager.login(RuntimeEnvironment.getApplication());
		waitFor(() -> LoginManager.getLoginStatus() != 0);
		assertEquals(1, LoginManager.getLoginStatus());
	}
}
