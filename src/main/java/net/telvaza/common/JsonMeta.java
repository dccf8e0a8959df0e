package net.telvaza.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation telling {@link Jsonifier} how to read and write a field
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonMeta {

	/**
	 * Marks "no class given"
	 */
	final class DefaultClass {
		// empty
	}

	/**
	 * Marks "no parser given"
	 */
	@SuppressWarnings("rawtypes")
	interface DefaultParserClass extends Parser {
		// empty
	}

	/**
	 * @return whether the field must be present in the JSON and non-null in the object
	 */
	boolean mandatory() default false;

	/**
	 * @return The concrete class to create for this field
	 */
	Class<?> type() default DefaultClass.class;

	/**
	 * @return The class of the elements of a collection, or of the values of a map
	 */
	Class<?> elementType() default DefaultClass.class;

	/**
	 * @return The {@link Parser} that turns the value (or each element) into a String and back
	 */
	@SuppressWarnings("rawtypes")
	Class<? extends Parser> parser() default DefaultParserClass.class;

	/**
	 * @return The {@link Parser} for the keys of a map
	 */
	@SuppressWarnings("rawtypes")
	Class<? extends Parser> keyParser() default DefaultParserClass.class;
}
