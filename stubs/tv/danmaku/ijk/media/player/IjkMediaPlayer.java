// Plain stand-in for the native ijkplayer (an audio player library): it does no real audio decoding, it records what was started and posts completion after CLIP_MS.
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Silent player: callbacks run on the main looper, methods may be called from any thread. */
public class IjkMediaPlayer implements IMediaPlayer {
    /** Pretended length of every clip. */
    public static final long CLIP_MS = 1000;

    private static final List<Uri> PLAYED = Collections.synchronizedList(new ArrayList<Uri>());

    // Each player has its own Handler, so removing all its callbacks touches no other player.
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCompletionListener completionListener;
    private OnPreparedListener preparedListener;
    private Uri uri;
    private boolean playing;

    /** Uris of every start() call, oldest first, shared by all players. */
    public static List<Uri> getPlayed() {
        return PLAYED;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public synchronized void setDataSource(Context context, Uri uri) throws IOException {
        this.uri = uri;
    }

    public synchronized void reset() {
        handler.removeCallbacksAndMessages(null);
        uri = null;
        playing = false;
    }

    public void prepareAsync() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnPreparedListener l;
                synchronized (IjkMediaPlayer.this) {
                    l = preparedListener;
                }
                if (l != null) {
                    l.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    @Override
    public synchronized void start() {
        PLAYED.add(uri);
        playing = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OnCompletionListener l;
                synchronized (IjkMediaPlayer.this) {
                    playing = false;
                    l = completionListener;
                }
                if (l != null) {
                    l.onCompletion(IjkMediaPlayer.this);
                }
            }
        }, CLIP_MS);
    }

    public synchronized void stop() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
    }

    public synchronized void release() {
        handler.removeCallbacksAndMessages(null);
        playing = false;
        uri = null;
        completionListener = null;
        preparedListener = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }
}
