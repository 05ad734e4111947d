package tw.com.ralvotra.mebook;

public class SyTime<T>
{
	private T mValue;

	public SyTime( T value )
	{
		mValue = value;
	}

	public T getValue()
	{
		return mValue;
	}
}
