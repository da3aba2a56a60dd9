/*
 * Declares the playback, queue, track-metadata and audio-effect operations that a playback service
 * offers to clients through Android Binder, so a client can call them in the same way whether the
 * service is in its own process or in another one. Because it extends IInterface, every
 * implementation must also supply asBinder(), which turns a reference to the service into an
 * IBinder that can be passed between processes.
 */
package com.welrono.android.dfxplayer;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Results cross the Binder boundary as parcel values: booleans as ints, arrays as a length
 * followed by their elements, and strings as strings.
 */
public interface IMediaPlaybackService extends IInterface {
    void enqueue(long[] list, int action);

    void enqueueAt(long[] list, int position) throws RemoteException;

    int applyEffect(int index, float value) throws RemoteException;

    /**
     * When the call is remote, the result is sent as an int, 1 for true and 0 for false, and
     * turned back into a boolean on the receiving side.
     */
    boolean isPlaying() throws RemoteException;

    void pause() throws RemoteException;

    long getDuration() throws RemoteException;

    long getAudioId() throws RemoteException;

    void removeAt(int index);

    int getEffectCount(int index) throws RemoteException;

    void setPreset(int preset) throws RemoteException;

    void moveItem(int from, int to) throws RemoteException;

    void previous() throws RemoteException;

    String getArtistName() throws RemoteException;

    int getBufferedCount() throws RemoteException;

    int getFlags(int first, int second) throws RemoteException;

    int getSpeedIndex(int index) throws RemoteException;

    int setEffectGain(int index, float gain) throws RemoteException;

    void openPath(String path) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;

    int findTrackIndex(long id) throws RemoteException;

    int getEffectType(int index) throws RemoteException;

    int getErrorCode() throws RemoteException;

    int getStatus();

    long[] getQueue();

    void setRepeatFlag(int flag) throws RemoteException;

    long getPosition() throws RemoteException;

    int getShuffleMode() throws RemoteException;

    float getBandFrequency(int band) throws RemoteException;

    int getRepeatMode() throws RemoteException;

    void stop();

    long getSessionTime();

    int getCount() throws RemoteException;

    String getPath() throws RemoteException;

    String getAlbumName() throws RemoteException;

    void setShuffle(int mode) throws RemoteException;

    String getTrackName() throws RemoteException;

    int findIndex(int first, int second) throws RemoteException;

    String[] getTrackNames() throws RemoteException;

    int getVolumeLevel() throws RemoteException;

    void clearQueue() throws RemoteException;

    int setVolume(float volume) throws RemoteException;

    long getAlbumId() throws RemoteException;

    void next() throws RemoteException;

    float getBandGain(int band) throws RemoteException;

    long seekTo(long position) throws RemoteException;

    void play() throws RemoteException;
}
