// Stand-in for Mixin: passes a constant used in the target method through the handler.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.CLASS)
public @interface ModifyConstant {
	String[] method();

	Constant[] constant() default {};

	boolean remap() default true;

	int require() default -1;
}
