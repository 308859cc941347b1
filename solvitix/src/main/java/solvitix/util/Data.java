/*
 * Stores data fields in a map keyed by field id; a DataSource given to the constructor is copied
 * in at construction.
 */
package solvitix.util;

import java.util.Collection;
import java.util.HashMap;

import torn.plug.DataSource;
import torn.plug.DataStore;

public class Data implements DataStore
{
    private final HashMap content = new HashMap (17);

    public Data ()
    {
        
    }
    
    public Data (DataSource ds)
    {
        importData (ds);
    } 

    public Collection getFields ()
    {
        return content.keySet (); 
    }

    public Object getField (Object id)
    {
        return content.get (id);
    }

    public void setField (Object id, Object data)
    {
        content.put (id, data);
    }

    public void importData (DataSource source)
    {
        // Fields already present are overwritten by the source's values, and fields missing from
        // the source are kept.
        for (Object id : source.getFields ()) 
        {
            content.put (id, source.getField (id));
        }
    }
}
