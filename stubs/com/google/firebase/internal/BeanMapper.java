// Stand-in helper for the Firebase libraries: maps plain values (maps, lists, numbers, strings, booleans)
// to the app's model classes and back, the way the Realtime Database and Firestore do it:
// public fields, getters and setters, an Exclude annotation, an IgnoreExtraProperties annotation.
package com.google.firebase.internal;

import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BeanMapper {

    /** Makes the library's own exception type for a mapping failure. */
    public interface Errors {
        RuntimeException error(String message);
    }

    private final Class<? extends Annotation> mExclude;
    private final Class<? extends Annotation> mIgnoreExtra;
    private final Class<?>[] mPassThrough;
    private final Errors mErrors;
    private final Map<Class<?>, BeanInfo> mBeans = new HashMap<>();

    public BeanMapper(Class<? extends Annotation> exclude, Class<? extends Annotation> ignoreExtra,
                      Errors errors, Class<?>... passThrough) {
        mExclude = exclude;
        mIgnoreExtra = ignoreExtra;
        mErrors = errors;
        mPassThrough = passThrough;
    }

    // ---------------------------------------------------------------- Java object -> plain value

    /** Turns a value or a bean into plain values: null, String, Boolean, Number, Map, List. */
    public Object serialize(Object o) {
        // Every Number passes here. Firestore's own mapper accepts only Integer, Long, Float and
        // Double, and throws for Short, Byte, BigDecimal and other Number types.
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Number) {
            return o;
        }
        // Firestore's mapper refuses a Character instead, asking for a String.
        if (o instanceof Character) {
            return o.toString();
        }
        for (Class<?> c : mPassThrough) {
            if (c.isInstance(o)) {
                return o;
            }
        }
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw mErrors.error("Maps with non-string keys are not supported");
                }
                out.put((String) e.getKey(), serialize(e.getValue()));
            }
            return out;
        }
        // Any Collection, a Set too, becomes a list here, whereas Firestore serializes only Lists
        // and throws for other collections.
        if (o instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                out.add(serialize(item));
            }
            return out;
        }
        if (o.getClass().isArray()) {
            throw mErrors.error("Serializing Arrays is not supported, please use Lists instead");
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        BeanInfo info = bean(o.getClass());
        Map<String, Object> out = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, Method> e : info.getters.entrySet()) {
                out.put(e.getKey(), serialize(e.getValue().invoke(o)));
            }
            for (Map.Entry<String, Field> e : info.fields.entrySet()) {
                if (!out.containsKey(e.getKey())) {
                    out.put(e.getKey(), serialize(e.getValue().get(o)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw mErrors.error("Could not serialize " + o.getClass().getName() + ": " + e);
        }
        return out;
    }

    // ---------------------------------------------------------------- plain value -> Java object

    @SuppressWarnings("unchecked")
    public <T> T deserialize(Object value, Type type) {
        return (T) convert(value, type);
    }

    private Object convert(Object value, Type type) {
        if (type instanceof WildcardType) {
            Type[] upper = ((WildcardType) type).getUpperBounds();
            return convert(value, upper.length > 0 ? upper[0] : Object.class);
        }
        if (type instanceof GenericArrayType) {
            throw mErrors.error("Deserializing to arrays is not supported, please use Lists instead");
        }
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (raw == Object.class) {
            return value;
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            throw failed(value, "String");
        }
        if (raw == Boolean.class || raw == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            throw failed(value, "boolean");
        }
        if (raw == Integer.class || raw == int.class) {
            long l = wholeNumber(value, "int");
            if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
                throw mErrors.error("Numeric value out of 32-bit integer range: " + value);
            }
            return (int) l;
        }
        if (raw == Long.class || raw == long.class) {
            return wholeNumber(value, "long");
        }
        // Firestore refuses to deserialize into short or byte. Here the whole number is cast
        // without a range check, so 70000 becomes the short 4464.
        if (raw == Short.class || raw == short.class) {
            return (short) wholeNumber(value, "short");
        }
        if (raw == Byte.class || raw == byte.class) {
            return (byte) wholeNumber(value, "byte");
        }
        if (raw == Double.class || raw == double.class) {
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
            throw failed(value, "double");
        }
        if (raw == Float.class || raw == float.class) {
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
            throw failed(value, "float");
        }
        if (raw.isEnum()) {
            if (value instanceof String) {
                for (Object constant : raw.getEnumConstants()) {
                    if (((Enum<?>) constant).name().equals(value)) {
                        return constant;
                    }
                }
                throw mErrors.error("Could not find enum value of " + raw.getName() + " for value \"" + value + "\"");
            }
            throw failed(value, raw.getName());
        }
        if (raw.isArray()) {
            throw mErrors.error("Deserializing to arrays is not supported, please use Lists instead");
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = Object.class;
            if (type instanceof ParameterizedType) {
                Type[] args = ((ParameterizedType) type).getActualTypeArguments();
                if (args[0] != String.class && !(args[0] instanceof WildcardType)) {
                    throw mErrors.error("Only Maps with string keys are supported, but found Map with key type " + args[0]);
                }
                valueType = args[1];
            }
            // A list becomes a map keyed by index with null items left out, so [a, null, c] gives
            // {"0": a, "2": c}. Firestore expects a map here and throws for a list.
            Map<String, Object> source = asMap(value, raw);
            Map<String, Object> out = newMap(raw);
            for (Map.Entry<String, Object> e : source.entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), valueType));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            // A target such as Collection<String> gets an ArrayList here, whereas Firestore
            // accepts only List targets and throws for other collection types.
            if (!raw.isAssignableFrom(ArrayList.class)) {
                throw mErrors.error("Only Lists are supported, but found " + raw.getName());
            }
            if (!(value instanceof List)) {
                throw mErrors.error("Expected a List while deserializing, but got a " + value.getClass());
            }
            Type itemType = Object.class;
            if (type instanceof ParameterizedType) {
                itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
            }
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) value) {
                out.add(convert(item, itemType));
            }
            return out;
        }
        if (raw.isInstance(value) && !(value instanceof Map) && !(value instanceof List)) {
            return value;
        }
        return toBean(value, raw);
    }

    private Object toBean(Object value, Class<?> raw) {
        if (!(value instanceof Map)) {
            throw mErrors.error("Can't convert object of type " + value.getClass().getName() + " to type " + raw.getName());
        }
        BeanInfo info = bean(raw);
        if (info.constructor == null) {
            throw mErrors.error("Class " + raw.getName() + " does not define a no-argument constructor. If you are using ProGuard, make sure these constructors are not stripped.");
        }
        Object bean;
        try {
            bean = info.constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw mErrors.error("Could not create an instance of " + raw.getName() + ": " + e);
        }
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            String name = String.valueOf(e.getKey());
            Method setter = info.setters.get(name);
            Field field = info.fields.get(name);
            try {
                if (setter != null) {
                    Type t = setter.getGenericParameterTypes()[0];
                    Object v = convert(e.getValue(), t);
                    if (v != null || !rawClass(t).isPrimitive()) {
                        setter.invoke(bean, v);
                    }
                } else if (field != null) {
                    Object v = convert(e.getValue(), field.getGenericType());
                    if (v != null || !field.getType().isPrimitive()) {
                        field.set(bean, v);
                    }
                } else if (!info.ignoreExtra) {
                    Log.w("ClassMapper", "No setter/field for " + name + " found on class " + raw.getName());
                }
            } catch (ReflectiveOperationException ex) {
                throw mErrors.error("Could not set " + name + " on " + raw.getName() + ": " + ex);
            }
        }
        return bean;
    }

    // ---------------------------------------------------------------- helpers

    private long wholeNumber(Object value, String typeName) {
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            // A fraction is refused here, so 2.5 fails for int or long, whereas Firestore's mapper
            // truncates a Double instead, giving 2.
            if (d == Math.rint(d) && !Double.isInfinite(d)) {
                return (long) d;
            }
        }
        throw failed(value, typeName);
    }

    private RuntimeException failed(Object value, String typeName) {
        return mErrors.error("Failed to convert value of type " + value.getClass().getName() + " to " + typeName);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> asMap(Object value, Class<?> target) {
        if (value instanceof Map) {
            return (Map<String, Object>) value;
        }
        if (value instanceof List) {
            Map<String, Object> out = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) != null) {
                    out.put(String.valueOf(i), list.get(i));
                }
            }
            return out;
        }
        throw mErrors.error("Can't convert object of type " + value.getClass().getName() + " to type " + target.getName());
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> newMap(Class<?> raw) {
        if (raw.isAssignableFrom(LinkedHashMap.class)) {
            return new LinkedHashMap<>();
        }
        try {
            return (Map<String, Object>) raw.newInstance();
        } catch (ReflectiveOperationException e) {
            throw mErrors.error("Can't create a map of type " + raw.getName());
        }
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        return Object.class;
    }

    private static String propertyName(String methodName, int prefix) {
        char[] chars = methodName.substring(prefix).toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    private synchronized BeanInfo bean(Class<?> c) {
        BeanInfo info = mBeans.get(c);
        if (info == null) {
            info = new BeanInfo(c);
            mBeans.put(c, info);
        }
        return info;
    }

    private final class BeanInfo {
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new LinkedHashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
        Constructor<?> constructor;
        final boolean ignoreExtra;

        BeanInfo(Class<?> c) {
            ignoreExtra = mIgnoreExtra != null && c.isAnnotationPresent(mIgnoreExtra);
            try {
                constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
            } catch (NoSuchMethodException e) {
                constructor = null;
            }
            for (Method m : c.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.isSynthetic()
                        || m.getDeclaringClass() == Object.class || excluded(m)) {
                    continue;
                }
                String n = m.getName();
                if (m.getParameterTypes().length == 0 && m.getReturnType() != void.class) {
                    if (n.startsWith("get") && n.length() > 3) {
                        getters.put(propertyName(n, 3), m);
                    } else if (n.startsWith("is") && n.length() > 2) {
                        getters.put(propertyName(n, 2), m);
                    }
                } else if (m.getParameterTypes().length == 1 && n.startsWith("set") && n.length() > 3) {
                    setters.put(propertyName(n, 3), m);
                }
            }
            for (Field f : c.getFields()) {
                int mod = f.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || excluded(f)) {
                    continue;
                }
                fields.put(f.getName(), f);
            }
            // a property known by its public getter may be set through a private field of that name
            for (Class<?> k = c; k != null && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !excluded(f)
                            && getters.containsKey(f.getName()) && !fields.containsKey(f.getName())) {
                        f.setAccessible(true);
                        fields.put(f.getName(), f);
                    }
                }
            }
        }

        private boolean excluded(java.lang.reflect.AnnotatedElement e) {
            return mExclude != null && e.isAnnotationPresent(mExclude);
        }
    }
}
