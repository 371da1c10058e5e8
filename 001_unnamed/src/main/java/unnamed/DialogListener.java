/*
 * Callbacks a dialog uses for its open, message, close and cancel events and for status handling.
 */
package unnamed;

/**
 * Listener interface for dialogs.
 */
public interface DialogListener {

    public void onOpen();

    public void onMessage(String message); 

    public void onClose();

    public void onCancel();
    
    public boolean handleStatus( String errorMsg, TileLoader iconBank, boolean isModal );
    
 }
