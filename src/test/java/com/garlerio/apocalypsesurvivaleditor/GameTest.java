/*
 * Robolectric tests of the editing screen. Each test starts MainActivity and shoots a photo
 * through App.game. It then clicks views by id and checks the game layout's children, their image
 * matrices and colour filters, the lock dialog and the end screen. UnityAds.setReady decides
 * whether an unlock video counts as ready. Matrices and colour arrays are compared with small
 * tolerances because they hold floats built in different orders.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JpegCamera replaces Camera, so the shoot button hands a decodable 64 x 48 JPEG to
 * CameraFragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = App.JpegCamera.class)
public class GameTest {

    @After
    public void videoNotReady() {
        // The ready flag is set on the class rather than an instance, so it is reset after every
        // test to keep one test's unlocks out of the next.
        UnityAds.setReady(false);
    }

    private static int image(MainActivity a, int id) {
        // Reads which drawable resource the view's image came from, so a locked icon can be told
        // from an unlocked one.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertMatrix(Matrix expected, Matrix actual) {
        float[] e = new float[9];
        float[] v = new float[9];
        expected.getValues(e);
        actual.getValues(v);
        // All nine entries are compared within 0.01, because float results of different scale,
        // rotate and translate sequences rarely match bit for bit.
        assertArrayEquals(e, v, 0.01f);
    }

    /** A touch with one pointer per x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // Pointer k gets id k and the pair xy[2k], xy[2k+1]. For example, touch(MOVE, 150, 200,
        // 150, 0) makes two pointers at (150, 200) and (150, 0); an odd trailing value is dropped
        // by the integer division.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int k = 0; k < count; k++) {
            properties[k] = new MotionEvent.PointerProperties();
            properties[k].id = k;
            coords[k] = new MotionEvent.PointerCoords();
            coords[k].x = xy[2 * k];
            coords[k].y = xy[2 * k + 1];
        }
        // Down and event times, meta and button state, device, edge flags, source and flags are
        // all 0, with x and y precision 1. For POINTER_DOWN the caller must put the pointer index
        // into the action.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void maskButtonsChooseARowAndSectionsPlaceMasksThatUndoAndRedoMove() {
        MainActivity a = App.start();
        App.game(a);
        FrameLayout gameLayout = (FrameLayout) a.findViewById(R.id.gameLayout);
        // Undo with nothing placed leaves the photo as the only child.
        App.click(a, R.id.imageViewUndo);
        assertEquals(1, gameLayout.getChildCount());

        // Choosing row 2 moves the visible arrow to it and swaps the section icons for that row's
        // drawables, with the third still locked.
        App.click(a, R.id.imageViewMask2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewArrow2).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageViewArrow1).getVisibility());
        assertEquals(R.drawable.mask2_1, image(a, R.id.imageViewMaskSec1));
        assertEquals(R.drawable.mask2_3_lock, image(a, R.id.imageViewMaskSec3));

        // Each section tap adds a mask on top, giving 3 children, and the last added (section 2)
        // is on top.
        App.click(a, R.id.imageViewMaskSec1);
        App.click(a, R.id.imageViewMaskSec2);
        assertEquals(3, gameLayout.getChildCount());
        ImageView top = (ImageView) gameLayout.getChildAt(2);
        assertEquals(R.drawable.mask2_2, shadowOf(top.getDrawable()).getCreatedFromResId());
        Matrix placed = new Matrix();
        // A layout of 480 x 800 would give a translation of (190, 350), which postScale by 0.5
        // halves to (95, 175), since the scale is about the origin.
        placed.setTranslate(gameLayout.getWidth() / 2 - 50, gameLayout.getHeight() / 2 - 50);
        placed.postScale(0.5f, 0.5f);
        assertMatrix(placed, top.getImageMatrix());

        // Redo must bring back the very same ImageView with its matrix unchanged.
        App.click(a, R.id.imageViewUndo);
        assertEquals(2, gameLayout.getChildCount());
        App.click(a, R.id.imageViewRedo);
        assertSame(top, gameLayout.getChildAt(2));
        assertMatrix(placed, top.getImageMatrix());

        App.click(a, R.id.imageViewUndo);
        // A new placement after an undo drops the redo step, so redo adds nothing and the count
        // stays 3.
        App.click(a, R.id.imageViewMaskSec1);
        App.click(a, R.id.imageViewRedo);
        assertEquals(3, gameLayout.getChildCount());
    }

    @Test
    public void oneFingerDragsTheMaskAndTwoFingersScaleAndRotateIt() {
        MainActivity a = App.start();
        App.game(a);
        App.click(a, R.id.imageViewMaskSec1);
        ImageView mask = (ImageView) ((FrameLayout) a.findViewById(R.id.gameLayout)).getChildAt(1);
        // The first placed mask's matrix is copied, so that each gesture's expected effect can be
        // applied to it in turn.
        Matrix expected = new Matrix(mask.getImageMatrix());

        // The one pointer moves from (10, 10) to (30, 50), so the expected effect is a translation
        // by the delta (20, 40).
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 10));
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 50));
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 50));
        expected.postTranslate(20, 40);
        assertMatrix(expected, mask.getImageMatrix());

        // 100 px apart about (150, 100), then 200 px apart and turned by 90 degrees
        int pointerDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        // The vector from the first finger to the second goes from (-100, 0) to (0, -200). Its
        // length doubles and its angle goes from 180 to 270 degrees. The midpoint stays at (150,
        // 100), so no extra translation is expected.
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 100));
        mask.dispatchTouchEvent(touch(pointerDown, 200, 100, 100, 100));
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 150, 200, 150, 0));
        // After the lift only one pointer is left, and the matrix must keep the whole pinch.
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 150, 200));
        expected.postScale(2, 2, 150, 100);
        expected.postRotate(90, 150, 100);
        assertMatrix(expected, mask.getImageMatrix());

        // fingers 5 px apart are no pinch: the first one drags
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        // The first finger goes from 100 to 110 while the second jumps from 105 to 150, and only
        // the first finger's 10 px is expected.
        mask.dispatchTouchEvent(touch(pointerDown, 100, 100, 105, 100));
        mask.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 110, 100, 150, 100));
        expected.postTranslate(10, 0);
        assertMatrix(expected, mask.getImageMatrix());
    }

    private static float[] saturation(float value) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 gives the grey matrix, 1 the identity and 0.5 a blend; whole 20-entry
        // arrays are compared.
        matrix.setSaturation(value);
        return matrix.getArray();
    }

    /**
     * Reads back the ColorMatrix of the drawable's filter; the cast fails if no
     * ColorMatrixColorFilter is set.
     */
    private static float[] filter(View view) {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) view).getDrawable().getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    @Test
    public void theFilterRowTurnsThePhotoAndEveryMaskGreyHalfOrFullColour() {
        // With a ready video, the unlock of the locked row 5 goes through at once.
        UnityAds.setReady(true);
        MainActivity a = App.start();
        App.game(a);
        App.click(a, R.id.imageViewMaskSec1);
        View photo = a.findViewById(R.id.imageViewPhoto);
        View mask = ((FrameLayout) a.findViewById(R.id.gameLayout)).getChildAt(1);
        // Row 5 starts locked: the tap opens the dialog, Yes swaps in the unlocked icon, and a
        // second tap selects the row.
        App.click(a, R.id.imageViewMask5);
        App.click(a, R.id.buttonYes);
        assertEquals(R.drawable.mask5_1, image(a, R.id.imageViewMask5));
        App.click(a, R.id.imageViewMask5);
        assertEquals(View.VISIBLE, a.findViewById(R.id.imageViewArrow5).getVisibility());

        // The filter reaches the photo and also the mask placed before it was chosen.
        App.click(a, R.id.imageViewMaskSec1);
        assertArrayEquals(saturation(0f), filter(photo), 0.001f);
        assertArrayEquals(saturation(0f), filter(mask), 0.001f);
        App.click(a, R.id.imageViewMaskSec2);
        assertArrayEquals(saturation(0.5f), filter(photo), 0.001f);
        assertArrayEquals(saturation(0.5f), filter(mask), 0.001f);
        // Section 3 of this row is locked on its own, so it asks again, and full colour applies
        // only on the tap after Yes.
        App.click(a, R.id.imageViewMaskSec3);
        assertNotNull(App.shown(a, "dialog_fragment"));
        App.click(a, R.id.buttonYes);
        App.click(a, R.id.imageViewMaskSec3);
        assertArrayEquals(saturation(1f), filter(photo), 0.001f);
        assertArrayEquals(saturation(1f), filter(mask), 0.001f);
    }

    @Test
    public void aLockedItemAsksForAVideoAndOnlyAReadyVideoUnlocksItForTheRun() {
        MainActivity a = App.start();
        App.game(a);
        // A locked section opens the dialog instead of placing a mask.
        App.click(a, R.id.imageViewMaskSec3);
        assertNotNull(App.shown(a, "dialog_fragment"));
        App.click(a, R.id.buttonNo);
        assertNull(App.shown(a, "dialog_fragment"));

        App.click(a, R.id.imageViewMaskSec3);
        // Without a ready video, Yes only shows the wait toast; back then closes just the dialog
        // and the icon stays locked.
        App.click(a, R.id.buttonYes);
        assertEquals(a.getString(R.string.wait), ShadowToast.getTextOfLatestToast());
        a.onBackPressed();
        App.idle();
        assertNull(App.shown(a, "dialog_fragment"));
        assertNotNull(App.shown(a, "game_Fragment"));
        assertEquals(R.drawable.mask1_3_lock, image(a, R.id.imageViewMaskSec3));

        UnityAds.setReady(true);
        // Once ready, Yes closes the dialog and unlocks the icon, and the next tap places a mask,
        // giving 2 children.
        App.click(a, R.id.imageViewMaskSec3);
        App.click(a, R.id.buttonYes);
        assertNull(App.shown(a, "dialog_fragment"));
        assertEquals(R.drawable.mask1_3, image(a, R.id.imageViewMaskSec3));
        App.click(a, R.id.imageViewMaskSec3);
        assertEquals(2, ((FrameLayout) a.findViewById(R.id.gameLayout)).getChildCount());

        // Going back to the camera and shooting again opens a new game on which the section is
        // still unlocked.
        a.onBackPressed();
        App.idle();
        App.click(a, R.id.buttonShoot);
        assertEquals(R.drawable.mask1_3, image(a, R.id.imageViewMaskSec3));
    }

    @Test
    public void okSavesThePhotoWithItsMasksAndOpensTheEndScreen() {
        MainActivity a = App.start();
        App.game(a);
        App.click(a, R.id.imageViewMaskSec1);
        View gameLayout = a.findViewById(R.id.gameLayout);
        // The file is deleted first, so that the decode can only succeed on what OK writes.
        new File(GameFragment.BASE_PATH).delete();
        App.click(a, R.id.imageViewOK);
        Bitmap saved = BitmapFactory.decodeFile(GameFragment.BASE_PATH);
        // The saved bitmap must have the game layout's width and height.
        assertEquals(gameLayout.getWidth(), saved.getWidth());
        assertEquals(gameLayout.getHeight(), saved.getHeight());
        assertNotNull(App.shown(a, "end_fragment"));
    }

    @Test
    public void theEndScreenShowsTheResultSavesACopyAndSharesIt() throws Exception {
        MainActivity a = App.start();
        App.game(a);
        App.click(a, R.id.imageViewMaskSec1);
        App.click(a, R.id.imageViewOK);
        assertNotNull(((ImageView) a.findViewById(R.id.imageViewResult)).getDrawable());

        // The copy's path must start with MainActivity.SAVE_PATH, end in .jpg, and hold exactly
        // the result file's bytes.
        App.click(a, R.id.buttonSave);
        assertEquals(a.getString(R.string.save), ShadowToast.getTextOfLatestToast());
        assertTrue(a.new_path.startsWith(MainActivity.SAVE_PATH) && a.new_path.endsWith(".jpg"));
        assertArrayEquals(Files.readAllBytes(new File(GameFragment.BASE_PATH).toPath()), Files.readAllBytes(new File(a.new_path).toPath()));

        PackageInfo instagram = new PackageInfo();
        instagram.packageName = "com.instagram.android";
        // Installing the package lets the Instagram share resolve. The intent must target it and
        // carry the result file as a file Uri.
        shadowOf(a.getPackageManager()).installPackage(instagram);
        App.click(a, R.id.buttonInstagram);
        Intent send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.instagram.android", send.getPackage());
        assertEquals(Uri.fromFile(new File(GameFragment.BASE_PATH)), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // No VK package is installed, so the pack toast is expected and no activity is started.
        App.click(a, R.id.buttonVK);
        assertEquals(a.getString(R.string.pack), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // The plain share sets no package, leaving the choice of app open.
        App.click(a, R.id.buttonShare);
        send = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNull(send.getPackage());

        // Back from the end screen returns to the same game with its one mask, and undo then redo
        // keeps 2 children.
        App.click(a, R.id.buttonBack);
        assertNotNull(App.shown(a, "game_Fragment"));
        FrameLayout gameLayout = (FrameLayout) a.findViewById(R.id.gameLayout);
        assertEquals(2, gameLayout.getChildCount());
        App.click(a, R.id.imageViewUndo);
        App.click(a, R.id.imageViewRedo);
        assertEquals(2, gameLayout.getChildCount());
    }
}
