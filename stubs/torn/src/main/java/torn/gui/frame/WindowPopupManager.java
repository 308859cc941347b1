// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.frame;

import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.dynamic.Factory;
import torn.util.Function;

/** Ways of showing windows made by factories: one reused window, one single window, or named pools. */
public class WindowPopupManager {
    private static final Map<String, Pool> pools = new HashMap<>();

    protected WindowPopupManager() {
    }

    private static class Pool {
        final Factory factory;
        final List<Window> windows = new ArrayList<>();

        Pool(Factory factory) {
            this.factory = factory;
        }

        /** A pooled window that is not showing, made if there is none. */
        Window free() {
            for (Window w : windows)
                if (!w.isVisible())
                    return w;
            Window w = (Window) factory.createObject();
            windows.add(w);
            return w;
        }
    }

    private static void show(Window w) {
        w.setVisible(true);
        w.toFront();
    }

    /** A proxy whose window is made by the factory on first use and shown again on every popup. */
    public static WindowPopupProxy reuseOneWindow(final Factory factory) {
        return new WindowPopupProxy() {
            private Window window;

            public void popupWindow() {
                show(getWindow());
            }

            public synchronized Window getWindow() {
                if (window == null)
                    window = (Window) factory.createObject();
                return window;
            }
        };
    }

    /** A Function (no arguments) that shows the one window of the factory, made anew once it was disposed. */
    public static Function invocation_createSingleWindow(final Factory factory) {
        return new Function(0) {
            private Window window;

            public Object invoke() {
                if (window == null || !window.isDisplayable())
                    window = (Window) factory.createObject();
                show(window);
                return window;
            }
        };
    }

    public static synchronized void registerWindowPool(String poolName, Factory factory) {
        pools.put(poolName, new Pool(factory));
    }

    /** Forgets the pool and disposes of its windows. */
    public static void unregisterWindowPool(String poolName) {
        Pool p;
        synchronized (WindowPopupManager.class) {
            p = pools.remove(poolName);
        }
        if (p != null)
            for (Window w : p.windows)
                w.dispose();
    }

    /**
     * A proxy that shows a window of the named pool that is not showing (made if there is none),
     * after handing it to the handler (may be null).
     */
    public static WindowPopupProxy poolWindows(final String poolName, final WindowPopupHandler handler) {
        return new WindowPopupProxy() {
            public void popupWindow() {
                Window w = getWindow();
                if (handler != null)
                    handler.prepareWindow(w);
                show(w);
            }

            public Window getWindow() {
                Pool p;
                synchronized (WindowPopupManager.class) {
                    p = pools.get(poolName);
                }
                if (p == null)
                    throw new IllegalStateException("No window pool " + poolName);
                return p.free();
            }
        };
    }
}
