/*
 * Hosts the start, camera, game and end screens as fragments in one layout and reacts to their
 * button callbacks, moving from the start screen through camera and game to the end screen with
 * back stack entries. Ads run alongside: AdMob and Appache interstitials reload whenever closed,
 * and a shared counter paces them on navigation and back presses. A Unity video unlocks one of six
 * locked game modes, whose flags live here and are handed to each new GameFragment. Images flow
 * from the gallery picker through an optional crop into a fixed file that the game screen reads
 * back. Results are shared or copied from the game's output path.
 */
package com.garlerio.apocalypsesurvivaleditor;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements OnSelectedButtonListener {
    /**
     * Request codes told apart in onActivityResult: 2 for the gallery pick, 3 for the crop that
     * follows it.
     */
    static final int GALLERY_REQUEST = 2;
    static final int PIC_CROP = 3;
    /**
     * Built once when the class loads; copies saved from the end screen go here under a
     * millisecond-timestamp name.
     */
    public static final String SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/ApocalypsesEditor/";
    private static final String APP_Insta = "com.instagram.android";
    private static final String APP_VK = "com.vkontakte.android";
    /**
     * Reloaded from its close listener, so a fresh ad is usually ready for the next show call.
     */
    private InterstitialAd mInterstitialAd;
    AdsDialog appacheADS;
    /**
     * Parity picks the network in showADS: odd tries Appache, even tries AdMob. It advances once
     * per ad turn, whether or not an ad was loaded.
     */
    int ads = 1;
    /**
     * Gap counter for pacing. A turn comes when it is above 1, after which it resets to 0 and
     * climbs again; handlers also bump it on other taps, so the next turn comes sooner.
     */
    int countADS = 1;
    /**
     * Destination of the last copy made from the end screen.
     */
    public String new_path;
    /**
     * Last image picked from the gallery, used when cropping is cancelled or unavailable.
     */
    Uri pic;
    /**
     * Holds the fixed crop file path that SaveBitmap writes, so a game opened with it shows the
     * latest cropped image.
     */
    Uri picture;
    /**
     * true means locked. mVideoAD1 to mVideoAD6 match game modes 2 to 7, are cleared only in the
     * Unity branch of onDialogSelected, and reset to true each time onCreate runs.
     */
    private boolean mVideoAD1;
    private boolean mVideoAD2;
    private boolean mVideoAD3;
    private boolean mVideoAD4;
    private boolean mVideoAD5;
    private boolean mVideoAD6;
    /**
     * Button index from the game screen that opened the unlock dialog; onDialogSelected reads it
     * to know which mode to unlock.
     */
    private int gameMode;
    /**
     * Maps HIT_SOUND_ID to the sample ID that SoundPool returned on load.
     */
    public Map<Integer, Integer> soundMap;
    public SoundPool soundPool;
    public static final int HIT_SOUND_ID = 1;
    /**
     * Music stream volume, read once at startup and passed to every play call, so later volume
     * changes are not picked up.
     */
    public int volume;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so that the views inflate with
        // it.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //адс
        MobileAds.initialize(getApplicationContext(), getString(R.string.AdMob_banner_bottom));

        // Built on the application context rather than this activity.
        mInterstitialAd = new InterstitialAd(getApplicationContext());
        mInterstitialAd.setAdUnitId(getString(R.string.AdMob_banner_full));
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        // The first load starts here so an ad may be ready by the first ad turn.
        requestNewInterstitial();

        appacheADS = new AdsDialog();
        appacheADS.setListener(new AppAcheAdsListener() {
            public void onAdLoaded() {
            }

            public void onAdClosed() {
                // Fullscreen Ad was closed => reload
                requestNewAppacheADS();
            }

            public void onFailed() {
            }

        });

        // Starts the first Appache load; later loads come from onAdClosed.
        requestNewAppacheADS();

        //Unity Инициализация
        UnityAds.initialize(this, getString(R.string.Unity_ID), null);

        //Unity состояние по умолчанию
        mVideoAD1 = true;
        mVideoAD2 = true;
        mVideoAD3 = true;
        mVideoAD4 = true;
        mVideoAD5 = true;
        mVideoAD6 = true;

        // Both URIs start at the crop file path; pic is overwritten on each gallery pick, while
        // picture keeps that path.
        picture = Uri.parse(CameraFragment.BASE_PATH);
        pic = Uri.parse(CameraFragment.BASE_PATH);

        // SoundPool loads asynchronously, so a tap right after startup may play nothing.
        initializeSoundEffects(this);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        StartFragment startFragment = new StartFragment();
        // Added without addToBackStack, so a back press on the start screen meets an empty stack
        // and onBackPressed finishes the activity with no ad.
        fragmentTransaction.add(R.id.layout, startFragment, "start_fragment");
        fragmentTransaction.commit();
    }

    private void requestNewAppacheADS() {
        appacheADS.LoadAd("YOUR_APPACHE_AD_ID", getApplicationContext());
    }

    /**
     * Alternates networks every other call. Starting from countADS 1 and ads 1: the first call
     * only raises countADS to 2. The second finds 2 above 1, tries Appache because ads is odd,
     * sets countADS to 0 and ads to 2, then ends at 1. The third raises it to 2, and the fourth
     * tries AdMob. An unloaded ad still uses up its turn.
     */
    public void showADS() {
        if (countADS > 1) {
            if (ads % 2 == 0) {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                if (appacheADS.isLoaded()) {
                    appacheADS.show(getSupportFragmentManager(), "tag");
                }
            }
            countADS = 0;
            ads++;
        }
        countADS++;
    }

    /**
     * AdMob-only variant sharing countADS. Unlike showADS, the counter resets only when an ad is
     * actually shown, so while none is loaded it keeps climbing and the next loaded ad shows on
     * the first call. It leaves ads unchanged.
     */
    public void showGoogleADS() {
        if (mInterstitialAd.isLoaded() && (countADS > 1)) {
            mInterstitialAd.show();
            countADS = 0;
        }
        countADS++;
    }

    private void requestNewInterstitial() {
        // Requests from the emulator and from the device ID in resources are served as test ads.
        AdRequest adRequestI = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice(getString(R.string.ID_DEVICE))
                .build();
        mInterstitialAd.loadAd(adRequestI);
    }

    private void initializeSoundEffects(Context context) {
        // At most two sounds play at once, on the music stream.
        soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 100);
        AudioManager audioManager = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        soundMap = new HashMap<>();
        // load returns the sample ID stored under HIT_SOUND_ID, with priority 1.
        soundMap.put(HIT_SOUND_ID, soundPool.load(context, R.raw.hit, 1));
    }

    private void playSound() {
        // Plays sample HIT_SOUND_ID once (loop 0) at normal rate 1f and priority 1, with the
        // startup volume on both channels.
        if (soundPool != null) {
            // Play a sound when this method is called
            soundPool.play(HIT_SOUND_ID, volume, volume, 1, 0, 1f);
        }
    }

    @Override
    public void onStartFragmentSelected(int buttonIndex) {
        // The sound plays for every start button index, including unknown ones.
        playSound();
        switch (buttonIndex) {
            // The ad turn comes before the camera screen replaces the start screen; the back stack
            // entry lets back return to the start screen.
            case 1:
                showGoogleADS();
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                CameraFragment cameraFragment = new CameraFragment();
                fragmentTransaction.replace(R.id.layout, cameraFragment, "camera_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case 2:
                // Opening the external link skips an ad but brings the next ad turn one step
                // closer.
                countADS++;
                Intent web = new Intent(Intent.ACTION_VIEW);
                web.setData(Uri.parse(getString(R.string.garlerio)));
                startActivity(web);
                break;
        }
    }

    @Override
    public void onCameraFragment(int buttonIndex) {
        playSound();
        switch (buttonIndex) {
            case 0:
                // Back from the camera goes through onBackPressed, so an ad turn runs there too.
                onBackPressed();
                break;
            case 1:
                countADS++;
                // The picked image comes back in onActivityResult under GALLERY_REQUEST, where the
                // crop step starts.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("image/*");
                startActivityForResult(photoPickerIntent, GALLERY_REQUEST);
                break;

            case 2:
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                showGoogleADS();
                // Opens the game with the crop file URI and the current lock flags, so modes
                // unlocked earlier stay open.
                GameFragment gameFragment = new GameFragment();
                gameFragment.setPic(picture);
                gameFragment.setLock(mVideoAD1, mVideoAD2, mVideoAD3, mVideoAD4, mVideoAD5, mVideoAD6);
                fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
        }
    }

    @Override
    public void onGameFragment(int button) {
        // The transaction is built up front, but only cases 1 to 7 commit it.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = new DialogFragment();
        // Stored before the switch so that onDialogSelected can map modes 2 to 7 onto mVideoAD1 to
        // mVideoAD6.
        gameMode = button;
        // Every game-screen tap brings the next ad turn closer. In case 1 this raises the counter
        // before showGoogleADS checks it.
        countADS++;
        switch (button) {
            case 0:
                onBackPressed();
                break;
            case 1:
                showGoogleADS();
                EndFragment endFragment = new EndFragment();
                fragmentTransaction.replace(R.id.layout, endFragment, "end_fragment");
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            // Cases 2 to 7 add the same dialog over the game in dialogLayout without a back stack
            // entry, so onBackPressed and onDialogSelected find it by its tag to remove it.
            case 2:
                //блокировка 1 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 3:
                //блокировка 2 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 4:
                //блокировка 3 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 5:
                //блокировка 4 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 6:
                //блокировка 5 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            case 7:
                //блокировка 6 фото
                fragmentTransaction.add(R.id.dialogLayout, dialogFragment, "dialog_fragment");
                fragmentTransaction.commit();
                break;
            // Here only unknown indexes play the hit sound.
            default:playSound();
                break;
        }
    }

    //клик кнопки диалогового окна
    @Override
    public void onDialogSelected(int buttonIndex) {
        // The sound plays for every dialog button. There is no default case, so other indexes do
        // nothing more.
        playSound();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        switch (buttonIndex) {
            case 1:
                //Удаление диалога кнопка [Нет]
                fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                fragmentTransaction.commit();
                break;
            case 2:
                //Если Unity проинициализировалось и реклама загружена то:[Да]
                if (UnityAds.isInitialized() & UnityAds.isReady()) {
                    //Запускаем ролик
                    UnityAds.show(this);
                    //разблокировка режима, выбранного в игре
                    if (gameMode == 2) mVideoAD1 = false;
                    // Example: gameMode 4, set by the third locked button, clears mVideoAD3. The
                    // flags stay cleared for later games until the activity is created again.
                    if (gameMode == 3) mVideoAD2 = false;
                    if (gameMode == 4) mVideoAD3 = false;
                    if (gameMode == 5) mVideoAD4 = false;
                    if (gameMode == 6) mVideoAD5 = false;
                    if (gameMode == 7) mVideoAD6 = false;
                    fragmentTransaction.remove(fragmentManager.findFragmentByTag("dialog_fragment"));
                    fragmentTransaction.commit();
                    // Finds the game screen still under the dialog by its tag and pushes the new
                    // flags to it before unlocking the chosen mode.
                    GameFragment gameFragment = (GameFragment) fragmentManager.findFragmentByTag("game_Fragment");
                    //что быблокировать
                    gameFragment.setLock(mVideoAD1, mVideoAD2, mVideoAD3, mVideoAD4, mVideoAD5, mVideoAD6);
                    //что разблокировать
                    gameFragment.unLock(gameMode);
                } else {
                    //Если Unity видеоролик не загружен и не проинициализирован то:
                    //Показываем Toast
                    Toast.makeText(this, getString(R.string.wait), Toast.LENGTH_SHORT).show();
                }

        }
    }

    @Override
    public void onEndClickButton(int buttonIndex) {
        playSound();
        // Every end-screen tap brings the next ad turn closer.
        countADS++;
        switch (buttonIndex) {
            case 0:
                onBackPressed();
                break;
            case 1:
                // Shares to one app only if isAppInstall finds its package; otherwise a toast
                // shows and nothing else happens.
                shareResult(APP_Insta);
                break;
            case 2:
                shareResult(APP_VK);
                break;
            case 3:
                // copyFile copies bytes unchanged, so the .jpg name does not change the stored
                // format. Two saves in the same millisecond would share one name.
                new_path = SAVE_PATH + Long.toString(System.currentTimeMillis()) + ".jpg";
                copyFile(GameFragment.BASE_PATH, new_path);
                break;
            case 4:
                // Opens the system share with no target package.
                shareResult();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Other request codes get only the super call.
        switch (requestCode) {
            case GALLERY_REQUEST:
                if (resultCode == RESULT_OK) {

                    // Kept in the field so the crop-cancel branch can fall back to it.
                    pic = imageReturnedIntent.getData();
                    // Asks for a square 256 by 256 crop, returned as a bitmap in the result extras
                    // under "data", which the PIC_CROP branch reads.
                    try {
                        //Start Crop Activity
                        Intent cropIntent = new Intent("com.android.camera.action.CROP");
                        // indicate image type and Uri
                        cropIntent.setDataAndType(pic, "image/*");
                        // set crop properties
                        cropIntent.putExtra("crop", "true");
                        // indicate aspect of desired crop
                        cropIntent.putExtra("aspectX", 1);
                        cropIntent.putExtra("aspectY", 1);
                        // indicate output X and Y
                        cropIntent.putExtra("outputX", 256);
                        cropIntent.putExtra("outputY", 256);
                        // retrieve data on return
                        cropIntent.putExtra("return-data", true);
                        // start the activity - we handle returning in onActivityResult
                        startActivityForResult(cropIntent, PIC_CROP);

                    } catch (ActivityNotFoundException anfe) {
                        //display an error message
                        String errorMessage = getString(R.string.crop_error);
                        Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                        toast.show();
                        // With no cropper available, opens the game with the saved-crop path and
                        // gives an AdMob chance. The picked image below takes that game's place, so
                        // its back stack entry goes at once.
                        onCameraFragment(2);
                        getSupportFragmentManager().popBackStack();
                    }
                    // Runs in both the crop and no-crop cases, placing the uncropped image under
                    // the game tag with a back stack entry. A crop result takes that entry back
                    // and replaces the game later.
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    GameFragment gameFragment = new GameFragment();
                    gameFragment.setPic(pic);
                    gameFragment.setLock(mVideoAD1, mVideoAD2, mVideoAD3, mVideoAD4, mVideoAD5, mVideoAD6);
                    fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    // A cancelled pick returns to the camera screen, which is found by its tag and
                    // refreshed.
                    CameraFragment cameraFragment = (CameraFragment) getSupportFragmentManager().findFragmentByTag("camera_Fragment");
                    cameraFragment.refreshCamera();
                }
                break;
            case PIC_CROP:
                // The game placed while cropping goes, so back from the next one reaches the camera.
                getSupportFragmentManager().popBackStack();
                if (resultCode == RESULT_OK) {
                    //get the returned data
                    Bundle extras = imageReturnedIntent.getExtras();
                    //get the cropped bitmap
                    Bitmap thePic = extras.getParcelable("data");
                    // Writes the cropped bitmap to the crop file that picture points at, so the
                    // new game below reads it.
                    SaveBitmap(thePic);
                    // Shown directly, outside the countADS pacing.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    GameFragment gameFragment = new GameFragment();
                    gameFragment.setPic(picture);
                    gameFragment.setLock(mVideoAD1, mVideoAD2, mVideoAD3, mVideoAD4, mVideoAD5, mVideoAD6);
                    fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else {
                    // Cancelling the crop opens the game with the uncropped picked image instead.
                    Log.i("3201", "CancelCROP");
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    GameFragment gameFragment = new GameFragment();
                    gameFragment.setPic(pic);
                    gameFragment.setLock(mVideoAD1, mVideoAD2, mVideoAD3, mVideoAD4, mVideoAD5, mVideoAD6);
                    fragmentTransaction.replace(R.id.layout, gameFragment, "game_Fragment");
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
        }
    }

    /**
     * Writes the bitmap as PNG to the fixed crop path, creating parent directories first and
     * replacing the previous crop; quality 100 has no effect because PNG is lossless. A failed
     * compress shows one toast and any exception shows another, and the finally block closes the
     * stream if it is still open.
     */
    private void SaveBitmap(Bitmap b) {
        // This local File shadows the pic field.
        File pic = new File(CameraFragment.BASE_PATH);
        FileOutputStream fos = null;
        try
        {
            if(!pic.getParentFile().exists())
            {
                pic.getParentFile().mkdirs();
            }
            pic.createNewFile();
            fos = new FileOutputStream(pic);
            boolean save = b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            if (!save)
                Toast.makeText(getApplicationContext(), "Error saved picture", Toast.LENGTH_SHORT).show();
            fos.close();
        }
        catch (Exception e)
        {
            Toast.makeText(getApplicationContext(), "Save ERROR", Toast.LENGTH_SHORT).show();
        }
        finally
        {
            try {
                if (fos != null) fos.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Shares GameFragment.BASE_PATH as an image/gif stream, with the share text, to whichever app
     * the user picks.
     */
    private void shareResult() {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("image/gif");
        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(GameFragment.BASE_PATH)));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
        startActivity(i);
    }

    // метод шаринга
    private void shareResult(String pack) {
        if (isAppInstall(pack)) {
            // Creating new intent
            Intent i = new Intent(Intent.ACTION_SEND);
            // устанавливаем тип шарингуемого контента
            i.setType("image/gif");
            // вкладываем URI файла, который будет отправлен
            i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(GameFragment.BASE_PATH)));
            // текст, который будет отослан
            i.putExtra(Intent.EXTRA_TEXT, getString(R.string.share));
            //получение доступа к конкретной социалке
            i.setPackage(pack);
            //вызываем стандартный диологовый шаринг
            startActivity(i);
        }
    }
    //метод проверки установленно ли приложение и если нет то информируем пользователя.
    private boolean isAppInstall(String pack) {
        // Returns true only when getPackageInfo finds the package. A missing package throws
        // NameNotFoundException, which shows the same toast as a null result.
        boolean ret = false;
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(pack, 0);
            if (pi != null) {
                ret = true;
            } else {
                Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(getApplicationContext(), getString(R.string.pack), Toast.LENGTH_SHORT).show();
        }
        return ret;
    }

    /**
     * Copies inputPath to outputPath byte for byte, creating the output's directories first. The
     * success toast shows only after both streams close. Any failure is logged under "tag" with no
     * toast, and because the output is created before the input opens, a missing input leaves an
     * empty output file.
     */
    private void copyFile(String inputPath, String outputPath) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            File file = new File(outputPath);
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();
            file.createNewFile();

            in = new FileInputStream(inputPath);
            out = new FileOutputStream(outputPath);

            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at end of input. Each write uses only the bytes read, since the last
            // chunk may be shorter than 1024.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
            Toast.makeText(getApplicationContext(), getString(R.string.save), Toast.LENGTH_SHORT).show();
        } catch (FileNotFoundException fnfe1) {
            Log.e("tag", fnfe1.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    // по нажатию назад запускает показ рекламы
    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag("dialog_fragment");
        // An open dialog takes the back press: it is removed if visible and nothing else happens,
        // so the screen under it stays. If it exists but is not visible, the press does nothing at
        // all.
        if (dialogFragment != null) {
            if (dialogFragment.isVisible()) {
                fragmentTransaction.remove(dialogFragment);
                fragmentTransaction.commit();
            }
        } else {
            // With an empty back stack, as on the start screen, super finishes the activity and no
            // ad is shown. Otherwise the ad turn runs before super pops the top screen.
            if (fragmentManager.getBackStackEntryCount() == 0) {
                //ничего не делаем если стек пустой (реклама не показывается)
            } else {
                showADS();

            }
            super.onBackPressed();
        }

    }
}
