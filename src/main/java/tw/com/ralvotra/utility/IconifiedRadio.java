package tw.com.ralvotra.utility;

import android.graphics.drawable.Drawable;

/**
 * An IconifiedText shown by IconifiedRadioView.
 */
public class IconifiedRadio extends IconifiedText
{
    public IconifiedRadio(String text, Drawable icon)
    {
        super(text, icon);
    }
}
