/*
 * Wraps the content in a JLayer whose UI paints a translucent veil and a loading note over it
 * while the transfer state is WAITING. Transfer events become showState calls. Each call is queued
 * with invokeLater, reads the state again, updates the border and tool tip, and repaints. The
 * layer's paint reads waiting, which the constructor and those queued runs write.
 */
package palio.application.gui;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLayer;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.LayerUI;

import palio.application.util.CommonsLanguage;
import palio.application.util.ErrorTranslator;

import torn.omea.gui.models.ObjectTransferListener;
import torn.omea.gui.models.ObjectTransferModel;
import torn.omea.gui.models.ObjectTransferState;

/**
 * Shows the loading state of the models feeding a component: a veil with a note while they load,
 * a red frame with the error as tool tip after a failure.
 */
public class ObjectTransferBorder extends JPanel{

	private final ObjectTransferModel transfer;
	private boolean waiting;

	public ObjectTransferBorder(Component content, ObjectTransferModel transfer){
		super(new BorderLayout());
		this.transfer = transfer;
		add(new JLayer<Component>(content, new LayerUI<Component>(){
			public void paint(Graphics g, JComponent layer){
				super.paint(g, layer);
				if(waiting) paintVeil(g, layer.getWidth(), layer.getHeight());
			}
		}), BorderLayout.CENTER);
		// The state is read once before listening, so a component built while its models are
		// already loading shows the veil at once.
		waiting = transfer.getObjectTransferState() == ObjectTransferState.WAITING;
		transfer.addObjectTransferListener(new ObjectTransferListener(){
			public void transferStateChanged(ObjectTransferModel source, ObjectTransferState state){
				showState(null);
			}
			public void transferFailed(ObjectTransferModel source, Exception e){
				showState(e);
			}
		});
	}

	private void showState(final Exception error){
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				waiting = transfer.getObjectTransferState() == ObjectTransferState.WAITING;
				if(error != null){
					setBorder(BorderFactory.createLineBorder(Color.red));
					setToolTipText(CommonsLanguage.getText("transfer.error", ErrorTranslator.getErrorMessage(error)));
				}else if(waiting){
					setBorder(null);
					setToolTipText(null);
				}
				repaint();
			}
		});
	}

	private static void paintVeil(Graphics g, int width, int height){
		// The veil is painted on a copy of the graphics, so its 40% light-grey composite does not
		// fade the note or any later painting.
		Graphics2D veil = (Graphics2D) g.create();
		veil.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f));
		veil.setColor(Color.lightGray);
		veil.fillRect(0, 0, width, height);
		veil.dispose();
		String note = CommonsLanguage.getText("transfer.loading");
		FontMetrics metrics = g.getFontMetrics();
		// The note is drawn only if it fits with 2 pixels to spare on each side. For example, a
		// width of 100 and a note 90 wide gives 90 < 96, so it is drawn at x = 5; a height of 40
		// and an ascent of 12 put the baseline at 26.
		if(metrics.stringWidth(note) < width - 4 && metrics.getHeight() < height){
			g.setColor(Color.darkGray);
			g.drawString(note, (width - metrics.stringWidth(note)) / 2, (height + metrics.getAscent()) / 2);
		}
	}
}
