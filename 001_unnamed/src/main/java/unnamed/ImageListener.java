/*
 * Callback that receives an image through setImage and has it withdrawn through clearImage.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public interface ImageListener
{
    void setImage(Image image);

    void clearImage(Image image);
}
