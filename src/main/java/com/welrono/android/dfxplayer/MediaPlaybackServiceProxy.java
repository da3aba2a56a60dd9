/*
 * Each interface call becomes one binder transaction on the wrapped IBinder. A method obtains a
 * data and a reply parcel, writes the interface token and then its arguments, transacts with its
 * own fixed code from 1 to 46 and flags 0, lets readException rethrow what the service reported,
 * and only then reads the result. Both parcels are recycled in finally on every path, so each
 * result is read inside the try before they go back to the pool.
 */
package com.welrono.android.dfxplayer;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client side of the interface: writes each call with the transaction code and argument order
 * that MediaPlaybackServiceStub.onTransact reads. Methods declared without RemoteException turn a
 * failed transaction into a RuntimeException.
 */
class MediaPlaybackServiceProxy implements IMediaPlaybackService {
    /**
     * The remote service's binder; every call transacts on it, and asBinder returns it as is.
     */
    private final IBinder remote;

    MediaPlaybackServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Code 1 with one string. Flags 0 make it a blocking two-way call, so the reply holds the
     * service's outcome when transact returns.
     */
    @Override
    public void openPath(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeString(path);
            remote.transact(1, data, reply, 0);
            reply.readException();
        } finally {
            // Recycled in finally, so the pooled parcels go back even when transact or
            // readException throws.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 2 writes the id array first and the action int second; swapping them would misread both
     * on the other side.
     */
    @Override
    public void enqueue(long[] list, int action) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeLongArray(list);
            data.writeInt(action);
            remote.transact(2, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 3. The status int follows the exception header in the reply, so readException must run
     * before readInt.
     */
    @Override
    public int getStatus() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(3, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 4. The boolean travels as an int and any nonzero value reads as true, matching how
     * setEnabled sends 1 or 0.
     */
    @Override
    public boolean isPlaying() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 5 sends only the token; nothing but the exception header is read back.
     */
    @Override
    public void play() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(5, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 6, with no arguments and no result.
     */
    @Override
    public void pause() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 7, with no arguments. A failed transaction is rethrown unchecked, so callers need no
     * try around it.
     */
    @Override
    public void stop() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(7, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 8, with no arguments; a remote failure surfaces as RemoteException.
     */
    @Override
    public void next() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(8, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 9, with no arguments and no result.
     */
    @Override
    public void previous() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 10 reads one long from the reply.
     */
    @Override
    public long getDuration() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(10, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 11 reads one long from the reply; the call blocks until the service answers.
     */
    @Override
    public long getPosition() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(11, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 12 writes the requested position as a long and returns the long the service writes
     * back.
     */
    @Override
    public long seekTo(long position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeLong(position);
            remote.transact(12, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 13. readString gives null when the service wrote a null string.
     */
    @Override
    public String getTrackName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(13, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 14 reads one string, which may be null.
     */
    @Override
    public String getAlbumName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(14, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 15 reads one long.
     */
    @Override
    public long getAudioId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(15, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 16 reads one string, which may be null.
     */
    @Override
    public String getArtistName() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(16, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 17 reads one long.
     */
    @Override
    public long getAlbumId() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(17, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 18 writes the id array and then the position int, in that order.
     */
    @Override
    public void enqueueAt(long[] list, int position) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeLongArray(list);
            data.writeInt(position);
            remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 19. createLongArray builds a new array from the reply, or null when the service wrote a
     * null array.
     */
    @Override
    public long[] getQueue() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(19, data, reply, 0);
            reply.readException();
            return reply.createLongArray();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 20 writes from and then to, as two ints.
     */
    @Override
    public void moveItem(int from, int to) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(from);
            data.writeInt(to);
            remote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 21 writes the mode as is; the proxy does not check it against the SHUFFLE_ constants.
     */
    @Override
    public void setShuffle(int mode) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(mode);
            remote.transact(21, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 22 reads one string, which may be null.
     */
    @Override
    public String getPath() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(22, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 23 reads one long; failures are rethrown unchecked.
     */
    @Override
    public long getSessionTime() {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(23, data, reply, 0);
            reply.readException();
            return reply.readLong();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 24 writes the index int; failures are rethrown unchecked.
     */
    @Override
    public void removeAt(int index) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            remote.transact(24, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 25 reads one int.
     */
    @Override
    public int getRepeatMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(25, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 26 writes first and then second, and reads back an int.
     */
    @Override
    public int findIndex(int first, int second) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(first);
            data.writeInt(second);
            remote.transact(26, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 27 writes the id as a long but reads the answer as an int.
     */
    @Override
    public int findTrackIndex(long id) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeLong(id);
            remote.transact(27, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 28 writes the flag int unchanged.
     */
    @Override
    public void setRepeatFlag(int flag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(flag);
            remote.transact(28, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 29 reads one int.
     */
    @Override
    public int getCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(29, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 30 reads one int.
     */
    @Override
    public int getVolumeLevel() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(30, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 31 reads one int.
     */
    @Override
    public int getErrorCode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(31, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            // true is sent as 1 and false as 0.
            data.writeInt(enabled ? 1 : 0);
            remote.transact(32, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 33 writes the index int and reads back an int.
     */
    @Override
    public int getSpeedIndex(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            remote.transact(33, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 34 writes the index int and then the gain float. EqPresets.activate uses indexes 1, 2,
     * 4, 5 and 6 here.
     */
    @Override
    public int setEffectGain(int index, float gain) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            data.writeFloat(gain);
            remote.transact(34, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 35 writes first and then second, and reads back an int.
     */
    @Override
    public int getFlags(int first, int second) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(first);
            data.writeInt(second);
            remote.transact(35, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 36 writes the index and reads back an int.
     */
    @Override
    public int getEffectCount(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            remote.transact(36, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 37 writes the index and reads back an int.
     */
    @Override
    public int getEffectType(int index) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            remote.transact(37, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 38 writes the index int and then the value float. EqPresets.activate sends band n to
     * index n + 1, so band 1 goes to index 2 with values[5] and band 7 goes to index 8 with
     * values[11].
     */
    @Override
    public int applyEffect(int index, float value) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(index);
            data.writeFloat(value);
            remote.transact(38, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 39 writes one float and reads back an int.
     */
    @Override
    public int setVolume(float volume) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeFloat(volume);
            remote.transact(39, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 40 writes the band int and reads back a float.
     */
    @Override
    public float getBandGain(int band) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(band);
            remote.transact(40, data, reply, 0);
            reply.readException();
            return reply.readFloat();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 41 writes the band int and reads back a float.
     */
    @Override
    public float getBandFrequency(int band) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(band);
            remote.transact(41, data, reply, 0);
            reply.readException();
            return reply.readFloat();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 42. createStringArray builds a new array from the reply, or null when the service wrote
     * a null array.
     */
    @Override
    public String[] getTrackNames() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(42, data, reply, 0);
            reply.readException();
            return reply.createStringArray();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 43 reads one int.
     */
    @Override
    public int getBufferedCount() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(43, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 44 sends only the token and reads nothing back.
     */
    @Override
    public void clearQueue() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(44, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 45 reads one int.
     */
    @Override
    public int getShuffleMode() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            remote.transact(45, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Code 46, the highest code in use, writes the preset int and reads nothing back.
     */
    @Override
    public void setPreset(int preset) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(MediaPlaybackServiceStub.DESCRIPTOR);
            data.writeInt(preset);
            remote.transact(46, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
