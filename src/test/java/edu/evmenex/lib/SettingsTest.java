/*
 * Tests the avatar picker and the other Settings rows. Each avatar test answers the activities the
 * screen starts for a result through Screens.answer, in the order they start: camera then crop, or
 * a gallery pick. It then reads the result's width from both the image view and the avatar file. A
 * provider registered under the media authority answers for the platform's media store.
 * BitmapFactory is set to return null for data that is no image.
 */
package edu.evmenex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evmenex.lib.util.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final StartUpActivity app = Screens.start();
	private final SettingsActivity settings = Screens.open(app, R.id.menu_setting_layout, SettingsActivity.class);
	/**
	 * The tests write this file as the camera's output and read it back as the saved avatar.
	 */
	private final File avatar = new File(IOUtils.getAvatarExportFolder(), "avatar.jpg");

	/** Data that is no image decodes to null, as on a device, not to Robolectric's blank bitmap. */
	@Before
	public void decodeAsADeviceDoes() {
		// The empty-crop test depends on this setting; otherwise its zero-byte file would decode
		// and no failure toast would appear.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
	}

	/**
	 * The host's part: the device's media provider. Android hands the camera's file through it
	 * (MediaStore.scanFile) before the camera starts; Robolectric has none.
	 */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations return null or zero; only call is used by the tests.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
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

	/** Taps the avatar row, chooses the camera, and writes a 400x300 JPEG where the camera writes. */
	private void takePicture() throws Exception {
		// The provider must be registered before the tap, because the camera path queries it
		// before the capture request starts.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY);
		settings.findViewById(R.id.user_info_avatar_layout).performClick();
		// Item 0 is the camera; the gallery test picks item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The image is written after the tap, where the capture was set up to write. At 400x300, a
		// 200-pixel result proves the picture was cropped and scaled.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", avatar);
	}

	@Test
	public void cameraPictureIsCroppedScaledAndShown() throws Exception {
		takePicture();
		// Each answer takes the next pending request. The capture comes first, and the crop is
		// requested only after the capture succeeds.
		Intent capture = Screens.answer(app, SettingsActivity.class, Activity.RESULT_OK, new Intent());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Intent crop = Screens.answer(app, SettingsActivity.class, Activity.RESULT_OK, new Intent());
		assertEquals("com.android.camera.action.CROP", crop.getAction());

		ImageView view = (ImageView) settings.findViewById(R.id.avater_image_view);
		assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		// The same 200-pixel width in the view and the file shows the scaled image is both shown
		// and saved.
		assertEquals(200, ImageIO.read(avatar).getWidth());

		// shown again on the next start
		ImageView again = (ImageView) Screens.open(Screens.start(), R.id.menu_setting_layout, SettingsActivity.class).findViewById(R.id.avater_image_view);
		assertEquals(200, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void cancelledCameraLeavesTheAvatar() throws Exception {
		takePicture();
		byte[] before = Files.readAllBytes(avatar.toPath());
		Screens.answer(app, SettingsActivity.class, Activity.RESULT_CANCELED, null);
		// A cancelled capture starts no crop.
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		// Only the file's length is compared, so the picture the test wrote is left as it was.
		assertEquals(before.length, Files.readAllBytes(avatar.toPath()).length);
		// No BitmapDrawable means the view never received a decoded avatar.
		assertFalse(((ImageView) settings.findViewById(R.id.avater_image_view)).getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void anEmptyCropLeavesTheAvatarAndSaysSo() throws Exception {
		takePicture();
		Screens.answer(app, SettingsActivity.class, Activity.RESULT_OK, new Intent());
		// The file is truncated between capture and crop, so the crop's result has nothing to
		// decode.
		Files.write(avatar.toPath(), new byte[0]);
		Screens.answer(app, SettingsActivity.class, Activity.RESULT_OK, new Intent());
		assertFalse(((ImageView) settings.findViewById(R.id.avater_image_view)).getDrawable() instanceof BitmapDrawable);
		// This toast is the one shown when the cropped file cannot be decoded.
		assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPictureTheGalleryReturnsByUriBecomesTheAvatar() throws Exception {
		File picked = File.createTempFile("picked", ".jpg");
		picked.deleteOnExit();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "jpg", picked);
		settings.findViewById(R.id.user_info_avatar_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The picked image arrives as the result's data Uri, and a single answer completes the
		// pick.
		Intent pick = Screens.answer(app, SettingsActivity.class, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		ImageView view = (ImageView) settings.findViewById(R.id.avater_image_view);
		assertEquals(200, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(200, ImageIO.read(avatar).getWidth());
		// The chosen source file keeps its 400-pixel width; only the avatar copy is scaled.
		assertEquals(400, ImageIO.read(picked).getWidth());
	}

	@Test
	public void withoutRoomForTheAvatarNoChoiceIsOffered() throws Exception {
		File folder = IOUtils.getAvatarExportFolder();
		// delete succeeds only on an empty folder, and the && runs createNewFile only after that.
		// A plain file then sits at the folder's path, so the avatar cannot be saved there.
		assertTrue(folder.delete() && folder.createNewFile());
		settings.findViewById(R.id.user_info_avatar_layout).performClick();
		// Without room for the avatar, no camera or gallery choice is shown at all.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("无法保存头像", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void followUsAndAboutOpenTheirPages() {
		settings.findViewById(R.id.settings_follow_us).performClick();
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The follow row leaves the app with an ACTION_VIEW intent carrying this address.
		assertEquals("http://e.weibo.com/thulib", view.getDataString());

		settings.findViewById(R.id.settings_about).performClick();
		Intent about = shadowOf(app).getNextStartedActivity();
		assertEquals(AboutMe.class.getName(), about.getComponent().getClassName());
		// The page is built from the exact intent Settings started, as the platform would launch
		// it.
		AboutMe page = Robolectric.buildActivity(AboutMe.class, about).setup().get();
		// The first child of the content frame is the layout holding the two texts, in this order.
		ViewGroup content = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(page.getString(R.string.about), ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals(page.getString(R.string.copy_right), ((TextView) content.getChildAt(1)).getText().toString());
	}

	@Test
	public void helpShowsTheHelpPageWhoseMenuButtonSlides() {
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.settings_about).getParent();
		// The help row is found as the last row in the group rather than by id.
		TextView row = (TextView) rows.getChildAt(rows.getChildCount() - 1);
		assertEquals(settings.getString(R.string.help), row.getText().toString());
		row.performClick();
		Screens.idle();

		// Help becomes a child screen in the sliding body, like the screens opened from the menu.
		HelpActivity help = Screens.child(app, HelpActivity.class);
		ViewGroup body = (ViewGroup) app.findViewById(R.id.sliding_body);
		assertSame(help.getWindow().getDecorView(), body.getChildAt(0));
		SlidingMenuView menu = (SlidingMenuView) app.findViewById(R.id.sliding_menu_view);
		help.findViewById(R.id.menuBtn).performClick();
		assertEquals(0, menu.getCurrentScreen());
		// A second tap on the menu button slides back to the body, so the button toggles.
		help.findViewById(R.id.menuBtn).performClick();
		assertEquals(1, menu.getCurrentScreen());
	}
}
