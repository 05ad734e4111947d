/*
 * Entry activity that prepares process-wide static state and then launches the store and the About
 * screen over itself. onCreate clears cookies and derives the device ID from the IMEI. It also
 * seeds the DES ciphers from the IMEI and builds the shared Preference and HttpDownload objects,
 * which other activities read through the static fields. When the store activity returns, whatever
 * its result, the shared downloader is stopped and this activity finishes.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import tw.com.ralvotra.mebook.Util;
import tw.com.ralvotra.utility.DES;
import tw.com.ralvotra.utility.HttpDownload;
import tw.com.ralvotra.utility.Preference;

public class AnReader extends Activity {
    private static final String TAG = "AnReader";
    /**
     * With this false, onCreate shows the main layout and launches the store at once instead of
     * after the splash delay.
     */
    private static boolean USE_SPLASH = false;
    private static boolean DEBUG = false;

    /**
     * Set by AboutActivity when a new profile path is chosen.
     */
    public static boolean mIsReloadProfile = false;


    final static int MebookStore_REQUEST = 0;
    /**
     * Splash delay in milliseconds before the store opens.
     */
    final private int SPLASH_DISPLAY_LENGHT = 3500;

    public static HttpDownload mDL;
    public static Preference mPref;
    public static String mDeviceID;
    static String mIMEI;

    public String getIMEI() {
        // Retrieve the current IMEI value.
        TelephonyManager telephonyManager =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        String imei = telephonyManager.getDeviceId();

        if (DEBUG)
            Log.i(TAG, "IMEI: " + imei);

        return imei;
    }

    public static String getExternalStoreageName() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // splash 畫面控制
        if (USE_SPLASH)
            ShowSplash();
        else
            setContentView(R.layout.main);

        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeExpiredCookie();
        CookieManager.getInstance().removeAllCookie();

        //產生機器碼
        final String imei = getIMEI();
        // The IMEI is read once and feeds both the machine ID and the cipher setup, so both depend
        // on the same device value.
        mDeviceID = Util.generateMachineID(imei);
        mIMEI = imei;

        // 產生解密、加密器
        DES.createCiphers(imei);

        // Preference
        mPref = new Preference(this, getClass().getSimpleName());

        // 產生下載器
        mDL = new HttpDownload();

        if (!USE_SPLASH) {
            // 開始書店
            Intent it = new Intent(this, MebookStoreActivity.class);
            // The About screen is started after the store, so it appears on top of it.
            startActivityForResult(it, MebookStore_REQUEST);

            // 開啟 About 畫面
            Intent it1 = new Intent(this, AboutActivity.class);
            startActivity(it1);
        }
    }

    private void ShowSplash() {
        setContentView(R.layout.splashscreen);

        new Handler().postDelayed(new Runnable(){
            public void run() {
                // 開始書店
                Intent it = new Intent(AnReader.this, MebookStoreActivity.class);
                startActivityForResult(it, MebookStore_REQUEST);
            }
        }, SPLASH_DISPLAY_LENGHT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both branches end the same way; the result only decides whether an error is logged.
        if (requestCode == MebookStore_REQUEST && RESULT_OK == resultCode) {
            ;
        } else
        if (DEBUG)
            Log.e(TAG, "AnReader onActivityResult error !!!");

        // Stops the downloader that other screens share before this root activity finishes.
        mDL.stop();
        finish();
        if (DEBUG) Log.d(TAG, "AnReader perfrom finish()");
    }

    @Override
    protected void onDestroy() {
        if (DEBUG) Log.d(TAG, "AnReader onDestroy");
        super.onDestroy();
    }
}
