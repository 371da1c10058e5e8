/*
 * DECLARES CALLBACKS FOR A REQUEST, PLAY STATE CHANGES, START, END, BUFFERING AND ERRORS.
 */
package unnamed;

public interface PlaybackListener {
	
	public void onRequest(String string, 
	boolean b, boolean initialized);
	
	public abstract void onPlayStateChanged
		(boolean state);
	
	public abstract void onStart();
	
	public abstract void onEnd();
	
	public abstract void onBuffering(boolean state);
	
	public abstract void onError();
}
