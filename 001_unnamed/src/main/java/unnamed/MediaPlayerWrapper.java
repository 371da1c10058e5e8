/*
 * Wraps one MMAPI Player built from a stream and a content type. The constructor brings it to the
 * prefetched state, and playIfUnmuted starts it and reports whether it is playing. stopAndRelease
 * tears it down and detaches the listener recorded in playerListener.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MediaPlayerWrapper extends AudioPlayerFactory
{

    public final Player player;
    public PlayerListener playerListener;

    MediaPlayerWrapper(InputStream inputstream, String s)
        throws IOException, MediaException
    {
        player = Manager.createPlayer(inputstream, s);
        boolean ready = false;
        // If setup throws, the finally block closes the player and the exception still propagates,
        // so no half-built player is left open.
        try
        {
            player.setLoopCount(1);
            player.realize();
            player.prefetch();
            ready = true;
        }
        finally
        {
            if(!ready)
            {
                player.close();
            }
        }
    }

    public final boolean playIfUnmuted()
    {
        try {
            VolumeControl volumecontrol = (VolumeControl)player.getControl("javax.microedition.media.control.VolumeControl");
            if(volumecontrol != null)
            {
                // Mute follows the navigation controller's completed flag, and the level is set to
                // full in either case.
                volumecontrol.setMute(NavigationController.getInstance().isCompleted());
                volumecontrol.setLevel(100);
            }
            player.start();
            // playing: its end (END_OF_MEDIA) is waited for; a player that did not start (a host
            // whose player stays in another state and never reports an end) is not
            return player.getState() == Player.STARTED;
        } catch(MediaException _ex) {
            return false;
        }
    }

    public final long getDuration()
    {
        return player.getDuration();
    }

    public final void stopAndRelease()
    {
        // State 0 is Player.CLOSED, so a second call does nothing. A failed stop is ignored, so
        // the player is still released.
        if(player.getState() != 0)
        {
            try
            {
                player.stop();
            }
            catch(MediaException _ex) { }
            player.removePlayerListener(playerListener);
            player.deallocate();
            player.close();
        }
    }
}
