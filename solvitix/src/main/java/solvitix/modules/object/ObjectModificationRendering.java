/*
 * Wraps the cell renderers of the chosen table columns so that rows whose object the edit context
 * reports as modified are drawn in bold with a modified icon. Each wrapper calls the column's
 * previous renderer and then adjusts the label it returns. Any modification-state change repaints
 * the whole table so the marks stay current.
 */
package solvitix.modules.object;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import torn.editor.context.EditContext;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.selectors.FlatSelector;
import torn.util.ResourceManager;

/**
 * ObjectModificationRendering extends object selector table with
 * default table cell renderers changing font for modified items and
 * also drawing special icon
 */
public class ObjectModificationRendering {
    public static void install(final FlatSelector selector, final EditContext context, final int[] cols) {
        // The cast requires the selector's control to be a JTable; the row mapper turns row
        // indexes into objects.
        final JTable table = (JTable) selector.getControl();
        final ObjectListModel rowMapper = selector.getMapper();

        context.addModificationStateListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // A modification flag can change for any row, so the whole table is repainted
                // rather than single cells.
                table.repaint();
            }
        });
        TableColumnModel columnModel = table.getColumnModel();

        // cols holds column-model indexes, and only those columns get the wrapped renderer.
        for (int i = 0; i < cols.length; i++) {
            TableColumn column = columnModel.getColumn(cols[i]);
            // The previous renderer is captured before it is replaced, so the wrapper can delegate
            // to it.
            final TableCellRenderer renderer = column.getCellRenderer();
            column.setCellRenderer(new TableCellRenderer() {
                Icon icon = ResourceManager.getIcon("small/modified.gif");
                Font defaultFont;
                Font modifiedItemFont;

                // The bold font is derived again only when the table's font object changes, not
                // once per cell.
                Font getModifiedItemFont() {
                    Font font = table.getFont();
                    if (defaultFont != font) {
                        defaultFont = font;
                        modifiedItemFont = defaultFont.deriveFont(Font.BOLD);
                    }
                    return modifiedItemFont;
                }

                public Component getTableCellRendererComponent(JTable cellTable, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                    // The delegate's component is cast to JLabel so that its font and icon can be
                    // set.
                    JLabel label = (JLabel) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                    boolean modified = false;

                    // The row index is handed to the row mapper as it is; a null object counts as
                    // unmodified.
                    Object obj = rowMapper.getObject(row);
                    if (obj != null) {
                        modified = context.isItemModified(obj);
                    }
                    if (modified) {
                        label.setFont(getModifiedItemFont());
                        label.setIcon(icon);
                    } else {
                        // For unmodified rows only the icon is cleared; the font stays whatever
                        // the delegate set.
                        label.setIcon(null);
                    }
                    return label;
                }
            });
        }
    }
}
