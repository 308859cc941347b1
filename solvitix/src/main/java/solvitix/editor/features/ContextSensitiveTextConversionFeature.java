/*
 * Builds menus and combo boxes that show and set the text conversion (normal, upper case or lower
 * case) kept under the "TextConversion" attribute of a group of styles. Every control reads only
 * the first style of its array but writes to all of them through setTextConversion, so the styles
 * of one array are kept sharing one value. Controls learn of changes by listening to that first
 * style, which keeps any number of controls built on the same styles in step. The array must hold
 * at least one style, since element zero is read without a check.
 */
package solvitix.editor.features;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.Style;

import solvitix.util.Language;

import torn.editor.syntax.TextConversion;
import torn.editor.syntax.TextConversionFactory;
import torn.gui.DataModels;
import torn.util.ResourceManager;

public class ContextSensitiveTextConversionFeature {

  /**
   * The item is checked when the first style's attribute is the very object passed as
   * textConversion, compared by identity; a null textConversion stands for normal text and matches
   * a missing attribute.
   */
  private static JMenuItem createMenuItem(String menuItemLabel, final Style[] styles,
      final TextConversion textConversion)
  {
    final JCheckBoxMenuItem item = new JCheckBoxMenuItem(menuItemLabel);

    class ChangeHandler implements ActionListener,ChangeListener,AncestorListener {

      public void actionPerformed(ActionEvent e) {
        // Clicking an already checked item unchecks it but writes nothing; only checking an item
        // changes the styles.
        if (item.isSelected()) setTextConversion(styles,textConversion);
      }

      public void stateChanged(ChangeEvent e) {
        item.setSelected(styles[0].getAttribute("TextConversion")==textConversion);
      }

      public void ancestorAdded(AncestorEvent e) {
        styles[0].addChangeListener(this);
        // Changes made while the item was hidden went unheard, so the check mark is refreshed as
        // soon as the item is shown.
        stateChanged(null);
      }

      public void ancestorRemoved(AncestorEvent e) {
        styles[0].removeChangeListener(this);
      }

      public void ancestorMoved(AncestorEvent e) {
      }
    }

    ChangeHandler handler = new ChangeHandler();
    item.addActionListener(handler);
    // Listening on the style, not on the item, keeps every menu and combo built for these styles
    // in step whenever any one of them changes the attribute. An item listens only while it is
    // shown, so the items of a menu built anew for each popup are let go with it.
    item.addAncestorListener(handler);
    // Sets the first check mark now, since ancestorAdded fires only once the item joins a shown
    // hierarchy.
    handler.stateChanged(null);

    return item;
  }




  /**
   * The three items are in no button group; they act as one choice only because each mirrors the
   * same attribute of the first style.
   */
  public static JMenu createMenu(String menuLabel, final Style[] styles) {
    JMenu menu = new JMenu(menuLabel);
    menu.setIcon(ResourceManager.getIcon("small/blank.gif"));

    menu.add(createMenuItem(Language.getText("editor.transform.normal"), styles, null));
    menu.add(createMenuItem(Language.getText("editor.transform.upperCase"), styles, TextConversionFactory.upperCaseConversion()));
    menu.add(createMenuItem(Language.getText("editor.transform.lowerCase"), styles, TextConversionFactory.lowerCaseConversion()));

    return menu;
  }




  public static Component createComboBoxPane(String label, Style[] styles) {
    Box box = Box.createHorizontalBox();
    box.add(new JLabel(label));
    box.add(Box.createHorizontalStrut(2));

    box.add(createComboBox(styles));

    // Pinning the maximum to the preferred size stops a box layout around the pane from stretching
    // the label and combo.
    box.setMaximumSize( box.getPreferredSize() );

    return box;
  }





  /**
   * Indexes 0, 1 and 2 map to no conversion, upper case and lower case. Unlike the menu items, the
   * combo's listener is added to the first style here and nothing here removes it.
   */
  public static JComboBox createComboBox(final Style[] styles) {
    final JComboBox combo = new JComboBox(DataModels.createComboBoxModel(
      new Object[] {
        Language.getText("editor.transform.normal"),
        Language.getText("editor.transform.upperCase"),
        Language.getText("editor.transform.lowerCase")
      }));

    class ChangeHandler implements ActionListener,ChangeListener
    {
      public void actionPerformed(ActionEvent e) {
        TextConversion textConversion;

        switch(combo.getSelectedIndex()) {
          case 1:
            textConversion = TextConversionFactory.upperCaseConversion();
            break;
          case 2:
            textConversion = TextConversionFactory.lowerCaseConversion();
            break;
          default:
            textConversion = null;
        }

        setTextConversion(styles,textConversion);
      }

      public void stateChanged(ChangeEvent e) {
        Object attr = styles[0].getAttribute("TextConversion");
        if (attr==null) {
          // setSelectedIndex fires actionPerformed, which writes the same value back;
          // setTextConversion skips equal values, so no new change event follows.
          combo.setSelectedIndex(0);
        }
        else if (attr==TextConversionFactory.upperCaseConversion()) {
          combo.setSelectedIndex(1);
        }
        else if (attr==TextConversionFactory.lowerCaseConversion()) {
          combo.setSelectedIndex(2);
        }
      }
    }

    ChangeHandler handler = new ChangeHandler();
    combo.addActionListener(handler);
    styles[0].addChangeListener(handler);
    handler.stateChanged(null);
    return combo;
  }










  /**
   * Writes to each style only when its value differs by identity, which avoids needless change
   * events and ends the echo from the controls' own listeners; a null conversion removes the
   * attribute, so the style reads as normal again.
   */
  private static void setTextConversion(Style[] styles,TextConversion textConversion) {
    for(int i=0; i<styles.length; i++) {
      Style style = styles[i];
      if (style.getAttribute("TextConversion")!=textConversion) {
        if (textConversion!=null)
          style.addAttribute("TextConversion",textConversion);
        else
          style.removeAttribute("TextConversion");
      }
    }
  }

}
