/*
 * Stand-in for org.litepal.annotation.Column of the LitePal library.
 * This is a stand-in: the stand-in LitePal reads it when it builds a model's table.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /**
     * Value saved for the field when it is null. An empty string means no default.
     */
    String defaultValue() default "";

    /**
     * Gives the column a UNIQUE constraint.
     */
    boolean unique() default false;
}
