/*
 * Factories for Disposable objects that each undo one registration, such as removing a listener,
 * clearing a collection or calling dispose or uninstall on a target. Each one captures the target
 * and listener at creation, so it can be kept and run later without the caller holding those
 * references. Some reach their target through Dynamic.invoke, so those targets are found by method
 * name at run time, not checked at compile time.
 */
package solvitix.util;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import palio.application.session.WorkspaceListener;
import palio.application.session.WorkspaceManager;

import torn.dynamic.Dynamic;
import torn.editor.context.EditContext;
import torn.prefs.HierarchyChangeListener;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposable;

public class Disposal
{
    public static Disposable preferenceChangeListenerDisposal (final Preferences node, final PreferenceChangeListener pcl)
    {
        return new Disposable () {
        
            public void dispose ()
            {
                node.removePreferenceChangeListener (pcl);
            }
        
        };        
    }
    
    public static Disposable preferenceHierarchyChangeListenerDisposal (final Preferences node, final HierarchyChangeListener hcl)
    {
        return new Disposable () {
        
            public void dispose ()
            {
                node.removeHierarchyChangeListener (hcl);
            }
        
        };        
    }
    
    /**
     * Removes the listener only for the named preference, so it must match a listener registered
     * under that same name.
     */
    public static Disposable preferenceChangeListenerDisposal (final Preferences node, final String name, final PreferenceChangeListener pcl)
    {
        return new Disposable () {
        
            public void dispose ()
            {
                node.removePreferenceChangeListener (name, pcl);
            }
        
        };        
    }

    public static Disposable propertyChangeListenerDisposal (final Object object, final String name, final PreferenceChangeListener pcl)
    {
        return new Disposable () {
        
            public void dispose ()
            {
                // Calls removePropertyChangeListener reflectively with the listener as its single
                // argument, so the object must have a matching one-argument method.
                Dynamic.invoke (object, "removePropertyChangeListener", new Object[] { pcl });
            }
        
        };
    }

    public static Disposable documentListenerDisposal (final Document document, final DocumentListener dl)
    {
        return new Disposable ()
        {        
            public void dispose ()
            {
                document.removeDocumentListener (dl);
            }
        
        };        
    }

    /**
     * Workspace listeners are registered statically on WorkspaceManager, so no target object is
     * captured.
     */
    public static Disposable contextListenerDisposal (final WorkspaceListener wl)
    {
        return new Disposable ()
        {
            public void dispose ()
            {
                WorkspaceManager.removeWorkspaceListener (wl);
            }
        };        
    }

    public static Disposable changeListenerDisposal (final Object object, final ChangeListener cl)
    {
        return new Disposable ()
        {
        
            public void dispose ()
            {
                // Calls removeChangeListener by reflection, so this works for any component or
                // model with a one-argument method of that name.
                Dynamic.invoke (object, "removeChangeListener", new Object[] { cl });
            }

        };
    }

    public static Disposable modificationStateListenerDisposal (final EditContext context, final ChangeListener modificationStateListener)
    {
        return new Disposable ()
        {
            public void dispose ()
            {
                context.removeModificationStateListener (modificationStateListener);
            }
        };
    }
    
    /**
     * Clears the collection's contents when disposed; the collection itself is left in place.
     */
    public static Disposable clearContentDisposal (final Collection o)
    {
        return new Disposable ()
        {        
            public void dispose ()
            {
                o.clear ();
            }
        };
    }
    
    public static Disposable genericDisposal (final Object disposable)
    {
        return new Disposable ()
        {
        
            public void dispose ()
            {
                // Calls a no-argument dispose method by reflection on an object that need not
                // implement Disposable.
                Dynamic.invoke (disposable, "dispose");
            }
        
        };
    }

    public static Disposable uninstallDisposal (final Object target, final Object source)
    {
        return new Disposable ()
        {        
            public void dispose ()
            {
                // Calls uninstall on the target, passing the source it was installed from.
                Dynamic.invoke (target, "uninstall", new Object[] { source });
            }
        
        };
    }

    public static Disposable ancestorListenerDisposal (final JComponent component, final AncestorListener al)
    {
        return new Disposable ()
        {
        
            public void dispose ()
            {
                component.removeAncestorListener (al);
            }
        
        };
    }

}
