/*
 * Checked exception for a file that is not a book, a missing book in attach, or an unset key
 * state, with an optional message.
 */
package tw.com.ralvotra.mebook;

public class MebookException extends Exception {

    private static final long serialVersionUID = 3839266426180484420L;

    public MebookException() {
        super();
    }

    public MebookException(String desc) {
        super(desc);
    }
}
