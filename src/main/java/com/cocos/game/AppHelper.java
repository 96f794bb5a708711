/*
 * Connects the Cocos game's JavaScript layer to Android services. Its static entry points forward
 * work to the analytics, ad, billing, consent and review helpers. Results go back to script by
 * evaluating JS strings such as AndroidHelper.getInstance().onOpenAlbum(...) on the game thread.
 * The activity and review manager are static state set by init, which must run before any method
 * that uses them. Album picking runs as openAlbum, then onActivityResult, then
 * onActivityOpenImageSuccess, which returns the chosen image as a base64 data URL.
 */
package com.cocos.game;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.gameanalytics.sdk.GAErrorSeverity;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AppHelper {
    /**
     * Only names in this list are also sent to AppsFlyer. Matching is exact and case-sensitive, so
     * "AdIntShow" matches but "adintshow" does not.
     */
    private static String[] validLogEvents = {
            "level_complete_1",
            "level_complete_5",
            "level_complete_10",
            "level_complete_20",
            "level_complete_30",
            "level_complete_40",
            "level_complete_50",
            "level_complete_60",
            "level_complete_70",
            "level_complete_80",
            "level_complete_90",
            "level_complete_100",
            "playtime_5mins",
            "playtime_15mins",
            "playtime_30mins",
            "playtime_60mins",
            "finish_loading",
            "finish_tutorial",
            "first_open",
            "AdBannerShow",
            "AdIntFail",
            "adintload",
            "AdIntShow",
            "adrewardedfail",
            "adrewardedload",
            "adrewardintshow",
            "AdRewardVideoShow",
            "af_ad_revenue",
            "att_continue"
    };

    /**
     * onActivityResult tells album results from permission results by these two codes, so they
     * must differ.
     */
    private static int OPEN_ALBUM_REQUEST_CODE = 1000;
    private static int REQUEST_PERMISSION_IMAGE_REQUEST_CODE = 1001;
    private static final String TAG = "APP_HELPER";
    private static AppHelper instance;
    /**
     * Set only by init. Most methods below dereference it without a check; read is the one that
     * checks for null.
     */
    private static Activity activity;
    private static ReviewManager manager;

    /**
     * Creates the helper on the first call and returns that same object on every later call.
     */
    public static AppHelper getInstance() {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }

    /**
     * Every event goes to GameAnalytics and Firebase; the loop only decides whether AppsFlyer also
     * gets it, and it stops at the first match. For example, "finish_tutorial" reaches all three,
     * while "level_complete_2" reaches only two.
     */
    static public void logEvent(String eventName) {
        for (int i = 0; i < validLogEvents.length; i++) {
            if (validLogEvents[i].compareTo(eventName) == 0) {
                AppsFlyerHelper.getInstance().logEvent(eventName);
                System.out.printf(TAG, "AppsFlyer Event:", eventName);
                break;
            }
        }
        GameAnalyticsHelper.getInstance().logEvent(eventName);
        FirebaseHelper.getInstance().logEvent(eventName);
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, two per digest byte. It returns "" only if MD5 is unavailable.
     */
    final static public String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            byte[] digest = md.digest();
            StringBuffer sb = new StringBuffer();
            for (byte b : digest) {
                String hex = Integer.toHexString(b & 0xFF);
                // toHexString drops leading zeros, so byte 0x0A gives "a" and is padded to "0a" to
                // keep every byte two characters wide.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                sb.append(hex);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }


    /**
     * Always reports false; no device check is made.
     */
    static public boolean isAmazonDevice() {
        return false;
    }

    /**
     * The DATA column is read only to choose the output format and data URL type. The image itself
     * is decoded from the content URI, re-compressed, base64-encoded and passed to script.
     */
    private void onActivityOpenImageSuccess(Intent data) {
        Uri uri = data.getData();
        String path = null;

        Cursor cursor = null;
        try {
            String[] imageData = {MediaStore.Images.ImageColumns.DATA};
            cursor = activity.getContentResolver().query(uri, imageData, null, null, null);
            final int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
            // With no row, or a null DATA column as scoped storage gives, path stays null.
            if (cursor.moveToFirst()) path = cursor.getString(columnIndex);
        } catch (Throwable e) {
            // Closes the cursor and rethrows, so a failed query reaches the caller instead of
            // continuing with no path.
            if (cursor != null) {
                cursor.close();
            }
            throw e;
        }

        try {
            cursor.close();

            Bitmap.CompressFormat fmt = Bitmap.CompressFormat.JPEG;
            String ext = "jpeg";
            // The data URL type comes from the file extension and is case-sensitive. "a.png" gives
            // PNG, and a path with no dot, or none at all, stays JPEG with type "jpeg".
            int lastDotPos = path == null ? -1 : path.lastIndexOf('.');
            if (lastDotPos >= 0) ext = path.substring(lastDotPos + 1);
            if (ext.compareTo("png") == 0) {
                fmt = Bitmap.CompressFormat.PNG;
            } else if (ext.compareTo("webp") == 0) {
                fmt = Bitmap.CompressFormat.WEBP;
            }
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 20 shrinks JPEG and WEBP output; PNG is lossless and ignores the quality
            // value.
            bitmap.compress(fmt, 20, baos);
            String data_pre = "data:image/" + ext + ";base64,";
            // Base64.DEFAULT inserts line breaks. They are removed so the data URL fits inside a
            // single-quoted JS string literal.
            final String dataUrl = data_pre + Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).replaceAll("\n", "");

            // The result arrives on the UI thread, but script must be evaluated on the game
            // thread.
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    String js = "if (window['AndroidHelper']) AndroidHelper.getInstance().onOpenAlbum('" + dataUrl + "');";
                    CocosJavascriptJavaBridge.evalString(js);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            // The game waits for an answer, so it gets the failure signal.
            CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString("if (window['AndroidHelper']) AndroidHelper.getInstance().onOpenAlbum('');"));
        }
    }

    /**
     * Opens the album only when the permission to read images is granted: READ_MEDIA_IMAGES from
     * Android 13, READ_EXTERNAL_STORAGE before, and granted at install before Android 6.
     * Otherwise JS gets onOpenAlbum('') as the failure signal.
     */
    private void onActivityRequestOpenAlbumPermissionSuccess() {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            openAlbum();
        } else {
            CocosHelper.runOnGameThread(new Runnable() {
                @Override
                public void run() {
                    String js = "if (window['AndroidHelper']) AndroidHelper.getInstance().onOpenAlbum('');";
                    CocosJavascriptJavaBridge.evalString(js);
                }
            });
        }
    }

    /**
     * Needs init to have run, since it uses the static activity and manager. It requests review
     * info on the UI thread and launches the flow only if that request succeeds. The outcome is
     * only logged, and nothing is reported to script.
     */
    public static void review() {
        Log.i("AppHelper:", "review start");

        activity.runOnUiThread(new Runnable() {
            private static void launchReview(Task<ReviewInfo> task) {
                if(task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener((Task<Void> flowTask) -> logReviewOk(flowTask));
                } else {
                    Log.i("AppHelper:", "review failed");
                }
            }

            private static void logReviewOk(Task<Void> flowTask) {
                Log.i("AppHelper:", "review ok");
            }

            @Override
            public void run() {
                Task<ReviewInfo> request = manager.requestReviewFlow();
                request.addOnCompleteListener((Task<ReviewInfo> task) -> launchReview(task));
            }
        });
    }

    /**
     * Returns "" if the package lookup fails.
     */
    public static String versionName() {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * For example, device "foo", model "Bar" and release "13" give "foo_Bar Android 13".
     */
    static public String deviceName() {
        return "" + Build.DEVICE + "_" + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Returns the MD5 of ANDROID_ID uppercased, so 32 uppercase hex characters.
     */
    public String getDeviceId() {
        final String androidID = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return md5(androidID).toUpperCase();
    }

    /**
     * Although an instance method, it writes static fields shared by all the static entry points.
     * Call it before any of them.
     */
    public void init(Activity act) {
        activity = act;
        manager = ReviewManagerFactory.create(activity);
    }

    /**
     * The window guard keeps evaluation from failing when the script side has not defined
     * AndroidHelper.
     */
    public void onPause() {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String js = "if (window['AndroidHelper']) AndroidHelper.getInstance().onPause();";
                CocosJavascriptJavaBridge.evalString(js);
            }
        });
    }

    public void onResume() {
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                String js = "if (window['AndroidHelper']) AndroidHelper.getInstance().onResume();";
                CocosJavascriptJavaBridge.evalString(js);
            }
        });
    }

    /**
     * Only RESULT_OK is handled. A cancelled pick or denied request produces no onOpenAlbum call
     * at all.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPEN_ALBUM_REQUEST_CODE) {
                onActivityOpenImageSuccess(data);
            } else if (requestCode == REQUEST_PERMISSION_IMAGE_REQUEST_CODE) {
                onActivityRequestOpenAlbumPermissionSuccess();
            }
        }
    }

    /**
     * Returns null when init has not run or on any IOException, including a missing file. Content
     * is read in 1024-byte chunks and decoded with the platform default charset.
     */
    public String read(String filename) {
        if (activity == null) { return null; }
        FileInputStream f = null;
        try {
            f = activity.openFileInput(filename);
            byte[] bytes = new byte[1024];
            ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
            int n;
            while ((n = f.read(bytes)) > 0) {
                fileContent.write(bytes, 0, n);
            }
            return fileContent.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Writes the string's default-charset bytes. Errors are printed, not thrown, so callers cannot
     * tell whether the write succeeded.
     */
    public void save(String content, String filename) {
        FileOutputStream s = null;
        try {
            // MODE_PRIVATE overwrites any existing file in app-private storage.
            s = activity.openFileOutput(filename, Context.MODE_PRIVATE);
            s.write(content.getBytes());
            s.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Starts an image pick on the UI thread. The result comes back through onActivityResult with
     * OPEN_ALBUM_REQUEST_CODE.
     */
    static public void openAlbum() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                safedkStartActivityForResult(activity, intent, OPEN_ALBUM_REQUEST_CODE);
            }
            // Logs the call and returns without starting anything if the intent is null. Otherwise
            // it passes the intent to BrandSafetyUtils.detectAdClick and then starts the activity
            // for a result.
            public static void safedkStartActivityForResult(Activity activity, Intent intent, int requestCode) {
Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");if (intent==null)return;BrandSafetyUtils.detectAdClick(intent,"com.chukong.cocosplay");
activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Maps 0 to Critical, 1 to Error and 2 to Warning. For example, addError(1, "x") records an
     * Error event, and any other code is dropped.
     */
    static public void addError(int error, String errorCode) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == 0) {
                    GameAnalytics.addErrorEvent(GAErrorSeverity.Critical, errorCode);
                } else if (error == 1) {
                    GameAnalytics.addErrorEvent(GAErrorSeverity.Error, errorCode);
                } else if (error == 2) {
                    GameAnalytics.addErrorEvent(GAErrorSeverity.Warning, errorCode);
                }
            }
        });
    }

    static public void vibrate(float duration) {
        CocosHelper.vibrate(duration);
    }

    /**
     * Keeps only the night-mode bits of uiMode. NO and UNDEFINED both give false.
     */
    static public boolean isDarkMode() {
        int nightModeFlags = activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightModeFlags == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Schedules the daily alarm through BootReceiver.boot on the UI thread.
     */
    static public void registLocalNotification(String sth) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BootReceiver.boot(activity);
            }
        });
    }


    /**
     * These ad calls delegate directly to the MaxHelper singleton on the caller's thread.
     */
    public static boolean hasInterstitialAd() {
        return MaxHelper.getInstance().hasInterstitialAd();
    }

    public static void showInterstitialAd() {
        MaxHelper.getInstance().showInterstitialAd();
    }

    public static void showRewardedAd() {
        MaxHelper.getInstance().showRewardedAd();
    }

    public static void showBannerAd() {
        MaxHelper.getInstance().showBannerAd();
    }

    public static void hideBannerAd() {
        MaxHelper.getInstance().hideBannerAd();
    }

    /**
     * Both consent-related calls are posted to the UI thread.
     */
    public static void resetCmpView() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CMPUtils.resetCmpView();
            }
        });
    }

    public static void getDataFromFirebase() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FirebaseHelper.getInstance().getCmpData();
            }
        });
    }

    /**
     * The billing and query calls delegate to IAPHelper on the caller's thread. Each Subs variant
     * is the subscription counterpart of the call before it.
     */
    public static void billing(String id) {
        IAPHelper.getInstance().billing(id);
    }

    public static void billingSubs(String id) {
        IAPHelper.getInstance().billingSubs(id);
    }

    public static void consume(String purchaseToken) {
        IAPHelper.getInstance().consume(purchaseToken);
    }

    public static void queryProductDetails(String productId) {
        IAPHelper.getInstance().queryProductDetails(productId);
    }

    public static void queryProductDetailsSubs(String productId) {
        IAPHelper.getInstance().queryProductDetailsSubs(productId);
    }

    public static void queryPurchases() {
        IAPHelper.getInstance().queryPurchases();
    }

    public static void queryPurchasesSubs() {
        IAPHelper.getInstance().queryPurchasesSubs();
    }
}
