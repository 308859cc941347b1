/*
 * Finds references between objects of the "objects" pool by scanning each object's text for "$*"
 * followed by a decimal id, and shows them as lists or as a GraphView graph. Text comes from
 * pending modifications when there are some, and otherwise from the "content" attribute of the
 * object's "tag" reference. The referee search and the graph builds run under a ProcessMonitor.
 * Its cancel sets the shared volatile abort flag, which their loops poll before each object.
 * Results are shown on the Swing event thread through invokeLater. setModificationInfo must be
 * called before any search, because getContent reads modificationInfo without a null check.
 */
package solvitix.tools.relgraph;

import java.awt.Frame;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import solvitix.project.Session;
import solvitix.util.Language;
import solvitix.util.ModificationInfo;

import palio.application.gui.CommonFrame;
import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.delegate.SelectionDelegate;
import torn.gui.GUIUtils;
import torn.gui.frame.TornFrame;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.QueryResult;
import torn.omea.framework.core.std.SimplePool;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.queries.Queries;
import torn.util.process.ProcessMonitor;

public class ObjectRelationshipTools 
{
    /*package*/ static ModificationInfo modificationInfo;

    /*package*/ static SelectionDelegate selectionDelegate;

    
    public static void setModificationInfo(ModificationInfo info)
    {
        modificationInfo = info;
    }
    
    public static void setSelectionDelegate(SelectionDelegate delegate)
    {
        selectionDelegate = delegate;
    }
    
    /**
     * Accepts only the ASCII digits 0 to 9.
     */
    private static boolean isDigit(char c)
    {
        return c >= '0' && c <= '9';
    }
    
    /**
     * Finds referees by scanning the content of every object in the "objects" pool for "$*"
     * followed by the id and no further digit. It returns null if aborted.
     */
    private static Collection grabReferees(Session context, OmeaObjectId object, Collection buffer) throws OmeaException
    {
        // A match followed by another digit is refers to a longer id, so the search moves on. For
        // pattern "$*12" in "$*123 $*12." the hit at 0 is followed by '3' and skipped, and the hit
        // at 6 is followed by '.' and counts. A hit at the very end of the text also counts.
        String pattern = "$*" + object;
        QueryResult all = context.palio().context().select(Queries.all(context.palio().pool("objects")));
        
        while(true)
        {
            // Abort is checked before each object, so cancelling stops between objects and returns
            // null, not a partial list.
            if(abort)
                return null;
            
            if(!all.hasNext())
                break;
            
            OmeaObject referee_object = all.next();
            String referee_content = getContent(context, referee_object.getId());
            
            int at = referee_content.indexOf(pattern);
            while(at != -1 && at + pattern.length() < referee_content.length() && isDigit(referee_content.charAt(at + pattern.length())))
                at = referee_content.indexOf(pattern, at + 1);
            if(at != -1)
                buffer.add(referee_object.getId());
        }
        
        return buffer;
    }
    
    /**
     * Parses each "$*" and digit run as an id in the "objects" pool and adds those that resolve to
     * an object. The buffer decides duplicates: a HashSet drops repeats, while the ArrayLists used
     * for graphs keep them.
     */
    private static Collection findObjectReferences(Session context, OmeaObjectId object, Collection buffer) throws OmeaException
    {
        String content = getContent(context, object);
        
        int i = 0;
        // A reference needs at least '$', '*' and one digit, so a match can only start at least
        // three characters before the end; text shorter than three characters is not scanned.
        int len = content.length() - 2;
        
        while(i < len)
        {
            if(content.charAt(i) != '$')
            {
                i++;
                continue;
            }
            
            // On a mismatch the index has already moved past '$', so the character that was checked
            // is looked at again, as it may start a reference itself.
            if(content.charAt(++i) != '*')
            {
                continue;
            }
            
            char c = content.charAt(++i);
            if(!isDigit(c))
                continue;
            
            // Digits are read into a long; once the value wraps below zero, reading stops there.
            long id = c - '0';
            i++;
            while(i < content.length() && isDigit((c = content.charAt(i))))
            {
                id = id*10 + (c - '0');
                i++;
                if(id < 0)
                    break;
            }
            
            OmeaObject valid_object = context.palio().context().get(
                    ((SimplePool) context.palio().pool("objects")).getObjectId(new Long(id)),
                    false
            );
            
            // Ids that find no object are dropped.
            if(valid_object != null)
                buffer.add(valid_object.getId());
        }

        return buffer;
    }
    
    private static String getContent(Session context, OmeaObjectId object) throws OmeaException
    {
        // A pending edit of the object takes the place of its stored content.
        if(modificationInfo.getModifiedItems().contains(object))
            return (String) modificationInfo.getItemContent(object);
        else
        {
            OmeaObject tag = context.palio().context().get(context.palio().context().get(object).getReference("tag"));
            return (String) tag.getAttribute("content"); 
        }
    }
    
    /**
     * Runs on the caller's thread with no monitor or abort checks. A HashSet means each referenced
     * object is listed once, and an empty result only shows a message.
     */
    public static void showReferencedObjects(final Frame parent, final Session context, final OmeaObjectId object)
    {
        try
        {
            Collection referenced_objects = findObjectReferences(context, object, new HashSet());
            if(referenced_objects.isEmpty())
            {
                Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-references"));
                return;
            }

            ObjectsListFrame frame = new ObjectsListFrame(context, Language.getText("objects.relationship.reference-list", object.toString()));
            frame.setParentFrameFromComponent(parent);
            frame.setContent(referenced_objects);
            frame.setSelectionDelegate(selectionDelegate);
            frame.pack();
            GUIUtils.toScreenCorner(frame, 8);
            frame.show();
            frame.toFront();
        }
        catch(OmeaException e)
        {
            Messages.showErrorMessage(e);
        }
    }
    
    /**
     * Runs on the monitor's worker thread. A null result means the search was cancelled, and
     * nothing is shown; all UI work is handed to the event thread.
     */
    public static void doShowRefereeObjects(final Frame parent, final Session context, final OmeaObjectId object) 
    {
        try 
        {
            final Collection referee_objects = grabReferees(context, object, new ArrayList());
            if(referee_objects == null)
                return;
            
            SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run()
                    {
                        if(referee_objects.isEmpty()) 
                        {
                            Messages.showInfoMessage(parent, Language.getText("objects.relationship.no-referee"));
                            return;
                        }
        
                        ObjectsListFrame frame = new ObjectsListFrame(context, Language.getText("objects.relationship.referee-list", object.toString()));
                        // Here the parent has to be a TornFrame, or the cast fails.
                        frame.setParentFrame((TornFrame) parent);
                        frame.setContent(referee_objects);
                        frame.setSelectionDelegate(selectionDelegate);
                        frame.pack();
                        GUIUtils.toScreenCorner(frame, 8);
                        frame.show();
                        frame.toFront();
                    }
                }
            );
        } 
        catch(final OmeaException ex) 
        {
            SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run()
                    {
                        Messages.showErrorMessage(ex);
                    }
                }
            );
        }
    }
    
    public static void showRefereeObjects(final Frame parent, final Session context, final OmeaObjectId object) 
    {
        startMonitoredProcess(
            parent,
            new Runnable() 
            {
                public void run()
                {
                    doShowRefereeObjects(parent, context, object);
                }
            }
        );
    }
    
    /**
     * Adds one node per object in the pool with the references found in its text; the same list is
     * cleared and refilled for each object. Returns null when aborted.
     */
    private static ReferenceGraph buildFullReferenceGraph(Session context) throws OmeaException
    {
        ArrayList references = new ArrayList();
        ReferenceGraph graph = new ReferenceGraph();

        QueryResult all = context.palio().context().select(Queries.all(context.palio().pool("objects")));
        while(true)
        {
            if(abort)
                return null;

            if(!all.hasNext())
                break;

            OmeaObject next = all.next();
            OmeaObjectId source = next.getId();

            references.clear();
            findObjectReferences(context, source, references);
            graph.insertNode(source, references);
        }
        
        return graph;
    }
    
    /**
     * Breadth-first from the given object. The list grows while it is walked, so an index loop is
     * used, and the processed set skips repeats so that cycles end. For A→B and B→A the list
     * becomes [A, B, A], and the second A is skipped.
     */
    private static ReferenceGraph buildPartialReferenceGraph(Session context, OmeaObjectId object) throws OmeaException
    {
        ArrayList all_sources = new ArrayList();
        all_sources.add(object);
        
        HashSet processed_sources = new HashSet();
        
        Collection references = new ArrayList();
        ReferenceGraph graph = new ReferenceGraph();
        
        for(int i = 0; i < all_sources.size(); i++)
        {
            if(abort)
                return null;
            
            OmeaObjectId source = (OmeaObjectId) all_sources.get(i);
            if(!processed_sources.contains(source))
            {
                references.clear();
                findObjectReferences(context, source, references);
                graph.insertNode(source, references);
                
                all_sources.addAll(references);
                processed_sources.add(source);
            }
        }
        
        return graph;
    }
    
    private static void doShowPartialReferenceGraph(final Frame parent, final Session context, final OmeaObjectId forObject)
    {
        try 
        {
            // Without an object the graph holds every object, laid out from those nobody refers to.
            final ReferenceGraph referenceGraph = forObject != null ? buildPartialReferenceGraph(context, forObject) : buildFullReferenceGraph(context);
            if(referenceGraph == null)
                return;
            // Collections.singleton cannot be added to, but the loop below adds only when
            // forObject is null, and then sources is an ArrayList.
            final Collection sources = forObject != null ? Collections.singleton(forObject) : new ArrayList();
            for(Iterator nodes = referenceGraph.getNodes().iterator(); forObject == null && nodes.hasNext();)
            {
                ReferenceGraph.Node node = (ReferenceGraph.Node) nodes.next();
                // Objects that are referred to only from within a cycle are not roots, so
                // GraphView places them in its extra last row.
                if(node.getRefereeObjects().isEmpty())
                    sources.add(node.getObject());
            }
            
            SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run()
                    {
                        ReferenceGraphFrame frame = new ReferenceGraphFrame(parent, context, referenceGraph, sources);
                        GUIUtils.maximize(frame);
                        frame.show();
                        frame.toFront();
                    }
                }
            );
        } 
        catch(final OmeaException ex) 
        {
            SwingUtilities.invokeLater(
                new Runnable() 
                {
                    public void run()
                    {
                        Messages.showErrorMessage(ex);
                    }
                }
            );
        }
        
    }
    
    public static void showFullReferenceGraph(final Frame parent, final Session context)
    {
        startMonitoredProcess(
            parent,
            new Runnable() 
            {
                public void run()
                {
                    doShowPartialReferenceGraph(parent, context, null);
                }
            }
        );
    }
    
    public static void showPartialReferenceGraph(final Frame parent, final Session context, final OmeaObjectId forObject)
    {
        startMonitoredProcess(
            parent,
            new Runnable() 
            {
                public void run()
                {
                    doShowPartialReferenceGraph(parent, context, forObject);
                }
            }
        );
    }
    
    /**
     * Shared by every monitored process and cleared each time one starts. It is volatile so that
     * the write from the monitor's stop handler is seen by the worker's loops.
     */
    private static volatile boolean abort;
   
    private static void startMonitoredProcess(final Frame parent, Runnable process)
    {
        abort = false;
        
        // Stopping only raises the flag; the worker keeps running until its next abort check, then
        // returns null and shows nothing.
        ProcessMonitor monitor = new ProcessMonitor(2000, process) 
            {
                protected void stopProcess(Thread running_process) 
                {
                    ObjectRelationshipTools.abort = true;
                }
            }
        ;
        
        monitor.setWaitDialogTitle(Language.getText("objects.graph.please-wait-title"));
        monitor.setWaitDialogText(Language.getText("objects.graph.please-wait-text"));
        monitor.setWaitDialogParent(parent);
        monitor.setWaitDialogStopButtonText(CommonsLanguage.getText("generics.cancel"));
        
        monitor.start();
    }
    
    
    /**
     * Puts a GraphView in a scroll pane, with a menu built from the view's actions. The 20-pixel
     * empty border becomes the insets that the view's geometry adds to every position.
     */
    private static final class ReferenceGraphFrame extends CommonFrame
    {
        private final GraphView graphView;
        
        
        public ReferenceGraphFrame(Frame parent, Session context, ReferenceGraph referenceGraph, Collection sources)
        {
            super(Language.getText("objects.graph.frame-title"));
            // The parent has to be a TornFrame, or the cast fails.
            this.setParentFrame((TornFrame) parent);

            this.graphView = new GraphView(context, referenceGraph, sources);
            this.graphView.setBorder(new EmptyBorder(20, 20, 20, 20));
            this.setContentPane(new JScrollPane(this.graphView));
            this.setJMenuBar(this.createMenuBar());
            this.pack();
        }

        private JMenuBar createMenuBar()
        {
            return GUIUtils.createMenuBar(new Object[] { GUIUtils.createMenu(Language.getText("objects.graph.operations-menu"), this.graphView.getActions()) } );
        }
    }
}
