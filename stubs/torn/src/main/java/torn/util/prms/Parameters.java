// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util.prms;

import java.util.ArrayList;
import java.util.List;

/**
 * Program parameters, read through the registered loaders. The first loader (in order of
 * registration) that has a value wins; when none has one, the first default that a loader's
 * definitions give applies; a name that no loader defines is read from the System properties.
 */
public class Parameters {
    /** Reads parameters from one source. */
    public interface ParameterLoader {
        /** The value set in this source, or null when it is not set there. */
        Object getParameter(String name);

        /** Whether the name is among this loader's definitions. */
        boolean isDefined(String name);

        /** The default that this loader's definitions give, or null. */
        Object getDefaultValue(String name);
    }

    private static final List<ParameterLoader> loaders = new ArrayList<>();

    public static synchronized void registerParameterLoader(ParameterLoader l) {
        loaders.add(l);
    }

    /** The parameter as text, or null when it has neither a value nor a default. */
    public static synchronized String getStringParameter(String name) {
        Object value = null;
        boolean defined = false;
        for (ParameterLoader l : loaders) {
            if ((value = l.getParameter(name)) != null)
                return String.valueOf(value);
            defined |= l.isDefined(name);
        }
        if (!defined)
            return System.getProperty(name);
        for (ParameterLoader l : loaders)
            if ((value = l.getDefaultValue(name)) != null)
                return String.valueOf(value);
        return null;
    }
}
