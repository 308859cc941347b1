package solvitix.tools.export;

import torn.omea.framework.errors.OmeaException;
import torn.util.FileFormatException;

/**
 * Receives the records of an export file one by one, in file order.
 */
public interface RecordConsumer {
    /**
     * Either exception stops importRecords; records already consumed stay consumed.
     */
    void consumeRecord(Record record) throws OmeaException, FileFormatException;
}
