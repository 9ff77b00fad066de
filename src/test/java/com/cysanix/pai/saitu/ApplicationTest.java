package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysanix.pai.saitu.api.RequestCallback;
import com.cysanix.pai.saitu.api.SearchHotword;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.util.Md5Utils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.concurrent.atomic.AtomicReference;

public class ApplicationTest extends AppTest {

	private static JSONObject await(AtomicReference<Object> answer) {
		waitFor(() -> answer.get() != null);
		if (answer.get() instanceof Exception) {
			throw new AssertionError((Exception) answer.get());
		}
		return (JSONObject) answer.get();
	}

	private static RequestCallback into(AtomicReference<Object> answer) {
		return new RequestCallback() {
			public void onSuccess(JSONObject json) {
				answer.set(json);
			}

			public void onError(Exception e) {
				answer.set(e);
			}
		};
	}

	@Test
	public void savedLoginStoresTheSignedInUser() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		signIn("anna", "secret");
		SaituApplication app = SaituApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals(String.valueOf(id), app.getCurrentUser().uid);
		assertEquals(Md5Utils.md5("secret"), app.getCurrentUser().lang);
	}

	@Test
	public void xmlPostReachesTheCallbackAsJson() {
		AtomicReference<Object> answer = new AtomicReference<>();
		new SearchHotword().start(into(answer), "3");
		JSONObject result = await(answer).optJSONObject("Result");
		assertEquals(0, result.optInt("ResultCode"));
		assertTrue(result.has("Hotwords"));
	}
}
