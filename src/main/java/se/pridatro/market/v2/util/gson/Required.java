package se.pridatro.market.v2.util.gson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that must be present in the JSON. A Gson built with {@link AdvancedTypeAdapterFactory}
 * fails the parse (JsonSyntaxException) when the field is missing or null.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
