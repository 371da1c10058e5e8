/*
 * Adds to LocationInfo what a listed place needs: a name, description, image, text rows, an
 * enabled state and its source Container.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface Locatable extends LocationInfo {
    boolean isVisible();

    String[][] getAttributes();

    String getImageUrl();

    String getName();

    Image getImage();

    void setImage(Image image);

    /** The text shown as its description (Beschreibung); getDescription is the image name of LocationInfo. */
    String getAddress();

    Container getContainer();
}
