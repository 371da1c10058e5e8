/*
 * Abstract base carrying a protected scale factor that starts at 1.
 */
package unnamed;

public abstract class FormScreen {

    protected int scale;

    public FormScreen() {
        this.scale = 1;
    }
}
