/*
 * Forwards each call to the MediaPlaybackService it was built with and keeps no state of its own.
 * Queue edits shift queuePosition as entries move, and the enqueue, move, remove and clear paths
 * end with a queue-changed notification. Playback, volume and effect calls go straight to the
 * service's player. A queuePosition of -1 means there is no current entry.
 */
package com.welrono.android.dfxplayer;

/**
 * The binder of MediaPlaybackService: each call acts on the service's queue, playback or
 * decoder.
 */
class ServiceBinder extends MediaPlaybackServiceStub
{
    final MediaPlaybackService service;

    ServiceBinder(MediaPlaybackService service)
    {
        this.service = service;
    }

    public void openPath(String path)
    {
        // A path opened here replaces the whole queue, and -1 marks that no queue entry is
        // current.
        service.queue.clear();
        service.queuePosition = -1;
        service.openFile(path);
    }

    /**
     * NOW plays the list at once, NEXT puts it after the current track, LAST at the end.
     */
    public void enqueue(long[] list, int action)
    {
        int at = service.queue.size();
        if (action == MediaPlaybackService.NOW || action == MediaPlaybackService.NEXT)
        {
            // Example: with current position 3, NEXT inserts at 4; LAST with 6 entries inserts at
            // 6.
            at = service.queuePosition + 1;
        }
        enqueueAt(list, at);
        // An idle queue (position -1) also takes the new tracks as current, but only NOW starts
        // playback.
        if (action == MediaPlaybackService.NOW || service.queuePosition < 0)
        {
            service.queuePosition = at;
            // openCurrent's result gates play, so a track that fails to open is not started.
            if (service.openCurrent() && action == MediaPlaybackService.NOW)
                service.play();
        }
    }

    public void enqueueAt(long[] list, int position)
    {
        for (int i = 0; i < list.length; i++)
        {
            service.queue.add(position + i, list[i]);
        }
        // Shifts the current index when the insert lands at or before it: inserting 2 ids at 2
        // with current 3 makes it 5.
        if (service.queuePosition >= position)
        {
            service.queuePosition += list.length;
        }
        service.notifyChange(Analytics.queueChangedAction);
    }

    public long[] getQueue()
    {
        long[] ids = new long[service.queue.size()];
        for (int i = 0; i < ids.length; i++)
        {
            ids[i] = service.queue.get(i);
        }
        return ids;
    }

    public void moveItem(int from, int to)
    {
        // The current track's id is kept because the move can shift its index; indexOf then finds
        // it again, taking the first match if the id is queued twice.
        long current = service.queuePosition >= 0 ? service.queue.get(service.queuePosition) : -1;
        service.queue.add(to, service.queue.remove(from));
        if (service.queuePosition == from)
            service.queuePosition = to;
        else if (current >= 0)
            service.queuePosition = service.queue.indexOf(current);
        service.notifyChange(Analytics.queueChangedAction);
    }

    /**
     * Removing the current track stops it; the next play opens what now stands at its place.
     */
    public void removeAt(int index)
    {
        service.queue.remove(index);
        // Example: with current 4, removing 2 makes it 3; removing 4 stops playback and keeps 4,
        // clamped to the new last index when 4 was last, and to -1 if the queue is now empty.
        if (index < service.queuePosition)
        {
            service.queuePosition--;
        }
        else if (index == service.queuePosition)
        {
            service.stop();
            if (service.queuePosition >= service.queue.size())
                service.queuePosition = service.queue.size() - 1;
        }
        service.notifyChange(Analytics.queueChangedAction);
    }

    public void clearQueue()
    {
        service.stop();
        service.queue.clear();
        service.queuePosition = -1;
        service.notifyChange(Analytics.queueChangedAction);
    }

    public int getCount()
    {
        return service.queue.size();
    }

    /**
     * Tracks queued after the current one.
     */
    public int getBufferedCount()
    {
        // Example: 10 entries with current 3 gives 6; with no current (-1) it is the whole queue,
        // and the max keeps the count from going negative.
        return Math.max(service.queue.size() - service.queuePosition - 1, 0);
    }

    public int findTrackIndex(long id)
    {
        return service.queue.indexOf(id);
    }

    /**
     * The first queue index from first on that holds the track id second, or -1.
     */
    public int findIndex(int first, int second)
    {
        // A negative first starts the search at 0.
        for (int i = Math.max(first, 0); i < service.queue.size(); i++)
        {
            if (service.queue.get(i) == second)
                return i;
        }
        return -1;
    }

    public String[] getTrackNames()
    {
        String[] names = new String[service.queue.size()];
        for (int i = 0; i < names.length; i++)
        {
            names[i] = service.titleOf(service.queue.get(i));
        }
        return names;
    }

    public boolean isPlaying()
    {
        return service.player.isPlaying();
    }

    public void play()
    {
        service.play();
    }

    public void pause()
    {
        service.pause();
    }

    public void stop()
    {
        service.stop();
    }

    public void next()
    {
        service.next(true);
    }

    public void previous()
    {
        service.previous();
    }

    public long getDuration()
    {
        return service.player.getDuration();
    }

    public long getPosition()
    {
        return service.player.getCurrentPosition();
    }

    public long seekTo(long position)
    {
        // Returns the position read back right after the seek, not the requested one; the request
        // is cast to int for the player.
        service.player.seekTo((int) position);
        return service.player.getCurrentPosition();
    }

    public String getPath()
    {
        return service.path;
    }

    public long getAudioId()
    {
        return service.audioId;
    }

    public String getTrackName()
    {
        return service.trackName;
    }

    public String getArtistName()
    {
        return service.artistName;
    }

    public String getAlbumName()
    {
        return service.albumName;
    }

    public long getAlbumId()
    {
        return service.albumId;
    }

    /**
     * Party shuffle starts the queue with a random track when it is empty.
     */
    public void setShuffle(int mode)
    {
        service.shuffleMode = mode;
        // Only auto shuffle on an empty queue seeds it; if addRandomTrack adds nothing, the queue
        // stays empty and no track is opened.
        if (mode == MediaPlaybackService.SHUFFLE_AUTO && service.queue.isEmpty())
        {
            service.addRandomTrack();
            if (!service.queue.isEmpty())
            {
                service.queuePosition = 0;
                service.openCurrent();
            }
        }
    }

    public int getShuffleMode()
    {
        return service.shuffleMode;
    }

    public void setRepeatFlag(int flag)
    {
        service.repeatMode = flag;
    }

    public int getRepeatMode()
    {
        return service.repeatMode;
    }

    /**
     * Played time in ms.
     */
    public long getSessionTime()
    {
        return service.player.getPlayedTime();
    }

    /**
     * 1 once the trial's played-time limit is passed.
     */
    public int getStatus()
    {
        return service.player.getEndReached();
    }

    public int getErrorCode()
    {
        return service.errorCode;
    }

    public int setVolume(float volume)
    {
        // The stored level is the gain rounded to an int, so 7.5 becomes 8, while the player gets
        // the unrounded value.
        service.volumeLevel = Math.round(volume);
        return service.player.setGain(volume);
    }

    public int getVolumeLevel()
    {
        return service.volumeLevel;
    }

    public void setEnabled(boolean enabled)
    {
        // Enabled maps to player mode 0 and disabled to mode 1.
        service.player.setMode(enabled ? 0 : 1);
    }

    public int setEffectGain(int index, float gain)
    {
        return service.player.setBandGain(index, gain);
    }

    public int applyEffect(int index, float value)
    {
        return service.player.setBandLevel(index, value);
    }

    public void setPreset(int preset)
    {
        service.player.applyPreset(preset);
    }

    public float getBandGain(int band)
    {
        return service.player.getBandLevel(band);
    }

    public float getBandFrequency(int band)
    {
        return service.player.getBandFrequency(band);
    }

    /**
     * The DSP's status word of the band.
     */
    public int getEffectType(int index)
    {
        return service.player.getBandValue(index);
    }

    /**
     * The number of presets that the DSP offers.
     */
    public int getEffectCount(int index)
    {
        String[] names = service.player.getPresetNames();
        // A null name array counts as no presets.
        return names == null ? 0 : names.length;
    }

    /**
     * The scan speed factor after holding a scan button for index ms, as the player's scan uses.
     */
    public int getSpeedIndex(int index)
    {
        // Example: a hold of 4999 ms gives 10; 5000 ms or more gives 40.
        return index < 5000 ? 10 : 40;
    }

    /**
     * Bits 1 playing, 2 shuffle, 4 repeat, shifted right by first and masked with second.
     */
    public int getFlags(int first, int second)
    {
        int flags = (service.player.isPlaying() ? 1 : 0)
                | (service.shuffleMode != MediaPlaybackService.SHUFFLE_NONE ? 2 : 0)
                | (service.repeatMode != MediaPlaybackService.REPEAT_NONE ? 4 : 0);
        // Example: playing with repeat on gives 5; first 2 and second 1 then yield 1, the repeat
        // bit.
        return (flags >> first) & second;
    }
}
