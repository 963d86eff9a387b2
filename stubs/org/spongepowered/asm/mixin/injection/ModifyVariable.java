// Stand-in for Mixin: passes a target method's argument through the handler.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ModifyVariable {
	String[] method();

	At at();

	int ordinal() default -1;

	boolean argsOnly() default false;

	boolean remap() default true;
}
