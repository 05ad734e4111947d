/*
 * Names the vocable table and its voc and level columns, on top of BaseColumns.
 */
package tw.com.ralvotra.utility;

import android.provider.BaseColumns;

public interface Constants extends BaseColumns
{
	public static final String TABLE_NAME = "vocable";

	public static final String VOCABLE = "voc";

	public static final String LEVEL = "level";

}
