// Stand-in for Mixin: an injection point (HEAD, TAIL, RETURN, INVOKE with its target).
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface At {
	String value();

	String target() default "";

	boolean remap() default true;
}
