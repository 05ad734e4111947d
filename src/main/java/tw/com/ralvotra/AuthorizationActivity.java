/*
 * Logs in with a user name and password to get either an activation code or a profile file from
 * the server. Each button checks the fields with getParam, shows a progress dialog and runs the
 * SyActivation call on a new thread. The thread leaves the reply text in mRep and sends a message
 * to mHandler, which moves handling back to the UI thread. There the reply is parsed as
 * "key=value": error codes become messages, an activation code is encrypted and stored, and a
 * profile key triggers a download. The static device ID, IMEI, preferences and ciphers from
 * AnReader must already be set.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import tw.com.ralvotra.mebook.SyActivation;
import tw.com.ralvotra.utility.DES;

public class AuthorizationActivity extends Activity {
	private final static String TAG = "AuthorizationActivity";
	private static boolean DEBUG = false;
	
	/**
	 * Handler message codes: activation reply ready, or profile reply ready.
	 */
	private static final int AUTH_DOWN        = 0;
	private static final int GET_PROFILE_PATH = 1;
	
    /**
     * Latest raw server reply, written by a worker thread just before it messages mHandler and
     * read by the handler methods.
     */
    String mRep;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorization);
        
        // get active code
        Button btnGetActiveCode = (Button) findViewById(R.id.btnGetActiveCode);
        btnGetActiveCode.setOnClickListener(mGetActiveCode);
        
        // get profle        
        Button btnGetProfile = (Button) findViewById(R.id.btnGetProfile);
        btnGetProfile.setOnClickListener(mGetProfile);
        
    }

    private OnClickListener mGetActiveCode = new OnClickListener() {
        public void onClick(View btn) {
            // Nothing is sent unless both fields are non-empty.
            if (getParam()) {
            	// progress dialog
            	final ProgressDialog progDlg = ProgressDialog.show(
            			AuthorizationActivity.this, 
            			getText(R.string.progress_title),
            			getText(R.string.auth_prog_message),
            			true);
            	
            	EditText etUser = (EditText) findViewById(R.id.username_edit);
            	final String userName = etUser.getText().toString();
            	EditText etPwd = (EditText) findViewById(R.id.password_edit);
                final String password = etPwd.getText().toString();
                
                new Thread(){
                		public void run(){
                			String rep;
                        try {
                        		// If this call throws, no message is sent and the reply is never
                        		// parsed; the dialog is still dismissed below.
                        		rep = SyActivation.getMebookActiveCode(AnReader.mDeviceID, AnReader.mIMEI, userName, password);

                            mRep = rep;
                            // server back
                            mHandler.sendEmptyMessage(AUTH_DOWN);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        progDlg.dismiss();
                		}
                }.start();
            }
        }
    };

    private OnClickListener mGetProfile = new OnClickListener() {
        public void onClick(View btn) {
            if (getParam()) {
            	// progress dialog
            	final ProgressDialog progDlg = ProgressDialog.show(
            			AuthorizationActivity.this, 
            			getText(R.string.progress_title),
            			getText(R.string.auth_prog_message),
            			true);
            	
            	EditText etUser = (EditText) findViewById(R.id.username_edit);
            	final String userName = etUser.getText().toString();
            	EditText etPwd = (EditText) findViewById(R.id.password_edit);
                final String password = etPwd.getText().toString();
                
                new Thread(){
            		public void run(){
            			String rep;
                    try {
                        rep = SyActivation.getProfile(AnReader.mDeviceID, AnReader.mIMEI, userName, password);

                        mRep = rep;
                        // server back
                        mHandler.sendEmptyMessage(GET_PROFILE_PATH);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    progDlg.dismiss();
                	}
            }.start();
        }
    }
    };

    /**
     * Splits str on '=', '\n' and '\r' and matches the first token against the known reply keys.
     * It returns 1 for "Err", 2 for "RCode", 3 for "RKey" and 0 for anything else. For example,
     * "RKey=abc" splits into "RKey" and "abc" and yields 3. Callers pass a token they have already
     * split, which splits to itself.
     */
    static final int getResultId(String str) {
        String[] respArr =
        {
            "Err",  "RCode", "RKey" 
        };
        int ret = 0;

        String[] aStr = TextUtils.split(str, "[=\n\r]");

        String rep = aStr[0];

        if (aStr.length > 0 && aStr[0].length() > 0) {
        	int count = respArr.length;
        	// Each key appears once, so the search direction does not change the result.
        	for (int i = count - 1; i >= 0; --i)
        		if (rep.compareTo(respArr[i]) == 0) {
        			ret = i + 1;
        			break;
        		}
        }

        return ret;
    }
    
    private void onGetProfilePath() {
        // Posted to mHandler after the download, so updateResults runs on the UI thread.
        final Runnable updateResults = new Runnable() {
            public void run() {
                updateResults();
            }
        };

    	String rep = mRep;
        
        int retId = 0;
        // For a reply like "RKey=abc", aStr[1] holds the value used below as the profile key.
        final String[] aStr = TextUtils.split(rep, "[=\n\r]");
        if (aStr.length > 0 && aStr[0].length() > 0)
            retId = getResultId(aStr[0]);

        if (DEBUG)
        	Log.e(TAG, rep + " retId:" + retId);
        
        // progress dialog
    	final ProgressDialog progDlg = ProgressDialog.show(
    			AuthorizationActivity.this, 
    			getText(R.string.progress_title),
    			getText(R.string.auth_prog_message),
    			true);

        // "RKey": profile key received
        if (3 == retId) {
        	if (DEBUG) Log.e(TAG, aStr[1]);

        	// The profile download runs on its own thread, which dismisses this dialog whether or
        	// not the download throws.
        	new Thread(){
    		public void run(){
    			String ret;
    			try {
    		        	// ret is only logged; updateResults shows the path saved in preferences.
    		        	ret = SyActivation.downloadProfile(aStr[1]);
    		        	if (DEBUG) Log.d(TAG, "downloadProfile:" + ret);

                    mHandler.post(updateResults);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    	        progDlg.dismiss();
    		}
    		}.start();
        } else {
            // Any other reply shows an error, and the dialog is dismissed at once since no further
            // work follows.
            TextView tvAuthResult = (TextView) findViewById(R.id.auth_result);

            // "Err": server reported an error code
            if(1 == retId) {
                // An "Err" reply carries a numeric code, such as "Err=99", that picks the message;
                // codes other than 22, 33, 88 and 99 show the unknown-error text.
                int errCode = Integer.parseInt(aStr[1]);
                switch (errCode) {
                    case 22:
                        tvAuthResult.setText(R.string.auth_err_too_much);
                        break;
                    case 33:
                        tvAuthResult.setText(R.string.auth_err_not_pay);
                        break;
                    case 88:
                        tvAuthResult.setText(R.string.auth_err_device);
                        break;
                    case 99:
                        tvAuthResult.setText(R.string.auth_err_id_pwd);
                        break;
                    default:
                        tvAuthResult.setText(R.string.auth_unknow_err);
                        break;
                }
            } else {
                tvAuthResult.setText(R.string.auth_unknow_err);
            }

            progDlg.dismiss();
        }
    }
    
	/**
	 * Shows the profile label followed by the path currently saved in preferences.
	 */
	protected void updateResults() {
        TextView tvAuthResult = (TextView) findViewById(R.id.auth_result);

        String str = getText(R.string.about_profile) + AnReader.mPref.getProfilePath();
        tvAuthResult.setText(str);
	}

	/**
	 * Parses an activation reply. "RCode=<code>" marks the device activated and stores the code;
	 * "Err=<n>" shows the matching error; anything else shows the unknown-error text.
	 */
	private void onAuthDown() {
    		String rep = mRep;
        
        int retId = 0;
        String[] aStr = TextUtils.split(rep, "[=\r\n]");

        if (aStr.length > 0 && aStr[0].length() > 0)
            retId = getResultId(aStr[0]);

        if (DEBUG)
        	Log.e(TAG, rep + " retId:" + retId);

        TextView tvAuthResult = (TextView) findViewById(R.id.auth_result);

        // "RCode": activation code received
        if(2 == retId) {
            // The activation state and the success text are set before encryption, so they stay
            // even if encryption throws below.
            AnReader.mPref.setActivityState();
            tvAuthResult.setText(R.string.auth_success);

            try {

                // The code's bytes are encrypted with the cipher AnReader built from the IMEI, and
                // only the encrypted bytes are stored.
                byte[] data = DES.getEncryptionCipher().doFinal(aStr[1].getBytes());
                AnReader.mPref.setActivityCode(data);

            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

        } else
        if(1 == retId) {
            int errCode = Integer.parseInt(aStr[1]);
            switch (errCode) {
                case 22:
                    tvAuthResult.setText(R.string.auth_err_too_much);
                    break;
                case 33:
                    tvAuthResult.setText(R.string.auth_err_not_pay);
                    break;
                case 88:
                    tvAuthResult.setText(R.string.auth_err_device);
                    break;
                case 99:
                    tvAuthResult.setText(R.string.auth_err_id_pwd);
                    break;
                default:
                    tvAuthResult.setText(R.string.auth_unknow_err);
                    break;
            }
        } else {
            tvAuthResult.setText(R.string.auth_unknow_err);
        }
	}
    
    /**
     * Created on the UI thread with the activity, so worker threads reach onAuthDown and
     * onGetProfilePath through it and views are changed only there.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case AUTH_DOWN:
                onAuthDown();
                break;
                
                case GET_PROFILE_PATH:
                onGetProfilePath();
                break;

                default:
                super.handleMessage(msg);
            }

        }

    };

    /**
     * Returns true only when both user name and password are non-empty. Otherwise it shows an
     * alert that dismisses itself on OK and returns false.
     */
    private boolean getParam() {
        EditText etUserName = (EditText) findViewById(R.id.username_edit);
        EditText etPassword = (EditText) findViewById(R.id.password_edit);
        
        String userName = etUserName.getText().toString();
        String password = etPassword.getText().toString();
        boolean ret = true;

        if (0 >= userName.length() || 0 >= password.length()) {
            new AlertDialog.Builder(this)
            .setTitle(R.string.auth_err_title)
            .setMessage(R.string.auth_err_message)
            .setPositiveButton(R.string.OK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                })
                .show();
            ret = false;
        }

        return ret;
    }
}
