/*
 * Downloads queued URLs one at a time on a background worker thread, saving each into a directory
 * chosen by setPath and announcing it with a status-bar notification and toasts. getFile adds the
 * URL with the current mPath to two parallel queues and starts a worker if none is alive. run pops
 * URL and path pairs, streams each body into its directory, and publishes the file name and
 * percent progress through synchronized getters for other threads. A fully read file is reported
 * through the Handler, which toasts the book title and raises AnReader.mIsReloadProfile.
 * setContext and setPath are needed before getFile, since both are read there.
 */
package tw.com.ralvotra.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.com.ralvotra.AnReader;
import tw.com.ralvotra.DownloadStateActivity;
import tw.com.ralvotra.R;
import tw.com.ralvotra.mebook.Mebook;
import tw.com.ralvotra.mebook.MebookInfo;

public class HttpDownload implements Runnable
{
    private static final int DOWN_LOAD_COMPLETE = 1;
    private static final String TAG = "HttpDownload";
    private static final boolean DEBUG = false;

    /**
     * The path is paired with a URL only when getFile queues it, so changing it later affects only
     * later requests.
     */
    public final void setPath(final String path)
    {
        this.mPath = path;
    }

    public final void setContext(final Context context)
    {
        this.mContext = context;
    }

    /**
     * Returns false, with no toast or notification, when the URL is still waiting in the queue; a
     * URL already popped by the worker can be queued again.
     */
    public boolean getFile(final String url)
    {
        boolean ret = false;
        if (push(url))
        {
            ret = true;
            if ((null == mThread) || (!mThread.isAlive()))
            {
                mThread = new Thread(this);
                mThread.start();
            }
            // The notification title is the last path segment, e.g. 'a/b/c.mebook' gives
            // 'c.mebook'.
            setNotifyIcon(url.substring(url.lastIndexOf('/') + 1));
            Toast.makeText(mContext,
                           mContext.getText(R.string.file_download), Toast.LENGTH_LONG).show();
        }
        return ret;
    }

    /**
     * Clearing the queue first means the worker finds nothing left to pop, and the shared
     * notification ID is cancelled here as well as at the end of run.
     */
    public void stop()
    {
        clear();
        if ((null != mThread) && (mThread.isAlive()))
        {
            mThread.interrupt();
            mThread = null;
        }
        if (null != mNotificationManager)
        {
            mNotificationManager.cancel(R.layout.mebook_store_web_view);
        }
    }

    Context mContext;
    String mPath;
    String mFileName;
    int mProgress;
    Thread mThread;
    /**
     * Created along with the object, so it runs on the looper of the constructing thread and the
     * toasts are shown there instead of on the worker.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public synchronized void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case DOWN_LOAD_COMPLETE:
                {
                    String book = (String) msg.obj;
                    MebookInfo info = Mebook.isMebook(book);
                    // Only files that Mebook.isMebook accepts get the completion toast and the
                    // reload flag.
                    if (null != info)
                    {
                        String str = info.mTitle + mContext.getText(R.string.file_download_complete);
                        Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
                        AnReader.mIsReloadProfile = true;
                    }
                }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Pending URLs; mPathList holds each one's target directory at the same position, and both
     * change only under this object's lock so they stay aligned.
     */
    private LinkedList<String> mQueue = new LinkedList<String>();
    private LinkedList<String> mPathList = new LinkedList<String>();
    /**
     * Read buffer of 8192 bytes reused for every download in run.
     */
    private byte[] mBuf = new byte[8192];

    /**
     * Shows the download state in the status bar.
     */
    private NotificationManager mNotificationManager;

    /**
     * Adds the URL and the current mPath together, skipping a URL already pending so one file is
     * not queued twice.
     */
    private synchronized boolean push(final String url)
    {
        boolean ret = false;
        LinkedList<String> queue = mQueue;
        if (!queue.contains(url))
        {
            ret = true;
            queue.add(url);
            mPathList.add(mPath);
        }
        return ret;
    }

    private synchronized String pop()
    {
        return mQueue.poll();
    }

    private synchronized String popPath()
    {
        return mPathList.poll();
    }

    private synchronized void clear()
    {
        mQueue.clear();
        mPathList.clear();
    }

    public synchronized int getProgress()
    {
        return mProgress;
    }

    public synchronized void setProgress(final int progress)
    {
        mProgress = progress;
    }

    public synchronized String getFileName()
    {
        return mFileName;
    }

    public synchronized void setFileName(final String name)
    {
        mFileName = name;
    }

    @Override
    public void run()
    {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        byte[] buf = mBuf;
        String url = pop();
        String path = popPath();

        // The worker ends when interrupted or when pop finds the queue empty.
        while (!Thread.currentThread().isInterrupted() && null != url)
        {
            // The name keeps its leading '/', so path 'dir' and a URL ending in '/x.mebook' give
            // 'dir/x.mebook'; substring(1) strips the slash for the displayed name.
            String mebookName = url.substring(url.lastIndexOf('/'));
            String mebookPath = String.format("%s%s", path, mebookName);
            setFileName(mebookName.substring(1));
            try
            {
                setProgress(0);
                HttpGet httGet = new HttpGet(url);
                HttpEntity resEntity = httpclient.execute(httGet).getEntity();
                long contLen = resEntity.getContentLength();
                // A response with zero or unknown (-1) length is not saved; the worker goes on
                // with the next URL.
                if (contLen > 0)
                {
                    InputStream is = resEntity.getContent();
                    FileOutputStream fos = new FileOutputStream(mebookPath);
                    int size = 0;
                    long readLen = 0;
                    while ((size = is.read(buf)) > 0)
                    {
                        fos.write(buf, 0, size);
                        readLen += size;
                        // The long product avoids int overflow; 4096 of 8192 bytes reads as 50.
                        setProgress((int) (100 * readLen / contLen));
                        // Stopping mid-read leaves a partial file on disk.
                        if (Thread.currentThread().isInterrupted())
                        {
                            break;
                        }
                    }
                    fos.flush();
                    fos.close();
                    setProgress(100);
                    if (resEntity != null)
                    {
                        resEntity.consumeContent();
                    }
                    // Only a complete read advances to the next URL; a short read that was not
                    // interrupted leaves url unchanged, so the same file is fetched again on the
                    // next pass.
                    if (readLen == contLen)
                    {
                        mHandler.sendMessage(mHandler.obtainMessage(DOWN_LOAD_COMPLETE, mebookPath));
                        url = pop();
                        path = popPath();
                    }
                }
                else
                {
                    resEntity.consumeContent();
                    url = pop();
                    path = popPath();
                }
            }
            catch (FileNotFoundException e1)
            {
                // Any of these failures ends the worker, and entries still queued wait until a
                // later getFile starts a new thread.
                e1.printStackTrace();
                break;
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
                break;
            }
            catch (ClientProtocolException e)
            {
                e.printStackTrace();
                break;
            }
            catch (IOException e)
            {
                e.printStackTrace();
                break;
            }
        }

        // Resets the shared state so getFileName and getProgress report idle once the worker
        // stops.
        setFileName(null);
        setProgress(0);
        if (null != mNotificationManager)
        {
            mNotificationManager.cancel(R.layout.mebook_store_web_view);
        }
    }

    /**
     * Posts the download notification.
     * 
     * */
    private void setNotifyIcon(final String title)
    {
        // Uses the layout ID as the notification ID, so each new request replaces the previous
        // notification and one cancel removes it; tapping it opens DownloadStateActivity as single
        // top.
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notify = new Notification(android.R.drawable.stat_sys_download, title,
                System.currentTimeMillis());
        Intent intent = new Intent(mContext, DownloadStateActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
                                                                PendingIntent.FLAG_UPDATE_CURRENT);
        notify.setLatestEventInfo(mContext, "", title, contentIntent);
        mNotificationManager.notify(R.layout.mebook_store_web_view, notify);
    }
}
