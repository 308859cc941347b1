// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.errors;

/** Factories of the common errors. */
public final class OmeaErrors {
    private OmeaErrors() {
    }

    public static OmeaException contextNotConnected() {
        return new OmeaException("Not connected to the server");
    }

    /** t as an OmeaException: itself if it is one, else wrapped with its message. */
    public static OmeaException of(Throwable t) {
        if (t instanceof OmeaException)
            return (OmeaException) t;
        return new OmeaException(t.getMessage() != null ? t.getMessage() : t.toString(), t);
    }
}
