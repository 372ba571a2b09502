/*
 * Checked exception with a message; the no-argument form sets quiet and leaves the message null,
 * and toString then returns that null.
 */
package wel.csvnotepad;

class ParserException extends Exception {
    private String msg;
    private boolean quiet;

    public ParserException() {
        quiet = true;
    }

    public ParserException(String message) {
        super(message);
        msg = message;
    }

    public ParserException(Object message) {
        super(message.toString());
        msg = message.toString();
    }

    public boolean isQuiet() {
        return quiet;
    }

    @Override
    public String toString() {
        return msg;
    }
}
