package app.core.media;

/**
 * Receives player events (J2ME PlayerListener): "stopped" and "endOfMedia".
 */
public interface AudioListener
{
    void playerUpdate(AudioPlayer player, String event, Object data);
}
