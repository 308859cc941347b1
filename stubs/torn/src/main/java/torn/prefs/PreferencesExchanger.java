// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.prefs;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

import torn.util.FileFormatException;

/**
 * Reads preference definitions and reads and writes stored values, both in XML. A definition is
 * a tree of {@code <node name="...">} elements holding {@code <key name="..." type="..."
 * default="..."/>} elements (types: boolean, int, color as #rrggbb, string); a node named "*" is
 * the template of any child not declared by name. Stored values use the same tree with
 * {@code <key name="..." type="..." value="..."/>}; the root element stands for the node the
 * values are loaded into. When lenient, an entry that can't be read is skipped.
 */
public class PreferencesExchanger {
    private static final PreferencesExchanger globalInstance = new PreferencesExchanger();

    private boolean lenient;

    public static PreferencesExchanger getGlobalInstance() {
        return globalInstance;
    }

    public void setLenient(boolean lenient) {
        this.lenient = lenient;
    }

    public NodeDescription loadPreferencesMetaData(InputStream in) throws FileFormatException, IOException {
        NodeDescription root = new NodeDescription("");
        readDefinition(parse(in), root);
        return root;
    }

    private void readDefinition(Element e, NodeDescription d) throws FileFormatException {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            if (c.getTagName().equals("node")) {
                NodeDescription child = new NodeDescription(c.getAttribute("name"));
                d.addChild(child);
                readDefinition(c, child);
            } else if (c.getTagName().equals("key")) {
                try {
                    Class<?> type = typeOf(c.getAttribute("type"));
                    String def = c.getAttribute("default");
                    d.addKey(c.getAttribute("name"), type, c.hasAttribute("default") ? parseValue(type, def) : null);
                } catch (RuntimeException ex) {
                    fail("Bad key " + c.getAttribute("name") + " in node " + d.getName(), ex);
                }
            } else {
                fail("Unknown element " + c.getTagName(), null);
            }
        }
    }

    /** Reads stored values into the target node and its subtree, telling listeners of each change. */
    public void loadPreferences(Preferences target, InputStream in) throws FileFormatException, IOException {
        readValues(parse(in), target);
    }

    private void readValues(Element e, Preferences p) throws FileFormatException {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element))
                continue;
            Element c = (Element) n;
            if (c.getTagName().equals("node")) {
                readValues(c, p.node(c.getAttribute("name")));
            } else if (c.getTagName().equals("key")) {
                String key = c.getAttribute("name");
                try {
                    Class<?> type = p.getMetaData().getKeyType(key);
                    if (type == null)
                        type = typeOf(c.getAttribute("type"));
                    p.put(key, c.hasAttribute("value") ? parseValue(type, c.getAttribute("value")) : null);
                } catch (RuntimeException ex) {
                    fail("Bad value of " + key + " in node " + p.getName(), ex);
                }
            } else {
                fail("Unknown element " + c.getTagName(), null);
            }
        }
    }

    /** Writes the explicitly set values of the source node and its subtree. */
    public void storePreferences(Preferences source, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<preferences>\n");
        writeValues(w, source, "  ");
        w.write("</preferences>\n");
        w.flush();
    }

    private void writeValues(Writer w, Preferences p, String indent) throws IOException {
        for (String key : p.getExplicitKeys()) {
            Object v = p.get(key);
            w.write(indent + "<key name=\"" + escape(key) + "\" type=\"" + typeName(v) + "\" value=\""
                    + escape(formatValue(v)) + "\"/>\n");
        }
        for (Preferences c : p.getChildren()) {
            if (!hasValues(c))
                continue;
            w.write(indent + "<node name=\"" + escape(c.getName()) + "\">\n");
            writeValues(w, c, indent + "  ");
            w.write(indent + "</node>\n");
        }
    }

    private static boolean hasValues(Preferences p) {
        if (!p.getExplicitKeys().isEmpty())
            return true;
        for (Preferences c : p.getChildren())
            if (hasValues(c))
                return true;
        return false;
    }

    private Element parse(InputStream in) throws FileFormatException, IOException {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler() {
                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            return builder.parse(in).getDocumentElement();
        } catch (SAXException | ParserConfigurationException ex) {
            throw new FileFormatException("Not a well-formed preferences file: " + ex.getMessage(), ex);
        }
    }

    private void fail(String message, Throwable cause) throws FileFormatException {
        if (lenient)
            return;
        throw new FileFormatException(message, cause != null ? cause : new IllegalArgumentException(message));
    }

    private static Class<?> typeOf(String name) {
        switch (name) {
            case "boolean": return Boolean.class;
            case "int": return Integer.class;
            case "color": return Color.class;
            case "string": return String.class;
            default: throw new IllegalArgumentException("Unknown type " + name);
        }
    }

    private static String typeName(Object v) {
        if (v instanceof Boolean) return "boolean";
        if (v instanceof Integer) return "int";
        if (v instanceof Color) return "color";
        return "string";
    }

    private static Object parseValue(Class<?> type, String text) {
        if (type == Boolean.class) {
            if (!text.equals("true") && !text.equals("false"))
                throw new IllegalArgumentException("Not a boolean: " + text);
            return Boolean.valueOf(text);
        }
        if (type == Integer.class)
            return Integer.valueOf(text.trim());
        if (type == Color.class) {
            if (!text.startsWith("#") || text.length() != 7)
                throw new IllegalArgumentException("Not a colour (#rrggbb): " + text);
            return new Color(Integer.parseInt(text.substring(1), 16));
        }
        return text;
    }

    private static String formatValue(Object v) {
        if (v instanceof Color)
            return String.format("#%06x", ((Color) v).getRGB() & 0xffffff);
        return v.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;").replace("\n", "&#10;");
    }
}
