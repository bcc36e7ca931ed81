/*
 * Helpers shared by the Robolectric tests. start builds a fully set-up MainActivity. click
 * performs a view click and then drains the main looper, so posted work has run before any
 * assertion. shown looks a fragment up by tag and only returns it while it is visible. game chains
 * two clicks to reach the editing screen, which needs the JpegCamera shadow so that shoot really
 * delivers a picture.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** Drives MainActivity through its screens as a user would. */
class App {

    /** The device's camera, handing a real 64 x 48 JPEG to the picture callback. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Only the JPEG callback is called, synchronously and with a null camera; the shutter
            // and raw callbacks are ignored.
            jpeg.onPictureTaken(compress(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)), null);
        }
    }

    static byte[] compress(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 90. Tests decode these bytes again and check sizes such as the width 64
        // from JpegCamera.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        // Runs every task queued on the main looper, such as committed fragment transactions, so
        // checks see the settled screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Start, then shoot a photo on the camera screen: the game opens on it. */
    static GameFragment game(MainActivity activity) {
        click(activity, R.id.buttonStart);
        click(activity, R.id.buttonShoot);
        return (GameFragment) shown(activity, "game_Fragment");
    }

    static Fragment shown(MainActivity activity, String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // A fragment that is added but hidden, or has no attached visible view, counts as not
        // shown and yields null.
        return fragment != null && fragment.isVisible() ? fragment : null;
    }
}
