/*
 * Drives the share actions of PreviewPage and AlbumPage and checks what reaches the share layer.
 * Each test first seeds backend with a user and an album (plus a photo where needed) and calls
 * as(me), and only then builds the page, so the page loads that data. After the click the
 * assertions read the static last fields of OnekeyShare, IWXAPI and Platform.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.PinData;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

public class ShareTest extends AppTest {

	/** Opens an album page, its share menu (ShareLayout, then the ShareLayout2 pager) and taps the platform at place item. */
	private AlbumPage shareAlbum(int album, int item) {
		// The album id travels as the title field of the in_board_data JSON, so album 7 gives
		// {"title":"7"}.
		AlbumPage page = Robolectric.buildActivity(AlbumPage.class,
				new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\"}")).setup().get();
		// Blocks until load_content turns visible, so the share button is clicked only once the
		// album has loaded.
		waitFor(() -> page.findViewById(R.id.load_content).getVisibility() == View.VISIBLE);
		page.findViewById(R.id.layoutToolShare).performClick();
		// Runs pending main-thread work so the share pager has its pages as children before child
		// 0 is read.
		ShadowLooper.idleMainLooper();
		// Child 0 is taken as the first page's grid, so item is a position on that page. The tests
		// below use 0 for the WeChat entry and 2 for the QQ entry.
		GridView grid = (GridView) ((ViewPager) page.findViewById(R.id.sharePager)).getChildAt(0);
		grid.getChildAt(item).findViewById(R.id.imageLogo).performClick();
		return page;
	}

	@Test
	public void photoShareCarriesTitleAndLink() {
		int me = backend.addUser("anna", "13800000001", "secret", "Anna");
		int photo = backend.addPhoto(backend.addAlbum(me, "Sea", 0), me, "Sunset", 40, 30);
		as(me);
		// Only id and name are set. The pin goes in as a one-element JSON list, and index 0
		// selects it.
		PinData pin = new PinData();
		pin.id = String.valueOf(photo);
		pin.name = "Sunset";
		Intent intent = new Intent(SaituApplication.getInstance(), PreviewPage.class).putExtra("index", 0)
				.putExtra("list", new Gson().toJson(Collections.singletonList(pin)));
		PreviewPage page = Robolectric.buildActivity(PreviewPage.class, intent).setup().get();
		// Lets the page's posted start-up work run before the share button is clicked.
		ShadowLooper.idleMainLooper();
		page.findViewById(R.id.layoutShare).performClick();
		// Only the end of the title is fixed, so any prefix the page adds is accepted.
		assertTrue(OnekeyShare.last.title.endsWith("Sunset"));
		// The expected link is built from the new photo's id plus devicetype=1.
		assertEquals("http://www.photoshare.example/inc/share/photo?photoid=" + photo + "&devicetype=1", OnekeyShare.last.url);
	}

	@Test
	public void albumToWeChatSendsItsLink() {
		int me = backend.addUser("anna", "13800000001", "secret", "Anna");
		int album = backend.addAlbum(me, "Sea", 0);
		backend.addPhoto(album, me, "Boats", 40, 30);
		// The description is set on the backend's album after it is created, and it must come back
		// as the message description.
		backend.album(album).description = "Boats and gulls";
		as(me);
		shareAlbum(album, 0);
		assertEquals("Boats and gulls", IWXAPI.last.message.description);
		assertEquals("http://webapp.photoboard.example/webboard.php?boardid=" + album,
				((WXWebpageObject) IWXAPI.last.message.mediaObject).webpageUrl);
	}

	@Test
	public void albumToQqSharesItsUrlAndToasts() {
		int me = backend.addUser("anna", "13800000001", "secret", "Anna");
		int album = backend.addAlbum(me, "Sea", 0);
		as(me);
		shareAlbum(album, 2);
		// Item 2 must pick the QQ platform, and its title URL must be the album's board link.
		assertEquals(QQ.NAME, Platform.lastName);
		assertEquals("http://webapp.photoboard.example/webboard.php?boardid=" + album, Platform.last.titleUrl);
		// Idles the main looper before reading the latest toast, so work posted during the share
		// has run.
		ShadowLooper.idleMainLooper();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
