/*
 * Stand-in for the Appstore SDK's resource injection (not served under this name): each @Resource
 * field gets the process's one instance of the field's type, made on first use.
 */
package com.amazon.sdk.framework.resource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public final class ResourceInjector {

    private static final Map<Class<?>, Object> RESOURCES = new HashMap<>();

    private ResourceInjector() {
    }

    public static void inject(Object target) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Resource.class)) {
                    try {
                        field.setAccessible(true);
                        field.set(target, get(field.getType()));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot inject " + field, e);
                    }
                }
            }
        }
    }

    private static synchronized Object get(Class<?> type) throws ReflectiveOperationException {
        Object resource = RESOURCES.get(type);
        if (resource == null) {
            resource = type.getDeclaredConstructor().newInstance();
            RESOURCES.put(type, resource);
        }
        return resource;
    }
}
