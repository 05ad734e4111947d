/*
 * Shows the device ID, the stored activation state and the chosen profile file path, reading all
 * three from static state that AnReader sets up before this screen starts. Tapping the profile
 * field opens FileBrowserActivity in profile mode. The browser starts at the saved path, or at
 * external storage, or at the filesystem root. The chosen path comes back through
 * onActivityResult, where it is displayed, saved to preferences and flagged for reload.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

public class AboutActivity extends Activity {

    /**
     * Request code for the file browser; onActivityResult acts only on this code.
     */
    final static int SWITCH_PATH_REQUEST = 0;
    final static int AUTHORIZATION_REQUEST = SWITCH_PATH_REQUEST + 1;

    /**
     * Light grey at the top fading to white at the bottom, used as the screen background.
     */
    final GradientDrawable mBackgroundGradient = new GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            new int[]{0xFFCCCCCC, 0xFFFFFFFF});

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about);

        View aboutLayout = findViewById(R.id.about_layout);
        aboutLayout.setBackgroundDrawable(mBackgroundGradient);

        // 設定 Device ID
        TextView deviceID = (TextView) aboutLayout.findViewById(R.id.deviceID);
        deviceID.setText(AnReader.mDeviceID);

        // 設定 Activation Code
        EditText activeCode = (EditText) aboutLayout.findViewById(R.id.activeCode);
        String activState = AnReader.mPref.getActivityState();
        activeCode.setText(activState);

        // 設定 Profile path
        EditText profile = (EditText) aboutLayout.findViewById(R.id.profile);
        profile.setOnClickListener(mClickProfile);

        // Long press is disabled, so the field only works as a tap target that opens the file
        // browser.
        profile.setLongClickable(false);

        String profilePath = AnReader.mPref.getProfilePath();
        setProfileText(profile, profilePath);
    }

    /**
     * A path is shown only when it is non-empty, ends in ".pro" and names an existing file. For
     * example, "/sdcard/book.txt" or a missing "/sdcard/a.pro" shows the not-found text instead.
     */
    private void setProfileText(EditText profile, String profilePath) {
        File f = new File(profilePath);
        if (profilePath.length() > 0 && profilePath.endsWith(".pro") && f.exists())
            profile.setText(profilePath);
        else
            profile.setText(getText(R.string.profile_not_found));
    }

    private OnClickListener mClickProfile = new OnClickListener() {

        public void onClick(View v) {
            gotoFileBrowser();
        }
    };

    private void gotoFileBrowser() {
        Intent it = new Intent(this, FileBrowserActivity.class);
        it.putExtra(FileBrowserActivity.MODE_KEY, FileBrowserActivity.PRO_FILE_MODE);

        String profilePath = AnReader.mPref.getProfilePath();

        // With no saved path, browsing starts at the external storage directory if media is
        // mounted, otherwise at the root separator.
        if (profilePath == null || profilePath.length() <= 0) {
            String path = AnReader.getExternalStoreageName();
            String state = Environment.getExternalStorageState();

            if (state.equals(Environment.MEDIA_MOUNTED))
                profilePath = path;
            else
                profilePath = File.separator;
        }

        it.putExtra(FileBrowserActivity.CUR_PATH_KEY, profilePath);
        startActivityForResult(it, SWITCH_PATH_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled browse leaves the display and preferences unchanged.
        if (requestCode == SWITCH_PATH_REQUEST && RESULT_OK == resultCode) {
            String path = data.getExtras().getString(FileBrowserActivity.CUR_PATH_KEY);
            EditText profile = (EditText)findViewById(R.id.profile);
            setProfileText(profile, path);
            // The path is saved and the reload flag is set even when setProfileText did not accept
            // it as a profile.
            AnReader.mPref.setProfilePath(path);
            AnReader.mIsReloadProfile = true;
        }
    }
}
