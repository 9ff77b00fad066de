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

import com.cysanix.pai.saitu.api.LoginManager;
import com.cysanix.pai.saitu.app.SplashActivity;
import com.cysanix.pai.saitu.data.LinkItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;

import backend.Backend;

/** Starts the app: backend stand-in with one user signed in before, SplashActivity, then each screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = Backend.start();
		backend.addUser("anna", "13800000001", "secret", "Anna");
		Application app = RuntimeEnvironment.getApplication();
		LinkItem login = new LinkItem();
		login.setTitle("anna");
		login.setUrl("secret");
		login.setType(1);
		LoginManager.saveLoginInfo(app, login);
		Intent next = new Intent(app, SplashActivity.class);
		for (int screen = 1; next != null && next.getComponent() != null; screen++) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> page = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(page, next).setup().get();
			for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end
					&& shadowOf(app).peekNextStartedActivity() == null; Thread.sleep(50)) {
				ShadowLooper.idleMainLooper();
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("== " + screen + " " + page.getName());
			print(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream("target/start-" + screen + "-" + page.getSimpleName() + ".png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			next = shadowOf(app).getNextStartedActivity();
		}
		backend.stop();
	}

	private static void print(View view) {
		if (!view.isShown()) {
			return;
		}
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
