// Part of the in-memory stand-in for Firebase Firestore (for running the app here). Turns app
// objects into stored values and back (the way Firestore maps beans), applies writes to stored
// documents, and compares stored values for queries.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class DocumentData {

    /** Returned by getField for a path that is not in the document (unlike a stored null). */
    static final Object MISSING = new Object();

    private DocumentData() {
    }

    // ---- app objects -> stored values ----

    /**
     * Stored values are null, Boolean, Long, Double, String, Timestamp, ArrayList and HashMap, so
     * ints become Long and floats Double. Beans become maps of their getters and public fields.
     * FieldValue markers pass through and are resolved when the write is applied.
     */
    @SuppressWarnings("unchecked")
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp || value instanceof FieldValue) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) value).entrySet()) {
                // Keys become strings through String.valueOf, so a map with Integer keys is stored
                // here, while Firestore rejects a map whose keys are not strings.
                map.put(String.valueOf(entry.getKey()), toStored(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<Object>) value) {
                list.add(toStored(item));
            }
            return list;
        }
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Class<?> type = bean.getClass();
        List<String> documentIdNames = documentIdNames(type);
        Map<String, Object> map = new HashMap<>();
        for (Method method : type.getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) || method.getParameterTypes().length != 0
                    || method.getDeclaringClass() == Object.class || method.isAnnotationPresent(DocumentId.class)) {
                continue;
            }
            String name = propertyName(method.getName(), "get");
            Class<?> returnType = method.getReturnType();
            if (name == null && (returnType == boolean.class || returnType == Boolean.class)) {
                name = propertyName(method.getName(), "is");
            }
            if (name == null || returnType == void.class || documentIdNames.contains(name) || map.containsKey(name)) {
                continue;
            }
            try {
                method.setAccessible(true);
                map.put(name, toStored(method.invoke(bean)));
            } catch (Exception e) {
                throw new RuntimeException("Could not read property " + name + " of " + type.getName(), e);
            }
        }
        for (Field field : type.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) || documentIdNames.contains(field.getName())
                    || map.containsKey(field.getName())) {
                continue;
            }
            try {
                map.put(field.getName(), toStored(field.get(bean)));
            } catch (IllegalAccessException e) {
                throw new RuntimeException("Could not read field " + field.getName() + " of " + type.getName(), e);
            }
        }
        return map;
    }

    /** getUser_name -> "user_name", getDocRef -> "docRef", isWatched -> "watched". */
    private static String propertyName(String methodName, String prefix) {
        if (!methodName.startsWith(prefix) || methodName.length() == prefix.length()) {
            return null;
        }
        String rest = methodName.substring(prefix.length());
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static List<String> documentIdNames(Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(DocumentId.class)) {
                    names.add(field.getName());
                }
            }
        }
        return names;
    }

    // ---- stored values -> app objects ----

    static <T> T toObject(Map<String, Object> data, Class<T> type, String documentId) {
        return type.cast(mapToBean(data, type, documentId));
    }

    private static Object mapToBean(Map<String, Object> data, Class<?> type, String documentId) {
        Object bean;
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("Class " + type.getName() + " needs a constructor without arguments", e);
        }
        List<String> documentIdNames = documentIdNames(type);
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            String name = entry.getKey();
            if (documentIdNames.contains(name)) {
                continue;
            }
            try {
                Method setter = findSetter(type, name);
                if (setter != null) {
                    Type valueType = setter.getGenericParameterTypes()[0];
                    Object value = convert(entry.getValue(), valueType);
                    if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                        setter.setAccessible(true);
                        setter.invoke(bean, value);
                    }
                    continue;
                }
                // A stored field with no matching setter or field is skipped here without any
                // notice, while Firestore logs a warning that names the missing property.
                Field field = findField(type, name);
                if (field != null) {
                    Object value = convert(entry.getValue(), field.getGenericType());
                    if (value != null || !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(bean, value);
                    }
                }
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException("Could not set property " + name + " of " + type.getName(), e);
            }
        }
        if (documentId != null) {
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(DocumentId.class)) {
                        try {
                            field.setAccessible(true);
                            field.set(bean, documentId);
                        } catch (IllegalAccessException e) {
                            throw new RuntimeException("Could not set document id of " + type.getName(), e);
                        }
                    }
                }
            }
        }
        return bean;
    }

    private static Method findSetter(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterTypes().length == 1
                    && name.equals(propertyName(method.getName(), "set"))) {
                return method;
            }
        }
        return null;
    }

    private static Field findField(Class<?> type, String name) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.getName().equals(name) && !Modifier.isStatic(field.getModifiers())
                        && !Modifier.isFinal(field.getModifiers())) {
                    return field;
                }
            }
        }
        return null;
    }

    /** Converts a stored value to the declared type; a value of the wrong kind throws. */
    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Type type) {
        if (value == null) {
            return null;
        }
        Class<?> raw = rawClass(type);
        if (raw == Object.class) {
            return copy(value);
        }
        if (raw == String.class) {
            return (String) value;
        }
        if (raw == int.class || raw == Integer.class) {
            return ((Number) value).intValue();
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == boolean.class || raw == Boolean.class) {
            return (Boolean) value;
        }
        if (raw == Timestamp.class) {
            return (Timestamp) value;
        }
        if (raw == Date.class) {
            return ((Timestamp) value).toDate();
        }
        if (Map.class.isAssignableFrom(raw)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        if (Collection.class.isAssignableFrom(raw)) {
            Type itemType = typeArgument(type, 0);
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(convert(item, itemType));
            }
            return list;
        }
        return mapToBean((Map<String, Object>) value, raw, null);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return Object.class;
    }

    /** Deep copy of a stored value, so snapshots and the store never share maps or lists. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), copy(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(copy(item));
            }
            return list;
        }
        return value;
    }

    // ---- applying writes ----

    /** Replaces server-timestamp markers with now and drops fields marked for deletion. */
    @SuppressWarnings("unchecked")
    static Object resolve(Object value, Timestamp now) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).isServerTimestamp() ? now : null;
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                Object item = entry.getValue();
                if (!(item instanceof FieldValue && ((FieldValue) item).isDelete())) {
                    map.put(entry.getKey(), resolve(item, now));
                }
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object item : (List<Object>) value) {
                list.add(resolve(item, now));
            }
            return list;
        }
        return value;
    }

    /** set(data, SetOptions.merge()): nested maps are merged, other values replaced. */
    @SuppressWarnings("unchecked")
    static void merge(Map<String, Object> target, Map<String, Object> changes, Timestamp now) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value instanceof FieldValue && ((FieldValue) value).isDelete()) {
                target.remove(key);
            } else if (value instanceof Map && target.get(key) instanceof Map) {
                merge((Map<String, Object>) target.get(key), (Map<String, Object>) value, now);
            } else {
                target.put(key, resolve(value, now));
            }
        }
    }

    /** update(...): keys are dotted field paths; each value replaces what is at its path. */
    @SuppressWarnings("unchecked")
    static void update(Map<String, Object> target, Map<String, Object> changes, Timestamp now) {
        for (Map.Entry<String, Object> entry : changes.entrySet()) {
            String[] parts = entry.getKey().split("\\.");
            Object value = entry.getValue();
            boolean delete = value instanceof FieldValue && ((FieldValue) value).isDelete();
            Map<String, Object> map = target;
            for (int i = 0; i < parts.length - 1 && map != null; i++) {
                Object child = map.get(parts[i]);
                if (!(child instanceof Map) && !delete) {
                    child = new HashMap<String, Object>();
                    map.put(parts[i], child);
                }
                map = child instanceof Map ? (Map<String, Object>) child : null;
            }
            if (map == null) {
                continue;
            }
            if (delete) {
                map.remove(parts[parts.length - 1]);
            } else {
                map.put(parts[parts.length - 1], resolve(value, now));
            }
        }
    }

    // ---- reading fields and comparing values ----

    /** Follows a dotted path through nested maps; MISSING when some part is not there. */
    @SuppressWarnings("unchecked")
    static Object getField(Map<String, Object> data, String path) {
        Object value = data;
        for (String part : path.split("\\.")) {
            if (!(value instanceof Map) || !((Map<String, Object>) value).containsKey(part)) {
                return MISSING;
            }
            value = ((Map<String, Object>) value).get(part);
        }
        return value;
    }

    /**
     * Firestore's value order: null, booleans, numbers (Long and Double compared by value),
     * timestamps, strings, arrays, maps.
     */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        switch (rankA) {
            case 0:
                return 0;
            case 1:
                return Boolean.compare((Boolean) a, (Boolean) b);
            case 2:
                if (a instanceof Long && b instanceof Long) {
                    return Long.compare((Long) a, (Long) b);
                }
                // NaN sorts after every other number here, because Double.compare ranks it
                // highest, while Firestore orders NaN before all other numbers.
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3:
                return ((Timestamp) a).compareTo((Timestamp) b);
            case 4:
                // String.compareTo orders by UTF-16 code units, while Firestore orders strings by
                // their UTF-8 bytes, so the two can disagree between characters above U+FFFF and
                // those from U+E000 to U+FFFF.
                return ((String) a).compareTo((String) b);
            case 5:
                return compareIterators(((List<Object>) a).iterator(), ((List<Object>) b).iterator());
            default:
                Map<String, Object> mapA = new TreeMap<>((Map<String, Object>) a);
                Map<String, Object> mapB = new TreeMap<>((Map<String, Object>) b);
                int keys = compareIterators(new ArrayList<Object>(mapA.keySet()).iterator(),
                        new ArrayList<Object>(mapB.keySet()).iterator());
                return keys != 0 ? keys : compareIterators(mapA.values().iterator(), mapB.values().iterator());
        }
    }

    private static int compareIterators(Iterator<Object> a, Iterator<Object> b) {
        while (a.hasNext() && b.hasNext()) {
            int result = compare(a.next(), b.next());
            if (result != 0) {
                return result;
            }
        }
        return Boolean.compare(a.hasNext(), b.hasNext());
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof Timestamp) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        if (value instanceof List) {
            return 5;
        }
        return 6;
    }
}
