/*
 * Wires the editor features into one text component and its gutter, taking settings from fixed
 * nodes of the global preference tree and registering clean-up with the caller's Disposables.
 * installAllFeatures first installs the features, then builds the search, undo and copy-paste
 * helpers, then overwrites entries of the component's action map with their actions, and last
 * attaches menu factories as client properties. Order matters at the action map: CopyPasteActions
 * reads the component's own clipboard actions from the map in its constructor, before this method
 * replaces those same keys with its wrappers. Some features behave differently for JPalio
 * sessions, and the PL/SQL conversion menu is offered only for other sessions.
 */
package solvitix.editor.features;

import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.text.JTextComponent;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

import solvitix.project.Session;
import solvitix.util.DescriptionResolver;
import solvitix.util.Language;

import palio.application.util.MenuCapable;

import torn.editor.gutter.Gutter;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class Features {

  /**
   * Preference nodes are looked up once, when the class loads, and shared by every editor; each is
   * handed to the features whose keys it holds, e.g. miscPreferences carries the selection colours
   * and the line-at-cursor keys.
   */
  private final static Preferences textPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance");
  private final static Preferences syntaxPreferences = Preferences.getGlobalInstance().node("/gui/editor/text-appeareance/syntax");
  private final static Preferences miscPreferences = Preferences.getGlobalInstance().node("/gui/editor/misc");
  private final static Preferences featuresPreferences = Preferences.getGlobalInstance().node("/gui/editor/features");
  /**
   * Holds the matching-text highlight switch and colour read by HighlightMatchingTextFeature.
   */
  private final static Preferences searchPreferences = Preferences.getGlobalInstance().node("/gui/editor/search");
  private final static Preferences behaviorPreferences = Preferences.getGlobalInstance().node("/gui/editor/behavior");

//===============================================================================================
// INSTALL ALL FEATURES
//===============================================================================================


  public static void installAllFeatures(
      Session session,
      JTextComponent textComponent,
      StyleContext styleContext,
      Gutter gutter,
      DescriptionResolver descriptionResolver,
      Disposables parentDisposables)
  {
    // add syntax handling
    if (textComponent instanceof JEditorPane) {
      ((JEditorPane)textComponent).setEditorKit( SyntaxHighlightingFeature.createEditorKit() );
    }

    // add indenting functionality
    IndentationFeature.install(textComponent, miscPreferences, parentDisposables);

    // add code completion functionality
    CodeCompletionFeature.installCodeCompletion(textComponent, session);

    // add auto text
    AutoTextFeature.install(textComponent, featuresPreferences, parentDisposables);

    // add tabulator handling
    TabulatorFeature.install(textComponent,
      styleContext.getStyle("Common"),
      miscPreferences, parentDisposables);

    // add multiple content support
    MultipleContentSupportFeature.install(textComponent);

    // add "hightlight line at cursor" functionality
    HighlightLineAtCursorFeature.install(textComponent,miscPreferences,parentDisposables);

    // add selection colors functionality
    EditorPropertiesHandler.installSelectionPreferencesHandler(textComponent,miscPreferences,parentDisposables);

    // add "text area appeareance" functionality (background)
    EditorPropertiesHandler.installColorPreferencesHandler(textComponent,textPreferences,parentDisposables);

    // add line numbering functionality
    textComponent.putClientProperty("line-numbering-menu", new LineNumberingFeature(textComponent,gutter,miscPreferences,parentDisposables));

    // add auto text block collapsing
    TextBlockCollapsingFeature.install(textComponent,featuresPreferences,gutter,session.isJPalio(),parentDisposables);

    // add markers
    MarkerFeature.install(textComponent,featuresPreferences,gutter,session.isJPalio(),parentDisposables);

    // add text line wrapping functionality
    textComponent.putClientProperty("line-wrap-menu", new LineWrapFeature(textComponent,miscPreferences,false,parentDisposables));

    // add quick font size adjust
    textComponent.putClientProperty("quick-font-size-adjust-menu", new QuickFontSizeAdjustFeature(styleContext.getStyle("Common"),textPreferences,parentDisposables));

    // add Replace Tabs With Spaces functionality
    ReplaceTabsWithSpacesFeature.install(textComponent, miscPreferences, parentDisposables);

    // add smart Home key feature
    SmartHomeKeyFeature.install(textComponent, behaviorPreferences, parentDisposables);

    // add ToolTip feature
    SmartToolTipFeature.install(textComponent,descriptionResolver);

    // add sticky notes feature
    StickyNotesFeature.install(textComponent);

    // Kept in locals because their actions go into the action map below; searchFeature is also
    // given to the matching-text highlighter, which repaints whenever its matches change.
    SearchFeature searchFeature = new SearchFeature(textComponent);
    UndoRedoFeature undoRedoFeature = new UndoRedoFeature(textComponent,miscPreferences,parentDisposables);
    // Must be built before the clipboard keys are overwritten below, since its constructor
    // captures the component's original actions under the same names.
    CopyPasteActions copyPasteActions = new CopyPasteActions(textComponent);

    // add highlighting of matching text (ie while find/replace is performed) feature
    HighlightMatchingTextFeature.install(textComponent,searchFeature,searchPreferences,parentDisposables);

//===============================================================================================
// REGISTER ACTIONS
//===============================================================================================

    ActionMap actionMap = textComponent.getActionMap();

    actionMap.put("shift-line-left", AutomatedTextManagement.shiftLineLeftAction(textComponent));
    actionMap.put("shift-line-right", AutomatedTextManagement.shiftLineRightAction(textComponent));
    actionMap.put("comment", AutomatedTextManagement.commentAction(textComponent));
    actionMap.put("commentBlock", AutomatedTextManagement.commentBlockAction(textComponent));

    // All four come from the one SearchFeature also passed to the matching-text highlighter.
    actionMap.put("find-text", searchFeature.findTextAction);
    actionMap.put("find-next", searchFeature.findNextAction);
    actionMap.put("go-to-line", searchFeature.goToLineAction);
    actionMap.put("search-and-replace", searchFeature.searchAndReplaceAction);

    actionMap.put("undo", undoRedoFeature.undoAction);
    actionMap.put("redo", undoRedoFeature.redoAction);

    // Replacing the originals routes every key binding that names these entries, including the
    // Shift+Delete, Ctrl+Insert and Shift+Insert ones, through the wrappers that CopyPasteActions
    // enables and disables with the selection.
    actionMap.put("copy-to-clipboard", copyPasteActions.copyAction);
    actionMap.put("cut-to-clipboard", copyPasteActions.cutAction);
    actionMap.put("paste-from-clipboard", copyPasteActions.pasteAction);

    // add jump to/back from location of token that is related with token under cursor action
    actionMap.put("jump-to-related-token", MarkerFeature.createJumpToRelatedTokenAction(textComponent,session.isJPalio()));

//===============================================================================================
// ADD CONTEXT-SENSITIVE PROPERTIES TO THE TEXT COMPONENT
//===============================================================================================

    textComponent.putClientProperty("html-text-conversion-menu", new MenuCapable() {
      // The menu is built anew on each call; its items listen to the style only while shown.
      public JMenuItem createMenuElement() {
        // A one-element array, so this menu reads and writes only the TagName style.
        return ContextSensitiveTextConversionFeature.createMenu(Language.getText("editor.html-text-conversion-menu"),
          new Style[] {styleContext.getStyle("TagName")}
          );
      }
    });

    // JPalio sessions get no PL/SQL menu, so anything reading this client property must allow for
    // it being absent.
    if (!session.isJPalio())
      textComponent.putClientProperty("plsql-text-conversion-menu", new MenuCapable() {
        public JMenuItem createMenuElement() {
          // Keyword and Keyword2 are written together, while the check marks follow Keyword alone,
          // the first style of the array.
          return ContextSensitiveTextConversionFeature.createMenu(Language.getText("editor.plsql-text-conversion-menu"),
            new Style[] {styleContext.getStyle("Keyword"), styleContext.getStyle("Keyword2")}
            );
        }
      });
  }
}
