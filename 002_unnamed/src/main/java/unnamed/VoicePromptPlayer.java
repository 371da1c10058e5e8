/*
 * Voice prompt player: queues prompt ids, takes the loader that resolves them, reports readiness,
 * and can be stopped, have its volume set, or have auto start switched.
 */
package unnamed;

public interface VoicePromptPlayer {
    boolean queue(int[] keys, int count);
    void setResolver(DataLoader loader);
    boolean isReady();
    void stop();
    void setVolume(int index);
    void setAutoStart(boolean enabled);
}
