/*
 * Outcome of a printer call: a success flag plus a message string, both public and set by the
 * constructor.
 */
package app.model;

public class PrintResult {
    public boolean success;
    public String message;

    public PrintResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }
}
