// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Brokers the content of items between their storage and the editors showing them. Content
 * changes reported by an editor mark its (item, content type) modified; the content of modified
 * items is kept (after each change and when editors leave them) until it is saved or revoked. Editors showing the same
 * item share its content. Changes reported while the context itself sets content are ignored.
 */
public abstract class EditContext {
    private final ArrayList<Editor> editors = new ArrayList<>();
    private final HashMap<Editor, ChangeListener> editorListeners = new HashMap<>();
    private final LinkedHashMap<Object, LinkedHashSet<String>> modified = new LinkedHashMap<>();
    private final HashMap<Object, HashMap<String, Object>> cache = new HashMap<>();
    private final ArrayList<EditContextListener> listeners = new ArrayList<>();
    private final ArrayList<ChangeListener> stateListeners = new ArrayList<>();
    private final LinkedHashSet<Editor> toKeep = new LinkedHashSet<>();
    private int settingContent;

    protected EditContext() {
    }

    protected abstract Object loadContent(Object key, String contentType) throws StorageException;

    protected abstract void storeContent(Object[] items) throws StorageException;

    public void register(final Editor editor) {
        ChangeListener l = new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Object item = editor.getEditedItem();
                if (settingContent == 0 && item != null) {
                    markModified(item, editor.getContentType());
                    scheduleKeep(editor);
                }
            }
        };
        editors.add(editor);
        editorListeners.put(editor, l);
        editor.addContentChangeListener(l);
    }

    /** The editor's content of a modified item was kept after its last change; it isn't read here. */
    public void unregister(Editor editor) {
        editors.remove(editor);
        ChangeListener l = editorListeners.remove(editor);
        if (l != null) {
            editor.removeContentChangeListener(l);
        }
    }

    /** Shows item in the editor: the content of another editor showing it, the kept content, or loaded content. */
    public void setEditedItem(Editor editor, Object item) throws StorageException {
        if (item == null) {
            clearEditedItem(editor);
            return;
        }
        settingContent++;
        try {
            Object old = editor.getEditedItem();
            if (old != null) {
                keep(editor, old);
            }
            String type = editor.getContentType();
            Object content = null;
            boolean found = false;
            for (Editor e : editors) {
                if (e != editor && type.equals(e.getContentType()) && item.equals(e.getEditedItem())) {
                    content = e.getContent();
                    found = true;
                    break;
                }
            }
            HashMap<String, Object> kept = cache.get(item);
            if (!found && kept != null && kept.containsKey(type)) {
                content = kept.get(type);
                found = true;
            }
            if (!found) {
                content = loadContent(item, type);
            }
            editor.setContent(item, content);
        } finally {
            settingContent--;
        }
    }

    public void clearEditedItem(Editor editor) {
        settingContent++;
        try {
            Object old = editor.getEditedItem();
            if (old != null) {
                keep(editor, old);
            }
            editor.clearContent();
        } finally {
            settingContent--;
        }
    }

    /** The content of item of the given type: from an editor showing it, else the kept one, else null. */
    public Object getEditedContent(Object item, String contentType) {
        for (Editor e : editors) {
            if (contentType.equals(e.getContentType()) && item.equals(e.getEditedItem())) {
                return e.getContent();
            }
        }
        HashMap<String, Object> kept = cache.get(item);
        return kept == null ? null : kept.get(contentType);
    }

    public boolean isItemModified(Object item) {
        return modified.containsKey(item);
    }

    public boolean isAnyItemModified() {
        return !modified.isEmpty();
    }

    public Object[] getModifiedItemList() {
        return modified.keySet().toArray();
    }

    public void saveChanges(Object item) throws StorageException {
        if (!isItemModified(item)) {
            return;
        }
        storeContent(new Object[] {item});
        modified.remove(item);
        cache.remove(item);
        fire(item, 4);
        fireStateChanged();
    }

    public void saveAllChanges() throws StorageException {
        if (modified.isEmpty()) {
            return;
        }
        storeContent(getModifiedItemList());
        modified.clear();
        cache.clear();
        fire(null, 1);
        fireStateChanged();
    }

    /** Drops the changes of item and shows its stored content again. */
    public void revokeChanges(Object item, StorageErrorHandler h) {
        modified.remove(item);
        cache.remove(item);
        refill(item, h);
        fire(item, 3);
        fireStateChanged();
    }

    public void revokeAllChanges(StorageErrorHandler h) {
        Object[] items = getModifiedItemList();
        modified.clear();
        cache.clear();
        for (Object item : items) {
            refill(item, h);
        }
        fire(null, 0);
        fireStateChanged();
    }

    /** Reads item again into its editors, unless it is modified (the local changes win). */
    public void reload(Object item, StorageErrorHandler h) {
        if (!isItemModified(item)) {
            refill(item, h);
        }
        fire(item, 6);
    }

    public void reloadAll(StorageErrorHandler h) {
        LinkedHashSet<Object> items = new LinkedHashSet<>();
        for (Editor e : editors) {
            if (e.getEditedItem() != null && !isItemModified(e.getEditedItem())) {
                items.add(e.getEditedItem());
            }
        }
        for (Object item : items) {
            refill(item, h);
        }
        fire(null, 2);
    }

    /** The item no longer exists: its editors are cleared and its changes dropped. */
    public void notifyItemDeleted(Object item) {
        settingContent++;
        try {
            for (Editor e : new ArrayList<>(editors)) {
                if (item.equals(e.getEditedItem())) {
                    e.clearContent();
                }
            }
        } finally {
            settingContent--;
        }
        boolean wasModified = modified.remove(item) != null;
        cache.remove(item);
        fire(item, 5);
        if (wasModified) {
            fireStateChanged();
        }
    }

    public void addModificationStateListener(ChangeListener l) {
        stateListeners.add(l);
    }

    public void removeModificationStateListener(ChangeListener l) {
        stateListeners.remove(l);
    }

    public void addEditContextListener(EditContextListener l) {
        listeners.add(l);
    }

    public void removeEditContextListener(EditContextListener l) {
        listeners.remove(l);
    }

    private void markModified(Object item, String type) {
        LinkedHashSet<String> types = modified.get(item);
        if (types == null) {
            modified.put(item, types = new LinkedHashSet<>());
        }
        if (types.add(type)) {
            fire(item, 7);
            fireStateChanged();
        }
    }

    /**
     * Keeps the content of editors that reported changes, once the current event is handled (an
     * editor may no longer show its content when it is unregistered).
     */
    private void scheduleKeep(Editor editor) {
        if (toKeep.add(editor) && toKeep.size() == 1) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    for (Editor e : toKeep) {
                        if (editors.contains(e) && e.getEditedItem() != null) {
                            keep(e, e.getEditedItem());
                        }
                    }
                    toKeep.clear();
                }
            });
        }
    }

    /** Keeps the editor's content of a modified item (before the editor leaves it). */
    private void keep(Editor editor, Object item) {
        if (isItemModified(item)) {
            cache.computeIfAbsent(item, k -> new HashMap<>()).put(editor.getContentType(), editor.getContent());
        }
    }

    /** Loads item again into every editor showing it. */
    private void refill(Object item, StorageErrorHandler h) {
        settingContent++;
        try {
            for (Editor e : new ArrayList<>(editors)) {
                if (item.equals(e.getEditedItem())) {
                    try {
                        e.setContent(item, loadContent(item, e.getContentType()));
                    } catch (StorageException x) {
                        h.handleStorageError(item, x.getMessage(), x);
                    }
                }
            }
        } finally {
            settingContent--;
        }
    }

    private void fire(Object item, int kind) {
        EditContextEvent e = new EditContextEvent(this, item);
        List<EditContextListener> copy = new ArrayList<>(listeners);
        for (EditContextListener l : copy) {
            switch (kind) {
            case 0: l.allChangesRevoked(e); break;
            case 1: l.allChangesSaved(e); break;
            case 2: l.allItemsReloaded(e); break;
            case 3: l.changesRevoked(e); break;
            case 4: l.changesSaved(e); break;
            case 5: l.itemDeleted(e); break;
            case 6: l.itemReloaded(e); break;
            default: l.itemModified(e);
            }
        }
    }

    private void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(stateListeners)) {
            l.stateChanged(e);
        }
    }
}
