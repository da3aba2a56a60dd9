/*
 * Turns incoming Binder transactions into calls on the IMediaPlaybackService methods that a
 * concrete subclass implements, and lets clients get that interface from an IBinder. The
 * constructor registers the object under DESCRIPTOR. asInterface uses that registration to hand
 * back the local object directly when caller and service share a process, and otherwise wraps the
 * binder in a MediaPlaybackServiceProxy. For each remote call, onTransact picks the method by its
 * numeric code, checks the interface token, reads the arguments from the data parcel in a fixed
 * order, invokes the method, and writes a no-exception header and then any result into the reply
 * parcel.
 */
package com.welrono.android.dfxplayer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class MediaPlaybackServiceStub extends Binder implements IMediaPlaybackService {

	/**
	 * Serves both as the key for attachInterface and queryLocalInterface and as the token that
	 * enforceInterface compares against, so a request whose token is a different string is
	 * rejected before any method runs.
	 */
	static final String DESCRIPTOR = "com.welrono.android.dfxplayer.IMediaPlaybackService";

    public MediaPlaybackServiceStub() {
        // Records this object under DESCRIPTOR so that queryLocalInterface on this binder returns
        // it. Without this, asInterface would wrap even a same-process binder in a proxy, and
        // every call would go through parcels.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for a null binder, the binder's own local object when one is registered under
     * DESCRIPTOR, and a new proxy otherwise.
     */
    public static IMediaPlaybackService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof check keeps the cast from throwing if the object registered under this
        // descriptor does not implement IMediaPlaybackService; in that case it falls through to
        // the proxy.
        if (iin != null && iin instanceof IMediaPlaybackService) {
            return (IMediaPlaybackService) iin;
        }
        // This branch is reached when the binder comes from another process, so calls on the
        // returned object are sent as transactions that arrive at onTransact in the service's
        // process.
        return new MediaPlaybackServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        // The stub is itself the Binder, so it returns itself rather than some wrapped object.
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        boolean result;

        switch (code) {
            // Interface descriptor query
        	case INTERFACE_TRANSACTION: {
                // This case skips enforceInterface and writes only DESCRIPTOR, with no exception
                // header in front of it.
                reply.writeString(DESCRIPTOR);
                result = true;
                break;
            }
            
            case 1: {
            	// enforceInterface reads the token at the start of data and throws
            	// SecurityException if it is not DESCRIPTOR, so openPath is never reached for a
            	// mismatched request; each case below begins the same way.
            	data.enforceInterface(DESCRIPTOR);
            	String _arg0 = data.readString();
                this.openPath(_arg0);
                // The caller reads this header before anything else. For a void method like this
                // one, the header is the whole reply.
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 2: {
            	data.enforceInterface(DESCRIPTOR);
            	// createLongArray reads a length and then that many longs, and the int is read
            	// after it. For example, enqueue([5, 9], 2) must arrive as 2, 5, 9, 2.
            	long[] _arg0 = data.createLongArray();
                int _arg1 = data.readInt();
                this.enqueue(_arg0, _arg1);
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 3: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result = this.getStatus();
                reply.writeNoException();
                // The result is written after the exception header, because the caller reads the
                // header first.
                reply.writeInt(_result);
                result = true;

            	break;
            }
            
            case 4: {
            	data.enforceInterface(DESCRIPTOR);
            	boolean _result = this.isPlaying();
                reply.writeNoException();
                // A boolean is sent as an int: true becomes 1 and false becomes 0.
                reply.writeInt(((_result) ? 1 : 0));
                result = true;

            	break;
            }
            
            case 5: {
            	data.enforceInterface(DESCRIPTOR);
            	this.play();
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 6: {
            	data.enforceInterface(DESCRIPTOR);
            	this.pause();
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 7: {
            	data.enforceInterface(DESCRIPTOR);
            	this.stop();
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 8: {
            	data.enforceInterface(DESCRIPTOR);
            	this.next();
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 9: {
            	data.enforceInterface(DESCRIPTOR);
            	this.previous();
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 10: {
            	data.enforceInterface(DESCRIPTOR);
            	long _result2 = this.getDuration();
                reply.writeNoException();
                // A long result is written with writeLong, so the caller must read it with
                // readLong; if the width differs, the reply is misread.
                reply.writeLong(_result2);
                result = true;

            	break;
            }
            
            case 11: {
            	data.enforceInterface(DESCRIPTOR);
            	long _result3 = this.getPosition();
                reply.writeNoException();
                reply.writeLong(_result3);
                result = true;

            	break;
            }
            
            case 12: {
            	data.enforceInterface(DESCRIPTOR);
            	long _arg0_2 = data.readLong();
                // The long read from data is passed to seekTo, and the long that seekTo returns is
                // what the caller gets back.
                long _result4 = this.seekTo(_arg0_2);
                reply.writeNoException();
                reply.writeLong(_result4);
                result = true;

            	break;
            }
            
            case 13: {
            	data.enforceInterface(DESCRIPTOR);
            	String _result5 = this.getTrackName();
                reply.writeNoException();
                reply.writeString(_result5);
                result = true;

            	break;
            }
            
            case 14: {
            	data.enforceInterface(DESCRIPTOR);
            	String _result6 = this.getAlbumName();
                reply.writeNoException();
                reply.writeString(_result6);
                result = true;

            	break;
            }
            
            case 15: {
            	data.enforceInterface(DESCRIPTOR);
            	long _result7 = this.getAudioId();
                reply.writeNoException();
                reply.writeLong(_result7);
                result = true;

            	break;
            }
            
            case 16: {
            	data.enforceInterface(DESCRIPTOR);
            	String _result8 = this.getArtistName();
                reply.writeNoException();
                reply.writeString(_result8);
                result = true;

            	break;
            }
            
            case 17: {
            	data.enforceInterface(DESCRIPTOR);
            	long _result9 = this.getAlbumId();
                reply.writeNoException();
                reply.writeLong(_result9);
                result = true;

            	break;
            }
            
            case 18: {
            	data.enforceInterface(DESCRIPTOR);
            	// The layout is the same as code 2, an array followed by an int, but here the int
            	// is a queue position and goes to enqueueAt.
            	long[] _arg0_8 = data.createLongArray();
                int _arg1_2 = data.readInt();
                this.enqueueAt(_arg0_8, _arg1_2);
                reply.writeNoException();
                result = true;
            	
            	break;
            }
            
            case 19: {
            	data.enforceInterface(DESCRIPTOR);
                long[] _result10 = this.getQueue();
                reply.writeNoException();
                // writeLongArray writes the length and then the elements, mirroring the way
                // createLongArray reads them in codes 2 and 18.
                reply.writeLongArray(_result10);
                result = true;

            	break;
            }
            
            case 20: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_3 = data.readInt();
                int _arg1_3 = data.readInt();
                // The first int read is the source and the second is the destination. A caller
                // that writes them the other way round gets moveItem(0, 3) instead of moveItem(3,
                // 0).
                this.moveItem(_arg0_3, _arg1_3);
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 21: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_4 = data.readInt();
                this.setShuffle(_arg0_4);
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 22: {
            	data.enforceInterface(DESCRIPTOR);
                String _result11 = this.getPath();
                reply.writeNoException();
                reply.writeString(_result11);
                result = true;

            	break;
            }
            
            case 23: {
            	data.enforceInterface(DESCRIPTOR);
            	long _result12 = this.getSessionTime();
                reply.writeNoException();
                reply.writeLong(_result12);
                result = true;

            	break;
            }
            
            case 24: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_5 = data.readInt();
                this.removeAt(_arg0_5);
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 25: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result13 = this.getRepeatMode();
                reply.writeNoException();
                reply.writeInt(_result13);
                result = true;

            	break;
            }
            
            case 26: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_6 = data.readInt();
                int _arg1_4 = data.readInt();
                // Both ints are passed to findIndex in the order they were read, and the int it
                // returns goes back to the caller.
                int _result14 = this.findIndex(_arg0_6, _arg1_4);
                reply.writeNoException();
                reply.writeInt(_result14);
                result = true;

            	break;
            }
            
            case 27: {
            	data.enforceInterface(DESCRIPTOR);
            	long _arg0_7 = data.readLong();
                // The lookup key is read as a long, so the caller must write it with writeLong
                // rather than writeInt.
                int _result15 = this.findTrackIndex(_arg0_7);
                reply.writeNoException();
                reply.writeInt(_result15);
                result = true;

            	break;
            }
            
            case 28: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_8 = data.readInt();
                this.setRepeatFlag(_arg0_8);
                reply.writeNoException();
                result = true;

            	break;
            }
            
            case 29: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result16 = this.getCount();
                reply.writeNoException();
                reply.writeInt(_result16);
                result = true;

            	break;
            }
            
            case 30: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result17 = this.getVolumeLevel();
                reply.writeNoException();
                reply.writeInt(_result17);
                result = true;

            	break;
            }
            
            case 31: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result18 = this.getErrorCode();
                reply.writeNoException();
                reply.writeInt(_result18);
                result = true;

                break;
            }
            
            case 32: {
            	data.enforceInterface(DESCRIPTOR);
            	boolean _arg0_9;
                // Any nonzero int counts as true, so 1 and 2 both enable, and only 0 disables;
                // this undoes the 1/0 encoding used in code 4.
                _arg0_9 = 0 != data.readInt();
                this.setEnabled(_arg0_9);
                reply.writeNoException();
                result = true;

                break;
            }
            
            case 33: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_9 = data.readInt();
                // Each case body is its own block, so reusing local names such as _result18 from
                // code 31 does not clash.
                int _result18 = this.getSpeedIndex(_arg0_9);
                reply.writeNoException();
                reply.writeInt(_result18);
                result = true;

                break;
            }
            
            case 34: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_10 = data.readInt();
                // The index is read as an int and then the gain as a float; this order must match
                // the caller's writes.
                float _arg1_5 = data.readFloat();
                int _result19 = this.setEffectGain(_arg0_10, _arg1_5);
                reply.writeNoException();
                reply.writeInt(_result19);
                result = true;

                break;
            }
            
            case 35: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_11 = data.readInt();
                int _arg1_6 = data.readInt();
                int _result20 = this.getFlags(_arg0_11, _arg1_6);
                reply.writeNoException();
                reply.writeInt(_result20);
                result = true;

            	break;
            }
            
            case 36: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_12 = data.readInt();
                int _result21 = this.getEffectCount(_arg0_12);
                reply.writeNoException();
                reply.writeInt(_result21);
                result = true;

            	break;
            }
            
            case 37: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_13 = data.readInt();
                int _result22 = this.getEffectType(_arg0_13);
                reply.writeNoException();
                reply.writeInt(_result22);
                result = true;

            	break;
            }
            
            case 38: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_14 = data.readInt();
                float _arg1_7 = data.readFloat();
                // The layout is the same as code 34, an int followed by a float, but the values go
                // to applyEffect and its int result is returned.
                int _result23 = this.applyEffect(_arg0_14, _arg1_7);
                reply.writeNoException();
                reply.writeInt(_result23);
                result = true;

                break;
            }
            
            case 39: {
            	data.enforceInterface(DESCRIPTOR);
            	float _arg0_15 = data.readFloat();
                // The volume arrives as a float, and setVolume's int result is sent back with
                // writeInt.
                int _result24 = this.setVolume(_arg0_15);
                reply.writeNoException();
                reply.writeInt(_result24);
                result = true;

            	break;
            }
            
            case 40: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_16 = data.readInt();
                float _result25 = this.getBandGain(_arg0_16);
                reply.writeNoException();
                // The band gain is sent back with writeFloat, so the caller must read it with
                // readFloat.
                reply.writeFloat(_result25);
                result = true;

            	break;
            }
            
            case 41: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_17 = data.readInt();
                float _result26 = this.getBandFrequency(_arg0_17);
                reply.writeNoException();
                reply.writeFloat(_result26);
                result = true;

            	break;
            }
            
            case 42: {
            	data.enforceInterface(DESCRIPTOR);
            	String[] _result27 = this.getTrackNames();
                reply.writeNoException();
                // writeStringArray writes the element count and then each string.
                reply.writeStringArray(_result27);
                result = true;

            	break;
            }
            
            case 43: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result28 = this.getBufferedCount();
                reply.writeNoException();
                reply.writeInt(_result28);
                result = true;

            	break;
            }
            
            case 44: {
            	data.enforceInterface(DESCRIPTOR);
            	// The reply is only the exception header, because clearQueue returns nothing.
            	this.clearQueue();
                reply.writeNoException();
                result = true;

                break;
            }
            
            case 45: {
            	data.enforceInterface(DESCRIPTOR);
            	int _result29 = this.getShuffleMode();
                reply.writeNoException();
                reply.writeInt(_result29);
                result = true;

            	break;
            }
            
            case 46: {
            	data.enforceInterface(DESCRIPTOR);
            	int _arg0_18 = data.readInt();
                // The preset number is read as a single int and passed to setPreset unchanged.
                this.setPreset(_arg0_18);
                reply.writeNoException();
                result = true;

                
            	break;
            }
            
            default: {
                // Codes not listed here, including framework codes, go to Binder.onTransact, which
                // returns false for codes it does not recognise, so the caller can tell that the
                // code was not handled.
                result = super.onTransact(code, data, reply, flags);
                break;
            }
        }
        
        // true means the code was handled and the reply has been filled in; false comes only from
        // the default branch.
        return result;
    }
}
