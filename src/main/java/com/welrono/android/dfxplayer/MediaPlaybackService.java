/*
 * Runs playback as a started and bound service. One AudioDecoder plays either a queue entry, which
 * is a media store id opened through its content uri, or a single path. play opens lazily when
 * nothing is prepared, and next and previous move queuePosition and then reopen. Decoder
 * completion and error callbacks are posted to the main thread before they touch any state. Each
 * open, play-state or queue change is broadcast inside the package so bound screens refresh.
 * onStartCommand maps command extras and actions to the same methods, and onBind hands out a
 * ServiceBinder over this service.
 */
package com.welrono.android.dfxplayer;

import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;

import com.welrono.android.dfxplayer.packages.decoder.AudioDecoder;
import com.welrono.android.dfxplayer.packages.decoder.CompletionListener;
import com.welrono.android.dfxplayer.packages.decoder.ErrorListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays a queue of media store tracks, or a single file path, through one AudioDecoder, and
 * passes the effect values on to the decoder's DSP.
 */
public class MediaPlaybackService extends Service implements CompletionListener, ErrorListener
{
    /**
     * In next, NORMAL picks a random queue entry other than the current one, and AUTO appends a
     * random library track before moving on.
     */
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int SHUFFLE_AUTO = 2;

    /**
     * CURRENT replays the same track on completion; ALL wraps from the last entry back to the
     * first.
     */
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    public static final int NOW = 1;
    public static final int NEXT = 2;
    public static final int LAST = 3;

    /**
     * Any other package name gets the trial play limit on its decoder.
     */
    static final String FULL_PACKAGE = "com.welrono.android.dfxplayer.full";
    /**
     * Played time in ms after which a trial package's effect ends.
     */
    static final int TRIAL_PLAY_LIMIT_MS = 15 * 60 * 1000;

    /**
     * The order matters: openCurrent reads these by index, 0 for the path through 4 for the album
     * id.
     */
    static final String[] TRACK_COLUMNS = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE,
        MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ALBUM_ID};

    AudioDecoder player;
    final List<Long> queue = new ArrayList<Long>();
    /**
     * -1 means no entry is selected; play then falls back to path.
     */
    int queuePosition = -1;
    int shuffleMode = SHUFFLE_NONE;
    int repeatMode = REPEAT_NONE;
    /**
     * True while the decoder holds a prepared source that start can play.
     */
    boolean prepared;
    String path;
    /**
     * -1 while a plain file from openFile is loaded.
     */
    long audioId = -1;
    String trackName;
    String artistName;
    String albumName;
    long albumId = -1;
    int volumeLevel;
    /**
     * Holds MEDIA_ERROR_IO after a failed open or prepare, or the decoder's what code after
     * onError.
     */
    int errorCode;
    private final Random random = new Random();
    /**
     * Decoder callbacks are posted through this handler so fields change on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final IBinder binder = new ServiceBinder(this);

    @Override
    public void onCreate()
    {
        super.onCreate();
        player = new AudioDecoder();
        player.setCompletionListener(this);
        player.setErrorListener(this);
        if (!FULL_PACKAGE.equals(getPackageName()))
        {
            // Trial packages get TRIAL_PLAY_LIMIT_MS, 900000 ms, set as the decoder's loop end.
            player.setLoopEnd(TRIAL_PLAY_LIMIT_MS);
        }
    }

    @Override
    public void onDestroy()
    {
        // Frees the decoder; nothing may call into player after this.
        player.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart delivers a null intent, so nothing is run then.
        if (intent != null)
        {
            String action = intent.getAction();
            String command = intent.getStringExtra(Analytics.commandExtra);
            // A command extra or an action triggers the same call. next(true) acts as a user
            // press, so it wraps at the end instead of stopping.
            if (Analytics.nextCommand.equals(command) || Analytics.nextAction.equals(action))
            {
                next(true);
            }
            else if (Analytics.previousCommand.equals(command) || Analytics.previousAction.equals(action))
            {
                previous();
            }
            else if (Analytics.togglePauseCommand.equals(command) || Analytics.togglePauseAction.equals(action))
            {
                // Toggle by the decoder's current state, not by prepared, so a prepared but paused
                // track resumes.
                if (player.isPlaying())
                    pause();
                else
                    play();
            }
            else if (Analytics.pauseCommand.equals(command) || Analytics.pauseAction.equals(action))
            {
                pause();
            }
            else if (Analytics.playCommand.equals(command))
            {
                play();
            }
            else if (Analytics.stopCommand.equals(command))
            {
                stop();
            }
        }
        // Sticky, so the system restarts the service after killing it.
        return START_STICKY;
    }

    void notifyChange(String action)
    {
        // The package is set so that only this app's receivers, such as the player screen's
        // unexported one, get the change.
        sendBroadcast(new Intent(action).setPackage(getPackageName()));
    }

    /**
     * Opens the queue entry at queuePosition: its file through the media store, and its tags.
     */
    boolean openCurrent()
    {
        // Reset and clear prepared first, so a failed open leaves no stale source that play could
        // start.
        player.reset();
        prepared = false;
        // Callers must set queuePosition to a valid index first, or get throws.
        audioId = queue.get(queuePosition);
        Uri uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audioId);
        Cursor cursor = getContentResolver().query(uri, TRACK_COLUMNS, null, null, null);
        // A missing row counts as an IO error; no source is set, and false tells the callers not
        // to play.
        if (cursor == null || !cursor.moveToFirst())
        {
            if (cursor != null)
                cursor.close();
            errorCode = MediaPlayer.MEDIA_ERROR_IO;
            return false;
        }
        path = cursor.getString(0);
        trackName = cursor.getString(1);
        artistName = cursor.getString(2);
        albumName = cursor.getString(3);
        albumId = cursor.getLong(4);
        cursor.close();
        // The source is set only after the row was read, so the tags always belong to the source.
        player.setDataSource(this, uri);
        return prepare();
    }

    /**
     * Opens a plain file path, or a content uri, outside the queue.
     */
    boolean openFile(String file)
    {
        player.reset();
        prepared = false;
        audioId = -1;
        albumId = -1;
        path = file;
        // The last path segment stands in as the title, e.g. "/sdcard/Music/a.mp3" gives "a.mp3".
        trackName = new File(file).getName();
        artistName = null;
        albumName = null;
        // content: uris go through the resolver overload, and everything else is taken as a file
        // system path.
        if (file.startsWith("content:"))
            player.setDataSource(this, Uri.parse(file));
        else
            player.setDataSource(file);
        return prepare();
    }

    private boolean prepare()
    {
        try
        {
            // Any exception leaves prepared false with MEDIA_ERROR_IO. The meta change below is
            // broadcast either way, so screens show the new track or the error.
            player.prepare();
            prepared = true;
        }
        catch (Exception ex)
        {
            errorCode = MediaPlayer.MEDIA_ERROR_IO;
        }
        notifyChange(Analytics.metaChangedAction);
        return prepared;
    }

    void play()
    {
        // Opens lazily: a selected queue entry wins over path when both are set. If nothing opens,
        // there is no start and no play-state broadcast.
        if (!prepared)
        {
            boolean opened = false;
            if (queuePosition >= 0)
                opened = openCurrent();
            else if (path != null)
                opened = openFile(path);
            if (!opened)
                return;
        }
        player.start();
        notifyChange(Analytics.playStateChangedAction);
    }

    void pause()
    {
        player.pause();
        notifyChange(Analytics.playStateChangedAction);
    }

    void stop()
    {
        // Drops the source; a later play reopens the current entry or path from the start.
        player.reset();
        prepared = false;
        notifyChange(Analytics.playStateChangedAction);
    }

    /**
     * Moves on in the queue and plays. A user's next wraps at the end; at the end of the last
     * track it stops unless all are repeated.
     */
    void next(boolean force)
    {
        // Appended before the position is chosen, so in AUTO the queue grows by one on every next,
        // and an empty queue gets its first entry.
        if (shuffleMode == SHUFFLE_AUTO)
        {
            addRandomTrack();
        }
        // With an empty queue, an automatic advance stops playback and a forced one does nothing.
        if (queue.isEmpty())
        {
            if (!force)
                stop();
            return;
        }
        if (shuffleMode == SHUFFLE_NORMAL && queue.size() > 1)
        {
            // One slot fewer than the queue, and picks at or past the current entry shift up one.
            // With size 5 and position 2, picks 0 to 3 map to 0, 1, 3 or 4, so the current track
            // never repeats.
            int pick = random.nextInt(queue.size() - 1);
            queuePosition = pick >= queuePosition ? pick + 1 : pick;
        }
        else if (queuePosition + 1 < queue.size())
        {
            queuePosition++;
        }
        else if (force || repeatMode == REPEAT_ALL)
        {
            queuePosition = 0;
        }
        else
        {
            stop();
            return;
        }
        // Plays only when the open succeeds; after a failure errorCode stays set.
        if (openCurrent())
            play();
    }

    void previous()
    {
        if (queue.isEmpty())
        {
            return;
        }
        // Wraps backwards: with 4 entries, 0 goes to 3, and so does -1.
        queuePosition = queuePosition > 0 ? queuePosition - 1 : queue.size() - 1;
        if (openCurrent())
            play();
    }

    /**
     * Party shuffle: appends a random track of the library to the queue.
     */
    void addRandomTrack()
    {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media._ID}, null, null, null);
        if (cursor == null)
        {
            return;
        }
        // Math.max keeps nextInt off 0, which would throw. With an empty library the pick is 0,
        // moveToPosition fails and nothing is added.
        if (cursor.moveToPosition(random.nextInt(Math.max(cursor.getCount(), 1))))
        {
            queue.add(cursor.getLong(0));
            notifyChange(Analytics.queueChangedAction);
        }
        cursor.close();
    }

    /**
     * Arrives on the decode thread; the main thread picks the next track, since reset waits for
     * the decode thread to end.
     */
    public void onCompleted(AudioDecoder decoder)
    {
        // Reset in play and next waits for the decode thread, so the work must not run on that
        // thread.
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                // The decoder has finished its source, so play has to reopen it; REPEAT_CURRENT
                // reopens the same entry, and other modes advance without force.
                prepared = false;
                if (repeatMode == REPEAT_CURRENT)
                    play();
                else
                    next(false);
            }
        });
    }

    public boolean onError(AudioDecoder decoder, final int what, int extra)
    {
        // what is final so the posted runnable can capture it; the state change and broadcast run
        // on the main thread.
        mainHandler.post(new Runnable()
        {
            public void run()
            {
                errorCode = what;
                prepared = false;
                notifyChange(Analytics.playStateChangedAction);
            }
        });
        return true;
    }

    /**
     * Looks up only the title of any library id; null when the query fails or no row matches.
     */
    String titleOf(long id)
    {
        Cursor cursor = getContentResolver().query(
                ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id),
                new String[] {MediaStore.Audio.Media.TITLE}, null, null, null);
        String title = null;
        if (cursor != null)
        {
            if (cursor.moveToFirst())
                title = cursor.getString(0);
            cursor.close();
        }
        return title;
    }
}
