package tw.com.ralvotra.utility;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * A text with its icon and text colour, shown by IconifiedTextView.
 */
public class IconifiedText
{
    private String mText;
    private Drawable mIcon;
    private int mTextColor = Color.BLACK;

    public IconifiedText(String text, Drawable icon)
    {
        mText = text;
        mIcon = icon;
    }

    public String getText()
    {
        return mText;
    }

    public Drawable getIcon()
    {
        return mIcon;
    }

    public int getTextColor()
    {
        return mTextColor;
    }
}
