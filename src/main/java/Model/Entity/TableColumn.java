/*
 * Marks a field or method with its database column name and a show flag. RUNTIME retention keeps
 * it readable through reflection.
 */
package Model.Entity;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD , ElementType.METHOD})
public @interface TableColumn {
    String column_name();
    boolean isShow();
}
