/*
 * Mutable holder pairing a text label with an on/off flag, both public.
 */
package app.model;

public class FlagValue {
    public String label;
    public boolean enabled;

    public FlagValue() {}
}
