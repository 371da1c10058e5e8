/*
 * Flips global AppSettings values and asks the owner to refresh after each change; starting or
 * stopping hands control back through hasItem(1).
 */
package unnamed;

public final class OptionsScreen extends BaseItem implements Refreshable {
    public OptionsScreen(int id, AppController screen) {
        super(id, screen);
    }    
    
    public final void setSoundEnabled(boolean val) {
        AppSettings.useSatellite = val;
        owner.refresh();
    }

    public final void toggleFlagA(int flag) {
        // XOR toggles the given bits: distanceUnit 3 with flag 2 becomes 1, and the same flag
        // again restores 3.
        AppSettings.distanceUnit ^= flag;
        owner.refresh();
    }
    
    public final void toggleFlagB(int flag) {
        AppSettings.searchRadius ^= flag;
        owner.refresh();
    }
    
    public final void onStart() {
        // Assumes the screen at -1 is a MainHandler and the owner is a GameController; otherwise the
        // casts throw.
        MainHandler widget = (MainHandler)((GameController)owner).getGameScreen(-1);
        widget.flushQueues();
        owner.hasItem(1);
    }                                  
                            
    public final void onStop() {
        owner.hasItem(1);
    }
    
}
