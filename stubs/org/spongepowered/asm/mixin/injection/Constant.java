// Stand-in for Mixin: the constant a @ModifyConstant handler replaces.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Constant {
	int intValue() default 0;

	String stringValue() default "";
}
