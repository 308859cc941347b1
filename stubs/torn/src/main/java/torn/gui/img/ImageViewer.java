// Stand-in for the outside torn library (can't be had): written from its callers in this project.
package torn.gui.img;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JComponent;

/** Shows an image in its middle, scaled down (never up) to fit. */
public class ImageViewer extends JComponent {
    private Image image;

    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    public Image getImage() {
        return image;
    }

    protected void paintComponent(Graphics g) {
        if (image == null)
            return;
        int w = image.getWidth(this), h = image.getHeight(this);
        if (w <= 0 || h <= 0)
            return;
        double scale = Math.min(1.0, Math.min((double) getWidth() / w, (double) getHeight() / h));
        int sw = (int) (w * scale), sh = (int) (h * scale);
        g.drawImage(image, (getWidth() - sw) / 2, (getHeight() - sh) / 2, sw, sh, this);
    }
}
