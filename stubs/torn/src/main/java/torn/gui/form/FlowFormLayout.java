// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.form;

/** Form layout that puts fields side by side until StandardForm.nextLine(); the default layout has one field a row. */
public class FlowFormLayout {
}
