/*
 * Builds a horizontal row from an IconifiedText: its icon with 5 pixels of right padding, then its
 * centered text, both sized to content. The three-argument constructor runs the two-argument one
 * and then sets its own text color; getText reads back what the row shows.
 */
package tw.com.ralvotra.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Provide to show icon and text.
 */
public class IconifiedTextView extends LinearLayout
{
    private TextView mText;
    private ImageView mIcon;

    public IconifiedTextView(Context context, IconifiedText aIconifiedText, final int textColor)
    {
        this(context, aIconifiedText);
        // Set after the delegated constructor so this color wins over the text appearance applied
        // there.
        mText.setTextColor(textColor);
    }

    public IconifiedTextView(Context context, IconifiedText aIconifiedText)
    {
        super(context);
        setOrientation(HORIZONTAL);
        mIcon = new ImageView(context);
        mIcon.setImageDrawable(aIconifiedText.getIcon());
        mIcon.setPadding(0, 0, 5, 0);
        addView(mIcon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mText = new TextView(context);
        mText.setGravity(Gravity.CENTER);
        mText.setPadding(0, 12, 0, 0);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        mText.setTextColor(aIconifiedText.getTextColor());
        // TextAppearance_Large carries its own size and color, so it overrides the 20sp and the
        // IconifiedText color set just above.
        mText.setTextAppearance(context, android.R.style.TextAppearance_Large);
        mText.setText(aIconifiedText.getText());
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

    public String getText()
    {
        return mText.getText().toString();
    }

}
