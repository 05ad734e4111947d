/*
 * Shows the postscript text from the intent extra "ps_index", formatted as HTML with line breaks
 * and font tags rewritten, and closes with RESULT_OK when Back is pressed.
 */
package tw.com.ralvotra;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.widget.TextView;

import tw.com.ralvotra.utility.Util;

/**
 * 顯示附註內容的畫面
 */
public class PostscriptActivity extends Activity 
{
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.postscript); 
		
		// The intent must carry both extras, because bookID is used without a check in formatPs
		// whenever the text is non-empty.
		Bundle extras = this.getIntent()
			.getExtras();
		String strPs = extras.getString("ps_index");
		String bookID = extras.getString("bk_id");
		
		TextView tvPs = (TextView)this.findViewById(R.id.ps_area);
		tvPs.setText(formatPs(strPs, bookID));		
	}
	
	/**
	 * 將傳入的字串轉換可用的 HTML TAG, 以及處理 CR + LF
	 * <B>參數</B> : 
	 * 1. psText : 保存著原始的文字 
	 * 2. bookID : 考慮有些書又有更進階的排版來著
	 * <B>回傳</B> : 格式化的文字
	 */
	private CharSequence formatPs(String psText, String bookID)
	{
		// For null or empty text this empty string is returned as it is, and no HTML parsing is
		// done.
		String replaceStr = ""; 
		if(psText != null && psText.length() > 0)
		{
			StringBuilder sb = new StringBuilder(psText);
			
			Util.replaceCRLF(psText, sb);
			Util.replaceFontTag(sb);
			// Phonetic markup is removed only for the book whose ID is exactly BK_BASICU.
			if(bookID.compareTo("BK_BASICU") == 0)
			{
				Util.removePhonetic(sb);	
			}

			replaceStr = sb.toString();		
			return Html.fromHtml(replaceStr);
		}
		else
			return replaceStr;
	}	
	
	/**
	 * 當使用者按退時,結束此 Activity
	 * <p>參數: 
	 * 1. keyCode : 按下的按鍵代碼
	 * 2. event   : 按鍵事件物件
	 * <p>回傳: 已處理為 true, 否則為預設處理的結果
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back sets RESULT_OK before finishing, and any other key falls through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			this.setResult(Activity.RESULT_OK);
			this.finish();
			return true;        
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
