/*
 * Provides the insert-media action. The media browser hands back one of two kinds of object. An
 * ImageInfo becomes a complete img tag, filled from a template with its row id and dimensions. Any
 * other object is treated as a pool id and becomes a quoted media URL expression only. The
 * parameters map is shared and reused across calls, so toString is synchronized.
 */
package solvitix.parts;

import java.awt.Window;
import java.text.ParseException;
import java.util.HashMap;

import javax.swing.Action;
import javax.swing.SwingConstants;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.gui.GUIUtils;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.std.SimplePool;
import torn.util.ResourceManager;
import torn.util.TemplateRealizer;

public class MediaParts extends PartInsertionModule {
	/**
	 * Reused template parameter map; its three keys are overwritten on each image selection and
	 * never cleared.
	 */
	private final HashMap parameters = new HashMap();
	private final String template = "<img src=\"$URL\" width=\"$WIDTH\" height=\"$HEIGHT\" border=\"0\" />";

	public MediaParts(final Session context, final TextInsertable targetEditor) {
		super(context, targetEditor);
		
		putValue(Action.NAME, Language.getText("objects.insert-part.media-title"));
		putValue(Action.SHORT_DESCRIPTION, Language.getText("objects.insert-part.media-description"));
		putValue(Action.SMALL_ICON, ResourceManager.getIcon("small/palette.gif"));
		putValue("MenuItemIcon", ResourceManager.getIcon("small/palette.gif"));
	}
	/**
	 * Example: an ImageInfo with rowId 12, width 100 and height 50 yields an img tag with
	 * src="$mediaURL(12)", width="100" and height="50".
	 */
	protected synchronized String toString(final Object object) {
		if (object instanceof ImageInfo) {
			final ImageInfo image = (ImageInfo)object;
			final String URL = "$mediaURL(" + image.rowId + ")";

			parameters.put("WIDTH", new Integer(image.width));
			parameters.put("HEIGHT", new Integer(image.height));
			parameters.put("URL", URL);

			try {
				return TemplateRealizer.realizeTemplate(template, parameters);
			} catch (final ParseException exception) {
				Messages.showErrorMessage(exception);
				return "";
			}
		} else {
			// Objects other than images must be SimplePool.Id, or this cast throws
			// ClassCastException.
			final SimplePool.Id mediaId = (SimplePool.Id)object;
			
			// Example: a key of 5 inserts "$mediaURL(5)", including the surrounding quotes.
			return "\"$mediaURL(" + mediaId.getKey() + ")\"";
		}
	}
	protected void prepareWindow(final Window window) {
		((SelectMediaFrame)window).setSelectionDelegate(this);
	}
	protected Window createWindow() {
		final SelectMediaFrame frame = new SelectMediaFrame(context);
		GUIUtils.toScreenCorner(frame, SwingConstants.NORTH_EAST);
		return frame;
	}
	
	/**
	 * showWindow creates the frame on first use, so window is set before the cast below.
	 */
	public void browseMedia(final OmeaObjectId mediaId) {
		showWindow();
		((SelectMediaFrame)window).selectMedia(mediaId);
	}
}
