// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.textblock;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.SizeRequirements;
import javax.swing.text.BadLocationException;
import javax.swing.text.BoxView;
import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * A box that can hide some of its children (the views of hidden elements): they take no room,
 * are not painted, and positions in them are shown at the end of the nearest visible child
 * before them.
 */
public class FilterableBoxView extends BoxView {
    private Set<Element> hidden = Collections.newSetFromMap(new IdentityHashMap<>());

    public FilterableBoxView(Element elem, int axis) {
        super(elem, axis);
    }

    /** Hides the children whose elements are given (none: an empty set). */
    public void setHiddenElements(Set<Element> elements) {
        Set<Element> h = Collections.newSetFromMap(new IdentityHashMap<>());
        h.addAll(elements);
        if (!h.equals(hidden)) {
            hidden = h;
            preferenceChanged(null, true, true);
            if (getContainer() != null) {
                getContainer().repaint();
            }
        }
    }

    private boolean isHidden(int index) {
        return !hidden.isEmpty() && hidden.contains(getView(index).getElement());
    }

    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements r) {
        r = super.calculateMajorAxisRequirements(axis, r);
        for (int i = 0; i < getViewCount(); i++) {
            if (isHidden(i)) {
                View v = getView(i);
                r.minimum -= (int) v.getMinimumSpan(axis);
                r.preferred -= (int) v.getPreferredSpan(axis);
                r.maximum -= (int) Math.min(v.getMaximumSpan(axis), Integer.MAX_VALUE / 2);
            }
        }
        return r;
    }

    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        int offset = 0;
        for (int i = 0; i < getViewCount(); i++) {
            offsets[i] = offset;
            spans[i] = isHidden(i) ? 0 : (int) getView(i).getPreferredSpan(axis);
            offset += spans[i];
        }
    }

    protected void paintChild(Graphics g, Rectangle alloc, int index) {
        if (!isHidden(index)) {
            super.paintChild(g, alloc, index);
        }
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) throws BadLocationException {
        int index = getViewIndex(pos, b);
        if (index > 0 && isHidden(index)) {
            while (index > 0 && isHidden(index)) {
                index--;
            }
            View v = getView(index);
            return v.modelToView(v.getEndOffset() - 1, getChildAllocation(index, a), Position.Bias.Forward);
        }
        return super.modelToView(pos, a, b);
    }
}
