package com.belbelix.sdk.mraid.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Reflective method calls, for members that only some API levels have.
 */
public final class Reflection {

    private Reflection() {
    }

    /**
     * Builds one call: the target (null for a static method of the given class), the method name
     * and its typed parameters.
     */
    public static class MethodBuilder {
        @Nullable
        private final Object target;
        @NonNull
        private final String methodName;
        @Nullable
        private Class<?> staticClass;
        private final List<Class<?>> types = new ArrayList<>();
        private final List<Object> args = new ArrayList<>();

        public MethodBuilder(@Nullable final Object target, @NonNull final String methodName) {
            this.target = target;
            this.methodName = methodName;
        }

        @NonNull
        public MethodBuilder setStatic(@NonNull final Class<?> staticClass) {
            this.staticClass = staticClass;
            return this;
        }

        @NonNull
        public <T> MethodBuilder addParam(@NonNull final Class<T> type, @Nullable final T value) {
            types.add(type);
            args.add(value);
            return this;
        }

        /**
         * Looks the method up on the class and its superclasses, then calls it.
         */
        @Nullable
        public Object execute() throws Exception {
            Class<?> type = staticClass != null ? staticClass : target.getClass();
            final Class<?>[] parameterTypes = types.toArray(new Class<?>[0]);
            for (; type != null; type = type.getSuperclass()) {
                try {
                    final Method method = type.getDeclaredMethod(methodName, parameterTypes);
                    method.setAccessible(true);
                    return method.invoke(target, args.toArray());
                } catch (final NoSuchMethodException e) {
                    // look further up
                }
            }
            throw new NoSuchMethodException(methodName);
        }
    }
}
