/*
 * Shows a three-entry popup menu for one book and returns the chosen entry to the caller. onCreate
 * builds the entries from string and drawable resources and reads the required "book_index" extra.
 * A tap returns the tapped position, together with that same book index, under RESULT_OK. This
 * lets the caller tell which book the choice applies to.
 */
package tw.com.ralvotra;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class BookStoreContextMenuActivity extends ListActivity {

    /**
     * Index from the caller, passed back unchanged in the result.
     */
    int mBookIndex;

    /**
     * One menu row: its label and the drawable resource shown as its icon.
     */
    public class ContextMenuItem {
        private int mResID;
        private String mText;

        ContextMenuItem(String text, int id) {
            mText = text;
            mResID = id;
        }

        final public int getID() {
            return mResID;
        }

        final public String getText() {
            return mText;
        }
    }

    /**
     * Adapter over a fixed list; an item's id is just its position.
     */
    public class ContextMenuAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<ContextMenuItem> mItmes;
        LayoutInflater mInflater;

        public ContextMenuAdapter(Context context, ArrayList<ContextMenuItem> itmes) {
            mContext = context;
            mItmes = itmes;
            mInflater = LayoutInflater.from(context);
        }

        // implement abstract methods

        public int getCount() {
            return mItmes.size();
        }

        public Object getItem(int position) {
            return mItmes.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given and inflates a new row only when it is null, then
         * fills in the title and icon for this position.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.mebook_store_context_menu_item, null);

            ContextMenuItem item = mItmes.get(position);

            String strTitle = item.getText();
            TextView tvTitle = (TextView) convertView.findViewById(R.id.itemTitle);
            tvTitle.setText(strTitle);

            ImageView itemIcon = (ImageView) convertView.findViewById(R.id.itemIcon);
            itemIcon.setImageResource(item.getID());

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ListView listView = getListView();
        listView.setBackgroundColor(0xFFFFFFFF);

        ArrayList<ContextMenuItem>items = new ArrayList<ContextMenuItem>();
        // The order added here sets the positions returned in "menu_result": 0, 1 and 2.
        items.add(new ContextMenuItem(getText(R.string.mebook_store_content_menu_item1).toString(),
                R.drawable.mega_013));
        items.add(new ContextMenuItem(getText(R.string.mebook_store_content_menu_item2).toString(),
                R.drawable.mega_014));
        items.add(new ContextMenuItem(getText(R.string.mebook_store_content_menu_item3).toString(),
                R.drawable.mega_015));

        setListAdapter(new ContextMenuAdapter(this, items));

        // The launching intent must carry an extras bundle with this key.
        mBookIndex = getIntent().getExtras().getInt("book_index");
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

        super.onListItemClick(l, v, position, id);

        Bundle bundle = new Bundle();
        bundle.putInt("menu_result", position);
        bundle.putInt("book_index", mBookIndex);

        Intent intent = new Intent();
        intent.putExtras(bundle);

        // One tap sends the result and closes the menu, so only one choice is ever returned.
        setResult(RESULT_OK, intent);

        finish();
    }
}
