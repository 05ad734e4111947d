/*
 * Watches one directory for created, deleted and fully written files and latches any event with a
 * path into a flag; isChange returns the flag and clears it in one synchronized step, so each
 * batch of changes is reported once.
 */
package tw.com.ralvotra.utility;

import android.os.FileObserver;

public class DirObserver extends FileObserver
{
    private static final String TAG = "DirObserver";
    private static final boolean DEBUG = false;

    private boolean mIsChange = false;

    public DirObserver(String path)
    {
        super(path, FileObserver.CREATE | FileObserver.DELETE | FileObserver.CLOSE_WRITE);
        mIsChange = false;
    }

    @Override
    public synchronized void onEvent(int event, String path)
    {
        if (path != null)
        {
            mIsChange = true;
        }
    }

    public synchronized boolean isChange()
    {
        boolean ret = mIsChange;
        mIsChange = false;
        return ret;
    }
}
