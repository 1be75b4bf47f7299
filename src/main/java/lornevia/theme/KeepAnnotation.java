package lornevia.theme;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class that is reached by name or over a binder and must keep its name and members.
 */
@Documented
@Retention(RetentionPolicy.CLASS)
public @interface KeepAnnotation {
}
