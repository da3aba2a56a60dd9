/*
 * Drives AutoShuffleActivity, the player screen, under Robolectric against the binder from
 * PlayerTestBase. The tests cover track text and album art, view intents, the transport buttons,
 * the position bar, shuffle and repeat, the effect toggle, state broadcasts, the options menu, the
 * playlist screen, a failed bind and auto shuffle. Tracks come from ids or from
 * MediaStoreStub.addTrack, whose last argument is the length in milliseconds, as the "0:02" label
 * for 2000 shows.
 */
package com.welrono.android.dfxplayer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.welrono.android.dfxplayer.full.R;
import com.welrono.android.dfxplayer.stubs.MediaStoreStub;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

public class PlayerScreenTest extends PlayerTestBase
{
    private AutoShuffleActivity startWithQueue() throws Exception
    {
        // Queues every id at the end without starting playback.
        binder.enqueue(ids, MediaPlaybackService.LAST);
        return startPlayer(new Intent(app, AutoShuffleActivity.class));
    }

    @Test
    public void startShowsTrackArtistAlbumAndArtAndAnAlbumWithoutArtShowsNone() throws Exception
    {
        // A temporary folder holds an 8x8 PNG named cover.png beside the track, and the screen is
        // expected to show art for that track.
        File folder = Files.createTempDirectory("album").toFile();
        try (OutputStream out = new FileOutputStream(new File(folder, "cover.png")))
        {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        long withArt = MediaStoreStub.addTrack(folder + "/zero.wav", "Zero", "Ann", "Cover", 6, 2000);
        binder.enqueue(new long[] {withArt, ids[1]}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // The track line joins title and artist with " / ".
        assertEquals("Zero / Ann", ((TextView) activity.findViewById(R.id.trackname)).getText().toString());
        assertEquals("Cover", ((TextView) activity.findViewById(R.id.albumname)).getText().toString());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.totaltime)).getText().toString());
        ImageView art = (ImageView) activity.findViewById(R.id.album);
        assertNotNull(art.getDrawable());
        assertTrue(activity.findViewById(R.id.shuffle).isShown());
        binder.next();
        idle();
        assertEquals("Second", ((TextView) activity.findViewById(R.id.albumname)).getText().toString());
        // Moving to a track without art clears the old image instead of keeping it.
        assertNull(art.getDrawable());
        binder.stop();
    }

    @Test
    public void viewIntentPlaysTheFile() throws Exception
    {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///music/two.wav"));
        startPlayer(view);
        // A file URI plays by its path, and audio id -1 marks a track that does not come from the
        // library.
        assertEquals("/music/two.wav", binder.getPath());
        assertEquals(-1, binder.getAudioId());
        assertTrue(binder.isPlaying());
        playToEnd();
    }

    @Test
    public void viewIntentWhileThePlayerIsOpenSwitchesToTheFile() throws Exception
    {
        binder.enqueue(ids, MediaPlaybackService.LAST);
        ActivityController<AutoShuffleActivity> player =
                Robolectric.buildActivity(AutoShuffleActivity.class, new Intent(app, AutoShuffleActivity.class)).setup();
        idle();
        binder.play();
        // The view intent arrives through newIntent during playback; with no title, the track line
        // shows the path.
        player.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///music/three.wav")));
        idle();
        assertEquals("/music/three.wav", binder.getPath());
        assertEquals(-1, binder.getAudioId());
        assertTrue(binder.isPlaying());
        assertEquals("/music/three.wav", ((TextView) player.get().findViewById(R.id.trackname)).getText().toString());
        binder.stop();
    }

    @Test
    public void pauseButtonTogglesPlayback() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        // The queued tracks start paused, so the first click plays and the second pauses.
        activity.findViewById(R.id.pause).performClick();
        assertTrue(binder.isPlaying());
        activity.findViewById(R.id.pause).performClick();
        assertFalse(binder.isPlaying());
    }

    @Test
    public void previousGoesBackWithinTwoSecondsAndRestartsAfter() throws Exception
    {
        long longTrack = MediaStoreStub.addTrack("/music/long.wav", "Long", "Di", "Fourth", 10, 5000);
        binder.enqueue(new long[] {ids[0], longTrack}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        activity.findViewById(R.id.next).performClick();
        binder.pause();
        binder.seekTo(3000);
        assertEquals(3000, binder.getPosition());
        // At 3000 ms, past two seconds, previous restarts the same track and plays it; the next
        // press comes under two seconds in and goes to the earlier track.
        activity.findViewById(R.id.prev).performClick();
        assertEquals(longTrack, binder.getAudioId());
        assertTrue(binder.getPosition() < 2000);
        assertTrue(binder.isPlaying());
        activity.findViewById(R.id.prev).performClick();
        assertEquals(ids[0], binder.getAudioId());
        binder.stop();
    }

    @Test
    public void seekBarSeeksScaledAndThrottled() throws Exception
    {
        long longTrack = MediaStoreStub.addTrack("/music/long.wav", "Long", "Di", "Fourth", 10, 8000);
        binder.enqueue(new long[] {longTrack}, MediaPlaybackService.LAST);
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        // Advances the main looper by one second before the bar is touched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SeekBar bar = (SeekBar) activity.findViewById(android.R.id.progress);
        SeekBarListener listener = (SeekBarListener) activity.controller.seekBarListener;
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 250, true);
        // The bar is scaled to the track: progress 250 of 1000 on an 8000 ms track gives 250 ×
        // 8000 / 1000 = 2000 ms.
        assertEquals(2000, binder.getPosition());
        // pendingSeekPosition keeps the target while the user drags and returns to -1 when
        // tracking stops.
        assertEquals(2000, activity.controller.pendingSeekPosition);
        // a second move within 250 ms is dropped
        listener.onProgressChanged(bar, 500, true);
        assertEquals(2000, binder.getPosition());
        // programmatic changes never seek
        listener.onStartTrackingTouch(bar);
        listener.onProgressChanged(bar, 500, false);
        assertEquals(2000, binder.getPosition());
        listener.onStopTrackingTouch(bar);
        assertEquals(-1, activity.controller.pendingSeekPosition);
    }

    @Test
    public void shuffleAndRepeatCycleWithToastsAndExcludeEachOther() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        activity.findViewById(R.id.repeat).performClick();
        // Each repeat click steps from none to all to current, with a toast naming the new mode.
        assertEquals(MediaPlaybackService.REPEAT_ALL, binder.getRepeatMode());
        assertEquals(app.getString(R.string.repeat_all_notif), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.repeat).performClick();
        assertEquals(MediaPlaybackService.REPEAT_CURRENT, binder.getRepeatMode());

        // shuffle downgrades repeat-current to repeat-all
        activity.findViewById(R.id.shuffle).performClick();
        assertEquals(MediaPlaybackService.SHUFFLE_NORMAL, binder.getShuffleMode());
        assertEquals(MediaPlaybackService.REPEAT_ALL, binder.getRepeatMode());
        assertEquals(app.getString(R.string.shuffle_on_notif), ShadowToast.getTextOfLatestToast());

        // repeat-current turns shuffle off
        activity.findViewById(R.id.repeat).performClick();
        assertEquals(MediaPlaybackService.SHUFFLE_NONE, binder.getShuffleMode());
        activity.findViewById(R.id.repeat).performClick();
        // After repeat-current, the next click goes back to none.
        assertEquals(MediaPlaybackService.REPEAT_NONE, binder.getRepeatMode());
        assertEquals(app.getString(R.string.repeat_off_notif), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.shuffle).performClick();
        // Two shuffle clicks turn it on and then off, and the last toast reports shuffle off.
        activity.findViewById(R.id.shuffle).performClick();
        assertEquals(app.getString(R.string.shuffle_off_notif), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dfxToggleSwitchesTheEffectAndIsRemembered() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.dfx_toggle);
        // The toggle starts checked; the binder reports effect type 0 while it is on and 1 while
        // off, and readToggleState returns the stored off state.
        assertTrue(toggle.isChecked());
        assertEquals(0, binder.getEffectType(12));
        toggle.performClick();
        assertEquals(1, binder.getEffectType(12));
        assertFalse(activity.controller.readToggleState());
        toggle.performClick();
        assertEquals(0, binder.getEffectType(12));
        // Turning the effect back on sends the current preset's band values to the binder again.
        assertEquals(EqPresets.currentPreset.band1, binder.getBandGain(2), 0f);
    }

    @Test
    public void stateBroadcastsRefreshTheScreen() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        binder.next();
        // The screen follows the binder with no click: after idle the track line and the pause
        // button's icon match the new state.
        idle();
        assertEquals("Two / Bob", ((TextView) activity.findViewById(R.id.trackname)).getText().toString());
        assertEquals(R.drawable.icon_transport_pause,
                shadowOf(((ImageView) activity.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
        binder.pause();
        idle();
        assertEquals(R.drawable.icon_transport_play,
                shadowOf(((ImageView) activity.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void optionsMenuOpensTheEqualizer() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        activity.findViewById(R.id.optionmenu2).performClick();
        ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
        assertTrue(popup.isShowing());
        // This menu hides the full-version item.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_full_version).isVisible());
        // The item goes straight to onMenuItemClick instead of being clicked in the popup.
        activity.onMenuItemClick(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.menu_equalizer));
        assertEquals(new ComponentName(activity, DfxPlayerEQActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void playlistButtonOpensTheNowPlayingList() throws Exception
    {
        AutoShuffleActivity activity = startWithQueue();
        activity.findViewById(R.id.curplaylist).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.welrono.android.dfxplayer.full.action.EDIT", edit.getAction());
        // The custom action resolves to PlaylistManager through the package manager, so the test
        // opens it with the same intent.
        assertEquals(new ComponentName(app, PlaylistManager.class),
                edit.resolveActivity(app.getPackageManager()));
        PlaylistManager list = Robolectric.buildActivity(PlaylistManager.class, edit).setup().get();
        ListView view = list.getListView();
        // The list shows all three queued tracks in queue order.
        assertEquals(3, view.getAdapter().getCount());
        assertEquals("Three", view.getAdapter().getItem(2));
    }

    @Test
    public void failedBindShowsTheErrorDialogWhichCloses() throws Exception
    {
        // Robolectric refuses the bind, so the screen shows its error dialog, and OK finishes the
        // activity.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MediaPlaybackService.class));
        AutoShuffleActivity activity = startPlayer(new Intent(app, AutoShuffleActivity.class));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void autoshuffleExtraPlaysRandomLibraryTracks() throws Exception
    {
        Intent intent = new Intent(app, AutoShuffleActivity.class).putExtra("autoshuffle", "true");
        startPlayer(intent);
        // The "autoshuffle" extra turns on auto shuffle and starts playing; once the first track
        // ends the queue holds at least two tracks.
        assertEquals(MediaPlaybackService.SHUFFLE_AUTO, binder.getShuffleMode());
        assertTrue(binder.isPlaying());
        playToEnd();
        assertTrue(binder.getCount() >= 2);
        binder.stop();
    }
}
