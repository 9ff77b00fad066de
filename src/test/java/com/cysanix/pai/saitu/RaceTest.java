/*
 * Tests the race screens: a race page's rankings, entrants and vote board, creating a tiny race
 * with a cropped cover, listing the user's tiny races, and joining a race with picked and cropped
 * photos under a level limit. openRace opens RacePage from a race id, and rows flattens a
 * ListView's bound rows into pipe-separated text for suffix checks. crop and pick play the picker
 * and crop screens by handing results back through receiveResult, and openJoin keeps the join
 * intent in a static field so a test can later return JoinRacePage's result to the race page.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.pai.saitu.app.CreateTinyRace;
import com.cysanix.pai.saitu.app.ImageEditPage;
import com.cysanix.pai.saitu.app.JoinRacePage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.RaceAlbumPage;
import com.cysanix.pai.saitu.app.RacePage;
import com.cysanix.pai.saitu.app.ScoreBoardPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.SelectPhotoPage;
import com.cysanix.pai.saitu.app.TinyRaceActivity;
import com.cysanix.pai.saitu.data.PhotoGroup;
import com.cysanix.pai.saitu.ui.CropImage;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class RaceTest extends AppTest {

	/**
	 * The race id travels as the id field of the in_race_board_data JSON.
	 */
	static RacePage openRace(int race) {
		Intent intent = new Intent().putExtra("in_race_board_data", "{\"id\":\"" + race + "\"}");
		return Robolectric.buildActivity(RacePage.class, intent).setup().get();
	}

	/** The shown texts of the list's rows, as its adapter binds them. */
	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		// Every adapter position is bound to a new view, header and footer positions included, so
		// rows outside the visible area are read too.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), s);
		}
		return s.toString();
	}

	/**
	 * Appends the text of each visible TextView followed by '|', visiting children in order; a
	 * view that is not VISIBLE is skipped with its whole subtree. For example, a visible row
	 * holding the texts 1 and Ann yields 1|Ann|.
	 */
	private static void texts(View v, StringBuilder s) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			s.append(((TextView) v).getText()).append('|');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), s);
		}
	}

	@Test
	public void openRaceShowsRankings() {
		int owner = backend.addUser("host", "13800000001", "pw", "Host");
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		int race = backend.addRace(owner, "Spring", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		backend.album(race).description = "Shoot the first buds";
		// Ann's photo gets rank 1, so the expert list's last row reads 1 then Ann.
		backend.photo(backend.addPhoto(race, me, "tree", 40, 30)).rank = 1;
		backend.addPhoto(race, owner, "lake", 40, 30);
		signIn("ann", "pw");
		final RacePage page = openRace(race);
		final ListView experts = (ListView) page.findViewById(R.id.race_expert).findViewById(R.id.list);
		final ListView users = (ListView) page.findViewById(R.id.race_users);
		// Waits for two entrant rows and for the expert list to hold a data row beyond its header
		// and footer.
		waitFor(() -> users.getAdapter().getCount() == 2 && experts.getAdapter() != null && experts.getAdapter().getCount() > experts.getHeaderViewsCount() + experts.getFooterViewsCount());
		assertTrue(rows(experts).endsWith("|1|Ann|"));
		assertEquals("Spring", ((TextView) page.findViewById(R.id.race_name)).getText().toString());
		// Any non-empty countdown text passes.
		assertTrue(((TextView) page.findViewById(R.id.race_countdown)).getText().length() > 0);
		// An entrant's name opens that entrant's entries, under the race's text.
		tap(page, "Host");
		Intent entries = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(RaceAlbumPage.class.getName(), entries.getComponent().getClassName());
		// The entries intent carries a PhotoGroup as JSON, whose user is the tapped entrant, here
		// the host.
		assertEquals(String.valueOf(owner), new Gson().fromJson(entries.getStringExtra("intenthisraceuserdata"), PhotoGroup.class).user.uid);
		showing(Robolectric.buildActivity(RaceAlbumPage.class, entries).setup().get(), "Shoot the first buds");
	}

	@Test
	public void viewVoteRanking() {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		int race = backend.addRace(me, "Summer", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		backend.addPhoto(race, me, "sun", 40, 30);
		signIn("ann", "pw");
		RacePage page = openRace(race);
		page.findViewById(R.id.race_vote).performClick();
		Intent next = Shadows.shadowOf(page).getNextStartedActivity();
		// The vote board receives the race's id under intentalbumid.
		assertEquals(String.valueOf(race), next.getStringExtra("intentalbumid"));
		Activity board = Robolectric.buildActivity(ScoreBoardPage.class, next).setup().get();
		ListView list = (ListView) board.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Ann's single photo with no votes puts her rank, name and vote text at the end of the
		// list.
		assertTrue(rows(list).endsWith("|1|Ann|0 票|"));
		// getChildCount counts only views already laid out, so the wait is for at least two of
		// them before any picture is clicked.
		waitFor(() -> list.getChildCount() > 1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View pic = list.getChildAt(i).findViewById(R.id.imagePic);
			if (pic != null && pic.isShown()) {
				pic.performClick();
			}
		}
		// A click on a shown picture must have started PreviewPage.
		assertEquals(PreviewPage.class.getName(), Shadows.shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void createTinyRaceWithACover() throws IOException {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		signIn("ann", "pw");
		Activity page = Robolectric.buildActivity(CreateTinyRace.class).setup().get();
		((EditText) page.findViewById(R.id.input_title)).setText("Quick");
		page.findViewById(R.id.Iv_cover).performClick();
		Intent toPicker = Shadows.shadowOf(page).getNextStartedActivity();
		// Opens the picker through PhotoTest's helper on a single cover image.
		SelectPhotoPage picker = PhotoTest.openFolder(toPicker, "cover.jpg");
		PhotoTest.tapPhoto(picker, 0);
		// Tapping the photo makes the picker start a crop for a result; crop completes it, after
		// which the picker finishes.
		crop(picker);
		assertTrue(picker.isFinishing());
		// Only the result code goes back to the race form, with no data.
		Shadows.shadowOf(page).receiveResult(toPicker, Shadows.shadowOf(picker).getResultCode(), null);
		// Once a cover is set, the label switches to its wording for replacing the cover.
		assertEquals("点击更换封面：", ((TextView) page.findViewById(R.id.tv_add_cover)).getText().toString());
		page.findViewById(R.id.right_text).performClick();
		waitFor(() -> page.isFinishing());
		assertEquals(page.getString(R.string.create_tiny_race_success), ShadowToast.getTextOfLatestToast());
		// The uploaded cover takes the id after the user's, the race the next one.
		assertEquals(2, backend.album(me + 2).isRace);
		assertEquals("Quick", backend.album(me + 2).name);
		assertEquals(me + 1, backend.album(me + 2).cover);
	}

	/** Runs the crop that from started for a result (through ImageEditPage or straight in CropImage), saves the proposed crop and hands the result back. */
	static void crop(Activity from) {
		ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
		Activity next;
		// CropImage is driven directly; any other target is taken as ImageEditPage, which starts a
		// crop of its own that the recursive call handles.
		if (CropImage.class.getName().equals(started.intent.getComponent().getClassName())) {
			next = Robolectric.buildActivity(CropImage.class, started.intent).setup().get();
			// The save control is reached by its place in CropImage's layout: the second child of
			// the second child under the content root.
			ViewGroup root = (ViewGroup) ((ViewGroup) next.findViewById(android.R.id.content)).getChildAt(0);
			((ViewGroup) root.getChildAt(1)).getChildAt(1).performClick();
		} else {
			next = Robolectric.buildActivity(ImageEditPage.class, started.intent).setup().get();
			crop(next);
		}
		// Each level must finish with RESULT_OK before its result is handed up, so the caller only
		// ever sees a completed crop.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(next).getResultCode());
		Shadows.shadowOf(from).receiveResult(started.intent, Activity.RESULT_OK, Shadows.shadowOf(next).getResultIntent());
	}

	@Test
	public void myTinyRacesShowTheirNames() {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		// The backend holds one tiny race named Mini owned by ann, and the list has to show that
		// name.
		backend.addTinyRace(me, "Mini");
		signIn("ann", "pw");
		Activity page = Robolectric.buildActivity(TinyRaceActivity.class).setup().get();
		showing(page, "Mini");
	}

	/** Taps the add tile of JoinRacePage and hands back the given picked files as the picker would. */
	static void pick(Activity join, String... names) throws IOException {
		GridView grid = (GridView) join.findViewById(R.id.grid_pin_photo);
		// The add tile is the grid's last item, so with nothing picked yet it is the only one, at
		// position 0.
		int add = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		Intent picker = Shadows.shadowOf(join).getNextStartedActivity();
		ArrayList<String> paths = new ArrayList<String>();
		for (String name : names) {
			// Each pick is a temporary 40 x 30 JPEG whose file name starts with pick and the given
			// name.
			File f = File.createTempFile("pick" + name, ".jpg");
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", f);
			paths.add(f.getPath());
		}
		// The paths go back under the path extra, the same extra SelectPhotoPage returns.
		Shadows.shadowOf(join).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("path", paths));
	}

	/**
	 * Holds the intent from the latest openJoin, so a test can hand JoinRacePage's result to
	 * RacePage after the join.
	 */
	private static Intent joinIntent;

	static JoinRacePage openJoin(RacePage race) {
		// The join control is tapped only after the race has loaded and shows its name.
		waitFor(() -> ((TextView) race.findViewById(R.id.race_name)).getText().length() > 0);
		race.findViewById(R.id.race_join).performClick();
		joinIntent = Shadows.shadowOf(race).getNextStartedActivity();
		return Robolectric.buildActivity(JoinRacePage.class, joinIntent).setup().get();
	}

	@Test
	public void joinRaceWithTwoPhotos() throws IOException {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		int race = backend.addRace(me, "Autumn", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		signIn("ann", "pw");
		RacePage page = openRace(race);
		JoinRacePage join = openJoin(page);
		pick(join, "a", "b");
		join.findViewById(R.id.bar_right).performClick();
		waitFor(() -> backend.photos(race).size() == 2 && join.isFinishing());
		// JoinRacePage finishes with result code 23 after both uploads, and RacePage is given the
		// result under that same code.
		assertEquals(23, Shadows.shadowOf(join).getResultCode());
		Shadows.shadowOf(page).receiveResult(joinIntent, 23, Shadows.shadowOf(join).getResultIntent());
		// The check is retried: each attempt taps race_mine and reads the group it sends, until
		// that group carries both photos.
		waitFor(() -> {
			page.findViewById(R.id.race_mine).performClick();
			Intent mine = Shadows.shadowOf(page).getNextStartedActivity();
			assertEquals(RaceAlbumPage.class.getName(), mine.getComponent().getClassName());
			return new Gson().fromJson(mine.getStringExtra("intenthisraceuserdata"), PhotoGroup.class).photos.size() == 2;
		});
	}

	/** The crop of a picked photo goes to a file of its own; the picked file stays as it was. */
	@Test
	public void croppingAPickedPhotoKeepsTheOriginal() throws IOException {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		int race = backend.addRace(me, "Spring", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		signIn("ann", "pw");
		JoinRacePage join = openJoin(openRace(race));
		pick(join, "a");
		GridView grid = (GridView) join.findViewById(R.id.grid_pin_photo);
		ShadowLooper.idleMainLooper();
		// The cell's tag is its ImageView, and that view's tag is the path of the picked file.
		String picked = (String) ((ImageView) grid.getChildAt(0).getTag()).getTag();
		byte[] original = Files.readAllBytes(Paths.get(picked));
		// Tapping the picked cell starts the crop flow that crop then completes.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		crop(join);
		// The bytes of the picked file are unchanged after the crop.
		assertArrayEquals(original, Files.readAllBytes(Paths.get(picked)));
		// The cell now refers to a new file whose name ends in _croped.jpg.
		assertTrue(((String) ((ImageView) grid.getChildAt(0).getTag()).getTag()).endsWith("_croped.jpg"));
	}

	@Test
	public void joinPastPhotoLimitIsRefused() throws IOException {
		int me = backend.addUser("ann", "13800000002", "pw", "Ann");
		int race = backend.addRace(me, "Winter", "2099-01-01 00:00:00", "2099-02-01 00:00:00");
		signIn("ann", "pw");
		// limitBytes is set to 1, so picking two photos goes past the cap, as the toast reports.
		SaituApplication.getInstance().getUserData().limitBytes = 1;
		JoinRacePage join = openJoin(openRace(race));
		pick(join, "a", "b");
		ShadowLooper.idleMainLooper();
		assertEquals("您的等级最多只能提交 1 张参赛照片！", ShadowToast.getTextOfLatestToast());
		// After the refusal the grid's adapter holds a single item.
		assertEquals(1, ((GridView) join.findViewById(R.id.grid_pin_photo)).getAdapter().getCount());
	}
}
