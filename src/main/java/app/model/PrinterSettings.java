package app.model;

/**
 * Mutable settings bag; every field starts at its Java default value.
 */
public class PrinterSettings {
    public boolean debug;
    public boolean autoCut;
    public String model;
    public String address;
    public int timeout;
    public String password;
    public String serialNumber;

    public PrinterSettings() {
    }
}
