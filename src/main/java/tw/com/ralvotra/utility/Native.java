/*
 * Binds hideCertainWords to a native library loaded when the class initializes.
 */
package tw.com.ralvotra.utility;

public class Native
{
    static
    {
        System.loadLibrary("native");
    }

    public native static String hideCertainWords(String text, int wordIndex, int num);
}
