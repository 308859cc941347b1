package solvitix.tools.relgraph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

import torn.omea.framework.core.OmeaObjectId;

/**
 * Directed graph of "$*id" references between objects: one node per inserted source object, kept
 * in insertion order.
 */
class ReferenceGraph
{
    /**
     * Keyed by object id; iteration follows insertion order, which fixes the order of getNodes,
     * getRefereeObjects and getNodeAt.
     */
    private final LinkedHashMap nodes = new LinkedHashMap();

    /**
     * Node of one object; row and column place it in the view and are -1 until it is placed.
     */
    class Node
    {
        int row = -1;
        int column = -1;

        private final OmeaObjectId object;
        /**
         * A set, so an id referenced several times is kept once, in first-seen order. Ids here may
         * have no node, and getNodeWith returns null for them.
         */
        private final Collection referencedObjects = new LinkedHashSet();

        Node(OmeaObjectId object)
        {
            this.object = object;
        }

        OmeaObjectId getObject()
        {
            return object;
        }

        /** Ids of the objects this one references. */
        Collection getReferencedObjects()
        {
            return referencedObjects;
        }

        /** Ids of the nodes that reference this one. */
        Collection getRefereeObjects()
        {
            // Scans every node on each call, so asking this of every node costs time quadratic in
            // the node count. A node that references itself is among its own referees.
            ArrayList referees = new ArrayList();
            for (Iterator it = nodes.values().iterator(); it.hasNext();)
            {
                Node node = (Node) it.next();
                if (node.referencedObjects.contains(object))
                    referees.add(node.object);
            }
            return referees;
        }
    }

    /**
     * Adds the node of source, or extends it, with the referenced ids; the collection is copied.
     */
    void insertNode(OmeaObjectId source, Collection referencedIds)
    {
        Node node = (Node) nodes.get(source);
        if (node == null)
        {
            node = new Node(source);
            nodes.put(source, node);
        }
        node.referencedObjects.addAll(referencedIds);
    }

    Node getNodeWith(Object id)
    {
        return (Node) nodes.get(id);
    }

    /**
     * This is the map's live view: removing through it changes the graph, and inserting while
     * iterating it throws ConcurrentModificationException.
     */
    Collection getNodes()
    {
        return nodes.values();
    }

    /**
     * Returns the first node in insertion order at that position; unplaced nodes all sit at (-1,
     * -1).
     */
    Node getNodeAt(int column, int row)
    {
        for (Iterator it = nodes.values().iterator(); it.hasNext();)
        {
            Node node = (Node) it.next();
            if (node.column == column && node.row == row)
                return node;
        }
        return null;
    }

    /**
     * Removes the node and every reference to it.
     */
    void removeNode(Node node)
    {
        nodes.remove(node.object);
        for (Iterator it = nodes.values().iterator(); it.hasNext();)
            ((Node) it.next()).referencedObjects.remove(node.object);
    }
}
