/*
 * Checks that signing in with a backend user's name and password leaves the application singleton
 * logged in, with that user's id as uid and the MD5 of the password in the lang field of its
 * current user.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.util.Md5Utils;

import org.junit.Test;

public class ApplicationTest extends AppTest {

	@Test
	public void savedLoginStoresTheSignedInUser() {
		int id = backend.addUser("anna", "13800000001", "secret", "Anna");
		signIn("anna", "secret");
		SaituApplication app = SaituApplication.getInstance();
		assertTrue(app.isLogin());
		assertEquals(String.valueOf(id), app.getCurrentUser().uid);
		assertEquals(Md5Utils.md5("secret"), app.getCurrentUser().lang);
	}
}
