/*
 * Image book whose tree items are plain SyItem instances created by getT.
 */
package tw.com.ralvotra.mebook;

public class SyImageBook<T> extends SyBook<T> {
	
	public SyImageBook(int encType) {
		super(encType);
	}

	@Override
	protected T getT() {
		return (T) new SyItem();
	}

	public SyItem getData(String id) {
		return null;
	}

}
