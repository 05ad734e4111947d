package tw.com.ralvotra.utility;

/**
 * Turns a postscript into HTML for PostscriptActivity.
 */
public class Util
{
    /**
     * sb holds text on entry; each CR LF or lone LF becomes "<br>".
     */
    public static void replaceCRLF(String text, StringBuilder sb)
    {
        sb.replace(0, sb.length(), text.replaceAll("\r?\n", "<br>"));
    }

    /**
     * "<F=RRGGBB>" becomes "<font color=#RRGGBB>", "</F>" becomes "</font>".
     */
    public static void replaceFontTag(StringBuilder sb)
    {
        String str = sb.toString().replaceAll("<F=([0-9A-Fa-f]{6})>", "<font color=#$1>");
        sb.replace(0, sb.length(), str.replace("</F>", "</font>"));
    }

    /**
     * Removes each reading in braces, "{...}".
     */
    public static void removePhonetic(StringBuilder sb)
    {
        sb.replace(0, sb.length(), sb.toString().replaceAll("\\{[^}]*\\}", ""));
    }
}
