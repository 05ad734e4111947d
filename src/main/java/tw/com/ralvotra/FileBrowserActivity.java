/*
 * Lets the user pick a folder or a file and hands the chosen path back to the starting activity as
 * a result. The intent extras give a mode and a starting path, and getModel builds a
 * FileBrowserModel with a filter chosen by that mode. The model holds the current directory for
 * the whole session. Each list click either moves the model (browseTo or upOneLevel) and rebuilds
 * the adapter through refreshList, or ends the activity with a file path. In directory mode, a
 * button that is enabled only when isContentMebook finds a supported book returns the current
 * folder.
 */
package tw.com.ralvotra;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.util.ArrayList;

import tw.com.ralvotra.mebook.Mebook;
import tw.com.ralvotra.mebook.MebookDataFactory;
import tw.com.ralvotra.mebook.MebookInfo;
import tw.com.ralvotra.utility.IconifiedText;
import tw.com.ralvotra.utility.IconifiedTextListAdapter;
import tw.com.ralvotra.utility.IconifiedTextView;

public class FileBrowserActivity extends ListActivity {

	EditText metFilePath;
	/**
	 * Raw extra kept unchanged, possibly null, so that back or cancel returns exactly what the
	 * caller passed in.
	 */
	String mInitPath;

	FileBrowserModel mModel;
	/**
	 * Reused for every listing; refreshList clears it before refilling it.
	 */
	ArrayList<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();

	public static final int DIR_MODE = 0;
	public static final int PRO_FILE_MODE = 1;
	public static final int MEBOOK_FILE_MODE = 2;
	public static final String MODE_KEY = "mode";
	public static final String CUR_PATH_KEY = "curPath";
	/**
	 * Assigned inside getModel, which must run before the button setup below reads it.
	 */
	int mMode = DIR_MODE;

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_browser);

		View lv = findViewById(R.id.empty);
		getListView().setEmptyView(lv);

		GradientDrawable lvSelector = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						Color.rgb(84, 145, 192), Color.rgb(2, 72, 131) });
		this.getListView().setSelector(lvSelector); // modify list selector background

		metFilePath = (EditText) findViewById(R.id.filePath);

		// getModel yields null for an unknown mode, and the activity then fails to start with the
		// exception below.
		mModel = getModel();
		if (mModel != null) {
			// browse returns null when the start path is not a directory; no adapter is set then,
			// so the empty view stays shown.
			File[] fileList = mModel.browse();
			if (fileList != null) {
				refreshList(fileList);
			}
		} else {
			throw new NullPointerException();
		}

		Button btn = (Button) findViewById(R.id.btnSetMebookPath);
		// The set-path button exists only for folder picking; in the file modes a pick is made by
		// tapping a file.
		if (mMode != DIR_MODE) {
			btn.setVisibility(View.GONE);
		} else {
			String curPath = mModel.getCurrentDirectory().getAbsolutePath();
			btn.setEnabled(isContentMebook(curPath));
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					returnResult(mModel.getCurrentDirectory().getAbsolutePath());
				}
			});
		}
	}

	/**
	 * Initial the browser engine
	 * @return Browser engine
	 */
	private final FileBrowserModel getModel() {
		FileBrowserModel aModel = null;
		Bundle bundle = getIntent().getExtras();

		mInitPath = bundle.getString(CUR_PATH_KEY);
		String filePath = mInitPath;
		if (filePath == null || filePath.length() <= 0) {
			filePath = File.separator;
		}

		int mode = bundle.getInt(MODE_KEY);
		if (PRO_FILE_MODE == mode) {
			// In the .pro mode the extra names a file, so it is cut to its folder:
			// "/sdcard/books/a.pro" becomes "/sdcard/books". A name right under the root, with idx
			// 0, is kept whole.
			int idx = filePath.lastIndexOf('/');
			if (idx > 0) {
				filePath = filePath.substring(0, idx);
			}
		}

		mMode = mode;
		switch (mode) {
		case DIR_MODE:
			aModel = new FileBrowserModel(new File(filePath), new DirFilter());
			break;
		case PRO_FILE_MODE:
			aModel = new FileBrowserModel(new File(filePath), new ProFilter());
			break;
		case MEBOOK_FILE_MODE:
			aModel = new FileBrowserModel(new File(filePath),
					new MebookFilter());
			break;
		default:
			break;
		}

		return aModel;
	}

	/**
	 * Update the IconifiedTextListAdapter
	 * @param [in] fileList 
	 */
	private void refreshList(File[] fileList) {
		String curPathStr = mModel.getCurrentDirectory().getAbsolutePath();
		metFilePath.setText(curPathStr);
		directoryEntries.clear();

		// The root has no parent, so no up entry is shown there.
		if (mModel.getParent() != null) {
			IconifiedText directoryUp = new IconifiedText(
					getString(R.string.up_one_level),
					getResources().getDrawable(R.drawable.folder1));
			directoryEntries.add(directoryUp);
		}

		// Display names are the child paths with the current directory prefix removed: with
		// current "/sdcard", "/sdcard/music" becomes "/music", and the separator check then trims
		// it to "music".
		int currentPathStringLenght = mModel.getCurrentDirectory()
				.getAbsolutePath().length();

		if (fileList != null) {
			for (File file : fileList) {
				String currentFile = file.getPath().substring(
						currentPathStringLenght);
				if (currentFile.startsWith(File.separator))
					currentFile = currentFile.substring(1);

				Drawable currentIcon = null;
				// Icons: directories get folder2, names ending in ".pro" (case-sensitive here) get
				// folder4, and everything else gets folder3.
				if (file.isDirectory()) {
					currentIcon = getResources().getDrawable(R.drawable.folder2);
				} else if (currentFile.endsWith(".pro")) {
					currentIcon = getResources().getDrawable(R.drawable.folder4);
				} else {
					currentIcon = getResources().getDrawable(R.drawable.folder3);
				}
				directoryEntries.add(new IconifiedText(currentFile, currentIcon));
			}
		}

		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(directoryEntries);
		setListAdapter(itla);

		setSelection(0);
	}

	/**
	 * Override method, this method will use when user click the list
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		IconifiedTextView sel = (IconifiedTextView) v;
		String selStr = sel.getText();

		String curPathStr = null;
		Button btn = (Button) findViewById(R.id.btnSetMebookPath);
		File[] fileList = null;
		String oneLevelStr = getString(R.string.up_one_level);

		// The up entry is recognised only by its label text, which is compared with the same
		// string resource used to build it.
		if (selStr.equals(oneLevelStr)) {
			fileList = mModel.upOneLevel();
			curPathStr = mModel.getCurrentDirectory().getAbsolutePath();
			btn.setEnabled(isContentMebook(curPathStr));
		} else if (mMode == DIR_MODE) {
			fileList = mModel.browseTo(selStr);
			curPathStr = mModel.getCurrentDirectory().getAbsolutePath();
			btn.setEnabled(isContentMebook(curPathStr));
		} else {
			// In the file modes a file ends the activity with its absolute path; a directory is
			// entered instead. The hidden button is not updated.
			File f = new File(mModel.getCurrentDirectory(), selStr);
			if (f.isFile()) {
				returnResult(f.getAbsolutePath());
				return;
			}
			// browseTo returns null for a non-directory; refreshList then shows only the up entry.
			fileList = mModel.browseTo(selStr);
		}

		refreshList(fileList);
	}

	/**
	 * Override method, this method will use when user push the key
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and always ends the activity with a result, so it never just
		// cancels.
		boolean handled = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mMode == DIR_MODE) {
				String path = mModel.getCurrentDirectory().getAbsolutePath();
				// On back, a folder that holds a supported book counts as the choice; otherwise
				// the caller gets its original path back.
				if (isContentMebook(path)) {
					returnResult(path);
				} else {
					returnResult(mInitPath);
				}
			} else {
				returnResult(mInitPath);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/**
	 * Return the result to parent Activity class and finish this activity
	 * @param resultPath the path handed back to the caller
	 */
	private void returnResult(String resultPath) {
		Bundle bundle = new Bundle();
		bundle.putString(CUR_PATH_KEY, resultPath);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		// RESULT_OK is sent even when only the initial path, which may be null, is returned.
		this.setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Find a file what might be mebook.
	 * @param path it's a absolute path
	 * @return If we can find mebook in it's return value will be true, otherwise return value is false
	 */
	private boolean isContentMebook(String path) {
		// Lists the ".mp3" files directly in path and stops at the first one that Mebook.isMebook
		// recognises and MebookDataFactory supports. A path that is not a directory gives false.
		boolean ret = false;
		FileBrowserModel aModel = new FileBrowserModel(new File(path),
				new Mp3Filter());
		if (aModel != null) {
			File[] aList = aModel.browse();
			if (aList != null) {
				for (File f : aList) {
					MebookInfo bookInfo = Mebook.isMebook(f.getAbsolutePath());
					if (bookInfo != null
							&& MebookDataFactory.isSupportBook(bookInfo)) {
						ret = true;
						break;
					}
				}
			}
		}

		return ret;
	}

	/**
	 * It will find the *.mp3 in this path.
	 */
	class Mp3Filter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// The match ignores case, so "A.MP3" counts.
			return name.toLowerCase().endsWith(".mp3");
		}
	}

	/**
	 * Find directory that is not hidden
	 */
	class DirFilter implements FileFilter {
		public boolean accept(File file) {
			// Folder mode lists only visible directories, so files never appear there.
			return file.isDirectory() && !file.isHidden();
		}
	}

	/**
	 * It will find the *.pro and has not been hidden directory
	 */
	class ProFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Accepts ".pro" files of any case, plus visible subdirectories to navigate through.
			boolean ret = name.toLowerCase().endsWith(".pro");
			if (!ret) {
				File aDir = new File(dir, name);
				ret = aDir.isDirectory() && !aDir.isHidden();
			}
			return ret;
		}
	}

	/**
	 * It will find the *.pro and hidden directory
	 */
	class MebookFilter implements FilenameFilter {
		public boolean accept(File dir, String name) {
			// Unlike ProFilter, this keeps only hidden subdirectories besides ".pro" files;
			// visible folders are not listed.
			boolean ret = name.toLowerCase().endsWith(".pro");
			if (!ret) {
				File aDir = new File(dir, name);
				ret = aDir.isDirectory() && aDir.isHidden();
			}
			return ret;
		}
	}
}
