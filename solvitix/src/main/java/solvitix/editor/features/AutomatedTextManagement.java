package solvitix.editor.features;

import java.awt.Event;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Segment;

import solvitix.editor.features.util.SyntaxUtils;
import solvitix.util.Language;

import torn.dynamic.Dynamic;
import torn.dynamic.StaticInvocation;
import torn.editor.common.SegmentCache;
import torn.editor.syntax.SyntaxDocument;
import torn.editor.syntax.TokenInfo;
import torn.gui.GenericAction;
import torn.util.Function;
import torn.util.Property;
import torn.util.ResourceManager;

public class AutomatedTextManagement {

  /**
   * Covers every line from the one holding selStart through the one holding selEnd inclusive, so a
   * selection ending exactly at a line's start offset includes that line too. With no selection
   * only the caret line is used. Lines are looked up by index on each pass, so later lines see
   * earlier edits; this holds because no transformer here adds or removes a line break.
   */
  private static void transformSelectedLines(JTextComponent textComponent, LineTransformer transformer) {
    if (!textComponent.isEditable())
      return;
    int selStart = textComponent.getSelectionStart();
    int selEnd = textComponent.getSelectionEnd();
    Document document = textComponent.getDocument();
    Element line;
    Element rootElement = document.getDefaultRootElement();
    // One Segment serves every line and is returned to the cache in finally, even when a
    // transformer throws.
    Segment segment = SegmentCache.getSegment();
    try {
      if (selEnd > selStart) {
        int startLine = rootElement.getElementIndex(selStart);
        int endLine = rootElement.getElementIndex(selEnd);
        for (int i=startLine; i<=endLine; i++) {
          line = rootElement.getElement(i);
          transformer.transformLine(segment, i, document, line);
        }
      } else {
        // No selection: process only the line containing the caret
        int lineIndex = rootElement.getElementIndex(textComponent.getCaretPosition());
        line = rootElement.getElement(lineIndex);
        transformer.transformLine(segment, lineIndex, document, line);
      }
    } catch (BadLocationException e) {
      return;
    } finally {
      SegmentCache.releaseSegment(segment);
    }
  }

  /**
   * Shifts selected lines to left
   */
  public static void shiftLineLeft(JTextComponent textComponent) throws BadLocationException {
    transformSelectedLines(textComponent, new LineTransformer() {
            public void transformLine(Segment segment, int lineIndex, Document document, Element line) 
              throws BadLocationException {
          // The fetched text normally ends with the line's newline, so an empty line has count 1
          // with '\n' first and is left alone.
          int start = line.getStartOffset();
          document.getText(start, line.getEndOffset()-start, segment);
          char ch;
          // Removes a single leading space or tab per call, so four leading spaces take four
          // shifts; a line without a leading blank is unchanged.
          if ((segment.count > 0) && (((ch = segment.array[segment.offset]) == ' ') || (ch == '\t'))) {
            document.remove(start, 1);
          }
        }
      });
  }

  /**
   * Shifts selected lines to right
   */
  public static void shiftLineRight(JTextComponent textComponent) throws BadLocationException {
    transformSelectedLines(textComponent, new LineTransformer() {
            public void transformLine(Segment segment, int lineIndex, Document document, Element line) 
              throws BadLocationException {
          // A tab is inserted at the start of every line in range, blank lines included.
          document.insertString(line.getStartOffset(), "\t", null);
        }
      });
  }


  /**
   * Returns true at the first char that is not a space, tab or newline, so a carriage return
   * counts as content; an empty segment gives false.
   */
  private static boolean containsNotWhiteChars(Segment segment) {
    char[] chars = segment.array;
    int start = segment.offset;
    int end = segment.offset + segment.count;
    while (start < end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          break;
        default:
          return true;
      }
      start++;
    }
    return false;
  }

  /**
   * Detects start position of possible comment sequence in expression which starts on given segment.
   * @return if segment starts with comment sequence, then it returns position right after this sequence.
   *         if segment does not start with comment sequence, then it returns -1
   *         if segment only consists white chars, then it also returns -1
   */
  private static int getCommentOffset_plsql(Segment segment) {
    // The result is counted from segment.offset: for "  --x" the dashes are at 2 and 3, giving 4.
    // A lone '-', or one in the last position, gives -1.
    char[] chars = segment.array;
    int start = segment.offset;
    int end = segment.offset + segment.count;
    while (start < end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          break;
        case '-':
          return start + 1 < end && chars[start + 1] == '-' ? (start + 2) - segment.offset : -1;
        default:
          return -1;
      }
      start++;
    }
    return -1;
  }

  /**
   * Detects position of possible comment sequences in expression which starts on given segment.
   * @return if segment starts with comment sequence, then it returns position right after this sequence
   *         together with the length of the trailing part starting at the closing sequence.
   *         if segment does not start with comment sequence, then it returns null
   */
  private static int[] getCommentOffset_html(Segment segment) {
    // Both ends must match: text opening with "<!--" but not ending with "-->" after its trailing
    // blanks gives null.
    char[] chars = segment.array;
    int startPos = -1;
    int endPos = -1;
    int start = segment.offset;
    int end = segment.offset + segment.count;
    while (start < end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          start++;
          continue;
        case '<':
          if ((start + 3 < end) && (chars[start + 1] == '!') && (chars[start + 2] == '-') && (chars[start + 3] == '-')) {
            startPos = (start + 4) - segment.offset;
          } else {
            return null;
          }
          break;
        default:
          return null;
      }
      break;
    }
    start = segment.offset + segment.count - 1;
    end = segment.offset;
    while (start >= end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          start--;
          continue;
        case '>':
          if ((start - 2 >= end) && (chars[start - 1] == '-') && (chars[start - 2] == '-')) {
            endPos = ((segment.offset + segment.count - 1) - (start - 2));
          } else {
            return null;
          }
          break;
        default:
          return null;
      }
      break;
    }
    return startPos == -1 ? null : new int[]{startPos, endPos};
  }

  private static int[] getCommentOffset_palioBlock(Segment segment) {
    char[] chars = segment.array;
    int startPos = -1;
    int endPos = -1;
    int start = segment.offset;
    int end = segment.offset + segment.count;
    while (start < end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          start++;
          continue;
        case '$':
          if ((start + 2 < end) && (chars[start + 1] == '/') && (chars[start + 2] == '*')) {
            startPos = (start + 3) - segment.offset;
          } else {
            return null;
          }
          break;
        default:
          return null;
      }
      break;
    }
    start = segment.offset + segment.count - 1;
    end = segment.offset;
    while (start >= end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          start--;
          continue;
        case '/':
          if ((start - 2 >= end) && (chars[start - 1] == '*') && (chars[start - 2] == '$')) {
            endPos = ((segment.offset + segment.count - 1) - (start - 2));
          } else {
            return null;
          }
          break;
        default:
          return null;
      }
      break;
    }
    return startPos == -1 ? null : new int[]{startPos, endPos};
  }

  /**
   * Returns the offset just past "$//", leading blanks included; "  $//x" gives 5, and anything
   * else gives -1.
   */
  private static int getCommentOffset_palioLine(Segment segment) {
    char[] chars = segment.array;
    int start = segment.offset;
    int end = segment.offset + segment.count;
    while (start < end) {
      switch(chars[start]) {
        case ' ':
        case '\t':
        case '\n':
          // Ignored chars
          break;
        case '$':
          if ((start + 2 < end) && (chars[start + 1] == '/') && (chars[start + 2] == '/')) {
            return (start + 3) - segment.offset;
          } else {
            return -1;
          }
        default:
          return -1;
      }
      start++;
    }
    return -1;
  }


  /**
   * Comments selected lines
   */
  public static void comment(JTextComponent textComponent) throws BadLocationException {
    transformSelectedLines(textComponent, new LineTransformer() {
      public void transformLine(Segment segment, int lineIndex, Document document0, Element line) 
          throws BadLocationException {
        // The cast requires a SyntaxDocument; a document without a tokenizer, or a blank line, is
        // skipped.
        SyntaxDocument document = (SyntaxDocument)document0;
        if (document.getTokenizer() == null)
          return;
        int start = line.getStartOffset();
        int end = line.getEndOffset();
        document.getText(start, end-start, segment);
        if (!AutomatedTextManagement.containsNotWhiteChars(segment))
          return;
        // The syntax is chosen per line from the token at its start offset, so lines in one
        // selection can get different syntaxes.
        TokenInfo tokenInfo = document.getTokenInfoForPosition(start);
        String tokenStyle = tokenInfo.getTokenStyle();
        if (SyntaxUtils.isPLSQLStyle(document.getStyleContext(), tokenStyle)) {
          int offset = AutomatedTextManagement.getCommentOffset_plsql(segment);
          // PL/SQL style only adds "--"; a line already starting with "--" after its blanks is
          // left as it is.
          if (offset == -1) 
            document.insertString(start, "--", null);
        } else {
          int offset = AutomatedTextManagement.getCommentOffset_palioLine(segment);
          // Other styles toggle. The marker goes in before any indentation, and removal deletes
          // from the line start through "$//", so "  $//x" becomes "x".
          if (offset == -1) {
            document.insertString(start, "$//", null);
          } else {
            document.remove(start, offset);
          }
        }
      }
    });
  }


  /**
   * Comments selected block
   */
  public static void commentBlock(JTextComponent textComponent) {
    // Works on the exact selected range, not whole lines; an empty selection does nothing.
    if (!textComponent.isEditable())
      return;
    SyntaxDocument document = (SyntaxDocument)textComponent.getDocument();
    if (document.getTokenizer() == null) 
      return;
    int selStart = textComponent.getSelectionStart();
    int selEnd = textComponent.getSelectionEnd();
    if (selEnd <= selStart)
      return;

    Segment segment = SegmentCache.getSegment();
    try {
      document.getText(selStart, selEnd-selStart, segment);
      if (!containsNotWhiteChars(segment))
        return;
      TokenInfo tokenInfo = document.getTokenInfoForPosition(selStart);
      String tokenStyle = tokenInfo.getTokenStyle();
      // As with line comments, PL/SQL style only inserts "--" and never removes it.
      if (SyntaxUtils.isPLSQLStyle(document.getStyleContext(), tokenStyle)) {
        int commentPos = getCommentOffset_plsql(segment);
        if (commentPos == -1)
          document.insertString(selStart, "--", null);
      } else {
        int[] commentOffset = getCommentOffset_palioBlock(segment);
        if (commentOffset == null) {
          // The closing marker goes in at selEnd first, so selStart still marks the same text when
          // the opening marker is inserted. Afterwards the selection start is reset to selStart,
          // where the opening marker now begins.
          document.insertString(selEnd, "$*/", null);
          document.insertString(selStart, "$/*", null);
          textComponent.setSelectionStart(selStart);
        } else {
          document.remove((selEnd - commentOffset[1]) - 1, (commentOffset[1] + 1));
          document.remove(selStart, commentOffset[0]);
        }
      }
    } catch (BadLocationException e) {
      return;
    } finally {
      SegmentCache.releaseSegment(segment);
    }
  }

  /**
   * Each factory binds the text component as the argument of the matching static method, which is
   * named by a string that must keep matching. This one uses Ctrl+Shift+T; the two masks are
   * distinct bits, so adding them equals or-ing them.
   */
  public static Action shiftLineLeftAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.shift-line-left"), 
      new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/shift-line-left.gif")),
      new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK + Event.SHIFT_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineLeft"), new Object[]{textComponent}));
  }

  /**
   * Bound to Ctrl+T.
   */
  public static Action shiftLineRightAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.shift-line-right"), 
      new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/shift-line-right.gif")),
      new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_T, Event.CTRL_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "shiftLineRight"), new Object[]{textComponent}));
  }

  public static Action commentAction(JTextComponent textComponent) {
    return new GenericAction(
      Language.getText("editor.comment"), 
      new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/comment.gif")),
      new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, Event.CTRL_MASK)),
      (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "comment"), new Object[]{textComponent}));
  }

  /**
   * Bound to Ctrl+Shift+/ and shares the line comment's icon.
   */
  public static Action commentBlockAction(JTextComponent textComponent) {
    return new GenericAction(
            Language.getText("editor.comment-block"),
            new Property(Action.SMALL_ICON, ResourceManager.getIcon("actions/comment.gif")),
            new Property(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, Event.CTRL_MASK + Event.SHIFT_MASK)),
            (Function)Dynamic.curry(new StaticInvocation(AutomatedTextManagement.class, "commentBlock"), new Object[]{textComponent}));
  }

  /**
   * Called once per line; the Segment is a shared buffer to fill with getText, and a thrown
   * BadLocationException ends processing of the remaining lines.
   */
  static abstract class LineTransformer {
    public abstract void transformLine(Segment segment, int lineIndex, Document document, Element line) 
      throws BadLocationException;
  }
}
