/*
 * Declares an empty public class with no fields or methods.
 */
package calravia.cloudabull.com.usblibrary;

public class Text {
}
