/*
 * Builds a read-only summary screen from static state held by MeReaderActivity: database-wide
 * counts of words at level 2 (known) and level 1 (half known), the length of the current sentence
 * array, and the same two counts for the current book tallied from the level array. mDB,
 * mSentenceArr and mLevelArr are read directly, so they must be filled before this activity opens.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import tw.com.ralvotra.mebook.SySentence;
import tw.com.ralvotra.utility.SyLevelArray;
import tw.com.ralvotra.utility.VocDBHelper;

/**
 * 顯示記分本中的內容(有多少記住或半記住的單字)
 */
public class MinuteBookActivity extends Activity
{
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.minute_book); 
		
		GradientDrawable backgroundGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, 
				new int[]{0xffeeeeee, 0xffffffff});
		View mainView = this.findViewById(R.id.minute_book_view); 
    	mainView.setBackgroundDrawable(backgroundGradient);
		
		// 顯示總共有多少的記住、半記住的單字
		VocDBHelper vocDB = MeReaderActivity.mDB;
		// Level 2 is counted as known and level 1 as half known, and the same codes are tallied
		// per book below.
		long rowCount = vocDB.queryCount(2);
		EditText txtItem = (EditText)this.findViewById(R.id.totoal_know);
		String text = getText(R.string.minute_book_know) + ": " + rowCount;
		txtItem.setText(text);
		
		rowCount = vocDB.queryCount(1);
		txtItem = (EditText)this.findViewById(R.id.total_half);
		text = getText(R.string.minute_book_half) + ": " + rowCount;
		txtItem.setText(text);
		
		SySentence[] sentenceArr = MeReaderActivity.mSentenceArr;
		rowCount = sentenceArr.length;
		txtItem = (EditText)this.findViewById(R.id.cur_book_words);
		text = getText(R.string.minute_book_total) + ": " + rowCount;
		txtItem.setText(text);	
		
		// 計算現在的書中認識與半認識的單字數量
		int cntKnow = 0;
		int cntHalf = 0;
		SyLevelArray levelArr = MeReaderActivity.mLevelArr;
		// The loop is bounded by the sentence array's length and reads the level array at the same
		// index, so the level array needs at least that many entries. Levels other than 1 or 2
		// count toward neither total; for example, levels 2,1,0,2 give cntKnow 2 and cntHalf 1.
		for(int i = 0, iCount = sentenceArr.length; i < iCount; i++)
		{
			int element = levelArr.get(i); 
			switch (element)
			{
				case 1:
					cntHalf++;
					break;
					
				case 2:
					cntKnow++;
					break;				
			}
		}
		
		// 使用者認識的 & 使用者半認識的
		txtItem = (EditText)this.findViewById(R.id.cur_know);
		text = getText(R.string.minute_book_know) + ": " + cntKnow;
		txtItem.setText(text);
		txtItem = (EditText)this.findViewById(R.id.cur_half);
		text = getText(R.string.minute_book_half) + ": " + cntHalf;
		txtItem.setText(text);
	}
}
