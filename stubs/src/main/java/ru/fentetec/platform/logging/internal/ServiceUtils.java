/*
 * Stand-in for the hosting platform's service lookup (not part of this program). No provider is
 * registered here, so LogManager falls back to log4j.
 */
package ru.fentetec.platform.logging.internal;

import java.util.Iterator;
import java.util.ServiceLoader;

public final class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * Returns the first java.util.ServiceLoader provider of the type; the filter is not used here.
     * Without a provider, null is returned unless the service is required.
     */
    public static <T> T lookup(Class<T> type, String filter, boolean required) {
        Iterator<T> providers = ServiceLoader.load(type).iterator();
        if (providers.hasNext()) {
            return providers.next();
        }
        if (required) {
            throw new IllegalStateException("No provider of " + type.getName());
        }
        return null;
    }
}
