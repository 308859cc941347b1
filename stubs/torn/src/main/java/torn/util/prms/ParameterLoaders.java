// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.util.prms;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Loaders of the parameters named in a definition table: rows of {name, type (String.class or
 * Boolean.class), default or null}. Values come as the type of their row.
 */
public class ParameterLoaders {
    private ParameterLoaders() {
    }

    /** Reads the defined parameters from the System properties, when asked. */
    public static Parameters.ParameterLoader systemParameterLoader(Object[][] definitions) {
        return new Loader(definitions) {
            String text(String name) {
                return System.getProperty(name);
            }
        };
    }

    /**
     * Reads the defined parameters from a properties resource, once.
     *
     * @param optional whether a missing resource just sets nothing (else it is an error)
     */
    public static Parameters.ParameterLoader propertiesFileParameterLoader(Object[][] definitions, ClassLoader loader,
            String resourceName, boolean optional) {
        final Properties props = new Properties();
        try (InputStream in = loader.getResourceAsStream(resourceName)) {
            if (in != null)
                props.load(in);
            else if (!optional)
                throw new IllegalStateException("No resource " + resourceName);
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + resourceName, e);
        }
        return new Loader(definitions) {
            String text(String name) {
                return props.getProperty(name);
            }
        };
    }

    private abstract static class Loader implements Parameters.ParameterLoader {
        private final Map<String, Object[]> rows = new HashMap<>();

        Loader(Object[][] definitions) {
            for (Object[] row : definitions)
                rows.put((String) row[0], row);
        }

        abstract String text(String name);

        public Object getParameter(String name) {
            Object[] row = rows.get(name);
            String text = row == null ? null : text(name);
            if (text == null)
                return null;
            return row[1] == Boolean.class ? Boolean.valueOf(text.trim()) : text;
        }

        public boolean isDefined(String name) {
            return rows.containsKey(name);
        }

        public Object getDefaultValue(String name) {
            Object[] row = rows.get(name);
            return row == null ? null : row[2];
        }
    }
}
