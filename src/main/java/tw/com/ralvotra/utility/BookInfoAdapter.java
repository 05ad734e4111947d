/*
 * Backs a list view with a list of MebookInfo entries held by reference, so removeItem and sort
 * change the caller's list in place. getView reuses or inflates a row and splits each title at its
 * last '(' into a main title and a subtitle. It shows both in white when selected and light grey
 * otherwise, picks a state icon through getKeyStateIconID and maps the rating onto a rating bar.
 * removeItem notifies the view at once, while sort reorders without notifying, so the new order
 * shows only after a later notifyDataSetChanged.
 */
package tw.com.ralvotra.utility;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

import tw.com.ralvotra.R;
import tw.com.ralvotra.mebook.MebookException;
import tw.com.ralvotra.mebook.MebookInfo;

public class BookInfoAdapter extends BaseAdapter
{
    public BookInfoAdapter(Context context, ArrayList<MebookInfo> bookInfo)
    {
        mContext = context;
        mBookInfo = bookInfo;
        mInflater = LayoutInflater.from(context);
    }

    Context mContext;
    ArrayList<MebookInfo> mBookInfo;
    LayoutInflater mInflater;

    /**
     * Orders by state ID ascending, then by title, then by rating descending, so sort groups
     * entries by state and lists them alphabetically within a group.
     */
    private Comparator<MebookInfo> comparator = new Comparator<MebookInfo>()
    {
        @Override
        public int compare(MebookInfo aObject1, MebookInfo aObject2)
        {
            String title1 = aObject1.mTitle;
            String title2 = aObject2.mTitle;
            int keyStat1 = 0;
            int keyStat2 = 0;
            // If the first getStateID throws, both keys stay 0; if only the second throws, that
            // entry counts as state 0, and the order then rests on title and rating.
            try
            {
                keyStat1 = aObject1.getStateID();
                keyStat2 = aObject2.getStateID();
            }
            catch (MebookException e)
            {
                e.printStackTrace();
            }
            int rating1 = aObject1.mRating;
            int rating2 = aObject2.mRating;
            int ret = keyStat1 - keyStat2;
            if (0 == ret)
            {
                ret = title1.compareTo(title2);
                if (0 == ret)
                {
                    // Reversed operands put the higher rating first: ratings 40 and 30 give -10,
                    // so the 40 entry sorts ahead.
                    ret = rating2 - rating1;
                }
            }
            return ret;
        }
    };

    public void removeItem(int pos)
    {
        mBookInfo.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Sorts a copy in an array with Arrays.sort, which is stable for objects, then refills the
     * same list object so every holder of the list sees the new order; an empty list is left
     * untouched.
     */
    public void sort()
    {
        ArrayList<MebookInfo> info = mBookInfo;
        int size = info.size();
        if (size > 0)
        {
            MebookInfo[] arr = new MebookInfo[size];
            info.toArray(arr);
            Arrays.sort(arr, 0, size, comparator);
            info.clear();
            for (int i = 0; i < size; i++)
            {
                info.add(arr[i]);
            }
        }
    }

    @Override
    public int getCount()
    {
        return mBookInfo.size();
    }

    @Override
    public Object getItem(int pos)
    {
        return mBookInfo.get(pos);
    }

    @Override
    public long getItemId(int pos)
    {
        // The position doubles as the ID, so an entry's ID changes after removeItem or sort.
        return pos;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent)
    {
        View rootView = convertView;
        if (null == rootView)
        {
            rootView = mInflater.inflate(R.layout.mebook_store_item, null);
        }
        MebookInfo info = mBookInfo.get(pos);
        String strTitle = info.mTitle;
        String subTitle = "";
        // Only a '(' after the first character splits the title: 'Book (Vol 2)' gives title 'Book
        // ' with its trailing space and subtitle '(Vol 2)', while '(Vol 2)' stays whole with an
        // empty subtitle.
        int subBegin = strTitle.lastIndexOf('(');
        if (subBegin > 0)
        {
            subTitle = strTitle.substring(subBegin);
            strTitle = strTitle.substring(0, subBegin);
        }
        // A state list takes the first spec that matches, so selected rows get white and the empty
        // spec catches every other state with grey 210.
        ColorStateList colorState = new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_selected }, new int[] { } },
                new int[] { Color.WHITE, Color.rgb(210, 210, 210), });
        TextView tv = (TextView) rootView.findViewById(R.id.bookInfoTitle);
        tv.setText(strTitle);
        tv.setTextColor(colorState);

        tv = (TextView) rootView.findViewById(R.id.bookInfoName);
        tv.setText(subTitle);
        tv.setTextColor(colorState);

        ImageView img = (ImageView) rootView.findViewById(R.id.keyStateIcon);
        img.setImageResource(getKeyStateIconID(info));

        RatingBar ratingbar = (RatingBar) rootView.findViewById(R.id.ratingbar1);
        // The stored rating is divided by ten, so 35 shows as 3.5 on the bar.
        ratingbar.setRating((float) (info.mRating / 10.0));

        return rootView;
    }

    /**
     * Maps the entry's state ID to a drawable; an unmatched state yields R.drawable.icon, and if
     * getStateID throws, the switch runs on UNKONW_ID.
     */
    private int getKeyStateIconID(MebookInfo info)
    {
        int ret = R.drawable.icon;
        int state = MebookInfo.UNKONW_ID;
        try
        {
            state = info.getStateID();
        }
        catch (MebookException e)
        {
            e.printStackTrace();
        }
        switch(state)
        {
            case MebookInfo.DVD2ME_ID : ret = R.drawable.mega_006; break;
            case MebookInfo.BOOK2ME_ID : ret = R.drawable.mega_008; break;
            case MebookInfo.MUSIC2ME_ID : ret = R.drawable.mega_007; break;
            case MebookInfo.KEY_OPEN_ID : ret = R.drawable.mega_002; break;
            case MebookInfo.KEY_LOCK_ID : ret = R.drawable.mega_003; break;
            default : break;
        }
        return ret;
    }
}
