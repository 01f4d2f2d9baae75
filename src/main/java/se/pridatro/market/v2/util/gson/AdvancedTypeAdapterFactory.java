package se.pridatro.market.v2.util.gson;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Gson factory for the annotations of this package: a class marked {@link SerializedAsWrapped} is
 * written as {"Name": {...}} and read back from that form, and a {@link Required} field that is
 * missing or null after reading fails the parse with a JsonSyntaxException.
 */
public class AdvancedTypeAdapterFactory implements TypeAdapterFactory {

    /**
     * The class is wrapped in an object with the single property {@code value}, e.g.
     * {@code @SerializedAsWrapped("LogReq")} gives {"LogReq": {"msg": "..."}}.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    public @interface SerializedAsWrapped {
        String value();
    }

    private final boolean checkRequired;

    /**
     * Honours both annotations.
     */
    public AdvancedTypeAdapterFactory() {
        this(true);
    }

    /**
     * @param checkRequired false reads objects with missing {@link Required} fields too (wrapping
     *                      still applies).
     */
    public AdvancedTypeAdapterFactory(boolean checkRequired) {
        this.checkRequired = checkRequired;
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<? super T> rawType = type.getRawType();
        SerializedAsWrapped wrapped = rawType.getAnnotation(SerializedAsWrapped.class);
        List<Field> requiredFields = checkRequired ? getRequiredFields(rawType) : new ArrayList<>();
        if (wrapped == null && requiredFields.isEmpty()) {
            return null;
        }
        TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        String wrapperName = wrapped != null ? wrapped.value() : null;

        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null || wrapperName == null) {
                    delegate.write(out, value);
                    return;
                }
                out.beginObject();
                out.name(wrapperName);
                delegate.write(out, value);
                out.endObject();
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value;
                if (wrapperName == null) {
                    value = delegate.read(in);
                } else if (in.peek() == JsonToken.NULL) {
                    in.nextNull();
                    return null;
                } else {
                    value = null;
                    boolean found = false;
                    in.beginObject();
                    while (in.hasNext()) {
                        String name = in.nextName();
                        if (!found && wrapperName.equals(name)) {
                            value = delegate.read(in);
                            found = true;
                        } else {
                            in.skipValue();
                        }
                    }
                    in.endObject();
                    if (!found) {
                        throw new JsonSyntaxException("Missing wrapper \"" + wrapperName + "\" for " + rawType.getName());
                    }
                }
                if (value != null) {
                    checkRequiredFields(value, requiredFields);
                }
                return value;
            }
        };
    }

    private static void checkRequiredFields(Object value, List<Field> requiredFields) {
        for (Field field : requiredFields) {
            Object fieldValue;
            try {
                fieldValue = field.get(value);
            } catch (IllegalAccessException e) {
                throw new JsonSyntaxException(e);
            }
            if (fieldValue == null) {
                throw new JsonSyntaxException("Missing required field \"" + field.getName() + "\" in "
                        + value.getClass().getName());
            }
        }
    }

    private static List<Field> getRequiredFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(Required.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
