/*
 * Mutable status record: a code, a message and optional progress; the two-argument constructor
 * turns progress display off, and progress starts at 0.
 */
package data;

public final class ExchangeStatus {

    public int status;
    public String message;
    public boolean showProgress;
    public int progress;

    public ExchangeStatus(String message, int status) {
        this(message, status, false);
    }

    public ExchangeStatus(String message, int status, boolean showProgress) {
        this.status = status;
        this.message = message;
        this.showProgress = showProgress;
    }

}
