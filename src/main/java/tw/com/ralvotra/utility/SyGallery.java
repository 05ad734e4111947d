/*
 * Passes all three Gallery constructors through unchanged and overrides only onMeasure, which logs
 * the raw measure specs when DEBUG is set and then measures as Gallery does; the override is
 * synchronized on the view.
 */
package tw.com.ralvotra.utility;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Gallery;

public class SyGallery extends Gallery
{
    private static boolean DEBUG = false;
    public SyGallery(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public SyGallery(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SyGallery(Context context)
    {
        super(context);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        if (DEBUG)
        {
            // The specs are packed mode-and-size ints, logged as raw numbers.
            Log.d("SyGallery", "w:" + widthMeasureSpec + " h:" + heightMeasureSpec);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
