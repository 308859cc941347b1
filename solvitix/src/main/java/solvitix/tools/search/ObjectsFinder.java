/*
 * Search frame over the "objects" pool. The constructor lays out the phrase field, the four option
 * boxes and the result list, and both Enter in the field and the Find button run find. find reads
 * the options on the calling thread, then scans every object in a MonitoredBackgroundProcess. It
 * hands the matches back through executeGUI_ifNotCancelled, so the found list model is changed
 * only on the GUI side. Content checks go through getContent, which prefers text from
 * modificationInfo.
 */
package solvitix.tools.search;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;
import solvitix.util.Utils;

import palio.application.gui.Borders;
import palio.application.gui.CommonList;
import palio.application.gui.SelectionFrame;
import palio.application.util.Messages;
import palio.application.util.MonitoredBackgroundProcess;

import torn.gui.ButtonPane;
import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;

/**
 * Finds the objects whose name, code or content contains a phrase; the content of an object being
 * edited is searched as edited. Opening a found object hands its id to the selection delegate.
 */
public class ObjectsFinder extends SelectionFrame {
    private final Session session;
    private final ModificationInfo modificationInfo;

    private final JTextField phrase = new JTextField(30);
    private final JCheckBox inNames = new JCheckBox(Language.getText("objects.finder.in-names"), true);
    private final JCheckBox inCodes = new JCheckBox(Language.getText("objects.finder.in-codes"), true);
    private final JCheckBox inContent = new JCheckBox(Language.getText("objects.finder.in-content"), true);
    private final JCheckBox caseSensitive = new JCheckBox(Language.getText("objects.finder.case-sensitive"));
    private final DefaultListModel found = new DefaultListModel();
    private final JList list = new CommonList(found);

    private final Action action_find = new AbstractAction(Language.getText("objects.finder.find")) {
        public void actionPerformed(ActionEvent e) {
            find();
        }
    };

    /**
     * Every item in found is an OmeaObject, so the selected one is cast and its id handed to
     * select.
     */
    private final Action action_open = new AbstractAction(Language.getText("objects.graph.open")) {
        public void actionPerformed(ActionEvent e) {
            if (list.getSelectedValue() != null)
                select(((OmeaObject) list.getSelectedValue()).getId());
        }
    };

    public ObjectsFinder(Session session, ModificationInfo modificationInfo) {
        super(Language.getText("objects.finder.title"));
        this.session = session;
        this.modificationInfo = modificationInfo;
        phrase.addActionListener(action_find);
        Utils.onDoubleClick(list, action_open);

        JPanel search = new JPanel(new BorderLayout(4, 4));
        search.add(new JLabel(Language.getText("objects.finder.phrase")), BorderLayout.WEST);
        search.add(phrase, BorderLayout.CENTER);
        search.add(new JButton(action_find), BorderLayout.EAST);
        JPanel options = new JPanel(new FlowLayout(FlowLayout.LEFT));
        options.add(inNames);
        options.add(inCodes);
        options.add(inContent);
        options.add(caseSensitive);
        search.add(options, BorderLayout.SOUTH);
        search.setBorder(Borders.empty4Pixels);

        JScrollPane results = new JScrollPane(list);
        results.setPreferredSize(new Dimension(400, 300));
        ButtonPane buttons = GUIUtils.createButtonBar(true, new Object[] { action_open, createCloseButton() });
        buttons.setAllButtonsHaveEqualSize(true);
        buttons.setBorder(Borders.empty6Pixels);
        setContentPane(Utils.northCenterPane(search, Utils.centerSouthPane(results, buttons)));
        pack();
    }

    /**
     * Searches all objects in the background and lists those found.
     */
    public void find() {
        // Without case sensitivity the phrase is lowercased once here and each value once in
        // contains. For example, the phrase "Main" becomes "main" and matches the name "MainPage"
        // through "mainpage"; with case sensitivity on, "Main" does not match "mainPage".
        final String text = caseSensitive.isSelected() ? phrase.getText() : phrase.getText().toLowerCase();
        // The options are copied into finals so the background thread works with their values at
        // the moment find ran and does not read the Swing check boxes.
        final boolean names = inNames.isSelected(), codes = inCodes.isSelected(), content = inContent.isSelected();
        final boolean exact = caseSensitive.isSelected();
        // An empty phrase returns before the list is cleared, so earlier results stay shown.
        if (text.length() == 0)
            return;
        found.clear();
        new MonitoredBackgroundProcess("Finding objects", false, this, Language.getText("objects.finder.searching")) {
            public void performProcess() {
                // Matches are collected in a local list and copied into the model only on the GUI
                // thread.
                final ArrayList result = new ArrayList();
                try {
                    QueryResult all = session.palio().context().select(Queries.all(session.palio().pool("objects")));
                    // Cancellation is checked between objects, so the scan stops after the current
                    // one.
                    while (all.hasNext() && !isCanceled()) {
                        OmeaObject object = all.next();
                        // The || operators short-circuit, so content, which may need the tag
                        // object read, is checked only when name and code did not match. Because
                        // each enabled flag is tested first, a disabled option never reads its
                        // value.
                        if (names && contains((String) object.getAttribute("name"))
                                || codes && contains((String) object.getAttribute("code"))
                                || content && contains(getContent(object)))
                            result.add(object);
                    }
                } catch (final OmeaException e) {
                    // Any read error ends the whole search; the message is shown on the GUI side
                    // and, since found was already cleared, nothing is listed.
                    executeGUI_ifNotCancelled(new Runnable() {
                        public void run() {
                            Messages.showErrorMessage(e);
                        }
                    });
                    return;
                }
                executeGUI_ifNotCancelled(new Runnable() {
                    public void run() {
                        for (int i = 0; i < result.size(); i++)
                            found.addElement(result.get(i));
                        // An empty result is reported with an info message as well as the empty
                        // list.
                        if (result.isEmpty())
                            Messages.showInfoMessage(ObjectsFinder.this, Language.getText("objects.finder.no-result"));
                    }
                });
            }

            private boolean contains(String value) {
                // A null value never matches, and text is already lowercased when exact is false.
                return value != null && (exact ? value : value.toLowerCase()).indexOf(text) != -1;
            }
        }.start();
    }

    /** The edited content when the object is being edited, else the stored one. */
    private String getContent(OmeaObject object) throws OmeaException {
        // Edited content is used only when the object is among modificationInfo's modified items
        // and its content is a String. Otherwise the stored content of the object referenced by
        // "tag" is read, and that read can throw, ending the search.
        if (modificationInfo.getModifiedItems().contains(object.getId())) {
            Object edited = modificationInfo.getItemContent(object.getId());
            if (edited instanceof String)
                return (String) edited;
        }
        return (String) session.palio().context().get(object.getReference("tag")).getAttribute("content");
    }
}
