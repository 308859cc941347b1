/*
 * Opens find, find-and-replace and go-to-line dialogs for one text component, and exposes them as
 * four actions with the Ctrl+F, F3, Ctrl+R and Ctrl+G shortcuts. Each dialog is built on first use
 * and cached in a field, so later calls show the same window with its earlier state. Opening the
 * find dialog or the replace dialog records which of the two F3 repeats. Both of those dialogs
 * report their current match through a matchedText property, which this class mirrors and
 * announces again to its own listeners.
 */
package solvitix.editor.features;

import java.awt.Frame;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.editor.search.FindTextPane;
import torn.editor.search.MatchedTextResolver;
import torn.editor.search.Search;
import torn.editor.search.SearchAndReplacePane;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Feature zprostredkuje hledani retezcu v textovem dokumentu, hledani
 * s nahrazovanim a prechod na zadany radek textoveho dokumentu.
 */
public class SearchFeature {

  /**
   * The component every dialog searches in; its window becomes the dialogs' owner and is cast to
   * Frame, so the component must sit inside a Frame when a dialog is first built.
   */
  private final JTextComponent textComponent;

  /**
   * Chooses which dialog F3 repeats: true for the find dialog, false for find-and-replace. It
   * starts true and is set again each time findText or searchAndReplace runs.
   */
  private boolean searchNextChoosesFindText = true;
  /**
   * Cached dialogs stay null until their getter first runs; findNext relies on null meaning that
   * this kind of search was never set up.
   */
  private JDialog findTextDialog = null;
  private JDialog searchAndReplaceDialog = null;
  private JDialog goToLineDialog = null;

  /**
   * Vytvori novou instanci prehledavaci rutiny.
   */
  public SearchFeature(JTextComponent textComponent) {
    // The action fields are initialised before this line runs, so they capture this while
    // textComponent is still unset; that works only because the component is read later, when an
    // action fires.
    this.textComponent = textComponent;
  }

  // --- Prehledavaci akce ---

  public final Action findTextAction =
      new GenericAction(
          Language.getText("editor.find-text"),
          new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK)),
          new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-text.gif")),
          new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-text.gif")),
          new MethodInvocation(this, "findText"));

  /**
   * Like findTextAction, each action names its handler method as a string, so renaming findNext,
   * searchAndReplace or goToLine requires changing these strings too.
   */
  public final Action findNextAction =
      new GenericAction(
          Language.getText("editor.find-next"),
          new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0)),
          new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/find-next.gif")),
          new Property("MenuItemIcon", ResourceManager.getIcon("actions/find-next.gif")),
          new MethodInvocation(this, "findNext"));

  public final Action searchAndReplaceAction =
      new GenericAction(
          Language.getText("editor.search-and-replace"),
          new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK)),
          new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/search-and-replace.gif")),
          new Property("MenuItemIcon", ResourceManager.getIcon("actions/search-and-replace.gif")),
          new MethodInvocation(this, "searchAndReplace"));

  public final Action goToLineAction =
      new GenericAction(
          Language.getText("editor.go-to-line"),
          new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK)),
          new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/go-to-line.gif")),
          new Property("MenuItemIcon", ResourceManager.getIcon("actions/go-to-line.gif")),
          new MethodInvocation(this, "goToLine"));

  // --- Vytvareni dialogovych oken ---

  private JDialog getFindTextDialog() {
    // Builds the find dialog once: creates it, wires its matchedText changes into this object,
    // adds the use-selected-text behaviour, then packs and centres it. Later calls return the
    // cached instance.
    if (findTextDialog == null) {
      findTextDialog =
          Search.createFindTextDialog(
              (Frame)SwingUtilities.windowForComponent(textComponent),
              Language.getText("editor.find-text-dialog"),
              textComponent,
              true);
      // zaregistruj listener, zachytavajici zmenu vybraneho retezce
      final FindTextPane findTextPane = (FindTextPane)findTextDialog.getContentPane();
      findTextPane.addPropertyChangeListener("matchedText", new PropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent evt) {
          // Reads the pane's getter rather than the event's new value, so this object always
          // mirrors what the pane currently returns.
          setMatchedText(findTextPane.getMatchedText());        // zaznamenej vybrany retezec
        }
      });
      Search.installUseSelectedTextFeature((FindTextPane)findTextDialog.getContentPane(), textComponent);
      findTextDialog.pack();
      GUIUtils.centerOnScreen(findTextDialog);
    }
    return findTextDialog;
  }

  private JDialog getSearchAndReplaceDialog() {
    // Same build-once steps as getFindTextDialog, for the find-and-replace pane. Its match goes
    // into the same matchedText field, so whichever dialog reported last wins.
    if (searchAndReplaceDialog == null) {
      searchAndReplaceDialog =
          Search.createSearchAndReplaceDialog(
              (Frame)SwingUtilities.windowForComponent(textComponent),
              Language.getText("editor.search-and-replace-dialog"),
              textComponent,
              true);
      // zaregistruj listener, zachytavajici zmenu vybraneho retezce
      final SearchAndReplacePane searchAndReplacePane = (SearchAndReplacePane)searchAndReplaceDialog.getContentPane();
      searchAndReplacePane.addPropertyChangeListener("matchedText", new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        setMatchedText(searchAndReplacePane.getMatchedText());        // zaznamenej vybrany retezec
      }
      });
      Search.installUseSelectedTextFeature((SearchAndReplacePane)searchAndReplaceDialog.getContentPane(), textComponent);
      searchAndReplaceDialog.pack();
      GUIUtils.centerOnScreen(searchAndReplaceDialog);
    }
    return searchAndReplaceDialog;
  }

  // --- Zprostredkovani akci ---

  /**
   * Ukaz hledaci dialog.
   */
  public void findText() {
    // Set before the dialog is shown, so that F3 afterwards repeats this dialog's search.
    searchNextChoosesFindText = true;
    getFindTextDialog().setVisible(true);
  }

  /**
   * Ukaz hledaci a nahrazovaci dialog.
   */
  public void searchAndReplace() {
    // From here on F3 repeats the find-and-replace search, until findText is called again.
    searchNextChoosesFindText = false;
    getSearchAndReplaceDialog().setVisible(true);
  }

  /**
   * Zacni vyhledavat dalsi vyskyt.
   */
  public void findNext() {
    // Repeats the search of whichever dialog was opened last. If that dialog was never built, F3
    // does nothing, even when the other dialog exists.
    if (searchNextChoosesFindText) {
      // vyhledavej dalsi vyskyt z hledaciho dialogu
      if (findTextDialog != null)
        ((FindTextPane)findTextDialog.getContentPane()).repeatSearch();

    } else {
      // vyhledavej dalsi vyskyt z hledaciho/nahrazovaciho dialogu
      if (searchAndReplaceDialog != null)
        ((SearchAndReplacePane)searchAndReplaceDialog.getContentPane()).repeatSearch();
    }
  }

  private JDialog getGoToLineDialog() {
    // Built once like the other dialogs, but it registers no matchedText listener, so going to a
    // line never changes the recorded match.
    if (goToLineDialog == null) {
      goToLineDialog =
          Search.createGoToLineDialog(
              (Frame)SwingUtilities.windowForComponent(textComponent),
              Language.getText("editor.go-to-line-dialog"),
              textComponent);
      goToLineDialog.pack();
      GUIUtils.centerOnScreen(goToLineDialog);
    }
    return goToLineDialog;
  }

  /**
   * Ukaz dialog pro prechod na zadany radek.
   */
  public void goToLine() {
    getGoToLineDialog().setVisible(true);
  }

  // --- Propojeni slouzici pro zaregistrovani vybraneho retezce ---

  private MatchedTextResolver matchedText;
  /**
   * Created by the first addPropertyChangeListener call. While it is null, setMatchedText stores
   * the value without notifying anyone.
   */
  private PropertyChangeSupport propertyChangeSupport;

  /**
   * Metoda vrati Resolver pro vybrany retezec, popr. null, neni-li zadny
   * nastaven.
   */
  public MatchedTextResolver getMatchedText() {
    return matchedText;
  }

  /**
   * Zaregistruj posluchace zmeny vlastnosti se zadanym nazvem.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    if (propertyChangeSupport == null)
      propertyChangeSupport = new PropertyChangeSupport(this);
    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Odregistruj posluchace zmeny vlastnosti vybraneho retezce.
   */
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    // If no listener was ever added, there is nothing to remove.
    if (propertyChangeSupport == null)
      return;
    propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  /**
   * Zaznamenej vybrany retezec.
   */
  private void setMatchedText(MatchedTextResolver matchedText) {
    // The check compares by reference: a different resolver object is recorded and announced even
    // if it describes the same match, while passing the current object again does nothing.
    if (this.matchedText != matchedText) {
      Object oldMatchedText = this.matchedText;
      this.matchedText = matchedText;
      if (propertyChangeSupport != null)
        propertyChangeSupport.firePropertyChange("matchedText", oldMatchedText, matchedText);
    }
  }

}
