package solvitix.main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import palio.application.util.Navigable;

import torn.gui.form.StandardForm;

/**
 *  Class responsible for navigation in the program.
 */
public class Navigation {


    /**
     *  Opens module with specified id (method ModuleManager#openModule(String)
     *  is used to do so), then Navigable#showItem(item) is invoked on the module.
     */
    public static void showItem(String moduleName, final Object item) {
        // Opening comes first, so the module's frame exists before it is checked for Navigable. A
        // non-navigable module is still opened before the exception is thrown.
        final Module module = ModuleManager.openModule(moduleName);
        if (!(module instanceof Navigable)) throw new IllegalArgumentException("Module not navigable : " + moduleName);
        // showItem is deferred to a later run of the event queue, so opening and activating the
        // module can finish before navigation starts.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() { ((Navigable) module).showItem(item); }
        });
    }



    /**
     *  Creates a hyperlink label on the form that opens the specified module
     *  and navigates to the value of the field with specified fieldId.
     *  @see #showItem(String, Object)
     */
    public static void hyperlink(final StandardForm form, final String moduleName, final Object fieldId) {

        form.createLabelAsHyperlink(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The field is read when the link is clicked, not when the link is created, so
                // navigation uses the form's current value.
                Object field = form.getField(fieldId);
                Navigation.showItem(moduleName, field);
            }
        });
    }

}
