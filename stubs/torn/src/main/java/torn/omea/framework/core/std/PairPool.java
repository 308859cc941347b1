// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.omea.framework.core.std;

import java.io.ObjectStreamException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;

/**
 * A pool of links: each object is a pair of references (left slot, right slot) and is known by
 * that pair. Ids are interned.
 */
public class PairPool extends OmeaPool {
    private final String leftSlot;
    private final String rightSlot;
    private final Map<List<OmeaObjectId>, Id> ids = new HashMap<>();

    public PairPool(String id, String leftSlot, String leftPool, String rightSlot, String rightPool) {
        super(id);
        this.leftSlot = leftSlot;
        this.rightSlot = rightSlot;
        addReference(leftSlot, leftPool);
        addReference(rightSlot, rightPool);
    }

    public String getLeftSlot() {
        return leftSlot;
    }

    public String getRightSlot() {
        return rightSlot;
    }

    public synchronized Id getObjectId(OmeaObjectId left, OmeaObjectId right) {
        return ids.computeIfAbsent(List.of(left, right), k -> new Id(this, left, right));
    }

    public static class Id implements OmeaObjectId {
        private final PairPool pool;
        private final OmeaObjectId left;
        private final OmeaObjectId right;

        private Id(PairPool pool, OmeaObjectId left, OmeaObjectId right) {
            this.pool = pool;
            this.left = left;
            this.right = right;
        }

        public OmeaPool getPool() {
            return pool;
        }

        public OmeaObjectId getLeft() {
            return left;
        }

        public OmeaObjectId getRight() {
            return right;
        }

        public boolean equals(Object o) {
            return o instanceof Id && ((Id) o).pool == pool && ((Id) o).left.equals(left)
                && ((Id) o).right.equals(right);
        }

        public int hashCode() {
            return left.hashCode() * 31 + right.hashCode();
        }

        public String toString() {
            return left + "-" + right;
        }

        private Object readResolve() throws ObjectStreamException {
            return pool.getObjectId(left, right);
        }
    }
}
