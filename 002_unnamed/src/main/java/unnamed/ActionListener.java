package unnamed;

/**
 * Lifecycle and key callbacks a screen sends to its listener.
 */
public interface ActionListener
{
    public void onShow();
    public void onHide();
    public void onSelect();
    public void onBack();
    public void onConfirm();
}
