package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.data.BoardDetail;
import com.cysanix.pai.saitu.data.UserData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

import com.cysanix.pai.saitu.app.AlbumEdit;
import com.cysanix.pai.saitu.app.AlbumFragmentPage;
import com.cysanix.pai.saitu.app.AlbumMemberPage;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.CreateAlbumPage;
import com.cysanix.pai.saitu.app.CreatePhotoPage;
import com.cysanix.pai.saitu.app.HisPage;
import com.cysanix.pai.saitu.app.SearchPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

public class AlbumTest extends AppTest {
	private int owner, me;

	private void users() {
		owner = backend.addUser("olga", "13800000011", "pw", "Olga");
		me = backend.addUser("max", "13800000012", "pw", "Max");
		signIn("max", "pw");
	}

	private static Intent board(int album) {
		return new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\"}");
	}

	private int albumNamed(String name) {
		for (int i = 1; i < 100; i++) {
			if (backend.album(i) != null && name.equals(backend.album(i).name)) {
				return i;
			}
		}
		return 0;
	}

	@Test
	public void createAlbum() {
		users();
		Activity page = Robolectric.buildActivity(CreateAlbumPage.class).setup().get();
		((EditText) page.findViewById(R.id.input_title)).setText("Birds");
		GridView grid = (GridView) page.findViewById(R.id.creater_grid);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		UserData olga = new UserData();
		olga.uid = String.valueOf(owner);
		ArrayList<UserData> picked = new ArrayList<UserData>();
		picked.add(olga);
		Shadows.shadowOf(page).receiveResult(Shadows.shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("user_data_key", picked));
		page.findViewById(R.id.bar_right).performClick();
		waitFor(() -> albumNamed("Birds") != 0);
		assertEquals(me, backend.album(albumNamed("Birds")).creator);
		waitFor(() -> backend.has("member", albumNamed("Birds"), owner));
		Intent shown = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(AlbumPage.class.getName(), shown.getComponent().getClassName());
		// AlbumPage shows the creator's avatar from user.avatar
		assertEquals(SaituApplication.getInstance().getUserInfo().signature,
				new Gson().fromJson(shown.getStringExtra("in_board_data"), BoardDetail.class).user.avatar);
	}

	@Test
	public void viewAlbumAndFollowIt() {
		users();
		int album = backend.addAlbum(owner, "Cats", 0);
		backend.addPhoto(album, owner, "tom", 40, 30);
		AlbumPage page = Robolectric.buildActivity(AlbumPage.class, board(album)).setup().get();
		waitFor(() -> page.findViewById(R.id.load_content).getVisibility() == android.view.View.VISIBLE);
		// A viewer who is not a member gets the member list, but no album settings.
		assertFalse(shows(page, "图册设置"));
		tap(page, "图册成员");
		assertEquals(AlbumMemberPage.class.getName(), Shadows.shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		page.findViewById(R.id.right_img).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.popup_follow).performClick();
		waitFor(() -> backend.has("follower", album, me));
	}

	@Test
	public void editAndDeleteAlbum() throws IOException {
		users();
		signIn("olga", "pw");
		int album = backend.addAlbum(owner, "Dogs", 0);
		Activity page = Robolectric.buildActivity(AlbumEdit.class,
				new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\",\"content\":\"Dogs\",\"picUrl\":\"old\"}")).setup().get();
		page.findViewById(R.id.board_cover).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.album).performClick();
		File cover = File.createTempFile("cover", ".jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", cover);
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(cover.getPath());
		Shadows.shadowOf(page).receiveResult(Shadows.shadowOf(page).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("path", paths));
		ShadowDialog.getLatestDialog().findViewById(R.id.subscribe).performClick();
		waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(album + 1, backend.album(album).cover);
		((EditText) page.findViewById(R.id.board_name)).setText("Hounds");
		page.findViewById(R.id.bar_right).performClick();
		waitFor(() -> "Hounds".equals(backend.album(album).name));
		page.findViewById(R.id.delete_board).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.subscribe).performClick();
		waitFor(() -> backend.album(album) == null);
	}

	@Test
	public void viewUserAndFollow() {
		users();
		Activity page = Robolectric.buildActivity(HisPage.class,
				new Intent().putExtra("userId", String.valueOf(owner)).putExtra("userName", "Olga")).setup().get();
		waitFor(() -> page.findViewById(R.id.Btn_hispage_attention).isShown());
		page.findViewById(R.id.Btn_hispage_attention).performClick();
		waitFor(() -> backend.has("follow", me, owner));
	}

	@Test
	public void seriesAlbumListShowsEachCardsCreator() {
		users();
		int cats = backend.addAlbum(owner, "Cats", 0), dogs = backend.addAlbum(me, "Dogs", 0);
		backend.album(cats).series = 1;
		backend.album(dogs).series = 1;
		backend.user(owner).avatar = backend.photo(backend.addPhoto(cats, owner, "tom", 40, 30)).picture;
		backend.user(me).avatar = backend.photo(backend.addPhoto(dogs, me, "tom", 40, 30)).picture;
		// the extras SpecialFragment's series cover puts on the intent
		Activity list = Robolectric.buildActivity(AlbumFragmentPage.class, new Intent().putExtra("albumseriesid", "1")
				.putExtra("albumseriesname", "风光").putExtra("specialFragment", true)).setup().get();
		showsCreator(list, "Cats", "Olga");
		showsCreator(list, "Dogs", "Max");
	}

	private static void showsCreator(Activity list, String album, String creator) {
		View card = showing(list, album);
		while (card.findViewById(R.id.UserName) == null) {
			card = (View) card.getParent();
		}
		TextView name = (TextView) card.findViewById(R.id.UserName);
		assertTrue(name.isShown());
		assertEquals(creator, name.getText().toString());
		ImageView avatar = (ImageView) card.findViewById(R.id.UserPic);
		assertTrue(avatar.isShown());
		waitFor(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	/** Robolectric's own TabHost shadows keep the tabs out of the TabWidget, which SearchPage reads; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Test
	@Config(shadows = { RealTabHost.class, RealTabSpec.class })
	public void searchByHotWordListsMatchingAlbums() {
		users();
		backend.addAlbum(owner, "风光集", 0);
		Activity page = Robolectric.buildActivity(SearchPage.class).setup().get();
		tap(page, "风光");
		showing(page, "风光集");
	}

	@Test
	public void applyToJoinAlbum() {
		users();
		int album = backend.addAlbum(owner, "Owls", 0);
		AlbumPage page = Robolectric.buildActivity(AlbumPage.class, board(album)).setup().get();
		waitFor(() -> page.findViewById(R.id.btnJoin) != null && page.findViewById(R.id.btnJoin).isShown());
		page.findViewById(R.id.btnJoin).performClick();
		waitFor(() -> backend.has("applicant", album, me));
	}

	@Test
	public void inviteAndDismissMember() {
		users();
		signIn("olga", "pw");
		int album = backend.addAlbum(owner, "Bees", 0);
		Activity page = Robolectric.buildActivity(AlbumMemberPage.class, new Intent().putExtra("in_board_data",
				"{\"title\":\"" + album + "\",\"pinCount\":0,\"user\":{\"uid\":\"" + owner + "\"}}")).setup().get();
		GridView grid = (GridView) page.findViewById(R.id.member_grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		page.findViewById(R.id.right_img).performClick();
		Intent picker = Shadows.shadowOf(page).getNextStartedActivity();
		UserData max = new UserData();
		max.uid = String.valueOf(me);
		ArrayList<UserData> picked = new ArrayList<UserData>();
		picked.add(max);
		Shadows.shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("user_data_key", picked));
		waitFor(() -> backend.has("member", album, me) && grid.getAdapter().getCount() == 2);
		int at = String.valueOf(me).equals(((UserData) grid.getAdapter().getItem(0)).uid) ? 0 : 1;
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(at, null, grid), at, at);
		page.findViewById(R.id.delete_select).performClick();
		waitFor(() -> !backend.has("member", album, me));
	}

	@Test
	public void addPhotosToAlbum() throws IOException {
		users();
		signIn("olga", "pw");
		int album = backend.addAlbum(owner, "Trees", 0);
		Activity page = Robolectric.buildActivity(CreatePhotoPage.class,
				new Intent().putExtra("in_chosed_board", "{\"title\":\"" + album + "\",\"content\":\"Trees\"}")).setup().get();
		RaceTest.pick(page, "oak", "elm");
		GridView grid = (GridView) page.findViewById(R.id.grid_pin_photo);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		RaceTest.crop(page);
		page.findViewById(R.id.bar_right).performClick();
		AlbumPage shown = Robolectric.buildActivity(AlbumPage.class, Shadows.shadowOf(page).getNextStartedActivity()).setup().get();
		// each upload's result broadcast, a second later, must find its "图片上传中..." placeholder
		waitFor(() -> {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			return shown.getString(R.string.upload_image_succeed).equals(ShadowToast.getTextOfLatestToast());
		});
		assertEquals(2, backend.photos(album).size());
	}
}
