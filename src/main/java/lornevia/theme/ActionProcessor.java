/*
 * A runtime-retained annotation naming a CoordinatorBehavior subclass, readable through
 * reflection.
 */
package lornevia.theme;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ActionProcessor {
    Class<? extends CoordinatorBehavior> processorClass();
}
