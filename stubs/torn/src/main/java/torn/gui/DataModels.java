// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui;

import java.util.Arrays;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.ListModel;

public class DataModels {
    private DataModels() {
    }

    public static ComboBoxModel createComboBoxModel(Object[] items) {
        return new DefaultComboBoxModel<>(items);
    }

    public static ListModel createListModel(Object[] items) {
        DefaultListModel<Object> m = new DefaultListModel<>();
        m.addAll(Arrays.asList(items));
        return m;
    }
}
