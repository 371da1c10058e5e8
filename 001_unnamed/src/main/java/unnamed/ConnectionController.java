/*
 * Owner of the connection screen (CommandMenu, title 179): a transfer with a peer over a link.
 * While the transfer is active and the link is connected (state 2), the screen shows the peer's
 * name and the bytes transferred so far, and offers the send, pause and stop commands given here;
 * otherwise it shows 277 and 278. The one text buffer is used to format the byte count.
 * Nothing in the first commit creates this screen or its owner.
 */
package unnamed;

import javax.microedition.lcdui.Command;

final class ConnectionController {

    /** Link state: connected to the peer. */
    static final int CONNECTED = 2;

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

    /**
     * The link to the named peer is up: the count starts again and the transfer is active.
     */
    final synchronized void connected(String peer) {
        this.peerName = peer;
        this.size = 0;
        this.state = CONNECTED;
        this.active = true;
    }

    /**
     * The link changed state (CONNECTED or another); any other state ends the transfer.
     */
    final synchronized void setState(int state) {
        this.state = state;
        if (state != CONNECTED) {
            this.active = false;
        }
    }

    /**
     * Pauses (false) or resumes (true) the transfer; a resume needs a connected link.
     */
    final synchronized void setActive(boolean active) {
        this.active = active && this.state == CONNECTED;
    }

    /**
     * Counts bytes sent or received.
     */
    final synchronized void addBytes(int count) {
        this.size += count;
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
