package tw.com.ralvotra;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

/**
 * Holds the current directory and at most one filter. The constructor picks which kind, and
 * neither means list everything.
 */
class FileBrowserModel {

	private File mCurrentDirectory;
	private FilenameFilter mFilenameFilter = null;
	private FileFilter mFileFilter = null;

	/**
	 * A browser engine of FileBrowserActivity class.
	 * @param aDirectory The base path of this browser
	 * @param filter The filter of File class
	 * @see File
	 * @see FilenameFilter
	 */
	public FileBrowserModel(File aDirectory, FilenameFilter filter) {
		mCurrentDirectory = aDirectory;
		mFilenameFilter = filter;
	}

	public FileBrowserModel(File aDirectory, FileFilter filter) {
		mCurrentDirectory = aDirectory;
		mFileFilter = filter;
	}

	public FileBrowserModel() {
		// The cast selects the FilenameFilter overload, since a bare null would be ambiguous.
		this(new File(File.separator), (FilenameFilter) null);
	}

	public FileBrowserModel(File aDirectory) {
		this(aDirectory, (FilenameFilter) null);
	}

	public FileBrowserModel(FilenameFilter filter) {
		this(new File(File.separator), filter);
	}

	public FileBrowserModel(FileFilter filter) {
		this(new File(File.separator), filter);
	}

	/**
	 * Browse current directory
	 * @return If we browse OK, return value is the array of current file, otherwise return value is null.
	 */
	public File[] browse() {
		return browseTo(mCurrentDirectory);
	}

	/**
	 * Browse to some path
	 * @param [in] aDirectory
	 * @return If we browse OK, return value is the array of current file, otherwise return value is null.
	 */
	public File[] browseTo(String aDirectory) {
		File aDir = new File(mCurrentDirectory, aDirectory);
		return browseTo(aDir);
	}

	public final File[] browseTo(File aDirectory) {
		File[] aList = null;
		// Moves only on success. A non-directory returns null and leaves the current directory
		// unchanged.
		if (aDirectory.isDirectory()) {
			mCurrentDirectory = aDirectory;
			// listFiles can still return null, for example for an unreadable directory.
			if (mFilenameFilter == null && mFileFilter == null) {
				aList = aDirectory.listFiles();
			} else if (mFilenameFilter != null) {
				aList = aDirectory.listFiles(mFilenameFilter);
			} else {
				aList = aDirectory.listFiles(mFileFilter);
			}
		}

		return aList;
	}

	/**
	 * Browse to parent path that of current path.
	 * @return If we browse OK, return value is the array of current file, otherwise return value is null.
	 */
	public File[] upOneLevel() {
		File[] files = null;
		// At the root this returns null and stays put.
		if (mCurrentDirectory.getParent() != null) {
			files = browseTo(mCurrentDirectory.getParentFile());
		}

		return files;
	}

	/**
	 * Returns a File object refer to current directory.
	 * @see File
	 */
	final public File getCurrentDirectory() {
		return mCurrentDirectory;
	}

	/**
	 * Returns a File object refer to parent directory.
	 * @see File
	 */
	final public File getParent() {
		return mCurrentDirectory.getParentFile();
	}
}
