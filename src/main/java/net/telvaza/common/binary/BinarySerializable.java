package net.telvaza.common.binary;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for marking classes and fields as serializable
 */
@Target({ElementType.TYPE, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface BinarySerializable {

	interface DefaultBinarySerializer extends BinarySerializer {
		// empty
	}

	/**
	 * @return The class of the {@link BinarySerializer} to use on this class
	 */
	@SuppressWarnings("rawtypes")
	Class<? extends BinarySerializer> value() default DefaultBinarySerializer.class;
}
