/*
 * Plays one audio prompt as a queued message. The constructor builds a player from a string list,
 * registers itself for player events and records the length in whole seconds. playerUpdate reports
 * the end of playback through onFinished, and stop releases the player.
 */
package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class AudioPrompt extends QueuedMessage
    implements PlayerListener
{

    public AudioPrompt(StringList stringlist)
        throws MediaException
    {
        String as[] = stringlist.items;
        mediaPlayer = AudioPlayerFactory.createPlayer(as);
        if(mediaPlayer == null)
        {
            throw new MediaException();
        }
        // The factory result is cast to MediaPlayerWrapper, so any other subtype fails here.
        // Storing the listener on the wrapper lets stopAndRelease detach it later.
        MediaPlayerWrapper wrapper = (MediaPlayerWrapper)mediaPlayer;
        wrapper.playerListener = this;
        wrapper.player.addPlayerListener(this);
        if(stringlist.selected > as.length)
        {
            duration = 0;
            return;
        }
        // An unknown length (-1) gives 0. Otherwise the value is truncated, so 2,500,000
        // microseconds gives 2.
        long length = mediaPlayer.getDuration();
        if(length == -1L)
        {
            duration = 0;
            return;
        }
        // microseconds to seconds
        duration = (int)(length / 1000000L);
    }

    public final void stop()
    {
        mediaPlayer.stopAndRelease();
    }

    public final void playerUpdate(Player player, String s, Object obj)
    {
        if(s == "endOfMedia")
        {
            onFinished();
        }
    }
}
