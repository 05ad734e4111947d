package tw.com.ralvotra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;

import tw.com.ralvotra.mebook.Mebook;
import tw.com.ralvotra.mebook.MebookData;
import tw.com.ralvotra.mebook.MebookException;
import tw.com.ralvotra.mebook.SyContent;
import tw.com.ralvotra.mebook.SyItem;
import tw.com.ralvotra.mebook.SyParser;
import tw.com.ralvotra.mebook.SySentence;
import tw.com.ralvotra.utility.SyLevelArray;
import tw.com.ralvotra.utility.VocDBHelper;

/**
 * 閱讀器: shows the book's sentences in step with its mp3.
 */
public class MeReaderActivity extends Activity {

    private static final int MENU_LEVEL = Menu.FIRST;
    private static final int MENU_MINUTE_BOOK = Menu.FIRST + 1;
    private static final int MENU_PS = Menu.FIRST + 2;

    static SySentence[] mSentenceArr;
    static SyLevelArray mLevelArr;
    static VocDBHelper mDB;

    Mebook mBook = new Mebook();
    SyContent mContent;
    int mIndex;
    String mBookPath;
    PlayerService.LocalBinder mPlayer;

    private IPlayerServiceCallback mCallback = new IPlayerServiceCallback.Stub() {
        public void timeChanged(final long time) {
            runOnUiThread(new Runnable() {
                public void run() {
                    showTime(time);
                }
            });
        }
    };

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPlayer = (PlayerService.LocalBinder) service;
            mPlayer.setCallback(mCallback);
            try {
                mPlayer.open(mBookPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mPlayer = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mereader);

        mBookPath = getIntent().getStringExtra("book_path");
        try {
            mBook.load(Mebook.isMebook(mBookPath));
            SyItem article = mBook.getData().getData(MebookData.ARTICLE, Mebook.SY_PLAN_BOOK);
            mContent = new SyParser().getContent(article.toString());
        } catch (MebookException e) {
            e.printStackTrace();
            finish();
            return;
        }
        mSentenceArr = new SySentence[mContent.getTotalSentence()];
        mContent.getSentenceArr(mSentenceArr);

        mDB = new VocDBHelper(this);
        mLevelArr = new SyLevelArray(mSentenceArr.length);
        for (int i = 0; i < mSentenceArr.length; i++) {
            mLevelArr.set(i, mDB.getLevel(mSentenceArr[i].mData.get(1)));
        }

        showSentence(0);
        bindService(new Intent(this, PlayerService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (mContent != null) {
            unbindService(mConnection);
        }
        super.onDestroy();
    }

    void showSentence(int index) {
        mIndex = index;
        SySentence sentence = mSentenceArr[index];
        ((TextView) findViewById(R.id.mereader_org_area)).setText(sentence.mData.get(1));
        ((TextView) findViewById(R.id.mereader_trl_area)).setText(sentence.mData.get(2));

        String chapter = "";
        if (sentence.mChapterIndex < mContent.mChapter.size()) {
            chapter = mContent.mChapter.get(sentence.mChapterIndex).mName;
        }
        ((TextView) findViewById(R.id.mereader_chapter_name)).setText(chapter);

        ImageView pic = (ImageView) findViewById(R.id.mereader_pic_area);
        pic.setImageDrawable(null);
        if (sentence.isValidPic()) {
            try {
                SyItem item = mBook.getData().getData(sentence.mData.get(6), Mebook.IMG_BOOK);
                if (item != null) {
                    pic.setImageDrawable(item.toDrawable());
                }
            } catch (MebookException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the sentence whose begin <= time < end.
     */
    void showTime(long time) {
        for (int i = 0; i < mSentenceArr.length; i++) {
            SySentence sentence = mSentenceArr[i];
            if (sentence.getBeginTime() <= time && time < sentence.getEndTime()) {
                if (i != mIndex) {
                    showSentence(i);
                }
                break;
            }
        }
    }

    private void moveTo(int index) {
        if (index >= 0 && index < mSentenceArr.length) {
            showSentence(index);
            mPlayer.seekTo(mSentenceArr[index].getBeginTime());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.player, menu);
        menu.add(Menu.NONE, MENU_LEVEL, Menu.NONE, R.string.mereader_level_setting_title);
        menu.add(Menu.NONE, MENU_MINUTE_BOOK, Menu.NONE, R.string.minute_book_title);
        menu.add(Menu.NONE, MENU_PS, Menu.NONE, R.string.ps_title);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.play:
                mPlayer.play();
                break;
            case R.id.pause:
                mPlayer.pause();
                break;
            case R.id.stop:
                mPlayer.stop();
                break;
            case R.id.prev:
                moveTo(mIndex - 1);
                break;
            case R.id.next:
                moveTo(mIndex + 1);
                break;
            case MENU_LEVEL:
                showLevelDialog();
                break;
            case MENU_MINUTE_BOOK:
                startActivity(new Intent(this, MinuteBookActivity.class));
                break;
            case MENU_PS:
                showPostscript();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Items: known (2), half (1), unknown (0).
     */
    private void showLevelDialog() {
        CharSequence[] items = {
                getText(R.string.mereader_level_setting_item1),
                getText(R.string.mereader_level_setting_item2),
                getText(R.string.mereader_level_setting_item3) };
        new AlertDialog.Builder(this)
        .setTitle(R.string.mereader_level_setting_title)
        .setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int level = 2 - which;
                mDB.setLevel(mSentenceArr[mIndex].mData.get(1), level);
                mLevelArr.set(mIndex, level);
            }
        })
        .show();
    }

    private void showPostscript() {
        SySentence sentence = mSentenceArr[mIndex];
        if (sentence.isDataValid(4)) {
            Intent it = new Intent(this, PostscriptActivity.class);
            it.putExtra("ps_index", mContent.mPostscript.getData(Integer.valueOf(sentence.mData.get(4))));
            it.putExtra("bk_id", mBook.getHeader().mBookID);
            startActivity(it);
        }
    }
}
