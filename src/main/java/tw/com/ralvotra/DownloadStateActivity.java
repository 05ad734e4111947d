/*
 * Shows the progress and current file of the HttpDownload that AnReader shares, and lets the user
 * stop it. A handler polls the downloader every 500 ms. It reschedules itself while a file name is
 * reported and clears the label once the name is null.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import tw.com.ralvotra.utility.HttpDownload;

public class DownloadStateActivity extends Activity {
	ProgressBar mProgress;
	EditText mFileName;
	HttpDownload mDL;

	// progress update interval (ms)
	private static final int MSG_INTERVAL = 500;

	// handler's messages
	private static final int UPDATE = 0;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE:
				mProgress.setProgress(mDL.getProgress());
				String str = mDL.getFileName();
				if (str != null) {
					str = "正在下載 " + str + "...";
					mFileName.setText(str);
							
					// Polling continues only while a file is reported; the null branch sends no
					// further message, which ends the loop.
					mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE),
							MSG_INTERVAL);
				} else
					mFileName.setText("");
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downlaod);

		mDL = AnReader.mDL;
		// The shared downloader is given this activity as its context.
		mDL.setContext(this);

		mProgress = (ProgressBar) findViewById(R.id.download_progress);
		mProgress.setProgress(mDL.getProgress());

		mFileName = (EditText) findViewById(R.id.dlFileName);
		mFileName.setText(mDL.getFileName());

		Button btn = (Button) findViewById(R.id.btnCancel);
		btn.setOnClickListener(
				new OnClickListener() {

					public void onClick(View v) {
						mDL.stop();
					}
				}
				);


		// starts the download progress message
		mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE),
				MSG_INTERVAL);
	}
}
