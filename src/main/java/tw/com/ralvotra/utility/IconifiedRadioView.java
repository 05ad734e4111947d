/*
 * Builds a horizontal row from an IconifiedRadio: its icon with 5 pixels of right padding, then
 * its text centered at 20sp in black, both sized to content. setText and setIcon replace the two
 * parts afterwards without rebuilding the row.
 */
package tw.com.ralvotra.utility;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * View for showing an IconifiedRadio.
 */
public class IconifiedRadioView extends LinearLayout
{
    TextView mText;
    private ImageView mIcon;

    public IconifiedRadioView(Context context, IconifiedRadio aIconifiedRadio)
    {
        super(context);
        setOrientation(HORIZONTAL);
        mIcon = new ImageView(context);
        mIcon.setImageDrawable(aIconifiedRadio.getIcon());
        mIcon.setPadding(0, 0, 5, 0);
        addView(mIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        // The 12-pixel top padding lowers the text relative to the icon.
        mText.setPadding(0, 12, 0, 0);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mText.setTextColor(Color.BLACK);
        mText.setText(aIconifiedRadio.getText());
        addView(mText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                     ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setText(final String words)
    {
        mText.setText(words);
    }

    public void setIcon(final Drawable bullet)
    {
        mIcon.setImageDrawable(bullet);
    }

}
