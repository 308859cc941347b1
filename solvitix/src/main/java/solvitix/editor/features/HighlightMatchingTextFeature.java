/*
 * Replaces a text component's highlighter with a DefaultHighlighter subclass that, before the
 * usual layered highlights, paints each match of the current search over each view's text. The
 * matches come from the SearchFeature's matchedText property, which the handler follows by
 * listening for its changes while the feature is enabled, and each change triggers a repaint.
 * Preferences switch the feature on and off and set the paint colour, and the preference
 * listener's removal is registered with the given Disposables.
 */
package solvitix.editor.features;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Segment;
import javax.swing.text.View;

import solvitix.util.Disposal;

import torn.editor.common.Fragment;
import torn.editor.common.SegmentCache;
import torn.editor.search.MatchedTextResolver;
import torn.prefs.PreferenceChangeEvent;
import torn.prefs.PreferenceChangeListener;
import torn.prefs.Preferences;
import torn.util.Disposables;

public class HighlightMatchingTextFeature {

  public static void install(JTextComponent component, SearchFeature searchFeature,
      Preferences preferencesNode, Disposables disposables)
  {
    class HighlightHandler extends DefaultHighlighter implements PreferenceChangeListener,PropertyChangeListener
    {
      /**
       * Mirrors the enabled preference; updateColor builds a painter only while it is true.
       */
      boolean enabled;
      /**
       * Null whenever the feature is off or the search has nothing to match, and the match pass is
       * then skipped.
       */
      MatchedTextResolver matchedText;
      LayeredHighlighter.LayerPainter painter;

      public void paintLayeredHighlights(Graphics g,
          int p0,
          int p1,
          Shape viewBounds,
          JTextComponent component,
          View view) {

        // Matches are painted first, so selections and other highlights drawn by super land on top
        // of them.
        if (matchedText!=null) paintMatchingTextHighlights(g,p0,p1,viewBounds,component,view);
        super.paintLayeredHighlights(g,p0,p1,viewBounds,component,view);
      }



      void paintMatchingTextHighlights(Graphics g,int p0,int p1,Shape viewBounds,JTextComponent component,View view)
      {
        // A pooled segment, released in finally on every path including the early return.
        Segment text = SegmentCache.getSegment();

        try {
          // Searches the whole element behind the view rather than only p0 to p1, so match offsets
          // are relative to the element start; e.g. an element starting at 120 with a match at 5
          // to 9 paints 125 to 129.
          Element element = view.getElement();
          int offset = element.getStartOffset();
          int length = element.getEndOffset() - offset;

          component.getDocument().getText(offset,length,text);
          Fragment[] matches = matchedText.getMatches(text.array,text.offset,text.count);
          // A null result means nothing to paint in this view.
          if (matches==null) return;

          for(int i=0; i<matches.length; i++)
          {
            Fragment fragment = matches[i];
            int start = offset + fragment.getStartOffset();
            int end = offset + fragment.getEndOffset();
            painter.paintLayer(g,start,end,viewBounds,component,view);
          }
        }
        catch(BadLocationException err) {
          // nothing to paint for this view
        }
        finally {
          SegmentCache.releaseSegment(text);
        }

      }



      /**
       * Called only for the matchedText property, the one registered in updateEnabled.
       */
      public void propertyChange(PropertyChangeEvent e) {
        matchedText = searchFeature.getMatchedText();
        component.repaint();
      }





      public void preferenceChange(PreferenceChangeEvent evt) {
        if (evt==null) {
          updateEnabled();
        }
        else if ("highlight-matching-text-enabled".equals(evt.getKey())) {
          updateEnabled();
        }
        else if ("highlight-matching-text-color".equals(evt.getKey())) {
          updateColor();
        }
      }


      void updateEnabled() {
        // Defaults to on when the key is missing.
        enabled = preferencesNode.getBoolean("highlight-matching-text-enabled",true);
        if (enabled) {
          matchedText = searchFeature.getMatchedText();
          searchFeature.addPropertyChangeListener("matchedText",this);
          // The colour is read here too because updateColor ignores colour changes made while
          // disabled.
          updateColor();
        }
        else {
          // Dropping the matches makes paintLayeredHighlights skip the match pass at once.
          matchedText = null;
          searchFeature.removePropertyChangeListener("matchedText",this);
        }

        component.repaint();
      }


      void updateColor() {
        if (enabled) painter = new DefaultHighlightPainter((Color)preferencesNode.get("highlight-matching-text-color"));
      }

    }


    HighlightHandler highlighter = new HighlightHandler();
    // Applies the preferences once before listening, so the enabled state and painter are set
    // before the highlighter goes onto the component.
    highlighter.preferenceChange(null);
    preferencesNode.addPreferenceChangeListener(highlighter);
    if (disposables!=null) disposables.add(Disposal.preferenceChangeListenerDisposal(preferencesNode,highlighter));

    // setHighlighter replaces whatever highlighter the component had with this one.
    component.setHighlighter(highlighter);
  }

}
