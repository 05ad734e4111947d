package tw.com.ralvotra.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;

import tw.com.ralvotra.AnReader;
import tw.com.ralvotra.R;
import tw.com.ralvotra.mebook.SyActivation;

/**
 * The app's settings: profile path, book folder and activation, kept in SharedPreferences.
 */
public class Preference
{
    private static final String PROFILE_PATH = "profile_path";
    private static final String WORKING_PATH = "working_path";
    private static final String ACTIVITY_STATE = "activity_state";
    private static final String ACTIVITY_CODE = "activity_code";

    private Context mContext;
    private SharedPreferences mPref;

    public Preference(Context context, String name)
    {
        mContext = context;
        mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getProfilePath()
    {
        return mPref.getString(PROFILE_PATH, "");
    }

    public void setProfilePath(String path)
    {
        mPref.edit().putString(PROFILE_PATH, path).commit();
    }

    /**
     * The book folder; by default a "mebook" folder on external storage, created when missing.
     */
    public String getWorkingPath()
    {
        String path = mPref.getString(WORKING_PATH,
                AnReader.getExternalStoreageName() + File.separator + "mebook");
        new File(path).mkdirs();
        return path;
    }

    public void setWorkingPath(String path)
    {
        mPref.edit().putString(WORKING_PATH, path).commit();
    }

    public void setActivityState()
    {
        mPref.edit().putBoolean(ACTIVITY_STATE, true).commit();
    }

    /**
     * Keeps the activation code as AuthorizationActivity encrypted it with DES.
     */
    public void setActivityCode(byte[] data)
    {
        mPref.edit().putString(ACTIVITY_CODE, Base64.encodeToString(data, Base64.DEFAULT)).commit();
    }

    /**
     * auth_state_ok only while the flag is set and the stored code, decrypted, is valid for this
     * device; else auth_state_fail.
     */
    public String getActivityState()
    {
        boolean ok = false;
        String code = mPref.getString(ACTIVITY_CODE, null);
        if (mPref.getBoolean(ACTIVITY_STATE, false) && code != null)
        {
            try
            {
                byte[] data = DES.getDecryptionCipher().doFinal(Base64.decode(code, Base64.DEFAULT));
                ok = SyActivation.isValidActiveCode(AnReader.mDeviceID, new String(data));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return mContext.getString(ok ? R.string.auth_state_ok : R.string.auth_state_fail);
    }
}
