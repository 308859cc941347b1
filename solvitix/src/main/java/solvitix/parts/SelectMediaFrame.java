/*
 * Shows a selection window for media records: a cascade of a media-type selector and a media
 * table, and next to it a tabbed editor with a property form and an image preview, plus actions to
 * upload, replace, export and pick records. Every selection change goes through
 * mediaSelectionChanged, which enables or disables the put/get actions and refreshes the preview.
 * The preview loads lazily through two shared flags: instantImageUpdate is set by the tab
 * listener, and imageNeedsUpdate records a refresh that was skipped while the preview tab was
 * hidden. createElement uploads new files in a background process with one transaction per file.
 * putImage and getImage work through the shared local context. selectImage returns the chosen
 * record through select.
 */
package solvitix.parts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLConnection;
import java.sql.Timestamp;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import solvitix.gui.GenericComponents;
import solvitix.gui.SmartTabbedPane;
import solvitix.project.Session;
import solvitix.util.FileOperation;
import solvitix.util.Language;
import solvitix.util.Shared;
import solvitix.util.Utils;

import palio.application.editors.Editors;
import palio.application.gui.Borders;
import palio.application.gui.SelectionFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.DataFormats;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess2;
import palio.util.FileStorage;

import torn.dynamic.MethodInvocation;
import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.gui.form.FieldAccessMethod;
import torn.gui.form.FieldValidators;
import torn.gui.form.Form;
import torn.gui.form.FormAdapter;
import torn.gui.form.FormEvent;
import torn.gui.form.FormField;
import torn.gui.form.StandardForm;
import torn.gui.img.ImageViewer;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.omea.framework.transaction.ErrorReportingEditableContextListener;
import torn.omea.framework.transaction.TransactionContext;
import torn.omea.gui.ComponentFactory;
import torn.omea.gui.editors.Editor;
import torn.omea.gui.models.SimpleSetModel;
import torn.omea.gui.selectors.SelectedObjectListener;
import torn.omea.gui.selectors.Selector;
import torn.util.Property;
import torn.util.ResourceManager;
import torn.util.VetoException;

public class SelectMediaFrame extends SelectionFrame {

    /**
     * Runs putImage, named as a string in the MethodInvocation, so that method must keep its name;
     * getImage, selectImage and refresh are bound the same way.
     */
    private Action action_putImage =
        new GenericAction(Language.getText("media.put-image-title"),
                          new Property(
                              GenericAction.SHORT_DESCRIPTION,
                              Language.getText("media.put-image-description")),
                          new Property(
                              GenericAction.SMALL_ICON,
                              ResourceManager.getIcon("small/data-store.gif")),
                          new MethodInvocation(this, "putImage"));

    /**
     * Disabled in the constructor and afterwards enabled only while mediaSelectionChanged sees a
     * selected record; the same holds for action_putImage.
     */
    private Action action_getImage =
        new GenericAction(Language.getText("media.get-image-title"),
                          new Property(
                              GenericAction.SHORT_DESCRIPTION,
                              Language.getText("media.get-image-description")),
                          new Property(
                              GenericAction.SMALL_ICON,
                              ResourceManager.getIcon("small/data-extract.gif")),
                          new MethodInvocation(this, "getImage"));

    /**
     * Never disabled here; selectImage itself returns without effect when nothing is selected.
     */
    private Action action_selectImage =
        new GenericAction(Language.getText("media.select-image"),
                          new Property(
                              GenericAction.SMALL_ICON,
                              ResourceManager.getIcon("basic/ok.gif")),
                          new MethodInvocation(this, "selectImage"));

    private Action action_refresh =
        new GenericAction(Language.getText("media.refresh-image"),
                          new MethodInvocation(this, "refresh"));


    /**
     * Selects a record from outside; if the selector vetoes the change, the exception is swallowed
     * and the caller gets no error.
     */
    public void selectMedia(OmeaObjectId id) {
        try {
            mediaSelector.setSelectedItem(id);
        } catch (VetoException vex) {/*ignored*/}
    }

    private JMenuBar createMenuBar() {
        // Builds one menu holding all four actions, with the "-" entry separating refresh from the
        // record operations.
        return GUIUtils.createMenuBar(
            new Object[] {
                new Object[] {
                    Language.getText("media.operations-menu"),
                    action_putImage,
                    action_getImage,
                    action_selectImage,
                    "-",
                    action_refresh
                }
            });
    }

    /**
     * Its selection filters the media table and is read by createElement as the category of
     * uploaded records.
     */
    private final Selector mediaTypeSelector;
    private final Selector mediaSelector;

    private final ImageViewer imageViewer = new ImageViewer();

    private final Session context;

    /**
     * Set when a preview refresh was requested while the preview tab was hidden, and cleared once
     * the viewer is actually loaded; selectImage treats it as "viewer content is stale".
     */
    private boolean imageNeedsUpdate = false;
    /**
     * True only while tab index 1 (the preview) is the selected tab of the editor pane.
     */
    private boolean instantImageUpdate = false;


    /**
     * The order matters: context is needed by both factory methods, and mediaTypeSelector must
     * exist before createMediaSelector wires it into the cascade, which in turn must exist before
     * createMediaEditor binds the editor to it.
     */
    public SelectMediaFrame(Session context) {
        super(Language.getText("media.title"));
        this.context = context;
        mediaTypeSelector = context.palio().createTypeSelector();
        mediaSelector = createMediaSelector();
        setJMenuBar(createMenuBar());
        action_getImage.setEnabled(false);
        action_putImage.setEnabled(false);
        mediaSelector.addObjectSelectionListener(
            new SelectedObjectListener() {
                public void selectedObjectChanged(Object newObject, Object oldObject) {
                    mediaSelectionChanged();
                }
            });
        setContentPane(Utils.centerSouthPane(
                        GenericComponents.createSelectorEditorPane(mediaSelector,
                                                                   createMediaEditor(),
                                                                   0.4f),
                        createButtonBar()));
        // Uses getPreferredSize, which is fixed at 800x600, to size the frame.
        pack();
    }

    private Component createButtonBar() {
        // Places the select action and the close button as equal-sized buttons below the
        // selector/editor split.
        ButtonPane pane = GUIUtils.createButtonBar(true,
                                          new Object[] {
                                              action_selectImage,
                                              createCloseButton()
                                          });
        pane.setAllButtonsHaveEqualSize(true);
        pane.setBorder(Borders.empty6Pixels);
        return pane;
    }

    private Selector createMediaSelector() {
        // The table model starts on the empty query Queries.none over the "media" pool, and is
        // handed to the cascade handler together with the type selector. createElement is passed
        // to the table pane by name.
        SimpleSetModel classModel = new SimpleSetModel(context.palio().context(),
                                                       Queries.none(context.palio().pool("media")));
        MethodInvocation method = new MethodInvocation(this, "createElement");
        return GenericComponents.createVerticallySplitCascadeSelector(mediaTypeSelector,
                    GenericComponents.createPalioTableSelectionPane(Language.getText("media.title"),
                                                                    context.palio(),
                                                                    classModel,
                                                                    mediaTypeSelector,
                                                                    null,
                                                                    method),
                    GenericComponents.genericCascadeHandler(context.palio(), classModel, getDisposables()));
    }

    private Editor createMediaEditor() {
        // The put/get actions are attached to the entity editor, so they appear next to the
        // property form of the selected record.
        Editor editor = Editors.createDefaultEntityEditor(context.palio().sharedLocalContext(),
                                             mediaSelector,
                                             Editors.createFormEditorModule(CommonsLanguage.getText("generics.properties"),
                                                                       context.palio().sharedLocalContext(),
                                                                       createForm()),
                                             new Action[] {action_putImage, action_getImage});
        // A zero minimum size lets the surrounding split pane shrink the preview freely, while the
        // preferred size asks for 500x400.
        imageViewer.setMinimumSize(new Dimension(0, 0));
        imageViewer.setPreferredSize(new Dimension(500, 400));
        imageViewer.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        JTabbedPane pane = new SmartTabbedPane();
        pane.addTab(CommonsLanguage.getText("generics.properties"), editor.getPane());
        pane.addTab(Language.getText("media.view"), imageViewer);
        // Switching to the preview tab with a pending refresh reloads it through
        // mediaSelectionChanged. Switching away turns instant updates off, so later selections
        // only raise imageNeedsUpdate.
        pane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                instantImageUpdate = pane.getSelectedIndex() == 1;
                if (imageNeedsUpdate && instantImageUpdate) {
                    mediaSelectionChanged();
                }
            }
        });
        return ComponentFactory.replaceEditorPane(editor, pane);
    }

    /**
     * Always returns null. Without a selected media type it only shows an error. A null file
     * array, as from a cancelled file dialog, ends it silently. Otherwise the selected files are
     * uploaded asynchronously.
     */
    public Object createElement() {
        final OmeaObjectId category = (OmeaObjectId) mediaTypeSelector.getSelectedItem();
        if (category == null) {
            Messages.showErrorMessage(Language.getText("media.select-directory"));
            return null;
        }
        final File[] files = FileOperation.getFilesToOpen(this);
        if (files == null) {
            return null;
        }
        // The progress range is the total size in KiB. For example, files of 3000 and 5000 bytes
        // give a maximum of 8000 / 1024 = 7. Before the second file, progress is 3000 / 1024 = 2.
        long size = 0;
        for (File file : files) {
            size += file.length();
        }
        MonitoredBackgroundProcess2 process = new MonitoredBackgroundProcess2(
            "Sending media to database", this,
            Language.getText("media.sending-files-please-wait"),
            0, (int) (size / 1024)) {

            // Handles the files in order and checks for cancellation before each step. The first
            // failure ends the loop, and files committed before it stay in the database.
            public void performProcess() {
                long sentBytes = 0;
                for (File file : files) {
                    if (isCanceled()) {
                        return;
                    }
                    setProgress((int)(sentBytes / 1024));
                    // The MIME type is looked up from the file name only and can be null for
                    // unknown extensions.
                    final String mimeType = URLConnection.getFileNameMap().getContentTypeFor(file.getAbsolutePath());
                    if (isCanceled()) {
                        return;
                    }
                    final byte[] content;
                    {
                        InputStream in;
                        try {
                            in = new BufferedInputStream(new FileInputStream(file), 8192);
                        } catch (final FileNotFoundException e) {
                            // Errors are shown on the GUI thread, and only if the process was not
                            // cancelled. After that, the remaining files are skipped.
                            executeGUI_ifNotCancelled(new Runnable() {
                                public void run() {
                                    Messages.showErrorMessage(e);
                                }
                            });
                            return;
                        }
                        // The stream is closed in the finally block whether reading succeeded or
                        // failed. An error while closing is ignored, since the content is already
                        // read by then.
                        try {
                            content = new byte[in.available()];
                            in.read(content);
                        } catch (IOException e) {
                            executeGUI_ifNotCancelled(new Runnable() {
                                public void run() {
                                    Messages.showErrorMessage(e);
                                }
                            });
                            return;
                        } finally {
                            try {
                                in.close();
                            } catch (IOException e) {/*ignored*/}
                        }
                    }
                    // typ MIME z nazwy pliku, a gdy go brak - zgadywany z zawartosci
                    String resolvedMimeType;
                    try {
                        resolvedMimeType = mimeType == null
                                          ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(content))
                                          : mimeType;
                    } catch (IOException e) {
                        // The stream guess runs only when mimeType is null, so an IOException here
                        // leaves the type null and the record is later marked "unknown".
                        resolvedMimeType = mimeType;
                    }
                    if (isCanceled()) {
                        return;
                    }
                    // Each file gets its own TransactionContext, which is disposed in finally. The
                    // listener collects errors reported by the context, and they are rethrown
                    // after safepoint and after commit so that they reach the rollback branch.
                    final TransactionContext context = new TransactionContext(
                                    SelectMediaFrame.this.context.palio().context());
                    ErrorReportingEditableContextListener er =
                        new ErrorReportingEditableContextListener();
                    context.addEditableContextListener(er);
                    try {
                        OmeaObject object = context.newTransitoryObject(Queries.all(SelectMediaFrame.this.context.palio().pool("media")));
                        // The record is made permanent before its attributes are set, and its code
                        // is its SimplePool key as text, e.g. key 42 gives code "42".
                        object.makePermanent();
                        object.setReference("type", category);
                        object.setAttribute("name", FileStorage.getFileName(file));
                        object.setAttribute("code", String.valueOf(((SimplePool.Id) object.getId()).getKey()));
                        object.setAttribute("fileName", file.getName());
                        object.setAttribute("lastUpdated", new Timestamp(System.currentTimeMillis()));
                        object.setAttribute("docSize", BigInteger.valueOf(content.length));
                        if (resolvedMimeType != null) {
                            // The same string is passed for both MIME arguments, and a type that
                            // cannot be determined is stored as "unknown" in both.
                            Utils.setMIMEType(context, object, resolvedMimeType, resolvedMimeType);
                        } else {
                            Utils.setMIMEType(context, object, "unknown", "unknown");
                        }
                        // The content is written only after safepoint has reported no error. It
                        // goes to the "media contents" object that has the same key as the new
                        // media record.
                        context.safepoint();
                        if (er.getLastError() != null) {
                            throw er.getLastError();
                        }
                        Object key = ((SimplePool.Id) object.getId()).getKey();
                        context.getEditable(
                                ((SimplePool) context.getMetaData().getPool("media contents")).getObjectId(key))
                                    .setAttribute("content", content);
                        context.commit();
                        if (er.getLastError() != null) {
                            throw er.getLastError();
                        }
                    } catch (final OmeaException e) {
                        executeGUI_ifNotCancelled(new Runnable() {
                            public void run() {
                                Messages.showErrorMessage(e);
                            }
                        });
                        // Rolls back only the current file's transaction and stops the loop.
                        context.rollback();
                        return;
                    } finally {
                        context.dispose();
                    }
                    // sentBytes only counts files that were committed and feeds the progress value
                    // set at the start of the next iteration.
                    sentBytes += file.length();
                }//for each file
            }
        };
        process.start();

        return null;
    }

    public void putImage() {
        // Ignored when nothing is selected. On success the shared context is committed and the
        // preview is shown from the loaded bytes, without reading them back. On error all pending
        // changes are cancelled.
        OmeaObjectId mediaId = (OmeaObjectId) mediaSelector.getSelectedItem();
        if (mediaId != null) {
            try {
                OmeaObject media = context.palio().sharedLocalContext().getEditable(mediaId);
                byte[] img = storeImageFromFile(media);
                context.palio().sharedLocalContext().commitChanges();
                if (img != null) {
                    showImage(img);
                }
            } catch (OmeaException e) {
                context.palio().sharedLocalContext().cancelChanges();
                Messages.showErrorMessage(e);
            }
        }
    }

    public void getImage() {
        // Exports the selected record's content to a file the user picks, with the record's
        // fileName attribute as the suggested name.
        OmeaObjectId mediaId = (OmeaObjectId) mediaSelector.getSelectedItem();
        if (mediaId != null) {
            try {
                OmeaObject media = context.palio().sharedLocalContext().getEditable(mediaId);
                saveImageToFile(media);
            } catch (OmeaException e) {
                Messages.showErrorMessage(e);
            }
        }
    }

    /** @return content zapisany do bazy, jesli jakis jest. */
    private byte[] storeImageFromFile(final OmeaObject media) throws OmeaException {
        final String mimeType[] = new String[1];
        final File file[] = new File[1];
        byte[] img = (byte[]) FileOperation.performFileOperation(this,
            new FileOperation.FileLoadOperation() {
                public Object perform(InputStream in, File f) throws IOException {
                    file[0] = f;
                    byte[] data = new byte[in.available()];
                    in.read(data);
                    // The type is taken from the file name, or otherwise guessed from the bytes. A
                    // failed guess is ignored and leaves it null, so the record keeps its current
                    // MIME type.
                    String resolvedMimeType = URLConnection.getFileNameMap().getContentTypeFor(f.getAbsolutePath());
                    try {
                        resolvedMimeType = resolvedMimeType == null
                                          ? URLConnection.guessContentTypeFromStream(new ByteArrayInputStream(data))
                                          : resolvedMimeType;
                    } catch (IOException e) {/*ignored*/}
                    mimeType[0] = resolvedMimeType;
                    return data;
                }
            });
        if (img != null) {
            try {
                media.setAttribute("docSize", BigInteger.valueOf(img.length));
                if (mimeType[0] != null) {
                    Utils.setMIMEType(context.palio().sharedLocalContext(), media, mimeType[0], mimeType[0]);
                }
                if (file[0] != null) {
                    media.setAttribute("fileName", file[0].getName());
                }
                media.setAttribute("lastUpdated", new Timestamp(System.currentTimeMillis()));
                // This commit saves the metadata only. The content is assigned afterwards and
                // stays pending until the caller, putImage, commits the shared context again.
                context.palio().sharedLocalContext().commitChanges();
            } catch (OmeaException e) {
                context.palio().sharedLocalContext().cancelChanges();
                throw e;
            }
            context.palio().sharedLocalContext().getEditable(media.getReference("content")).
                    setAttribute("content", img);
        }
        return img;
    }

    private void saveImageToFile(final OmeaObject image) throws OmeaException {
        // perform may throw only IOException, so an OmeaException is returned as the operation's
        // result and rethrown here. A null result means success.
        OmeaException e = (OmeaException) FileOperation.performFileOperation(this,
            (String) image.getAttribute("fileName"), new FileOperation.SaveFileOperation() {
                public Object perform(OutputStream out, File f) throws IOException {
                    try {
                        out.write((byte[]) context.palio().context().get(
                            image.getReference("content"))
                                        .getAttribute("content"));
                        return null;
                    } catch (OmeaException e) {
                        return e;
                    }
                }
            });
        if (e != null) {
            throw e;
        }
    }

    public void mediaSelectionChanged() {
        // Both actions follow whether a record is selected. The preview shows only records whose
        // MIME type starts with "image", e.g. "image/png" is shown and "application/pdf" or a null
        // type clears the viewer. A persistence error leaves the viewer and flags unchanged.
        OmeaObjectId mediaId = (OmeaObjectId) mediaSelector.getSelectedItem();
        action_getImage.setEnabled(mediaId != null);
        action_putImage.setEnabled(mediaId != null);
        if (mediaId == null) {
            showImage((OmeaObjectId) null);
        } else {
            try {
                OmeaObject object = context.palio().context().get(mediaId);
                String mimeType = Utils.getMIMEType(context.palio().context(), object);
                if (mimeType == null || !mimeType.startsWith("image")) {
                    showImage((OmeaObjectId) null);
                } else {
                    showImage(mediaId);
                }
            } catch (OmeaException e) {/*ignored*/}
        }
    }

    /** @return obrazek; moze byc null w razie rzucenia wyjatkiem persystencji lub brakiem
     *          obrazka, argument moze byc null. */
    private Image getImageFor(OmeaObjectId objectId) {
        // Reads the bytes from the object that the record's "content" reference points to. A null
        // argument or null content gives null, which clears the viewer.
        if (objectId == null) {
            return null;
        }
        try {
        Image image;
        OmeaObject media = context.palio().context().get(objectId);
        byte[] content = (byte[]) context.palio().context().get(
            media.getReference("content")).getAttribute("content");
        if (content == null) {
            image = null;
        } else {
            image = Toolkit.getDefaultToolkit().createImage(content);
        }
        return image;
        } catch(OmeaException e) {
            return null;
        }
    }

    // podglad odswiezany od razu tylko przy widocznej zakladce podgladu, w przeciwnym razie przy jej wybraniu
    private void showImage(OmeaObjectId objectId) {
        // When deferred, this id is not kept; the tab listener later calls mediaSelectionChanged,
        // which works from whatever is selected at that time.
        if (instantImageUpdate) {
            Image image = getImageFor(objectId);
            imageViewer.setImage(image);
            imageNeedsUpdate = false;
        } else {
            imageNeedsUpdate = true;
        }
    }

    private void showImage(byte[] content) {
        // When deferred, the later refresh reads the stored content through mediaSelectionChanged
        // instead of these bytes.
        if (instantImageUpdate) {
            Image image = Toolkit.getDefaultToolkit().createImage(content);
            imageViewer.setImage(image);
            imageNeedsUpdate = false;
        } else {
            imageNeedsUpdate = true;
        }
    }

    /**
     * Image records are returned as ImageInfo with pixel size taken from the current preview. If
     * the preview is not loaded or waits for the record selected since (for example, the tab was
     * never opened, or is hidden), size 0x0 is used after a notice. Other media are returned by id.
     */
    public void selectImage() {
        // Without a selection, nothing is returned to the caller.
        OmeaObjectId objectId = (OmeaObjectId) mediaSelector.getSelectedItem();
        if (objectId == null) {
            return;
        }
        OmeaObject mediaObject;
        try {
            mediaObject = context.palio().context().get(objectId);
        } catch (OmeaException e) {
            Messages.showErrorMessage(e);
            return;
        }
        String mimeType;
        try {
            mimeType = Utils.getMIMEType(context.palio().context(), mediaObject);
        } catch (OmeaException e) {
            // "?" fails the image test below, so a record whose MIME type cannot be read is
            // returned by id.
            mimeType = "?";
        }
        if (mimeType != null && mimeType.startsWith("image")) {
            String contentName = (String) mediaObject.getAttribute("name");
            Object key = ((SimplePool.Id) objectId).getKey();
            // A pending refresh means the viewer still shows an earlier record, so its size must
            // not be used.
            Image image = imageNeedsUpdate ? null : imageViewer.getImage();
            if (image == null) {
                Messages.showInfoMessage(this, Language.getText("media.cannot-read-image-size"));
                select(new ImageInfo(contentName, key, 0, 0));
            } else {
                // ImageIcon loads the image before width and height are read, which lazily created
                // Toolkit images may not have done yet.
                ImageIcon icon = new ImageIcon(image);
                select(new ImageInfo(contentName, key, icon.getIconWidth(), icon.getIconHeight()));
            }
        } else {
            select(objectId);
        }
    }

    /** Odswieza podglad obrazka. */
    public void refresh() {
        // Also re-evaluates whether the put/get actions are enabled.
        mediaSelectionChanged();
    }

    /**
     * The field ids are the same names the upload code writes as record attributes.
     */
    private Form createForm() {
        StandardForm expForm = new StandardForm();
        expForm.addStringField("name", CommonsLanguage.getText("generics.name"), 2);
        expForm.addStringField("code", CommonsLanguage.getText("generics.code"), 2);
        Shared.addChoiceField(context.palio(), expForm, "mimeType", Language.getText("mime-type.title"), "mime types", false);
        expForm.addStringField("fileName", Language.getText("media.fileName"), 0);
        expForm.addTextAreaField("description", CommonsLanguage.getText("generics.description"), 4,
                                 1152);
        expForm.addSimpleDateField("lastUpdated", Language.getText("media.lastUpdated"), DataFormats.longDateFormat, 32);
        expForm.addStringField("docSize", Language.getText("media.docSize"), 32);
        // Keeps the raw number for get while the field shows text formatted by Utils.formatBytes,
        // so reading the form returns the original Number, not the display string; null shows an
        // empty field.
        class DocSizeHandler implements FieldAccessMethod {
            Object value;
            public void set(FormField field, Object value) {
                this.value = value;
                field.setContentsImpl(value == null ? null : Utils.formatBytes(((Number) value).doubleValue()));
            }
            public Object get(FormField field) {
                return value;
            }
        }
        DocSizeHandler docSizeHandler = new DocSizeHandler();
        expForm.setFieldGetMethod("docSize", docSizeHandler);
        expForm.setFieldSetMethod("docSize", docSizeHandler);
        expForm.setControlWidthPreferences("docSize",
                                           -1, 120,
                                           120);

        // Stamps lastUpdated with the current time only when the user edits fileName or mimeType.
        // Programmatic changes and other fields leave it alone.
        expForm.addFormListener(new FormAdapter() {
			public void dataChanged(FormEvent e) {
				if (!e.isUserAction() ||
						!(e.getFieldId().equals("fileName") ||
								e.getFieldId().equals("mimeType"))) {
					return;
				} else {
					expForm.setField("lastUpdated", new Timestamp(System.currentTimeMillis()));
				}
			}
		});

        // name and code are required, with at most 100 and 256 characters. fileName may be empty
        // but is limited to 100. mimeType must be chosen.
        expForm.addFieldValidator("name", FieldValidators.notNull());
        expForm.addFieldValidator("code", FieldValidators.notNull());
        expForm.addFieldValidator("name", FieldValidators.maxChars(100));
        expForm.addFieldValidator("code", FieldValidators.maxChars(256));
        expForm.addFieldValidator("fileName", FieldValidators.maxChars(100));
        expForm.addFieldValidator("mimeType", FieldValidators.notNull());

        return expForm;
    }

    /**
     * Fixed at 800x600 whatever the content, which is the size pack in the constructor gives the
     * frame.
     */
    public Dimension getPreferredSize() {
        return new Dimension(800, 600);
    }
}
