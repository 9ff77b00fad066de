/*
 * Walks the app one screen at a time, starting from SplashActivity, against a Backend holding one
 * user and one race. Each pass builds the activity named by the current intent and advances the
 * main looper until that activity starts another one or time runs out. It then prints the visible
 * texts and saves a PNG of the window. On RegisterAndLoginPage it fills in the login fields and
 * clicks login before moving on. The next intent is taken from the application's started-activity
 * queue, and the walk ends when none is left or the intent has no component.
 */
package com.cysanix.pai.saitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysanix.pai.saitu.app.RegisterAndLoginPage;
import com.cysanix.pai.saitu.app.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import backend.Backend;

/** Starts the app: backend stand-in with one user, SplashActivity, the login screen (signs in), then each screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		int anna = backend.addUser("anna", "13800000001", "secret", "Anna");
		// The race window lies far in the future, so the race is still open while the screens are
		// walked.
		backend.addRace(anna, "Spring Cup", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		Application app = RuntimeEnvironment.getApplication();
		Intent next = new Intent(app, SplashActivity.class);
		for (int screen = 1; next != null && next.getComponent() != null; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(page, next).setup().get();
			// Polls for up to 4 s in 50 ms steps, advancing the looper clock and also sleeping in
			// real time so that work off the main thread can finish. Peeking leaves the intent
			// queued for getNextStartedActivity below.
			for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end
					&& shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(50)) {
				ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + screen + " " + page.getName());
			print(root);
			// The bitmap takes the decor view's laid-out size, and createBitmap throws if the
			// width or height is zero. Native graphics mode makes draw produce real pixels.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			// Produces names such as target/start-1-SplashActivity.png. The target folder must
			// already exist, or the stream fails to open.
			try (OutputStream out = new FileOutputStream("target/start-" + screen + "-" + page.getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			if (activity instanceof RegisterAndLoginPage) {
				((TextView) activity.findViewById(R.id.loginNameEdit)).setText("13800000001");
				((TextView) activity.findViewById(R.id.loginPwdEdit)).setText("secret");
				activity.findViewById(R.id.loginBtn).performClick();
				System.out.println("   (signs in as 13800000001 / secret)");
				// Sign-in gets a longer wait, up to 10 s, for the activity that follows it.
				for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
						&& shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(50)) {
					ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
				}
			}
			// Pops the queued intent, or gives null when no activity was started, which ends the
			// loop.
			next = shadowOf(app).getNextStartedActivity();
		}
		backend.stop();
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their non-empty text is printed as well,
		// in depth-first order.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
