/*
 * Owner of the connection screen (CommandMenu, title 179): a transfer with a peer over a link.
 * While the transfer is active and the link is connected (state 2), the screen shows the peer's
 * name and the bytes transferred so far, and offers the send, pause and stop commands given here;
 * otherwise it shows 277 and 278. The one text buffer is used to format the byte count.
 * Nothing in the first commit creates this screen or its owner or reports a transfer to it, so
 * the owner only holds what the screen reads.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ConnectionController {

    final Command backCommand;
    final Command sendCommand;
    final Command pauseCommand;
    final Command stopCommand;

    /** Set by the screen once it has added the send, pause and stop commands. */
    boolean transferCommandsAdded;

    /** Buffer the screen formats the byte count into. */
    final StringBuffer text = new StringBuffer();

    /** Bytes transferred since the link was connected. */
    int size;

    private boolean active;
    private int state;
    private String peerName = "";

    ConnectionController(Command backCommand, Command sendCommand, Command pauseCommand,
            Command stopCommand) {
        this.backCommand = backCommand;
        this.sendCommand = sendCommand;
        this.pauseCommand = pauseCommand;
        this.stopCommand = stopCommand;
    }

    final synchronized boolean isActive() {
        return this.active;
    }

    final synchronized int getState() {
        return this.state;
    }

    /**
     * @return the name of the peer of the last connection
     */
    final synchronized String getName() {
        return this.peerName;
    }
}
