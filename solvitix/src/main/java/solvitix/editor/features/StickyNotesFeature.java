/*
 * Attaches a sticky-notes manager to a text component and adds the actions and menus that drive
 * it: creating a note at the caret, toggling note visibility, a checkbox menu item, and a context
 * menu for deleting and recolouring the selected note. The manager is stored as the component's
 * "sticky-notes" client property, and each helper and handler that needs it reads it back from
 * there instead of receiving it. Several helpers read that property immediately, so install must
 * store it before calling them. The toggle action and the checkbox listen to the manager's
 * property changes, so their state follows visibility changes made elsewhere.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.border.EmptyBorder;
import javax.swing.text.JTextComponent;

import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.sticky.DefaultStickyNotes;
import torn.editor.sticky.StickyNote;
import torn.editor.sticky.StickyNotesManager;
import torn.gui.ExtendedAction;
import torn.gui.GUIUtils;
import torn.util.Property;
import torn.util.ResourceManager;

/**
 * Feature provadi instalaci sticky notes k textove komponente. Zaroven
 * maji sticky poznamky zobrazene kontextove nabidkove karty.
 */
public class StickyNotesFeature {

  /**
   * Colour given to each new note. It is close to, but not the same as, the palette's lightest
   * yellow, which works out to (255, 255, 202).
   */
  public static final Color DEFAULT_STICKY_NOTE_COLOR = new Color(255, 255, 200);

  // --- Instalace feature ---

  /**
   * Metoda pripoji na zadanou komponentu sticky notes zpracovani.
   */
  public static void install(final JTextComponent textComponent) {
    DefaultStickyNotes stickyNotes = new DefaultStickyNotes();
    StickyNotesManager stickyNotesManager = new StickyNotesManager(stickyNotes);   // pripoj na komponentu sticky note manager
    stickyNotesManager.install(textComponent);
    // Must come before the calls below: installStickyNotesPopupMenu and switchVisibleAction read
    // this property at once and would get null without it.
    textComponent.putClientProperty("sticky-notes", stickyNotesManager);
    // The menu factory reads the manager only when its element is created, not here.
    textComponent.putClientProperty("sticky-notes-visible-menu", stickyNotesVisibleMenu(textComponent));
    installStickyNotesPopupMenu(textComponent);                                   // zpozdena instalace kontextoveho menu
    ActionMap actionMap = textComponent.getActionMap();
    // Both actions are put into the action map under these keys only; no key stroke is bound to
    // them here.
    actionMap.put("sticky-notes-switch-visible", switchVisibleAction(textComponent));
    actionMap.put("new-sticky-note", newStickyNoteAction(textComponent));
  }

  // --- Pomocne metody pro instalaci ---

  /**
   * Vytvor akci pridani nove sticky note na pozici caretu.
   */
  private static Action newStickyNoteAction(final JTextComponent textComponent) {
    return new ExtendedAction(Language.getText("editor.new-sticky-note"),
        new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/new-sticky-note.gif")),
        new Property("MenuItemIcon", ResourceManager.getIcon("actions/new-sticky-note.gif"))) {

      // Does nothing while the component is disabled. An unset caret (-1) falls back to offset 0,
      // so the note is anchored at the start of the text. The note starts empty with the default
      // colour, is added for the component's current document and is then opened for editing.
      public void actionPerformed(ActionEvent evt) {
        if (textComponent.isEnabled()) {
          int position = textComponent.getCaretPosition();
          if (position == -1)
            position = 0;
          StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");
          StickyNote stickyNote = new StickyNote("", position);
          stickyNote.setColor(DEFAULT_STICKY_NOTE_COLOR);
          stickyNotesManager.getStickyNotes().add(textComponent.getDocument(), stickyNote);
          stickyNotesManager.editStickyNote(stickyNote);
        }
      }

    };
  }

  /**
   * Metoda vrati MenuCapable pro zobrazeni ci skryti sticky notes
   * na textove komponente.
   */
  private static MenuCapable stickyNotesVisibleMenu(final JTextComponent textComponent) {
    return new MenuCapable() {
      // Each call builds a new checkbox and registers another listener on the manager, so each
      // created item keeps itself in step.
      public JMenuItem createMenuElement() {
        final StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");
        final JCheckBoxMenuItem menuItem = new JCheckBoxMenuItem(Language.getText("editor.sticky-notes.show"));
        menuItem.setBorder(new EmptyBorder(0, 10, 0, 0));

        // Syncs both directions: a change in the manager's visibility updates the tick, and
        // clicking the item pushes the tick into the manager.
        class ItemHandler implements PropertyChangeListener, ActionListener {
          public void propertyChange(PropertyChangeEvent evt) {
            menuItem.setSelected(stickyNotesManager.isVisible());
          }
          public void actionPerformed(ActionEvent evt) {
            stickyNotesManager.setVisible(menuItem.isSelected());
          }
        }

        ItemHandler itemHandler = new ItemHandler();
        // Called with null to copy the current visibility before any event arrives; the handler
        // ignores its argument.
        itemHandler.propertyChange(null);                                                             // nastav radne menuItem.setSelected
        menuItem.addActionListener(itemHandler);
        stickyNotesManager.addPropertyChangeListener("visible", itemHandler);
        return menuItem;
      }
    };
  }

  /**
   * Metoda vytvori akci prepinajici viditelnost sticky notes.
   */
  private static Action switchVisibleAction(JTextComponent textComponent) {
    final StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");

    class SwitchVisibleAction extends AbstractAction implements PropertyChangeListener {

      /**
       * A null event refreshes both the enabled state and the icon. A real event refreshes only
       * the part named by its property, because the listener is registered for all of the
       * manager's properties. The action is enabled only while the manager has content.
       */
      public void propertyChange(PropertyChangeEvent evt) {
        if (evt == null || "content".equals(evt.getPropertyName()))
          setEnabled(stickyNotesManager.getContent() != null);
        if (evt == null || "visible".equals(evt.getPropertyName())) {
          if (stickyNotesManager.isVisible()) {
            putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/sticky-notes-visible.gif"));
            putValue(Action.SHORT_DESCRIPTION, Language.getText("editor.sticky-notes.visible"));
          } else {
            putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/sticky-notes-hidden.gif"));
            putValue(Action.SHORT_DESCRIPTION, Language.getText("editor.sticky-notes.hidden"));
          }
        }
      }

      public void actionPerformed(ActionEvent evt) {
        stickyNotesManager.setVisible(! stickyNotesManager.isVisible());
      }

    }

    SwitchVisibleAction action = new SwitchVisibleAction();
    action.propertyChange(null);                                                        // nastav pocatecni stav
    stickyNotesManager.addPropertyChangeListener(action);
    return action;
  }

  /**
   * Metoda nastavi sticky notes manageru tovarnu, ktera popup menu vytvori
   * metodou createStickyNotesPopupMenu.
   */
  private static void installStickyNotesPopupMenu(final JTextComponent textComponent) {
    StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");
    // The popup menu is supplied as a factory that names createStickyNotesPopupMenu as a string
    // and passes this component as its argument, so renaming that method or changing its parameter
    // requires changing this call too.
    stickyNotesManager.setPopupMenu(Dynamic.factory(
        new StaticInvocation(StickyNotesFeature.class, "createStickyNotesPopupMenu"),
        new Object[] {textComponent}
    ));
  }

  // --- Tovarna metoda pro vytvoreni Popup menu ---

  /**
   * Metoda vytvari popup menu pro sticky note menu.
   */
  public static JPopupMenu createStickyNotesPopupMenu(final JTextComponent textComponent) {
    // Removes the note that the manager reports as selected from the notes of the component's
    // current document; with no selection it does nothing.
    Action deleteItem = new ExtendedAction(Language.getText("editor.sticky-notes.delete")) {
      public void actionPerformed(ActionEvent evt) {
        StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");
        StickyNote stickyNote = stickyNotesManager.getSelectedStickyNote();
        if (stickyNote != null) {
          stickyNotesManager.getStickyNotes().remove(textComponent.getDocument(), stickyNote);
        }
      }
    };

    // nastav vlastni barvy
    Color yellow = new Color(255, 255, 100), yellow_light = yellow.brighter(), yellow_light_more = yellow_light.brighter();
    // Each base colour gets two lighter variants through Color.brighter, which divides each
    // component by 0.7 and caps it at 255. Red (255, 100, 90) gives (255, 142, 128) and then (255,
    // 202, 182), while gray 128 gives 182 and then 255, which is white.
    Color red = new Color(255, 100, 90), red_light = red.brighter(), red_light_more = red_light.brighter();
    Color blue = new Color(100, 100, 255), blue_light = blue.brighter(), blue_light_more = blue_light.brighter();
    Color green = new Color(100, 255, 60), green_light = green.brighter(), green_light_more = green_light.brighter();
    Color gray = new Color(128, 128, 128), gray_light = gray.brighter(), gray_light_more = gray_light.brighter();

    // The nested array holds a title followed by fifteen swatch items: three shades of each of the
    // five base colours.
    return GUIUtils.createPopupMenu(new Object[] {
        deleteItem,
        new Object[] {
            Language.getText("editor.sticky-notes.color"),
            changeStickyNoteColorMenuItem(textComponent, yellow),
            changeStickyNoteColorMenuItem(textComponent, yellow_light),
            changeStickyNoteColorMenuItem(textComponent, yellow_light_more),
            changeStickyNoteColorMenuItem(textComponent, red),
            changeStickyNoteColorMenuItem(textComponent, red_light),
            changeStickyNoteColorMenuItem(textComponent, red_light_more),
            changeStickyNoteColorMenuItem(textComponent, blue),
            changeStickyNoteColorMenuItem(textComponent, blue_light),
            changeStickyNoteColorMenuItem(textComponent, blue_light_more),
            changeStickyNoteColorMenuItem(textComponent, green),
            changeStickyNoteColorMenuItem(textComponent, green_light),
            changeStickyNoteColorMenuItem(textComponent, green_light_more),
            changeStickyNoteColorMenuItem(textComponent, gray),
            changeStickyNoteColorMenuItem(textComponent, gray_light),
            changeStickyNoteColorMenuItem(textComponent, gray_light_more)
        }
    });
  }


  // --- pomocne metody pro vytvareni ---


  private static Icon createIcon(final Color color, final int size) {
    return new Icon() {
      // Paints a solid square of the given size at the icon's origin; width and height both report
      // that same size.
      public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x, y, size, size);
      }
      public int getIconWidth() {
        return size;
      }
      public int getIconHeight() {
        return size;
      }
    };
  }

  private static JMenuItem changeStickyNoteColorMenuItem(final JTextComponent textComponent, final Color color) {
    final class ColorMenuItem extends JMenuItem implements ActionListener {

      ColorMenuItem() {
        setIcon(createIcon(color, 16));
        addActionListener(this);
      }

      // pevna velikost polozky s barevnou ikonou
      public Dimension getMinimumSize() {
        // Minimum and preferred size are both fixed at 36 by 24, which gives the 16-pixel swatch
        // icon room inside the item.
        return new Dimension(36, 24);
      }
      public Dimension getPreferredSize() {
        return new Dimension(36, 24);
      }

      // kdyz bude zmacknuto menu si vezmu StickyNote aktualniho kontextu menu a tu modifikuju
      public void actionPerformed(ActionEvent evt) {
        // Looks up the selected note when the item is clicked, not when the menu is built, and
        // recolours it; if no note is selected, nothing happens.
        StickyNotesManager stickyNotesManager = (StickyNotesManager)textComponent.getClientProperty("sticky-notes");
        StickyNote stickyNote = stickyNotesManager.getSelectedStickyNote();
        if (stickyNote != null)
          stickyNote.setColor(color);
      }

    }
    return new ColorMenuItem();
  }

}
