/*
 * Provides a read-only preview of source text with PL/SQL syntax highlighting. Its toolbar offers
 * text search, go-to-line and a choice of how keywords are shown. The highlighting styles come
 * from global editor preferences, and resources registered during that setup are released by
 * dispose.
 */
package solvitix.parts;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.editor.features.ContextSensitiveTextConversionFeature;
import solvitix.editor.features.SearchFeature;
import solvitix.editor.features.SyntaxHighlightingFeature;

import palio.application.gui.Borders;

import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.SyntaxEditorKit;
import torn.gui.GUIUtils;
import torn.prefs.Preferences;
import torn.util.Disposable;
import torn.util.Disposables;

public class SourcePreviewPane extends JPanel implements Disposable {

    private final Disposables disposables = new Disposables();
    private final JEditorPane textPane = new JEditorPane();
    
    public SourcePreviewPane() {
        super(new BorderLayout());
        textPane.setEditable(false);
        textPane.setBorder(Borders.empty2Pixels);
        // The style context registers its resources with disposables, which is why dispose must be
        // called when the pane is discarded.
        StyleContext styleContext = SyntaxHighlightingFeature.createStyleContext(
                    Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax"), null, disposables);
        textPane.setEditorKit(new SyntaxEditorKit());
        textPane.setDocument(new SyntaxDocument(styleContext, SyntaxHighlightingFeature.getPLSQLTokenizer()));
        SearchFeature searchFeature = new SearchFeature(textPane);
        add(GUIUtils.createToolBar(false,
            new Object[] {
                searchFeature.findTextAction,
                searchFeature.goToLineAction,
                "-",
                ContextSensitiveTextConversionFeature.createComboBoxPane("Wy\u015bwietlaj s\u0142owa kluczowe",
                    new Style[] {styleContext.getStyle("Keyword"), styleContext.getStyle("Keyword2")})
            }),
            BorderLayout.NORTH);
        add(new JScrollPane(textPane), BorderLayout.CENTER);
    }    

    public void setText(String text) {
        textPane.setText(text);
        // Moves the caret to the start so that new text is shown from its first line.
        textPane.setCaretPosition(0);
    }
    public void dispose() {
        disposables.disposeAll();
    }

}
