/*
 * Hands out one shared syntax document per edited item, so that several views of the same item see
 * the same text and undo history. Documents are cached by item ID in Share records. A record holds
 * its document weakly while it is unmodified and strongly once the edit context reports the item
 * modified, so unsaved edits cannot be garbage collected. Save, revoke, delete and reload events
 * clear undo histories and drop the strong hold. A preference listener swaps the tokenizer on
 * every cached document. The constructor registers both listeners, and dispose must be called to
 * unregister them.
 */
package solvitix.editor;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.StyleContext;

import solvitix.editor.features.SyntaxHighlightingFeature;
import solvitix.editor.features.UndoRedoFeature;
import solvitix.project.Session;
import solvitix.util.Utils;

import torn.editor.context.EditContext;
import torn.editor.context.EditContextEvent;
import torn.editor.context.EditContextListener;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.Tokenizer;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class DocumentSharingContext implements Disposable {
    private final Session context;
    private final StyleContext styleContext;
    private final EditContext editContext;

    /**
     * Maps item IDs to Share records; entries whose documents were collected are pruned lazily
     * when the cache is walked.
     */
    private final HashMap documentCache = new HashMap(53);

    private Tokenizer tokenizer;

    /**
     * Static and shared by every context; its edit and listener methods do nothing, so it stays
     * empty.
     */
    private final static Document emptyDocument = new EmptyDocument();

    private final static Preferences featuresEditorPreferences =
            Preferences.getGlobalInstance().node("/gui/editor/features");

    private final static Preferences miscEditorPreferences =
            Preferences.getGlobalInstance().node("/gui/editor/misc");

    public DocumentSharingContext (Session context, StyleContext styleContext, EditContext editContext)
    {
        this.context = context;
        this.styleContext = styleContext;
        this.editContext = editContext;

        // Runs the listener once by hand with a null event to choose the first tokenizer before
        // any document is built; field initializers have already created the listener and the
        // cache at this point.
        tokenizerUpdater.preferenceChange(null);
        featuresEditorPreferences.addPreferenceChangeListener(
                "css-syntax-highlighting-enabled", tokenizerUpdater
        );
        editContext.addEditContextListener(editHandler);
    }

    public Document getSharedDocument (Object itemID, String text)
    {
        if (itemID == null)
            return emptyDocument;

        Share share = (Share)documentCache.get(itemID);
        Document document;
        // A new document is built when the item is not cached or its weakly held document was
        // collected. A cached one gets the given text too, as it may hold revoked edits or text
        // that was stored over; setText leaves an equal text, and so its undo history, alone.
        if (share == null || (document = share.getDocument()) == null) {
            document = new SyntaxDocument(styleContext, tokenizer);
            documentCache.put(itemID, new Share(itemID, document));
        }
        Utils.setText(document, text);

        return document;
    }


    /**
     * Defaults to true; when it is false, every save clears the undo history of the saved
     * documents.
     */
    private static boolean undoAfterSaveEnabled()
    {
        return miscEditorPreferences.getBoolean("undo-after-save-enabled", true);
    }


    /**
     * Runs after all items are reloaded: only items the edit context no longer reports as modified
     * are cleared, and those whose shares were not marked modified are removed from the cache.
     */
    private void clearUnmodified()
    {
        Object itemID;
        for (Iterator iterator = documentCache.keySet().iterator(); iterator.hasNext();) {
            itemID = iterator.next();
            if (!editContext.isItemModified(itemID)) {
                Share share = (Share)documentCache.get(itemID);
                if (share != null && share.clear() == false)
                    iterator.remove();
            }
        }
    }


    /**
     * Resets every cached share: modified ones lose their undo history and fall back to a weak
     * hold, and unmodified ones are dropped from the cache.
     */
    private void clear()
    {
        for (Iterator iterator = documentCache.values().iterator(); iterator.hasNext();) {
            if (((Share)iterator.next()).clear() == false)
                iterator.remove();
        }
    }


    private void clear (Object itemID)
    {
        Share share = (Share)documentCache.get(itemID);
        if (share != null && share.clear() == false)
            documentCache.remove(itemID);
    }


    /**
     * Pins the item's document on its first modification; if the document was already collected,
     * the share is removed and a later getSharedDocument builds a new one.
     */
    private void dirty (Object itemID)
    {
        Share share = (Share)documentCache.get(itemID);
        if (share != null && share.dirty() == false)
            documentCache.remove(itemID);
    }

    /**
     * Only unregisters the listeners; the cached documents remain until they are collected.
     */
    public void dispose()
    {
        featuresEditorPreferences.removePreferenceChangeListener(
                "css-syntax-highlighting-enabled", tokenizerUpdater
        );
        editContext.removeEditContextListener(editHandler);
    }



    private final PreferenceChangeListener tokenizerUpdater = new PreferenceChangeListener() {

        public void preferenceChange (PreferenceChangeEvent evt)
        {
            boolean syntaxHighlightingEnabled =
                    featuresEditorPreferences.getBoolean("css-syntax-highlighting-enabled", true);
            // The tokenizer depends on the session's JPalio flag and on the highlighting
            // preference, which defaults to enabled.
            tokenizer = SyntaxHighlightingFeature.getPalioTokenizer(
                context.isJPalio(), syntaxHighlightingEnabled
            );
            for (Iterator iterator = documentCache.values().iterator(); iterator.hasNext();) {
                Document document;
                // Documents already collected are removed from the cache during this walk.
                if ((document = ((Share)iterator.next()).getDocument()) != null)
                    ((SyntaxDocument)document).setTokenizer(tokenizer);
                else
                    iterator.remove();
            }
        }

    };


    private final EditContextListener editHandler = new EditContextListener() {
        public void allChangesRevoked (EditContextEvent evt) {
            clear();
        }

        public void allChangesSaved (EditContextEvent evt) {
            if (!undoAfterSaveEnabled())
                clear();
        }

        public void allItemsReloaded (EditContextEvent evt) {
            clearUnmodified();
        }

        public void changesRevoked (EditContextEvent evt) {
            clear(evt.getItem());
        }

        public void changesSaved (EditContextEvent evt) {
            if (!undoAfterSaveEnabled())
                clear(evt.getItem());
        }

        public void itemDeleted (EditContextEvent evt) {
            clear(evt.getItem());
        }

        // A single reload leaves the cache untouched; only allItemsReloaded clears entries.
        public void itemReloaded (EditContextEvent evt) {
        }

        public void itemModified (EditContextEvent evt) {
            dirty(evt.getItem());
        }

    };



    /**
     * Holds one item's document; documentRef is a WeakReference while modified is false and the
     * Document itself while it is true, so getDocument and clear cast it according to that flag.
     */
    final static class Share {
        final Object itemID;
        Object documentRef;
        boolean modified;

        Share (Object itemID, Document document)
        {
            this.itemID = itemID;
            documentRef = new WeakReference(document);
            modified = false;
        }

        /**
         * Returns false only when the document was collected before it could be pinned; a share
         * that is already modified returns true and is left unchanged.
         */
        boolean dirty()
        {
            if (modified == false) {
                documentRef = ((WeakReference)documentRef).get();
                modified = true;
                return (documentRef != null); // tell caller to remove this dysfunctional instance
            }
            return true;
        }

        /**
         * Returns false for an unmodified share, which every caller takes as the signal to drop
         * the entry.
         */
        boolean clear()
        {
            if (modified) {
                UndoRedoFeature.clear((Document)documentRef);
                // Going back to a weak hold lets the saved or revoked document be collected once
                // no view uses it.
                documentRef = new WeakReference(documentRef);
                modified = false;
                return true;
            }
            return false;
        }

        Document getDocument()
        {
            return modified ? (Document)documentRef : (Document)((WeakReference)documentRef).get();
        }
    }



    /**
     * Returned for null item IDs.
     */
    final static class EmptyDocument extends SyntaxDocument {
        public void remove (int offs, int len) {}
        public void insertString (int offs, String str, AttributeSet a) {}
        public void addDocumentListener (DocumentListener listener) {}
        public void removeDocumentListener (DocumentListener listener) {}
    }

}
