package solvitix.tools.export;

import java.util.Collection;
import java.util.LinkedHashMap;

/**
 * One record of an export file: its type (a pool id such as "objects" or "sticky notes") and its
 * fields, kept in file order.
 */
public class Record {
    private final String type;
    /**
     * A LinkedHashMap keeps insertion order, which is the order fields are exported in; setting an
     * existing name keeps its place.
     */
    private final LinkedHashMap fields = new LinkedHashMap();

    public Record(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /** @return the value, or null when the record has no such field */
    public String getFieldValue(String fieldName) {
        return (String) fields.get(fieldName);
    }

    /** A null value removes the field. */
    public void setFieldValue(String fieldName, String value) {
        if (value == null)
            fields.remove(fieldName);
        else
            fields.put(fieldName, value);
    }

    public Collection getFieldNames() {
        // The key set is a live view and reflects later changes to the record.
        return fields.keySet();
    }
}
