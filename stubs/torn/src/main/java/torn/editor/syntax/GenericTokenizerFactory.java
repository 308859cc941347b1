// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.editor.syntax;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds a GenericTokenizer from an XML description:
 * <pre>
 * &lt;tokenizer case-sensitive="false" default-style="NormalText"&gt;
 *   &lt;line-comment start="--" style="Comment"/&gt;
 *   &lt;block-comment start="/*" end="*&#47;" style="Comment"/&gt;
 *   &lt;string quote="'" escape="double|backslash|none" multiline="true" style="Literal"/&gt;
 *   &lt;number style="Literal"/&gt;
 *   &lt;operators style="Operator"&gt;:= ( ) ; ...&lt;/operators&gt;      (separated by white space)
 *   &lt;keywords style="Keyword"&gt;begin end ...&lt;/keywords&gt;       (any number of groups)
 * &lt;/tokenizer&gt;
 * </pre>
 * Style names are interned, so they can be compared with ==.
 */
public class GenericTokenizerFactory {
    public GenericTokenizerFactory() {
    }

    public GenericTokenizer constructTokenizer(InputStream xml) throws Exception {
        if (xml == null) {
            throw new IllegalArgumentException("no tokenizer description");
        }
        Element root;
        try {
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml).getDocumentElement();
        } finally {
            xml.close();
        }
        boolean caseSensitive = "true".equals(root.getAttribute("case-sensitive"));
        ArrayList<String> styles = new ArrayList<>();
        styles.add(attribute(root, "default-style").intern());
        ArrayList<Element> items = new ArrayList<>();
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                items.add((Element) n);
                String style = attribute((Element) n, "style").intern();
                if (!styles.contains(style)) {
                    styles.add(style);
                }
            }
        }
        GenericTokenizer tokenizer = new GenericTokenizer(styles.toArray(new String[0]));
        for (Element e : items) {
            int type = styles.indexOf(e.getAttribute("style"));
            String kind = e.getTagName();
            if (kind.equals("line-comment")) {
                tokenizer.lineComments.add(attribute(e, "start"));
                tokenizer.lineCommentTypes.add(type);
            } else if (kind.equals("block-comment") || kind.equals("string")) {
                GenericTokenizer.Delimited d = new GenericTokenizer.Delimited();
                d.type = type;
                if (kind.equals("string")) {
                    d.start = d.end = attribute(e, "quote");
                    d.doubledEscape = "double".equals(e.getAttribute("escape"));
                    d.backslashEscape = "backslash".equals(e.getAttribute("escape"));
                    d.multiline = "true".equals(e.getAttribute("multiline"));
                } else {
                    d.start = attribute(e, "start");
                    d.end = attribute(e, "end");
                    d.multiline = true;
                }
                tokenizer.delimited.add(d);
            } else if (kind.equals("number")) {
                tokenizer.numberType = type;
            } else if (kind.equals("operators")) {
                tokenizer.operatorType = type;
                for (String s : e.getTextContent().trim().split("\\s+")) {
                    tokenizer.operators.add(s);
                }
            } else if (kind.equals("keywords")) {
                GenericTokenizer.Words w = new GenericTokenizer.Words();
                w.type = type;
                w.words = new Keywords(caseSensitive);
                for (String s : e.getTextContent().trim().split("\\s+")) {
                    w.words.put(s);
                }
                tokenizer.keywords.add(w);
            } else {
                throw new IllegalArgumentException("unknown element " + kind);
            }
        }
        return tokenizer;
    }

    private static String attribute(Element e, String name) {
        if (!e.hasAttribute(name)) {
            throw new IllegalArgumentException(e.getTagName() + " needs the attribute " + name);
        }
        return e.getAttribute(name);
    }
}
