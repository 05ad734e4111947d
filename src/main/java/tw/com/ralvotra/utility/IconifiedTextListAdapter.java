package tw.com.ralvotra.utility;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each IconifiedText as an IconifiedTextView.
 */
public class IconifiedTextListAdapter extends BaseAdapter
{
    private Context mContext;
    private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

    public IconifiedTextListAdapter(Context context)
    {
        mContext = context;
    }

    public void setListItems(List<IconifiedText> items)
    {
        mItems = items;
    }

    public int getCount()
    {
        return mItems.size();
    }

    public Object getItem(int position)
    {
        return mItems.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        return new IconifiedTextView(mContext, mItems.get(position));
    }
}
