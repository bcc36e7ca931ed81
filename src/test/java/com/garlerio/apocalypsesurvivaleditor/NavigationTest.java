/*
 * Robolectric tests of moving between screens: start, camera, gallery pick and crop, game and end,
 * plus back handling, the click sound and the ad counter. The gallery and the crop app are
 * imitated by answering the recorded start-for-result intents with receiveResult. With JpegCamera
 * in place, the photo width tells which picture the game shows: 64 for a shot, 40 for a pick and
 * 256 for a crop.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.JpegCamera.class)
public class NavigationTest {

    @Test
    public void startOpensTheCameraScreenAndTheWebButtonTheGarlerioAddress() {
        MainActivity a = App.start();
        App.click(a, R.id.buttonWeb);
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The data string must equal the garlerio string resource.
        assertEquals(a.getString(R.string.garlerio), web.getDataString());

        App.click(a, R.id.buttonStart);
        assertNotNull(App.shown(a, "camera_Fragment"));
        // The camera screen is one back stack entry, which back later pops.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theCameraPreviewsAndShootOpensTheGameOnThePhoto() {
        MainActivity a = App.start();
        App.click(a, R.id.buttonStart);
        // The camera's back button returns to the start screen.
        App.click(a, R.id.buttonBack);
        assertNotNull(App.shown(a, "start_fragment"));

        App.click(a, R.id.buttonStart);
        // The package-private camera field is read directly to check the preview.
        Camera camera = ((CameraFragment) App.shown(a, "camera_Fragment")).camera;
        assertTrue(shadowOf(camera).isPreviewing());
        App.click(a, R.id.buttonShoot);
        assertEquals(64, BitmapFactory.decodeFile(CameraFragment.BASE_PATH).getWidth());
        assertNotNull(App.shown(a, "game_Fragment"));
        assertEquals(64, photoWidth(a));
        // The game replaces the camera screen, and that fragment's onPause releases the camera.
        assertTrue(shadowOf(camera).isReleased());
    }

    /** The camera screen's gallery button: the gallery is asked for an image. */
    private static Intent gallery(MainActivity a) {
        App.click(a, R.id.buttonStart);
        App.click(a, R.id.buttonGallery);
        // The pick is started for a result, and its intent is returned so that picked can answer
        // it.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        return pick;
    }

    /** The gallery's answer: a 40 x 30 picture. */
    private static void picked(MainActivity a, Intent pick) throws Exception {
        File picked = new File(a.getCacheDir(), "picked.jpg");
        FileOutputStream out = new FileOutputStream(picked);
        out.write(App.compress(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        out.close();
        // The result data is a plain, scheme-less path Uri to a 40 x 30 JPEG in the cache
        // directory.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(picked.getPath())));
        App.idle();
    }

    private static int photoWidth(MainActivity a) {
        ImageView photo = (ImageView) a.findViewById(R.id.imageViewPhoto);
        return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void aPickedImageGoesToTheCropAndTheSavedCropOpensTheGame() throws Exception {
        MainActivity a = App.start();
        picked(a, gallery(a));
        // After the pick, a crop of the same file is requested, and the game already shows the 40
        // px wide pick.
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertTrue(crop.getData().getPath().endsWith("picked.jpg"));
        assertEquals(256, crop.getIntExtra("outputX", 0));
        assertTrue(crop.getBooleanExtra("return-data", false));
        assertEquals(40, photoWidth(a));

        Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        // A 256 x 256 bitmap in the data extra must be written to CameraFragment.BASE_PATH and
        // shown in the game.
        shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        App.idle();
        assertEquals(256, BitmapFactory.decodeFile(CameraFragment.BASE_PATH).getHeight());
        assertEquals(256, photoWidth(a));
        backToTheCamera(a);
    }

    /** Back from the game on a picked image returns to the camera screen, with no game left. */
    private static void backToTheCamera(MainActivity a) {
        // Back from a game reached through the gallery must land on the camera screen with no
        // visible game.
        a.onBackPressed();
        App.idle();
        assertNotNull(App.shown(a, "camera_Fragment"));
        assertNull(App.shown(a, "game_Fragment"));
    }

    @Test
    public void aCancelledCropOrNoCropActivityOpensTheGameOnThePickedImage() throws Exception {
        MainActivity a = App.start();
        picked(a, gallery(a));
        Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
        // A cancelled crop leaves the game on the 40 px pick.
        shadowOf(a).receiveResult(crop, Activity.RESULT_CANCELED, null);
        App.idle();
        assertEquals(40, photoWidth(a));
        backToTheCamera(a);

        a = App.start();
        Intent pick = gallery(a);
        // With checkActivities on, starting an intent that no activity resolves throws. The crop
        // start fails, so the crop_error toast is expected while the game still opens on the pick.
        shadowOf(a.getApplication()).checkActivities(true);
        picked(a, pick);
        assertEquals(a.getString(R.string.crop_error), ShadowToast.getTextOfLatestToast());
        assertNotNull(App.shown(a, "game_Fragment"));
        assertEquals(40, photoWidth(a));
        backToTheCamera(a);
    }

    @Test
    public void aCancelledPickRestartsTheCameraPreview() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        Intent pick = gallery(a);
        // Pausing the activity makes the camera fragment release its camera and set the field to
        // null, as when the gallery covers it.
        controller.pause();
        CameraFragment cameraFragment = (CameraFragment) a.getSupportFragmentManager().findFragmentByTag("camera_Fragment");
        assertNull(cameraFragment.camera);

        // The check follows without idling the looper, so the restart of the preview must happen
        // inside receiveResult.
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(cameraFragment.camera).isPreviewing());
    }

    @Test
    public void backGoesOneScreenBackAndLeavesTheAppFromTheStartScreen() {
        MainActivity a = App.start();
        App.game(a);
        App.click(a, R.id.imageViewOK);
        // Each back pops one screen: end, then game, then camera. On the start screen back
        // finishes the activity.
        a.onBackPressed();
        assertNotNull(App.shown(a, "game_Fragment"));
        a.onBackPressed();
        assertNotNull(App.shown(a, "camera_Fragment"));
        a.onBackPressed();
        assertNotNull(App.shown(a, "start_fragment"));
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void everyTapPlaysTheClickSound() {
        MainActivity a = App.start();
        App.click(a, R.id.buttonStart);
        // The shadow of MainActivity's soundPool records which resource ids were played.
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.hit));
        App.click(a, R.id.buttonShoot);
        // Cleared once the game is reached, so that only the mask tap can produce the play.
        shadowOf(a.soundPool).clearPlayed();
        App.click(a, R.id.imageViewMask2);
        assertTrue(shadowOf(a.soundPool).wasResourcePlayed(R.raw.hit));
    }

    @Test
    public void adTurnsAlternateAndNoAdShowsWhileNoneIsLoaded() {
        MainActivity a = App.start();
        // ads must read 2 after the first round trip and 3 after the second. AdsDialog.isLoaded
        // always returns false, and the test expects no fragment under the tag "tag" and the start
        // screen back in view.
        for (int turn = 1; turn <= 2; turn++) {
            App.click(a, R.id.buttonStart);
            a.onBackPressed();
            App.idle();
            assertEquals(1 + turn, a.ads);
            assertNull(a.getSupportFragmentManager().findFragmentByTag("tag"));
            assertNotNull(App.shown(a, "start_fragment"));
        }
    }
}
