/*
 * Keeps one int level per vocable index and finds the next or previous index whose level is 2, 1,
 * 0, or anything but 2. Each search scans away from the given index and, finding nothing, scans
 * the whole array once more from the far end, so a match anywhere is found and -1 means none
 * exists. The array is used by reference and comes from a constructor or attach; the no-arg
 * constructor leaves it null, so attach must come before any other call.
 */
package tw.com.ralvotra.utility;

public class SyLevelArray
{
    /**
     * Shared with the array passed in, so set writes into the caller's array and outside writes
     * are seen here.
     */
    int[] mLevelArr;


    public SyLevelArray()
    {
        mLevelArr = null;
    }

    public SyLevelArray(int[] arr)
    {
        mLevelArr = arr;
    }

    /**
     * A new array starts at level 0 everywhere, so every index matches getNextUnknow.
     */
    public SyLevelArray(int max)
    {
        mLevelArr = new int[max];
    }

    public void attach(int arr[])
    {
        mLevelArr = arr;
    }

    /**
     * Get the array size.
     * 
     * @return the number of vocable.
     * */
    public int getLength()
    {
        // Throws NullPointerException while no array is attached.
        return mLevelArr.length;
    }

    /**
     * Set level into array.
     * 
     * @param index
     *            the vocable index.
     * @param level
     *            the vocable level.
     * */
    public void set(int index, int level)
    {
        mLevelArr[index] = level;
    }

    /**
     * Get the vocable level.
     * 
     * @param index
     *            vocable index.
     * @return the vocable level.
     * */
    public int get(int index)
    {
        return mLevelArr[index];
    }

    /**
     * The wrap scan from -1 covers the start index too: for levels [0,2,0] and index 1 the forward
     * scan finds nothing and the restart returns 1. index must be at least -1, or arr is read at a
     * negative position; the restart passes -1, which ends the recursion.
     */
    public int getNextKnow(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        int[] arr = mLevelArr;
        for (int i = index + 1; i < size; ++i)
        {
            if (2 == arr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && -1 != index)
        {
            ret = getNextKnow(-1);
        }
        return ret;
    }

    /**
     * Same wrap-around scan as getNextKnow, matching level 1.
     */
    public int getNextHalf(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        int[] arr = mLevelArr;
        for (int i = index + 1; i < size; ++i)
        {
            if (1 == arr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && -1 != index)
        {
            ret = getNextHalf(-1);
        }
        return ret;
    }

    /**
     * Same wrap-around scan, matching level 0.
     */
    public int getNextUnknow(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        int[] arr = mLevelArr;
        for (int i = index + 1; i < size; ++i)
        {
            if (0 == arr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && -1 != index)
        {
            ret = getNextUnknow(-1);
        }
        return ret;
    }

    /**
     * Matches any value other than 2, so levels outside 0 to 2 also count.
     */
    public int getNextUnknowOrHalf(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        int[] arr = mLevelArr;
        for (int i = index + 1; i < size; ++i)
        {
            if (2 != arr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && -1 != index)
        {
            ret = getNextUnknowOrHalf(-1);
        }
        return ret;
    }

    /**
     * Scans downward from index - 1 and, finding nothing, restarts once from the length: for
     * levels [2,0,0] and index 0 the first scan is empty and the restart returns 0. index must not
     * exceed the length, or the scan reads past the end.
     */
    public int getPrevKnow(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        for (int i = index - 1; i >= 0; --i)
        {
            if (2 == mLevelArr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && size != index)
        {
            ret = getPrevKnow(size);
        }
        return ret;
    }

    public int getPrevHalf(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        for (int i = index - 1; i >= 0; --i)
        {
            if (1 == mLevelArr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && size != index)
        {
            ret = getPrevHalf(size);
        }
        return ret;
    }

    public int getPrevUnknow(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        for (int i = index - 1; i >= 0; --i)
        {
            if (0 == mLevelArr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && size != index)
        {
            ret = getPrevUnknow(size);
        }
        return ret;
    }

    public int getPrevUnknowOrHalf(int index)
    {
        int ret = -1;
        int size = mLevelArr.length;
        for (int i = index - 1; i >= 0; --i)
        {
            if (2 != mLevelArr[i])
            {
                ret = i;
                break;
            }
        }
        if (-1 == ret && size != index)
        {
            ret = getPrevUnknowOrHalf(size);
        }
        return ret;
    }

    /**
     * Starting from -1 scans the whole array forward without a second pass.
     */
    public int getFirstUnknow()
    {
        return getNextUnknow(-1);
    }

    public int getFirstHalf()
    {
        return getNextHalf(-1);
    }

    public int getFirstUnknowOrHalf()
    {
        return getNextUnknowOrHalf(-1);
    }

    public int getFirstKnow()
    {
        return getNextKnow(-1);
    }

    /**
     * Starting from the length scans the whole array backward without a second pass; an empty
     * array gives -1.
     */
    public int getLastUnknow()
    {
        return getPrevUnknow(mLevelArr.length);
    }

    public int getLastHalf()
    {
        return getPrevHalf(mLevelArr.length);
    }

    public int getLastUnknowOrHalf()
    {
        return getPrevUnknowOrHalf(mLevelArr.length);
    }

    public int getLastKnow()
    {
        return getPrevKnow(mLevelArr.length);
    }
}
