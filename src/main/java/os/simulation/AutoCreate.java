/*
 * Runtime annotation on nested Item classes whose value launch passes to that class's manager
 * createNewItems.
 */
package os.simulation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface AutoCreate {
    int value() default Integer.MAX_VALUE;
}
