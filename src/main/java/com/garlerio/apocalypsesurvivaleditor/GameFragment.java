package com.garlerio.apocalypsesurvivaleditor;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Screen where the user stacks mask images over a photo, moves, scales and rotates them by touch,
 * undoes or redoes placements and saves the result as a JPEG. Every click is reported to the host
 * activity through OnSelectedButtonListener.onGameFragment, so the activity must implement that
 * interface or the cast in onClick throws ClassCastException.
 */
public class GameFragment extends Fragment implements View.OnClickListener {

    /**
     * A fixed file name, so each save overwrites the previous result. It is computed once, when
     * the class is loaded.
     */
    public static final String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/ApocalypsesEditor/res.jpg";

    FrameLayout gameLayout;
    LinearLayout layoutButton;
    LinearLayout layoutButton2;
    ImageView imageViewPhoto;
    ImageView imageViewArrow1;
    ImageView imageViewArrow2;
    ImageView imageViewArrow3;
    ImageView imageViewArrow4;
    ImageView imageViewArrow5;

    private Uri mPic;
    /**
     * The row is picked by i (0 to 4, one per mask button) and the column by j (0 to 2, one per
     * section button). Column 2 starts as a locked drawable, and onResume or unLock overwrite it
     * in place. The swap therefore lasts for the life of this fragment instance.
     */
    private final Integer[][] mMask = {{R.drawable.mask1_1,
            R.drawable.mask1_2, R.drawable.mask1_3_lock},
            {R.drawable.mask2_1, R.drawable.mask2_2,
                    R.drawable.mask2_3_lock},
            {R.drawable.mask3_1, R.drawable.mask3_2,
                    R.drawable.mask3_3_lock},
            {R.drawable.mask4_1, R.drawable.mask4_2,
                    R.drawable.mask4_3_lock},
            {R.drawable.mask5_3, R.drawable.mask5_2,
                    R.drawable.mask5_3_lock}};
    int i = 0;
    int j = 0;

    /**
     * Everything starts locked. onResume reads these flags, so setLock has to run before the
     * fragment resumes for unlocked items to appear. mLock1 gates the fifth mask button; mLock2 to
     * mLock6 gate column 2 of rows 0 to 4.
     */
    public boolean mLock1 = true;
    public boolean mLock2 = true;
    public boolean mLock3 = true;
    public boolean mLock4 = true;
    public boolean mLock5 = true;
    public boolean mLock6 = true;

    private ArrayList<ImageView> mask = new ArrayList<>();
    private ArrayList<ImageView> undoneMask = new ArrayList<>();

    ImageView imageViewMask1;
    ImageView imageViewMask2;
    ImageView imageViewMask3;
    ImageView imageViewMask4;
    ImageView imageViewMask5;

    ImageView imageViewMaskSec1;
    ImageView imageViewMaskSec2;
    ImageView imageViewMaskSec3;

    public void setPic(Uri mPic) {
        this.mPic = mPic;
    }

    /**
     * Parallel to mask: entry k holds the image matrix of mask.get(k). Undo and redo move an entry
     * between both pairs of lists together, which keeps the pairing intact.
     */
    private ArrayList<Matrix> matrixArrayList = new ArrayList<>();
    private ArrayList<Matrix> undoneMatrixArrayList = new ArrayList<>();
    /**
     * The image matrix of the top mask, the one that touches move, scale and rotate.
     */
    Matrix matrix;
    /**
     * A snapshot taken when a gesture starts. Each MOVE rebuilds the matrix from it, so deltas are
     * applied once rather than piling up.
     */
    Matrix savedMatrix = new Matrix();

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    int mode = NONE;

    PointF start = new PointF();
    PointF mid = new PointF();
    float oldDist = 1f;
    private float[] lastEvent = null;
    private float d = 0f;
    private float newRot = 0f;

    public void setLock(boolean mLock1, boolean mLock2, boolean mLock3, boolean mLock4, boolean mLock5, boolean mLock6) {
        this.mLock1 = mLock1;
        this.mLock2 = mLock2;
        this.mLock3 = mLock3;
        this.mLock4 = mLock4;
        this.mLock5 = mLock5;
        this.mLock6 = mLock6;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_game, container, false);

        Log.i("3201","CREATE");
        // create request for ads
        AdView mAdView = (AdView) v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        // load the ad
        mAdView.loadAd(adRequest);
        gameLayout = (FrameLayout) v.findViewById(R.id.gameLayout);
        // back from the end screen the view is made again: the placed masks move onto it
        for (ImageView iv : mask) {
            ((ViewGroup) iv.getParent()).removeView(iv);
            gameLayout.addView(iv);
        }
        layoutButton = (LinearLayout) v.findViewById(R.id.layoutButton);
        layoutButton2 = (LinearLayout) v.findViewById(R.id.layoutButton2);
        // create button back and ok
        ImageView imageViewBack = (ImageView) v.findViewById(R.id.imageViewBack);
        ImageView imageViewOK = (ImageView) v.findViewById(R.id.imageViewOK);
        // create photo and button Undo and redo
        imageViewPhoto = (ImageView) v.findViewById(R.id.imageViewPhoto);
        ImageView imageViewUndo = (ImageView) v.findViewById(R.id.imageViewUndo);
        ImageView imageViewRedo = (ImageView) v.findViewById(R.id.imageViewRedo);
        imageViewUndo.setOnClickListener(this);
        imageViewRedo.setOnClickListener(this);
        // set maskes
        imageViewMask1 = (ImageView) v.findViewById(R.id.imageViewMask1);
        imageViewMask2 = (ImageView) v.findViewById(R.id.imageViewMask2);
        imageViewMask3 = (ImageView) v.findViewById(R.id.imageViewMask3);
        imageViewMask4 = (ImageView) v.findViewById(R.id.imageViewMask4);
        imageViewMask5 = (ImageView) v.findViewById(R.id.imageViewMask5);
        // set maskes section
        imageViewMaskSec1 = (ImageView) v.findViewById(R.id.imageViewMaskSec1);
        imageViewMaskSec2 = (ImageView) v.findViewById(R.id.imageViewMaskSec2);
        imageViewMaskSec3 = (ImageView) v.findViewById(R.id.imageViewMaskSec3);

        // set arrows
        imageViewArrow1 = (ImageView) v.findViewById(R.id.imageViewArrow1);
        imageViewArrow2 = (ImageView) v.findViewById(R.id.imageViewArrow2);
        imageViewArrow3 = (ImageView) v.findViewById(R.id.imageViewArrow3);
        imageViewArrow4 = (ImageView) v.findViewById(R.id.imageViewArrow4);
        imageViewArrow5 = (ImageView) v.findViewById(R.id.imageViewArrow5);

        imageViewBack.setOnClickListener(this);
        imageViewOK.setOnClickListener(this);
        imageViewMask1.setOnClickListener(this);
        imageViewMask2.setOnClickListener(this);
        imageViewMask3.setOnClickListener(this);
        imageViewMask4.setOnClickListener(this);
        imageViewMask5.setOnClickListener(this);
        imageViewMaskSec1.setOnClickListener(this);
        imageViewMaskSec2.setOnClickListener(this);
        imageViewMaskSec3.setOnClickListener(this);
        imageViewPhoto.setImageURI(mPic);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(!mLock1) {
            imageViewMask5.setImageResource(R.drawable.mask5_1);
        }
        if(!mLock2) {
            mMask[0][2] = R.drawable.mask1_3;
        }
        if(!mLock3) {
            mMask[1][2] = R.drawable.mask2_3;
        }
        if(!mLock4) {
            mMask[2][2] = R.drawable.mask3_3;
        }
        if(!mLock5) {
            mMask[3][2] = R.drawable.mask4_3;
        }
        if(!mLock6) {
            mMask[4][2] = R.drawable.mask5_1;
        }
        setMask();
    }

    /**
     * The position values match the codes onClick sends when a locked item is tapped: 2 for the
     * fifth mask button, 3 to 7 for column 2 of rows 0 to 4. setMask then redraws the section
     * buttons with the unlocked image.
     */
    public void unLock(int position) {
        if(position == 2)  {
            imageViewMask5.setImageResource(R.drawable.mask5_1);
        } if(position == 3)  {
            mMask[0][2] = R.drawable.mask1_3;
        } if(position == 4)  {
            mMask[1][2] = R.drawable.mask2_3;
        } if(position == 5)  {
            mMask[2][2] = R.drawable.mask3_3;
        } if(position == 6)  {
            mMask[3][2] = R.drawable.mask4_3;
        } if(position == 7)  {
            mMask[4][2] = R.drawable.mask5_1;
        }
        setMask();
    }

    @Override
    public void onClick(View view) {
        // set interface OnSelectedButtonListener
        OnSelectedButtonListener onSelectedButtonListener = (OnSelectedButtonListener) getActivity();
        // -1 is sent before every click, followed by a specific code where one applies.
        onSelectedButtonListener.onGameFragment(-1);
        switch (view.getId()) {
            case R.id.imageViewBack:
                onSelectedButtonListener.onGameFragment(0);
                break;
            case R.id.imageViewMask1:
                // highlight the button selection
                i = 0;
                clearArrow();
                imageViewArrow1.setVisibility(View.VISIBLE);
                setMask();
                break;
            case R.id.imageViewMask2:
                i = 1;
                clearArrow();
                imageViewArrow2.setVisibility(View.VISIBLE);
                setMask();
                break;
            case R.id.imageViewMask3:
                i = 2;
                clearArrow();
                imageViewArrow3.setVisibility(View.VISIBLE);
                setMask();
                break;
            case R.id.imageViewMask4:
                i = 3;
                clearArrow();
                imageViewArrow4.setVisibility(View.VISIBLE);
                setMask();
                break;
            case R.id.imageViewMask5:
                if (!mLock1) {
                    i = 4;
                    clearArrow();
                    imageViewArrow5.setVisibility(View.VISIBLE);
                    setMask();
                } else {
                    onSelectedButtonListener.onGameFragment(2);
                }
                break;
            case R.id.imageViewOK:
                // take a screen and keep it in a file; the end screen opens only once it is saved
                if (takeScreenShot(gameLayout)) {
                    onSelectedButtonListener.onGameFragment(1);
                }
                break;
            case R.id.imageViewUndo:
                onClickUndo();
                break;
            case R.id.imageViewRedo:
                onClickRedo();
                break;
            case R.id.imageViewMaskSec1:
                j=0;
                // On the fifth row the section buttons do not add a mask. Instead they filter the
                // photo and every placed mask: saturation 0 gives grayscale, 0.5 half colour, and
                // 1 the identity, which restores full colour.
                if(i==4) {
                    // If imageViewPhoto is making black and white,
                    // the mask must also turn black and white
                    // create drawable and give him a photo
                    Drawable drawable = imageViewPhoto.getDrawable();
                    // create color filter and turn this drawable in black and white
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.0f);
                    ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
                    drawable.setColorFilter(colorMatrixColorFilter);
                    // to set a converted photo in the background
                    imageViewPhoto.setImageDrawable(drawable);

                    // apply the same filter to every mask the user placed
                    if(!mask.isEmpty()) {
                        for (ImageView iv : mask) {
                            // entitle a Mask drawable
                            drawable = iv.getDrawable();
                            // black and white
                            drawable.setColorFilter(colorMatrixColorFilter);
                            // output
                            iv.setImageDrawable(drawable);
                        }
                    }
                } else {
                    addMask();
                }
                break;
            case R.id.imageViewMaskSec2:
                j=1;
                if(i==4) {
                    // If imageViewPhoto is making half black and white,
                    // the mask must also turn half black and white
                    // create drawable and give him a photo
                    Drawable drawable = imageViewPhoto.getDrawable();
                    // create color filter and turn this drawable in half black and white
                    ColorMatrix matrix = new ColorMatrix();
                    matrix.setSaturation(0.5f);
                    ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
                    drawable.setColorFilter(colorMatrixColorFilter);
                    // to set a converted photo in the background
                    imageViewPhoto.setImageDrawable(drawable);

                    // apply the same filter to every mask the user placed
                    if(!mask.isEmpty()) {
                        for (ImageView iv : mask) {
                            // entitle a Mask drawable
                            drawable = iv.getDrawable();
                            // half black and white
                            drawable.setColorFilter(colorMatrixColorFilter);
                            // output
                            iv.setImageDrawable(drawable);
                        }
                    }

                } else {
                    addMask();
                }
                break;
            case R.id.imageViewMaskSec3:
                j=2;
                // For rows 0 to 3, column 2 adds a mask only when it is unlocked. Otherwise the
                // host gets code 3 to 6.
                if(i==0) {
                    if (!mLock2) {
                        addMask();
                    } else {
                        onSelectedButtonListener.onGameFragment(3);
                    }
                }
                if(i==1) {
                    if (!mLock3) {
                        addMask();
                    } else {
                        onSelectedButtonListener.onGameFragment(4);
                    }
                }
                if(i==2) {
                    if (!mLock4) {
                        addMask();
                    } else {
                        onSelectedButtonListener.onGameFragment(5);
                    }
                }
                if(i==3) {
                    if (!mLock5) {
                        addMask();
                    } else {
                        onSelectedButtonListener.onGameFragment(6);
                    }
                }
                if(i==4) {
                    if (!mLock6) {
                        // If imageViewPhoto is making colour,
                        // the mask must also turn colour
                        // create drawable and give him a photo
                        Drawable drawable = imageViewPhoto.getDrawable();
                        // create color filter and turn this drawable in colour
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(1f);
                        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(matrix);
                        drawable.setColorFilter(colorMatrixColorFilter);
                        // to set a converted photo in the background
                        imageViewPhoto.setImageDrawable(drawable);

                        // apply the same filter to every mask the user placed
                        if(!mask.isEmpty()) {
                            for (ImageView iv : mask) {
                                // entitle a Mask drawable
                                drawable = iv.getDrawable();
                                // colour
                                drawable.setColorFilter(colorMatrixColorFilter);
                                // output
                                iv.setImageDrawable(drawable);
                            }
                        }
                    } else {
                        onSelectedButtonListener.onGameFragment(7);
                    }
                }
                break;
        }
    }

    // creating a mask
    private void addMask() {
        // we empty the arrays which are responsible for redo
        undoneMask.clear();
        undoneMatrixArrayList.clear();
        // create new ImageView
        ImageView iv = new ImageView(getContext());
        // establish in ImageView in array mMask selected mask and corresponding section of mask
        iv.setImageResource(mMask[i][j]);
        // add to the array of masks
        mask.add(iv);
        // insert the mask on the FrameLayout
        gameLayout.addView(iv, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // set option "ScaleType" in "MATRIX"
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        // create new classMatrix
        matrix = new Matrix();
        // add to the array classMatrix
        matrixArrayList.add(matrix);
        // move towards the center of the FrameLayout and scale it to half size
        matrix.setTranslate(gameLayout.getWidth() / 2 - 50, gameLayout.getHeight() / 2 - 50);
        // The scale is applied after the translation, so the offset is halved too. For a layout
        // 1080 wide and 1400 high: translate (490, 650), then scale 0.5 gives (245, 325) with the
        // image at half size. The width/2 is integer division, so 1081 gives 540 as well.
        matrix.postScale(0.5f, 0.5f);
        // set to the mask classMatrix
        iv.setImageMatrix(matrix);

        iv.invalidate();

        iv.setOnTouchListener(onTouch);

    }

    // when user touches the screen
    View.OnTouchListener onTouch = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // receive the object that user has touch
            ImageView view = (ImageView) v;

            // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
            // finger.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    savedMatrix.set(matrix);
                    start.set(event.getX(), event.getY());
                    mode = DRAG;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    oldDist = spacing(event);
                    // Below 10 px the scale ratio would be unstable, so the gesture stays a drag.
                    if (oldDist > 10f) {
                        savedMatrix.set(matrix);
                        midPoint(mid, event);
                        mode = ZOOM;
                    }

                    // Stored even under the threshold. Only its non-null state is checked later,
                    // as the signal that a two-finger gesture is in progress.
                    lastEvent = new float[4];
                    lastEvent[0] = event.getX(0);
                    lastEvent[1] = event.getX(1);
                    lastEvent[2] = event.getY(0);
                    lastEvent[3] = event.getY(1);
                    // The baseline angle that later rotations are measured from.
                    d = rotation(event);

                    break;
                case MotionEvent.ACTION_UP:
                // Lifting any finger ends the gesture. The remaining finger does not drag again
                // until a new ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    mode = NONE;
                    lastEvent = null;
                    break;
                case MotionEvent.ACTION_MOVE:

                    if (mode == DRAG) { // movement with a finger
                        // established classMatrix of program in current class matrix
                        matrix.set(savedMatrix);
                        // The offset is measured from the first touch, not from the previous
                        // event, because savedMatrix is the base.
                        float dx = event.getX() - start.x;
                        float dy = event.getY() - start.y;
                        matrix.postTranslate(dx, dy);
                    } else if (mode == ZOOM) { // zoom and rotate by two fingers
                        float newDist = spacing(event);
                        if (newDist > 10f) {
                            matrix.set(savedMatrix);
                            // Scale is relative to the pinch start. Fingers going from 200 px to
                            // 300 px apart give 1.5.
                            float scale = newDist / oldDist;
                            matrix.postScale(scale, scale, mid.x, mid.y);

                        }


                        // Rotation is applied after scaling, both around the midpoint fixed at
                        // pinch start. Example: a start angle of 10° and a current angle of 30°
                        // give 20°.
                        if (lastEvent != null && event.getPointerCount() == 2) {
                            newRot = rotation(event);
                            float r = newRot - d;

                            matrix.postRotate(r, mid.x, mid.y);
                        }
                    }
                    break;
            }

            // Returning true keeps this view receiving the rest of the gesture.
            view.setImageMatrix(matrix);
            return true;
        }
    };

    // distance between two pointers
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    // midpoint between two points
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    // the angle between two points
    private float rotation(MotionEvent event) {
        double delta_x = (event.getX(0) - event.getX(1));
        double delta_y = (event.getY(0) - event.getY(1));
        // atan2 returns -180 to 180 degrees. Crossing that boundary makes r jump by about 360,
        // which looks the same on screen.
        double radians = Math.atan2(delta_y, delta_x);
        return (float) Math.toDegrees(radians);
    }

    // function Undo
    public void onClickUndo() {
        Log.i("3201", mask.size() + " " + undoneMask.size());
        // if array mask not empty
        if (mask.size() > 0) {
            // The last mask and its matrix move to the redo stacks. matrix is pointed at the new
            // top so later touches edit that mask.
            ImageView iv = mask.remove(mask.size() - 1);
            undoneMask.add(iv);
            gameLayout.removeView(iv);
            undoneMatrixArrayList.add(matrixArrayList.remove(matrixArrayList.size() - 1));
            if (matrixArrayList.size() > 0) {
                matrix = matrixArrayList.get(matrixArrayList.size() - 1);
            }
        }
    }

    // function Redo
    public void onClickRedo() {
        Log.i("3201", mask.size() + " " + undoneMask.size());
        if (undoneMask.size() > 0) {
            ImageView iv = undoneMask.remove(undoneMask.size() - 1);
            mask.add(iv);
            matrix = undoneMatrixArrayList.remove(undoneMatrixArrayList.size() - 1);
            matrixArrayList.add(matrix);
            iv.setImageMatrix(matrix);
            // The view still carries the MATCH_PARENT layout params and touch listener from its
            // first add. It goes back on top of the z-order.
            gameLayout.addView(iv);
        }
    }

    // function of changing the image of the mask section
    private void setMask() {
        imageViewMaskSec1.setImageResource(mMask[i][0]);
        imageViewMaskSec2.setImageResource(mMask[i][1]);
        imageViewMaskSec3.setImageResource(mMask[i][2]);
    }

    public void clearArrow() {
        imageViewArrow1.setVisibility(View.INVISIBLE);
        imageViewArrow2.setVisibility(View.INVISIBLE);
        imageViewArrow3.setVisibility(View.INVISIBLE);
        imageViewArrow4.setVisibility(View.INVISIBLE);
        imageViewArrow5.setVisibility(View.INVISIBLE);
    }

    public boolean takeScreenShot(View u) {
        // Everything inside the layout is captured, including mask views added as children.
        u.setDrawingCacheEnabled(true);
        u.buildDrawingCache();
        Bitmap b = u.getDrawingCache();
        boolean saved = SaveBitmap(b);
        // Disabling the cache can free its bitmap. SaveBitmap runs synchronously, which is why the
        // compress has to happen before this line.
        u.setDrawingCacheEnabled(false);
        return saved;
    }

    public boolean SaveBitmap(Bitmap b) {
        File pic = new File(BASE_PATH);
        FileOutputStream fos = null;
        try {
            if (!(pic.getParentFile().exists())) {
                pic.getParentFile().mkdirs();
            }
            pic.createNewFile();
            fos = new FileOutputStream(pic);
            // JPEG at quality 100; any transparency is lost.
            boolean saved = b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            if(!saved) {
                Toast.makeText(getActivity().getApplicationContext(),"Error saved picture", Toast.LENGTH_SHORT).show();
            }
            fos.close();
            return saved;
        } catch (Exception e) {
            // Any failure, such as missing storage access, ends here with a short toast.
            Toast.makeText(getActivity().getApplicationContext(),"Save ERROR", Toast.LENGTH_SHORT).show();
            return false;
        } finally {
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }
}
