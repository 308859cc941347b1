/*
 * Draws a reference graph as a grid of boxes, with an arrow from each node to every node it refers
 * to, and lets the user select, open and remove nodes. The constructor assigns each node a row and
 * column once, breadth-first from the given sources. Painting, repainting and hit-testing all map
 * that row and column to a cell of CELL_WIDTH by CELL_HEIGHT pixels, shifted by the border insets.
 * The selected node is shared state: painting highlights it and its outgoing arrows, and the open
 * and remove actions, the popup menu and the mouse handlers act on it.
 */
package solvitix.tools.relgraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import solvitix.project.Session;
import solvitix.util.Language;

import torn.dynamic.MethodInvocation;
import torn.gui.GUIUtils;
import torn.gui.GenericAction;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

public class GraphView extends JPanel 
{
    /**
     * A node's box sits in the top-left corner of its cell, so column c and row r start at (80c,
     * 200r) plus the insets; the tall cells leave room for arrows between rows.
     */
    private static final int CELL_WIDTH = 80;
    private static final int CELL_HEIGHT = 200;
    
    private static final int NODE_WIDTH = 30;
    private static final int NODE_HEIGHT = 30;
    
    private static final Color NODE_BACKGROUND = new Color(0xff, 0xff, 0xd2);
    private static final Color NODE_FOREGROUND = new Color(0, 0, 0);

    /**
     * Fills the arrowheads of connections whose source is not selected.
     */
    private static final Color NOT_SELECTED_CONNECTION_COLOR = new Color(0x14, 0x14, 0x14);
    private static final Color SELECTED_CONNECTION_COLOR = new Color(0, 0, 0);
    
    
    private final Session context;
    
    /**
     * Each action is bound by name to a public method of this view below, so the method names and
     * these strings have to stay in step.
     */
    private final Action action_open = 
        new GenericAction(Language.getText("objects.graph.open"), new MethodInvocation(this, "open"));

    private final Action action_removeSelectedNode = 
        new GenericAction(Language.getText("objects.graph.remove"), new MethodInvocation(this, "removeSelectedNode"));
    
    private final Action action_removeMostReferenced = 
        new GenericAction(Language.getText("objects.graph.remove-most-referenced"), new MethodInvocation(this, "removeMostReferenced"));
    
    
    private final ReferenceGraph referenceGraph;

    /**
     * Set only by setupReferenceGraph and used for the preferred size; removing nodes does not
     * change them.
     */
    private int rowCount;
    
    private int columnCount;
    
    /**
     * Kept in step with the enabled state of the open and remove actions by setSelectedNode.
     */
    private ReferenceGraph.Node selectedNode = null;
    
    /**
     * Static and so shared by every instance; paintConnection resets and refills polygon on each
     * call, so painting has to stay on the single Swing event thread.
     */
    private static final GeneralPath path = new GeneralPath();
    private static final Polygon polygon = new Polygon();
    private static final Stroke fatStroke = new BasicStroke(3);
    
    private JPopupMenu popupMenu;


    public Object[] getActions() 
    {
        return new Object[] { action_removeMostReferenced, "-", action_open, action_removeSelectedNode };
    }
    
    /**
     * The sources become row 0 of the layout; every other node is placed from them.
     */
    public GraphView(Session context, ReferenceGraph referenceGraph, Collection sources) 
    {
        this.context = context;
        this.referenceGraph = referenceGraph;
        
        // The layout has to come first, because getPreferredSize reads rowCount and columnCount
        // and painting reads each node's row and column.
        this.setupReferenceGraph(sources);
        // A non-null tool tip text registers the panel with Swing's tool tip manager, which then
        // asks getToolTipText(MouseEvent) for each position.
        this.setToolTipText("");

        this.setOpaque(true);
        this.setBackground(Color.white);
        this.addMouseListener(
                new MouseAdapter() {
                    // A single right-button release opens the popup, and only over a node.
                    public void mouseReleased(MouseEvent e)  
                    {
                        if(e.getClickCount() == 1 && SwingUtilities.isRightMouseButton(e))
                            showPopupMenu(e);
                    }
                    
                    // Pressing on empty space keeps the current selection; because the press comes
                    // before the click, a double click opens the node just pressed.
                    public void mousePressed(MouseEvent e) 
                    {
                        ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
                        if(node != null)
                            setSelectedNode(node);
                    }
                    public void mouseClicked(MouseEvent e) 
                    {
                        if(e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
                            open();
                    }
                }
        );
    }

    /**
     * Only a real change repaints: the old node loses its inner frame and bold arrows, and the new
     * node gains them.
     */
    public void setSelectedNode(ReferenceGraph.Node node)
    {
        if(node != this.selectedNode)
        {
            if(this.selectedNode != null)
                this.repaintNode(this.selectedNode);

            this.selectedNode = node;
            
            if(this.selectedNode != null)
                this.repaintNode(this.selectedNode);
            
            action_open.setEnabled(this.selectedNode != null);
            action_removeSelectedNode.setEnabled(this.selectedNode != null);
        }
    }
    
    /**
     * Repaints the box and the area of each outgoing arrow, because selection changes both the box
     * and the arrows drawn from it.
     */
    private void repaintNode(ReferenceGraph.Node node)
    {
        Rectangle node_rect = new Rectangle();
        Rectangle target_node_rect = new Rectangle();
        Rectangle connection_rect = new Rectangle();

        getNodeRect(node, node_rect);
        repaint(node_rect);
        
        for(Iterator references = node.getReferencedObjects().iterator(); references.hasNext();)
        {
            ReferenceGraph.Node target_node = referenceGraph.getNodeWith(references.next());
            // a removed node keeps its references, and their nodes may be removed too
            if(target_node == null)
                continue;
            getNodeRect(target_node, target_node_rect);
            getConnectionRect(node_rect, target_node_rect, connection_rect);
            repaint(connection_rect);
        }
    }
    
    public ReferenceGraph.Node getSelectedNode()
    {
        return this.selectedNode;
    }
    
    /**
     * Row 0 takes the sources, and each following row takes the not-yet-placed nodes referred to
     * from the row before; row -1 counts as not placed, so a node keeps its first place, and
     * cycles and duplicates end. For A→B, A→C and B→C it gives row 0 A, row 1 B and C, then a row
     * 2 that places nothing. Nodes no source reaches fill one extra row, and rowCount counts that
     * row even when it is empty (4 here).
     */
    private void setupReferenceGraph(Collection sources) 
    {
        ArrayList nodes_from_row = new ArrayList();
        ArrayList nodes_for_next_row = new ArrayList();
        
        nodes_from_row.addAll(sources);
        
        int max_column_count = 0;
        int row = 0;
        
        while(!nodes_from_row.isEmpty()) 
        {
            int column = 0;
            int node_count = nodes_from_row.size();
            
            for(int n = 0; n < node_count; n++) 
            {
                Object id = nodes_from_row.get(n);
                ReferenceGraph.Node node = referenceGraph.getNodeWith(id);

                // Ids without a node in the graph are skipped and take no column.
                if(node != null && node.row == -1) 
                {
                    node.row = row;
                    node.column = column++;
                    
                    nodes_for_next_row.addAll(node.getReferencedObjects());
                }

            }

            row++;
            max_column_count = Math.max(max_column_count, column);
            
            nodes_from_row.clear();
            nodes_from_row.addAll(nodes_for_next_row);
            
            nodes_for_next_row.clear();
        }
        
        int column = 0;
        
        for(Iterator nodes = referenceGraph.getNodes().iterator(); nodes.hasNext();) 
        {
            ReferenceGraph.Node node = (ReferenceGraph.Node) nodes.next();
            if(node.row == -1) 
            {
                node.row = row;
                node.column = column++;
            }
        }
        
        
        max_column_count = Math.max(max_column_count, column); 

        row++;
        
        this.rowCount = row;
        this.columnCount = max_column_count;
    }

    // JComponent
    
    public Dimension getMaximumSize() 
    {
        // An unbounded maximum lets the layout stretch the panel beyond the grid.
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }
    
    /**
     * The minimum equals the preferred size, so the grid is never squeezed; with 3 columns, 4 rows
     * and a 20-pixel border that is 280 by 840.
     */
    public Dimension getMinimumSize() 
    {
        return this.getPreferredSize();
    }
    
    public Dimension getPreferredSize() 
    {
        Insets insets = this.getInsets();
        
        return new Dimension( 
                insets.left + insets.right + this.columnCount*CELL_WIDTH,
                insets.top + insets.bottom + this.rowCount*CELL_HEIGHT
        );
    }

    public Rectangle getNodeRect(ReferenceGraph.Node node)
    {
        return getNodeRect(node, new Rectangle());
    }
    
    /**
     * Bounding box of the connection's ends, the bottom centre of the source box and the top centre
     * of the target box, with a 10-pixel margin, wide enough for the arrowhead. For boxes at (0,0)
     * and (80,200) it gives x=5, y=20, 101 by 191.
     */
    public Rectangle getConnectionRect(Rectangle source_node, Rectangle target_node, Rectangle rect)
    {
        rect.x = Math.min(source_node.x, target_node.x) + NODE_WIDTH/2 - 10;
        rect.y = Math.min(source_node.y + NODE_HEIGHT, target_node.y) - 10;
        
        rect.width = Math.abs(source_node.x - target_node.x) + 21;
        rect.height = Math.abs(source_node.y + NODE_HEIGHT - target_node.y) + 21;
        
        return rect;
    }
    
    public Rectangle getNodeRect(ReferenceGraph.Node node, Rectangle rect)
    {
        Insets insets = this.getInsets();

        rect.x = CELL_WIDTH*node.column + insets.left;
        rect.y = CELL_HEIGHT*node.row + insets.top;
        // drawRect of a 30-pixel box covers 31 pixels, so the rectangle is one pixel larger to
        // hold the outline.
        rect.width = NODE_WIDTH + 1;
        rect.height = NODE_HEIGHT + 1;
        
        return rect;
    }
    
    public ReferenceGraph.Node getNodeAt(int x, int y) 
    {
        Insets insets = this.getInsets();
        
        x -= insets.left;
        y -= insets.top;

        // Points in the empty part of a cell hit nothing; inside insets, x = 100 gives 100 % 80 =
        // 20 and column 1, while x = 115 gives 35, which is past the box. Using > rather than >=
        // keeps the outline pixel at offset 30 inside the hit area.
        if(x % CELL_WIDTH > NODE_WIDTH || y % CELL_HEIGHT > NODE_HEIGHT)
            return null;
        
        return referenceGraph.getNodeAt(
                x/CELL_WIDTH,
                y/CELL_HEIGHT
        );
    }
    
    
    // JComponent
    
    public void paintComponent(Graphics g) 
    {
        // Only the clip area is cleared to white, and only the boxes and arrows that meet it are
        // drawn.
        Rectangle clip_rect = g.getClipBounds(); 
        
        g.setColor(Color.white);
        g.fillRect(clip_rect.x, clip_rect.y, clip_rect.width, clip_rect.height);

        Insets insets = this.getInsets();
        
        Rectangle source_node_rect = new Rectangle();
        Rectangle target_node_rect = new Rectangle();
        Rectangle connection_rect = new Rectangle();
        
        for(Iterator nodes = referenceGraph.getNodes().iterator(); nodes.hasNext();) 
        {
            ReferenceGraph.Node source_node = (ReferenceGraph.Node) nodes.next();
            
            getNodeRect(source_node, source_node_rect);

            if(clip_rect.intersects(source_node_rect))
                this.paintNode(g, source_node, source_node_rect.x, source_node_rect.y);
            
            for(Iterator references = source_node.getReferencedObjects().iterator(); references.hasNext();) 
            {
                ReferenceGraph.Node target_node = referenceGraph.getNodeWith(references.next());
                
                // References whose node is missing from the graph get no arrow.
                if(target_node != null) 
                {
                    getNodeRect(target_node, target_node_rect);
                    
                    // Arrows run from the bottom centre of the source box to the top centre of the
                    // target box.
                    int x1 = source_node_rect.x + NODE_WIDTH/2;
                    int y1 = source_node_rect.y + NODE_HEIGHT;

                    int x2 = target_node_rect.x + NODE_WIDTH/2;
                    int y2 = target_node_rect.y;
                    
                    getConnectionRect(source_node_rect, target_node_rect, connection_rect);
                    
                    if(clip_rect.intersects(connection_rect))
                        this.paintConnection(g, source_node,x1, y1, x2, y2);
                }
            }
        }
    }

    private void paintNode(Graphics g, ReferenceGraph.Node node, int x, int y) 
    {
        g.setColor(NODE_BACKGROUND);
        g.fillRect(x, y, NODE_WIDTH, NODE_HEIGHT);
 
        g.setColor(NODE_FOREGROUND);
        g.drawRect(x, y, NODE_WIDTH, NODE_HEIGHT);

        if(node == this.selectedNode)
            g.drawRect(x + 2, y + 2, NODE_WIDTH - 4, NODE_HEIGHT - 4);
        
        FontMetrics fm = g.getFontMetrics();
        String label = node.getObject().toString();
        int text_width = fm.stringWidth(label);
        int text_height = fm.getHeight();
        
        // Labels wider than 30 pixels overhang the box equally on both sides. The baseline centres
        // the text height in the box; with a height of 15 and an ascent of 12 it lands at y + 7 +
        // 12.
        g.drawString(label, x + (NODE_WIDTH - text_width)/2, y + (NODE_HEIGHT - text_height)/2 + fm.getAscent());
    }
    
    private void paintConnection(Graphics g, ReferenceGraph.Node source, int x1, int y1, int x2, int y2) 
    {
        g.setColor(source == this.selectedNode ? SELECTED_CONNECTION_COLOR : NOT_SELECTED_CONNECTION_COLOR);

        // d is never zero, because a row's top lies a multiple of 200 from any other row's top,
        // never 30 below it.
        double y = y2 - y1;
        double x = x2 - x1;
        double d = Math.sqrt(x*x + y*y);
        
        // The base of the arrowhead lies 12 pixels back from the tip along the line, and its
        // corners lie 4 pixels to each side of it. For a straight-down arrow from (15,30) to
        // (15,200) the base is (15,188), with corners at (19,188) and (11,188).
        double base_x = x2 - 12.*x/d;
        double base_y = y2 - 12.*y/d;
        
        polygon.reset();
        polygon.addPoint(x2, y2);
        polygon.addPoint((int) Math.round(base_x + 4.*y/d), (int) Math.round(base_y - 4.*x/d));
        polygon.addPoint((int) Math.round(base_x - 4.*y/d), (int) Math.round(base_y + 4.*x/d));
        polygon.addPoint(x2, y2);
        
        g.fillPolygon(polygon);
        
        // The line stops at the arrowhead's base, so it does not poke through the tip.
        x2 = (int) Math.round(base_x);
        y2 = (int) Math.round(base_y);
        
        // From a selected source the line is filled as a two-pixel band rather than drawn as a
        // one-pixel line.
        if(source == this.selectedNode) 
        {
            polygon.reset();
            polygon.addPoint(x1 - 1, y1);
            polygon.addPoint(x1 + 1, y1);
            polygon.addPoint(x2 + 1, y2);
            polygon.addPoint(x2 - 1, y2);
            
            g.fillPolygon(polygon);
        }
        else
        {
            g.setColor(Color.black);
            g.drawLine(x1, y1, x2, y2);
        }
    }
    
    // JComponent
    
    public String getToolTipText(MouseEvent event) 
    {
        try 
        {
            ReferenceGraph.Node node = getNodeAt(event.getX(), event.getY());
            
            if(node == null) 
                return null;
            
            // The node's object is looked up in the session context; a missing object or any
            // OmeaException gives no tip.
            OmeaObject object = context.palio().context().get(node.getObject(), false);

            if(object == null) 
                return null;
            
            return object.toString();
        } 
        catch(OmeaException ignore) 
        {
            return null;    
        }
    }
    
    // Actions
    
    public void open() 
    {
        // Hands the selected object to the shared delegate set in ObjectRelationshipTools; without
        // a selection or a delegate it does nothing.
        if(this.selectedNode != null && ObjectRelationshipTools.selectionDelegate != null)
            ObjectRelationshipTools.selectionDelegate.objectSelected(this.selectedNode.getObject());
    }
    
    public void removeSelectedNode() 
    {
        if(this.selectedNode != null) 
        {
            // The other nodes keep their rows and columns, so the cell stays empty. The whole
            // panel is repainted because arrows drawn from other nodes toward this one also
            // change.
            this.referenceGraph.removeNode(this.selectedNode);
            this.setSelectedNode(null);
            this.repaint();
        }
    }
    
    /**
     * Picks the node with the most referees, the first one found on ties because the comparison is
     * strict. Nodes with no referees are never picked, so if no node is referred to, nothing
     * happens.
     */
    public void removeMostReferenced() 
    {
        int max_referees = 0;
        ReferenceGraph.Node most_referenced = null;
        
        for(Iterator nodes = this.referenceGraph.getNodes().iterator(); nodes.hasNext();) 
        {
            ReferenceGraph.Node node = (ReferenceGraph.Node) nodes.next();
            int referees = node.getRefereeObjects().size();
            
            if(referees > max_referees) 
            {
                max_referees = referees;
                most_referenced = node;
            }
        }
        
        if(most_referenced != null) 
        {
            this.referenceGraph.removeNode(most_referenced);
            // The selection is cleared only when the removed node was the selected one.
            if(most_referenced == this.selectedNode)
                this.setSelectedNode(null);
            this.repaint();
        }
    }
    
    // Misc
    
    private void showPopupMenu(MouseEvent e) 
    {
        ReferenceGraph.Node node = getNodeAt(e.getX(), e.getY());
        if(node != null) 
        {
            // The node under the cursor is selected first, so the menu's actions work on it.
            this.setSelectedNode(node);
            
            // The menu is built once, on first use, and reused after that.
            if(this.popupMenu == null)
                this.popupMenu = this.createPopupMenu();

            this.popupMenu.show(this, e.getX(), e.getY());
        }
    }
    
    private JPopupMenu createPopupMenu()
    {
        return GUIUtils.createPopupMenu(new Object[] { action_open, action_removeSelectedNode });
    }
}
