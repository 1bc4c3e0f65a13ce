// Plain stand-in for the native ijkplayer (an audio player library): it does no real audio decoding, it only reports prepare and completion.
package tv.danmaku.ijk.media.player;

/** Player interface with the listeners this app uses. */
public interface IMediaPlayer {
    void start();

    interface OnCompletionListener {
        void onCompletion(IMediaPlayer mp);
    }

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer mp);
    }
}
