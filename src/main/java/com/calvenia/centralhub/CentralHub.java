package com.calvenia.centralhub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registry of the app's services: the Application registers each implementation under its
 * interface, and screens look it up by that interface.
 */
public final class CentralHub {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    private CentralHub() {
    }

    public static <T> void register(Class<T> type, T service) {
        SERVICES.put(type, service);
    }

    public static <T> T get(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }
}
