package palio.application.gui;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import torn.omea.gui.models.ObjectContentModel;
import torn.omea.gui.models.lists.ObjectListModel;
import torn.omea.gui.swing.ColumnsConfiguration;
import torn.omea.gui.swing.SwingBuilder;

/**
 * The application's object table. Every column gets an explicit label renderer, so renderers can
 * be wrapped later.
 */
public class CommonTable extends JTable{

	private final boolean editable;
	/**
	 * Default renderers exist only once the JTable constructor has run.
	 */
	private boolean constructed;

	/**
	 * @param editable whether cells the model allows to edit can be edited
	 */
	public CommonTable(TableModel model, boolean editable){
		// JTable's constructor already calls createDefaultColumnsFromModel while constructed is
		// still false, so the override skips it there.
		super(model);
		this.editable = editable;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		// Set only after super returns, so later column rebuilds reinstall the renderers.
		constructed = true;
		installRenderers();
	}

	/**
	 * A read-only table of the rows with the given columns, sortable by its header when the rows
	 * are a SetBasedListModel.
	 */
	public CommonTable(ObjectListModel rows, ObjectContentModel content, ColumnsConfiguration columns){
		this(SwingBuilder.createSortableTable(rows, content, columns), false);
	}

	public boolean isCellEditable(int row, int column){
		// A cell is editable only when both this table and the model allow it.
		return editable && super.isCellEditable(row, column);
	}

	public void createDefaultColumnsFromModel(){
		super.createDefaultColumnsFromModel();
		// Rebuilt columns lose their renderers, so they are installed again each time.
		if(constructed) installRenderers();
	}

	private void installRenderers(){
		for(int i = 0; i < getColumnModel().getColumnCount(); i++){
			TableColumn column = getColumnModel().getColumn(i);
			// The class comes from the model index, since the view order may differ from the
			// model's.
			column.setCellRenderer(getDefaultRenderer(getModel().getColumnClass(column.getModelIndex())));
		}
	}
}
