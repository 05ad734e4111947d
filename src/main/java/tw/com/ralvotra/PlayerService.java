package tw.com.ralvotra;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.io.IOException;

/**
 * Plays the book's mp3 and reports the position through IPlayerServiceCallback while playing.
 */
public class PlayerService extends Service {

    // the article's time unit (ms)
    private static final int TIME_INTERVAL = 100;

    MediaPlayer mPlayer;
    IPlayerServiceCallback mCallback;
    private Handler mHandler = new Handler();
    private final IBinder mBinder = new LocalBinder();

    private Runnable mReportTime = new Runnable() {
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying()) {
                reportTime();
                mHandler.postDelayed(this, TIME_INTERVAL);
            }
        }
    };

    private void reportTime() {
        if (mCallback != null) {
            try {
                mCallback.timeChanged(mPlayer.getCurrentPosition());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public class LocalBinder extends Binder {

        public void open(String path) throws IOException {
            release();
            mPlayer = new MediaPlayer();
            mPlayer.setDataSource(path);
            mPlayer.prepare();
        }

        public void play() {
            mPlayer.start();
            mHandler.removeCallbacks(mReportTime);
            mHandler.post(mReportTime);
        }

        public void pause() {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            }
        }

        public void stop() {
            pause();
            seekTo(0);
        }

        public void seekTo(int ms) {
            mPlayer.seekTo(ms);
        }

        public void setCallback(IPlayerServiceCallback callback) {
            mCallback = callback;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void release() {
        mHandler.removeCallbacks(mReportTime);
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
