// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.textblock;

import java.util.ArrayList;

import javax.swing.text.Document;
import javax.swing.text.Element;

/** The collapsible blocks (start line, end line) of a document, found by a BlockBuilder. */
public class DefaultTextBlockModel {
    /** Finds the blocks among lines startLine..endLine and adds them to changes. */
    public interface BlockBuilder {
        void updateModel(DefaultTextBlockModel model, ModelChanges changes, int startLine, int endLine);
    }

    /** Collects the blocks found. */
    public static class ModelChanges {
        final ArrayList<int[]> blocks = new ArrayList<>();

        public void addBlock(int startLine, int endLine) {
            blocks.add(new int[] {startLine, endLine});
        }
    }

    /**
     * Asks findBlockEndLine line by line; after a block it goes on at the block's end line, so
     * blocks don't nest.
     */
    public abstract static class BasicBlockBuilder implements BlockBuilder {
        protected BasicBlockBuilder() {
        }

        public void updateModel(DefaultTextBlockModel model, ModelChanges changes, int startLine, int endLine) {
            Element root = model.getDocument().getDefaultRootElement();
            for (int line = startLine; line <= endLine;) {
                int end = findBlockEndLine(root, line);
                if (end > line) {
                    changes.addBlock(line, end);
                    line = end;
                } else {
                    line++;
                }
            }
        }

        /** The last line of a block starting at startLine, or -1. */
        protected abstract int findBlockEndLine(Element rootElem, int startLine);
    }

    private final BlockBuilder builder;
    private Document document;
    private int[][] blocks = new int[0][];

    public DefaultTextBlockModel(BlockBuilder builder) {
        this.builder = builder;
    }

    public Document getDocument() {
        return document;
    }

    /** Finds the blocks of d anew (none for null). */
    public void rebuild(Document d) {
        document = d;
        final ModelChanges changes = new ModelChanges();
        if (d != null) {
            d.render(() -> builder.updateModel(this, changes, 0, d.getDefaultRootElement().getElementCount() - 1));
        }
        blocks = changes.blocks.toArray(new int[0][]);
    }

    public int getBlockCount() {
        return blocks.length;
    }

    public int getBlockStartLine(int i) {
        return blocks[i][0];
    }

    public int getBlockEndLine(int i) {
        return blocks[i][1];
    }
}
