package solvitix.tools.export;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Collection;
import java.util.Iterator;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import torn.omea.framework.errors.OmeaException;
import torn.prefs.Preferences;
import torn.util.FileFormatException;

/**
 * Reads and writes export files. An export file is XML in the charset of the preference
 * "/export-import" "encoding" (UTF-8 when unset), declared in its header:
 * <pre>
 * &lt;records&gt;
 *   &lt;record type="objects"&gt;
 *     &lt;field name="id"&gt;12&lt;/field&gt; ...
 *   &lt;/record&gt; ...
 * &lt;/records&gt;
 * </pre>
 * A field that is absent has the value null. Characters the charset cannot hold, and carriage
 * returns, are written as character references.
 */
public class ExportUtils {

    /**
     * Hands every record of the file to the consumer, in file order.
     */
    public static void importRecords(InputStream in, RecordConsumer consumer)
            throws IOException, FileFormatException, OmeaException {
        Element root;
        try {
            // Any parse error becomes a FileFormatException carrying the parser's message.
            root = new SAXReader().read(in).getRootElement();
        } catch (DocumentException e) {
            throw new FileFormatException("Bad format of export file : " + e.getMessage());
        }
        // Other children of the root are ignored, as are children of a record other than "field".
        if (!root.getName().equals("records"))
            throw new FileFormatException("Bad format of export file : no records");
        for (Iterator<Element> records = root.elementIterator("record"); records.hasNext();) {
            Element element = records.next();
            // A record without a type stops the import there; records before it have already been
            // consumed.
            String type = element.attributeValue("type");
            if (type == null)
                throw new FileFormatException("Missing record type");
            Record record = new Record(type);
            for (Iterator<Element> fields = element.elementIterator("field"); fields.hasNext();) {
                Element field = fields.next();
                if (field.attributeValue("name") == null)
                    throw new FileFormatException("Missing field name in record data");
                // An empty field element gives an empty string, not null; with a repeated name the
                // last value wins.
                record.setFieldValue(field.attributeValue("name"), field.getText());
            }
            // Records are handed over as they are read; an exception from the consumer ends the
            // loop.
            consumer.consumeRecord(record);
        }
    }

    /**
     * Writes the records (a collection of Record) as an export file.
     */
    public static void exportRecords(OutputStream out, Collection records) throws IOException {
        Document document = DocumentHelper.createDocument();
        Element root = document.addElement("records");
        for (Iterator it = records.iterator(); it.hasNext();) {
            Record record = (Record) it.next();
            Element element = root.addElement("record").addAttribute("type", record.getType());
            for (Iterator names = record.getFieldNames().iterator(); names.hasNext();) {
                String name = (String) names.next();
                element.addElement("field").addAttribute("name", name).setText(record.getFieldValue(name));
            }
        }
        String encoding = getEncoding();
        // An unknown charset name in the preference already fails in getEncoding with an unchecked
        // exception.
        final CharsetEncoder encoder = Charset.forName(encoding).newEncoder();
        // Two-space indentation, new lines, and the charset declared in the XML header.
        XMLWriter writer = new XMLWriter(out, new OutputFormat("  ", true, encoding)) {
            protected boolean shouldEncodeChar(int codepoint) {
                // ASCII is always written as is; e.g. with ISO-8859-1, "é" is written raw and "€"
                // as a reference.
                return codepoint > 127 && !encoder.canEncode(new String(Character.toChars(codepoint)));
            }

            protected String escapeElementEntities(String text) {
                // a parser turns a raw "\r\n" into "\n", so carriage returns go as references
                StringBuffer escaped = new StringBuffer();
                // The -1 limit keeps trailing empty parts, so "a\rb\r" gives "a", "b", "" and
                // becomes "a&#13;b&#13;".
                String[] lines = text.split("\r", -1);
                for (int i = 0; i < lines.length; i++)
                    escaped.append(i > 0 ? "&#13;" : "").append(super.escapeElementEntities(lines[i]));
                return escaped.toString();
            }
        };
        writer.write(document);
        // Flushed but not closed; the caller owns the stream.
        writer.flush();
    }

    private static String getEncoding() {
        String encoding = Preferences.getGlobalInstance().node("/export-import").getString("encoding");
        // Returns the canonical name, e.g. "utf8" becomes "UTF-8", so the header and the encoder
        // agree.
        return Charset.forName(encoding != null ? encoding : "UTF-8").name();
    }
}
