// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.gui.swing;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The columns of an object table, in order: each shows a slot of the content model. */
public class ColumnsConfiguration {
    private final List<Column> columns;

    public ColumnsConfiguration(Column[] columns) {
        this.columns = new ArrayList<>(Arrays.asList(columns));
    }

    /** Puts column at index, moving the later ones right. */
    public void insertColumn(int index, Column column) {
        columns.add(index, column);
    }

    public int getColumnCount() {
        return columns.size();
    }

    public Column getColumn(int index) {
        return columns.get(index);
    }

    /** A slot with its header title and widths in pixels (-1: not set). */
    public static class Column {
        private final String slot;
        private final String title;
        private final int minWidth;
        private final int preferredWidth;
        private final int maxWidth;

        public Column(String slot, String title) {
            this(slot, title, -1, -1, -1);
        }

        public Column(String slot, String title, int minWidth, int preferredWidth, int maxWidth) {
            this.slot = slot;
            this.title = title;
            this.minWidth = minWidth;
            this.preferredWidth = preferredWidth;
            this.maxWidth = maxWidth;
        }

        public String getSlot() {
            return slot;
        }

        public String getTitle() {
            return title;
        }

        public int getMinWidth() {
            return minWidth;
        }

        public int getPreferredWidth() {
            return preferredWidth;
        }

        public int getMaxWidth() {
            return maxWidth;
        }
    }
}
