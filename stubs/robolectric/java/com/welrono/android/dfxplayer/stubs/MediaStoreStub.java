/*
 * Stand-in for the device's media store and media framework under Robolectric: a content
 * provider for the "media" authority that answers the audio and album-art queries the player
 * makes, over the tracks added here. Each track's 16-bit PCM is registered with Robolectric's
 * MediaExtractor as an audio/raw track, and the tags that a file holds with its metadata
 * retriever. Album art comes from an image in the album's folder.
 */
package com.welrono.android.dfxplayer.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class MediaStoreStub extends ContentProvider
{
    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = 2;

    /** One row a track: id, data path, title, artist, album, album id, duration in ms. */
    static final List<Object[]> tracks = new ArrayList<Object[]>();

    static final String[] ART_NAMES = {"cover.png", "cover.jpg", "folder.jpg", "AlbumArt.jpg"};

    static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
        MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DURATION};

    public static void clear()
    {
        tracks.clear();
    }

    /**
     * Registers a file of silence of the given length and returns its audio id.
     */
    public static long addTrack(String path, String title, String artist, String album, long albumId, int durationMs)
    {
        byte[] pcm = new byte[(int) ((long) durationMs * SAMPLE_RATE / 1000) * CHANNELS * 2];
        return addTrack(path, title, artist, album, albumId, durationMs, pcm, SAMPLE_RATE, CHANNELS);
    }

    /**
     * Registers a file whose tags give durationMs and whose samples are the given 16-bit PCM.
     */
    public static long addTrack(String path, String title, String artist, String album, long albumId,
            int durationMs, byte[] pcm, int sampleRate, int channels)
    {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, sampleRate, channels);
        format.setLong(MediaFormat.KEY_DURATION, durationMs * 1000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
        long id = tracks.size() + 1;
        tracks.add(new Object[] {id, path, title, artist, album, albumId, durationMs});
        return id;
    }

    /**
     * Gives the metadata retriever the tags that the file holds; a tag that is null stays unset.
     */
    public static void addTags(String path, String title, String artist)
    {
        if (title != null)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        if (artist != null)
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
    }

    @Override
    public boolean onCreate()
    {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        // Selection, selectionArgs and sortOrder are ignored here, so every track comes back in
        // the order it was added, unlike the device's media store, which filters and sorts by
        // them.
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        boolean single = uri.getPathSegments().size() > 3;
        long wanted = single ? ContentUris.parseId(uri) : -1;
        for (Object[] track : tracks)
        {
            if (single && (Long) track[0] != wanted)
                continue;
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++)
            {
                int column = java.util.Arrays.asList(COLUMNS).indexOf(columns[i]);
                row[i] = column < 0 ? null : track[column];
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Album art: the first of cover.png, cover.jpg, folder.jpg and AlbumArt.jpg in the folder of
     * one of the album's tracks, served as it is. An album whose folders have none has no art.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        long albumId = ContentUris.parseId(uri);
        for (Object[] track : tracks)
        {
            if ((Long) track[5] != albumId)
                continue;
            File folder = new File((String) track[1]).getAbsoluteFile().getParentFile();
            for (String name : ART_NAMES)
            {
                File art = new File(folder, name);
                if (art.isFile())
                    return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
            }
        }
        throw new FileNotFoundException(uri.toString());
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        // Nothing is stored and null is returned, unlike the device's media store, which adds a
        // row and returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
