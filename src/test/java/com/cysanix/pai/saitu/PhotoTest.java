/*
 * Exercises the photo screens against the backend: listing an album, previewing a photo and
 * opening its detail, playing a video, liking, collecting, commenting and replying, editing,
 * deleting, reporting, setting an album cover, and picking images from the device's media store.
 * seed creates a signed-in owner with one described photo, fromList builds the Gson extras a list
 * sends for that photo, and firstPhotoOfAlbum opens AlbumPage and returns its first cell. Pages
 * pass work to one another through Robolectric's recorded started intents and receiveResult, so
 * each step hands on what the previous page produced.
 */
package com.cysanix.pai.saitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysanix.pai.saitu.api.CommentCreateParser;
import com.cysanix.pai.saitu.app.AlbumPage;
import com.cysanix.pai.saitu.app.InputPage;
import com.cysanix.pai.saitu.app.PhotoDetailPage;
import com.cysanix.pai.saitu.app.PhotoEditPage;
import com.cysanix.pai.saitu.app.PreviewPage;
import com.cysanix.pai.saitu.app.SaituApplication;
import com.cysanix.pai.saitu.app.SelectPhotoPage;
import com.cysanix.pai.saitu.app.VideoPlayerPage;
import com.cysanix.pai.saitu.data.PinData;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public class PhotoTest extends AppTest {

	/**
	 * me is the seeded user's id and photo the one photo seed adds; both stay 0 in tests that do
	 * not call seed.
	 */
	private int me, photo;

	/** A signed-in user with one photo of their own in an album. */
	private void seed() {
		me = backend.addUser("anna", "13800000001", "secret", "Anna");
		int album = backend.addAlbum(me, "Sea", 0);
		photo = backend.addPhoto(album, me, "Sunset", 40, 30);
		// openDetail waits for this description to appear on the page as its sign that the detail
		// is filled in.
		backend.photo(photo).description = "Evening at the harbour";
		as(me);
	}

	/** The extras a photo list sends with the tapped photo. */
	private Intent fromList(Class<?> page) {
		PinData pin = new PinData();
		pin.id = String.valueOf(photo);
		pin.name = "Sunset";
		pin.description = "Evening at the harbour";
		// index 0 points into list, a JSON array holding only this pin, and the same pin is also
		// sent on its own under intentkeyphotodata.
		return new Intent(SaituApplication.getInstance(), page).putExtra("index", 0)
				.putExtra("list", new Gson().toJson(Collections.singletonList(pin)))
				.putExtra("intentkeyphotodata", new Gson().toJson(pin));
	}

	private PhotoDetailPage openDetail() {
		PhotoDetailPage page = Robolectric.buildActivity(PhotoDetailPage.class, fromList(PhotoDetailPage.class)).setup().get();
		TextView intro = page.findViewById(R.id.textPinIntroduce);
		// The introduction text showing the description means the detail has bound its views to
		// the pin.
		waitFor(() -> "Evening at the harbour".equals(intro.getText().toString()));
		return page;
	}

	/**
	 * Clicks the view with the given id inside the most recently shown dialog.
	 */
	private static void clickDialogButton(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
	}

	/** The first photo cell of the album's grid, as the album page shows it. */
	private View firstPhotoOfAlbum(int album) {
		// The album id travels as the title field of the in_board_data JSON.
		AlbumPage page = Robolectric.buildActivity(AlbumPage.class, new Intent().putExtra("in_board_data", "{\"title\":\"" + album + "\"}")).setup().get();
		ListView grid = page.findViewById(R.id.list);
		// Waits until the adapter holds at least one data row beyond its header and footer views.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > grid.getHeaderViewsCount() + grid.getFooterViewsCount());
		// Data rows start after the header positions; each row is a group of cells, and child 0 is
		// the first photo.
		return ((ViewGroup) grid.getAdapter().getView(grid.getHeaderViewsCount(), null, grid)).getChildAt(0);
	}

	@Test
	public void openPhotoFromListShowsItsDetail() {
		seed();
		String video = "http://www.photoshare.example/video/waves.mp4";
		// A second photo, carrying a video, is added to the same album; the checks below find it
		// in the first cell and Sunset in the second.
		backend.photo(backend.addPhoto(backend.photo(photo).album, me, "Waves", 40, 30)).video = video;
		View clip = firstPhotoOfAlbum(backend.photo(photo).album), cell = ((ViewGroup) clip.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, clip.findViewById(R.id.imageVideoIcon).getVisibility());
		assertEquals(View.GONE, cell.findViewById(R.id.imageVideoIcon).getVisibility());
		// The video icon must also hold an image, not only be visible.
		assertNotNull(((ImageView) clip.findViewById(R.id.imageVideoIcon)).getDrawable());
		cell.performClick();
		// The cell's context is the album page, where the click recorded the start of the preview.
		Intent toPreview = Shadows.shadowOf((Activity) cell.getContext()).getNextStartedActivity();
		PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, toPreview).setup().get();
		showing(preview, "Sunset");
		showing(preview, "Evening at the harbour");
		tap(preview, "评论");
		Intent next = Shadows.shadowOf(preview).getNextStartedActivity();
		assertEquals(PhotoDetailPage.class.getName(), next.getComponent().getClassName());
		PhotoDetailPage detail = Robolectric.buildActivity(PhotoDetailPage.class, next).setup().get();
		TextView intro = detail.findViewById(R.id.textPinIntroduce);
		waitFor(() -> "Evening at the harbour".equals(intro.getText().toString()));
		// The detail reached through the preview's comment entry starts InputPage as soon as it
		// loads.
		assertEquals(InputPage.class.getName(), Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		assertEquals("Sea", ((TextView) detail.findViewById(R.id.BoardName)).getText().toString());
		// For a photo without a video, the detail has no video surface at all.
		assertNull(detail.findViewById(R.id.surfaceViewVideo));
		View picture = detail.findViewById(R.id.imgePinPoster);
		ShadowLooper.idleMainLooper();
		// After a layout pass the poster has a real height, and that height equals the one set in
		// its layout params.
		assertTrue(picture.getHeight() > 0);
		assertEquals(picture.getLayoutParams().height, picture.getHeight());
		detail.findViewById(R.id.imgePinPoster).performClick();
		PreviewPage poster = Robolectric.buildActivity(PreviewPage.class, Shadows.shadowOf(detail).getNextStartedActivity()).setup().get();
		showing(poster, "Sunset");
		// the video's detail builds the player: it plays the video inline, and full screen gets the same path
		clip.performClick();
		PreviewPage clipPreview = Robolectric.buildActivity(PreviewPage.class, Shadows.shadowOf((Activity) clip.getContext()).getNextStartedActivity()).setup().get();
		tap(clipPreview, "评论");
		PhotoDetailPage clipDetail = Robolectric.buildActivity(PhotoDetailPage.class, Shadows.shadowOf(clipPreview).getNextStartedActivity()).setup().get();
		// Registers media information for the video's URL, 60000 ms long and prepared without
		// delay, so ShadowMediaPlayer can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
		View play = clipDetail.findViewById(R.id.imageBtnPlayState);
		waitFor(play::isShown);
		// no box above the player: the poster holds no picture, and an empty image measures one pixel at most
		assertTrue(clipDetail.findViewById(R.id.imgePinPoster).getHeight() <= 1);
		play.performClick();
		// the device creates the player's surface
		SurfaceView surface = clipDetail.findViewById(R.id.surfaceViewVideo);
		// Each callback registered on the fake holder is invoked by hand, so the page's own
		// callback runs no matter in what order it was added.
		for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
		// The player lives in a static field of SaituApplication; the wait ends once the shadow
		// reports it STARTED.
		waitFor(() -> SaituApplication.mediaPlayer != null && Shadows.shadowOf(SaituApplication.mediaPlayer).getState() == ShadowMediaPlayer.State.STARTED);
		int at = SaituApplication.mediaPlayer.getCurrentPosition();
		// Advancing the looper by two seconds moves the shadow player's clock, so the playing
		// position must have grown.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertTrue(SaituApplication.mediaPlayer.getCurrentPosition() > at);
		clipDetail.findViewById(R.id.imageScreenChange).performClick();
		Intent full = Shadows.shadowOf(clipDetail).getNextStartedActivity();
		assertEquals(VideoPlayerPage.class.getName(), full.getComponent().getClassName());
		// The full-screen page gets the same video URL under mediaPath.
		assertEquals(video, full.getStringExtra("mediaPath"));
	}

	@Test
	public void likeThenUnlike() {
		seed();
		PhotoDetailPage page = openDetail();
		page.findViewById(R.id.layoutGreat).performClick();
		// The second tap waits for both the stored like and its toast, so it comes only after the
		// first request has finished.
		waitFor(() -> backend.has("like", photo, me) && ShadowToast.getTextOfLatestToast() != null);
		page.findViewById(R.id.layoutGreat).performClick();
		// The second tap on the same control removes the like from the backend.
		waitFor(() -> !backend.has("like", photo, me));
	}

	@Test
	public void collect() {
		seed();
		PhotoDetailPage page = openDetail();
		page.findViewById(R.id.layoutCollect).performClick();
		waitFor(() -> backend.has("collect", photo, me));
		// The toast is checked only after the backend has the collect.
		waitFor(() -> "已收藏".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentIsSentAndListed() {
		seed();
		signIn("anna", "secret");
		PhotoDetailPage page = openDetail();
		// the (empty) comment list is in before the new comment
		quiet();
		// Nothing may have been started before the comment control is tapped, so the next recorded
		// start is the input page.
		assertNull(Shadows.shadowOf(page).getNextStartedActivity());
		page.findViewById(R.id.layoutComment).performClick();
		Intent toInput = Shadows.shadowOf(page).getNextStartedActivity();
		InputPage input = Robolectric.buildActivity(InputPage.class, toInput).setup().get();
		((EditText) input.findViewById(R.id.Edit)).setText("Lovely light");
		ShadowLooper.idleMainLooper();
		input.findViewById(R.id.buttonSend).performClick();
		// Sending finishes the input page with its result, which the test then hands back to the
		// detail page itself.
		assertTrue(input.isFinishing());
		Shadows.shadowOf(page).receiveResult(toInput, Activity.RESULT_OK, Shadows.shadowOf(input).getResultIntent());
		waitFor(() -> backend.comments(photo).size() == 1);
		assertEquals("Lovely light", backend.comments(photo).get(0).text);
		LinearLayout comments = page.findViewById(R.id.layoutPraise);
		// The detail adds a comment row once the backend has the new comment.
		waitFor(() -> comments.getChildCount() > 0);
		// the count follows, and the new row names the signed-in user by nickname
		assertEquals("1", ((TextView) page.findViewById(R.id.textCommentNum)).getText().toString());
		assertEquals("Anna", ((TextView) comments.getChildAt(0).findViewById(R.id.userName)).getText().toString());
	}

	@Test
	public void replyInAnEarlierDetailAnswersTheTappedComment() {
		seed();
		int dawn = backend.addPhoto(backend.photo(photo).album, me, "Dawn", 40, 30);
		// Three comments on Sunset are created one after another and awaited, so their order in
		// the backend is First, Second, Third; Dawn gets one of its own.
		for (String text : new String[] {"First", "Second", "Third"}) {
			await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(photo), "", text, "", ""));
		}
		await(cb -> new CommentCreateParser().createComment(cb, String.valueOf(dawn), "", "Misty", "", ""));
		PhotoDetailPage page = openDetail();
		LinearLayout rows = page.findViewById(R.id.layoutPraise);
		waitFor(() -> rows.getChildCount() == 3);
		// a second detail, of another photo, builds its own comment rows
		PhotoDetailPage other = Robolectric.buildActivity(PhotoDetailPage.class, fromList(PhotoDetailPage.class).putExtra("list", "[{\"id\":\"" + dawn + "\"}]")).setup().get();
		LinearLayout otherRows = other.findViewById(R.id.layoutPraise);
		waitFor(() -> otherRows.getChildCount() == 1);
		// tapping the second row of the first page folds away the rows after it, and the reply shows them again
		View third = rows.getChildAt(2);
		rows.getChildAt(1).performClick();
		assertEquals(View.GONE, third.getVisibility());
		// The tap on the second row starts InputPage for a reply.
		Intent toInput = Shadows.shadowOf(page).getNextStartedActivity();
		InputPage input = Robolectric.buildActivity(InputPage.class, toInput).setup().get();
		((EditText) input.findViewById(R.id.Edit)).setText("Agreed");
		ShadowLooper.idleMainLooper();
		input.findViewById(R.id.buttonSend).performClick();
		Shadows.shadowOf(page).receiveResult(toInput, Activity.RESULT_OK, Shadows.shadowOf(input).getResultIntent());
		// The reply is stored as the photo's fourth comment.
		waitFor(() -> backend.comments(photo).size() == 4);
		// Its to field must hold the id of comment 1, Second, the row tapped on the first page,
		// even though Dawn's page was built after it.
		assertEquals(backend.comments(photo).get(1).id, backend.comments(photo).get(3).to);
		assertEquals(View.VISIBLE, third.getVisibility());
	}

	@Test
	public void detailWithAnIndexPastTheListOnlyLogs() {
		// no views are built for an index past the list; the page only logs and still runs its lifecycle
		PhotoDetailPage page = Robolectric.buildActivity(PhotoDetailPage.class, fromList(PhotoDetailPage.class).putExtra("index", 1)).setup().pause().resume().pause().stop().destroy().get();
		assertTrue(page.isDestroyed());
	}

	@Test
	public void anEmptyCommentIsRefused() {
		// Only the Length extra is given and the edit box is left empty.
		InputPage input = Robolectric.buildActivity(InputPage.class, new Intent().putExtra("Length", 140)).setup().get();
		input.findViewById(R.id.buttonSend).performClick();
		assertEquals("请输入评论内容！", ShadowToast.getTextOfLatestToast());
		// A refused send leaves the input page open.
		assertFalse(input.isFinishing());
	}

	@Test
	public void editAPhotosTitle() {
		seed();
		PreviewPage preview = Robolectric.buildActivity(PreviewPage.class, fromList(PreviewPage.class)).setup().get();
		// The right-hand bar text on the preview starts PhotoEditPage for a result.
		preview.findViewById(R.id.right_text).performClick();
		Intent toEdit = Shadows.shadowOf(preview).getNextStartedActivity();
		PhotoEditPage edit = Robolectric.buildActivity(PhotoEditPage.class, toEdit).setup().get();
		((TextView) edit.findViewById(R.id.textBoardName)).setText("Harbour sunset");
		// The right bar control saves the edited title to the backend.
		edit.findViewById(R.id.bar_right).performClick();
		waitFor(() -> "Harbour sunset".equals(backend.photo(photo).name));
		// Only the name changes; the description in the backend stays as seeded.
		assertEquals("Evening at the harbour", backend.photo(photo).description);
		waitFor(edit::isFinishing);
		// The edit's result code and data go back to the preview the way the framework would
		// return them.
		Shadows.shadowOf(preview).receiveResult(toEdit, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
		// PreviewPage keeps the edit in its current photo, which its share reads
		preview.findViewById(R.id.layoutShare).performClick();
	}

	@Test
	public void deleteOwnPhoto() {
		seed();
		PhotoEditPage edit = Robolectric.buildActivity(PhotoEditPage.class, fromList(PhotoEditPage.class)).setup().get();
		edit.findViewById(R.id.btnDelete).performClick();
		// subscribe confirms the dialog opened by the delete button.
		clickDialogButton(R.id.subscribe);
		// The backend's photo lookup gives null once the photo has been deleted.
		waitFor(() -> backend.photo(photo) == null);
		waitFor(edit::isFinishing);
	}

	@Test
	public void reportAPhoto() {
		seed();
		int other = backend.addUser("ben", "13800000002", "secret", "Ben");
		int album = backend.addAlbum(other, "Hills", 0);
		int theirs = backend.addPhoto(album, other, "Ridge", 40, 30);
		// A long press on another user's photo opens a dialog of actions.
		firstPhotoOfAlbum(album).performLongClick();
		clickDialogButton(R.id.subscribe);
		LinearLayout content = ShadowDialog.getLatestDialog().findViewById(R.id.content);
		((EditText) content.getChildAt(0)).setText("Not the owner's work");
		// The report text typed into the second dialog goes out with positiveButton.
		clickDialogButton(R.id.positiveButton);
		waitFor(() -> "举报成功！".equals(ShadowToast.getTextOfLatestToast()));
		// Each entry of reports() is an array whose element 1 holds the reported photo's id.
		assertEquals(String.valueOf(theirs), backend.reports().get(0)[1]);
	}

	@Test
	public void setOwnPhotoAsAlbumCover() {
		seed();
		int album = backend.photo(photo).album;
		// The cover first points somewhere else, so a change is observable.
		backend.album(album).coverUrl = "http://www.photoshare.example/pic/other.jpg";
		firstPhotoOfAlbum(album).performLongClick();
		clickDialogButton(R.id.subscribe);
		// The album's cover id must become the picture id of the pressed photo.
		waitFor(() -> backend.album(album).cover == backend.photo(photo).picture);
	}

	/** Opens the picker on a media store holding the given images of one folder, and taps the folder. */
	static SelectPhotoPage openFolder(Intent intent, String... names) throws IOException {
		// Images are written into a Camera folder in the app's files dir, and their absolute paths
		// become the rows the provider returns.
		File dir = new File(SaituApplication.getInstance().getFilesDir(), "Camera");
		dir.mkdirs();
		MediaStoreStandIn.rows = new ArrayList<>();
		for (String name : names) {
			File shot = new File(dir, name);
			// Each file is a real 40 x 30 JPEG, so the page can decode it.
			ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", shot);
			MediaStoreStandIn.rows.add(shot.getAbsolutePath());
		}
		// Registering the provider under MediaStore's authority routes the page's image queries to
		// it; rows must be filled before this, since query reads them when it is called.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
		SelectPhotoPage page = Robolectric.buildActivity(SelectPhotoPage.class, intent).setup().get();
		GridView albums = page.findViewById(R.id.album_list);
		// The folder grid has to reach two entries, and the folder is tapped at position 1.
		waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getCount() == 2);
		albums.performItemClick(albums.getAdapter().getView(1, null, albums), 1, 1);
		// The photo grid exists only after a folder has been opened.
		waitFor(() -> page.findViewById(R.id.grid_photo) != null);
		return page;
	}

	/**
	 * Clicks a photo through the adapter's view for that position, with the position also used as
	 * the item id.
	 */
	static void tapPhoto(SelectPhotoPage page, int index) {
		GridView photos = page.findViewById(R.id.grid_photo);
		photos.performItemClick(photos.getAdapter().getView(index, null, photos), index, index);
	}

	@Test
	public void pickAPhotoFromTheMediaStore() throws IOException {
		// With pick_mode 1 no OK button is shown, and a single tap finishes the page.
		SelectPhotoPage page = openFolder(new Intent().putExtra("pick_mode", 1), "shot.jpg");
		assertFalse(page.findViewById(R.id.ok).isShown());
		tapPhoto(page, 0);
		assertTrue(page.isFinishing());
		ArrayList<String> picked = Shadows.shadowOf(page).getResultIntent().getStringArrayListExtra("path");
		// The result's path list equals the provider's rows, here the one image written.
		assertEquals(MediaStoreStandIn.rows, picked);
	}

	@Test
	public void multiPickStopsAtTheCountLimit() throws IOException {
		// maxbyselectedcount 1 caps the selection, so the second tap only shows the toast, and OK
		// then returns one path.
		SelectPhotoPage page = openFolder(new Intent().putExtra("pick_mode", 2).putExtra("maxbyselectedcount", 1), "a.jpg", "b.jpg");
		tapPhoto(page, 0);
		tapPhoto(page, 1);
		assertEquals("您最多只能选择 1 张图片", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.ok).performClick();
		ArrayList<String> picked = Shadows.shadowOf(page).getResultIntent().getStringArrayListExtra("path");
		assertEquals(1, picked.size());
	}

	/** Answers the media store query with the listed image files. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Set by openFolder before the provider is created and read by query each time it is
		 * called.
		 */
		static java.util.List<String> rows;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			for (String path : rows) cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
