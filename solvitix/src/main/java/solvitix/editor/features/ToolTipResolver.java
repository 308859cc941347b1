package solvitix.editor.features;

import java.awt.event.MouseEvent;

/**
 * Gives the tool tip of a text component for a mouse position, or null for none.
 */
public interface ToolTipResolver {
    /**
     * A null result means no tool tip for the event's position.
     */
    String getToolTipText(MouseEvent event);
}
