/*
 * Static helpers that build common Swing containers: split panes with a thin continuous divider,
 * box panels with left-aligned children, two-part BorderLayout panels, a fixed tool bar from a
 * mixed item list, and a scroll pane with a preferred size. Each call returns a new container that
 * holds the given components.
 */
package palio.application.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Layout helpers.
 */
public final class ComponentBuilder{

	private ComponentBuilder(){
	}

	public static JSplitPane splitWestEast(Component west, Component east){
		return split(JSplitPane.HORIZONTAL_SPLIT, west, east);
	}

	public static JSplitPane splitNorthSouth(Component north, Component south){
		return split(JSplitPane.VERTICAL_SPLIT, north, south);
	}

	private static JSplitPane split(int orientation, Component first, Component second){
		// Continuous layout redraws both sides while the divider is dragged; the pane has a
		// 5-pixel divider and no border.
		JSplitPane pane = new JSplitPane(orientation, true, first, second);
		pane.setDividerSize(5);
		pane.setBorder(Borders.empty);
		return pane;
	}

	public static JComponent boxHorizontal(Component... components){
		return box(BoxLayout.X_AXIS, components);
	}

	public static JComponent boxVertical(Component... components){
		return box(BoxLayout.Y_AXIS, components);
	}

	private static JComponent box(int axis, Component[] components){
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, axis));
		for(Component component : components){
			// BoxLayout aligns by alignmentX, so every JComponent is set to left alignment to keep
			// a vertical box flush left; other components are added unchanged.
			if(component instanceof JComponent) ((JComponent) component).setAlignmentX(Component.LEFT_ALIGNMENT);
			panel.add(component);
		}
		return panel;
	}

	public static JPanel layoutCenterEast(Component center, Component east){
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(center, BorderLayout.CENTER);
		panel.add(east, BorderLayout.EAST);
		return panel;
	}

	public static JPanel layoutTopCenter(Component top, Component center){
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(top, BorderLayout.NORTH);
		panel.add(center, BorderLayout.CENTER);
		return panel;
	}

	/**
	 * A fixed, borderless tool bar: actions become icon buttons, "-" a separator, components stay
	 * as they are.
	 */
	public static JToolBar staticToolbar(Object[] items){
		JToolBar toolBar = new JToolBar();
		toolBar.setFloatable(false);
		toolBar.setBorderPainted(false);
		toolBar.setOpaque(false);
		for(Object item : items){
			// Items that are not "-", an Action or a Component are skipped silently.
			if("-".equals(item)) toolBar.addSeparator();
			else if(item instanceof Action){
				// The button created for the action is made unfocusable, so clicking it does not
				// move keyboard focus onto the tool bar.
				toolBar.add((Action) item).setFocusable(false);
			}else if(item instanceof Component) toolBar.add((Component) item);
		}
		return toolBar;
	}

	public static JScrollPane scrollable(Component component, int preferredWidth, int preferredHeight){
		JScrollPane pane = new JScrollPane(component);
		// The preferred size is set on the scroll pane, not on the content, which can then grow
		// beyond it and scroll.
		pane.setPreferredSize(new Dimension(preferredWidth, preferredHeight));
		return pane;
	}
}
