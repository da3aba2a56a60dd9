/*
 * The launcher that starts the player under Robolectric, which is its host here, as a device
 * would: it registers the WAV files given at start with the media store stand-in, creates
 * MediaPlaybackService for bindService, starts AutoShuffleActivity (with a VIEW intent for
 * --open FILE, and sends one as another app would for the command "open FILE"; --trial installs
 * it as a trial package), follows the app's own activity starts and results, hands the intents the app
 * sends to its service to onStartCommand, prints the intents that no screen of the app handles
 * as opened, and lets time pass. Commands come from standard input, one a line; "help" lists them.
 */
package com.welrono.android.dfxplayer.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrono.android.dfxplayer.AutoShuffleActivity;
import com.welrono.android.dfxplayer.DfxPlayerMediaButtonIntentReceiver;
import com.welrono.android.dfxplayer.MediaPlaybackService;
import com.welrono.android.dfxplayer.MediaPlaybackServiceStub;
import com.welrono.android.dfxplayer.VerticalSeekBar;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
    public static void main(String[] args)
    {
        System.setProperty("dfxplayer.args", String.join("\n", args));
        System.exit(JUnitCore.runClasses(Launcher.class).wasSuccessful() ? 0 : 1);
    }

    private Application app;
    private MediaPlaybackService service;
    private int startId;
    /** The tracks given at start, queued as the library screen of a device would queue them. */
    private final List<Long> queue = new ArrayList<Long>();
    /** Albums, each as its folder and name; an album's id is its position here plus one. */
    private final List<String> albums = new ArrayList<String>();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
    /** Request codes of the screens started for a result, by stack position; -1 for none. */
    private final List<Integer> requests = new ArrayList<Integer>();

    @Test
    public void run() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        String open = null;
        String[] args = System.getProperty("dfxplayer.args", "").split("\n");
        for (int i = 0; i < args.length; i++)
        {
            if (args[i].equals("--trial"))
            {
                // installed as a trial package: the device reports another package name
                Object loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
                ReflectionHelpers.setField(loadedApk, "mPackageName", "com.welrono.android.dfxplayer.trial");
            }
            else if (args[i].equals("--open") && i + 1 < args.length)
            {
                open = new File(args[++i]).getAbsolutePath();
                addMedia(new File(open), false);
            }
            else if (!args[i].isEmpty())
                addMedia(new File(args[i]), true);
        }
        service = Robolectric.buildService(MediaPlaybackService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MediaPlaybackService.class), service.onBind(null));
        long[] ids = new long[queue.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = queue.get(i);
        if (ids.length > 0)
            MediaPlaybackServiceStub.asInterface(service.onBind(null)).enqueue(ids, MediaPlaybackService.LAST);

        Intent start = new Intent(app, AutoShuffleActivity.class);
        if (open != null)
            start.setAction(Intent.ACTION_VIEW).setData(Uri.fromFile(new File(open)));
        launch(start, -1);
        follow();
        System.out.println("started; type help for the commands");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!stack.isEmpty() && (line = in.readLine()) != null)
        {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#"))
                continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("quit"))
                break;
            try
            {
                command(words);
            }
            catch (RuntimeException ex)
            {
                System.out.println("failed: " + ex);
            }
            follow();
        }
        for (int i = stack.size() - 1; i >= 0; i--)
            stack.get(i).pause().stop().destroy();
        service.onDestroy();
    }

    /**
     * Adds a WAV file (16-bit PCM), or every WAV file of a folder, to the media store, with the
     * title, artist and album of its LIST/INFO chunk (INAM, IART, IPRD) where it has them. Any
     * other file is no audio to the device and is left out.
     */
    private void addMedia(File file, boolean queued) throws Exception
    {
        if (file.isDirectory())
        {
            File[] files = file.listFiles();
            java.util.Arrays.sort(files);
            for (File child : files)
                if (child.isDirectory() || child.getName().toLowerCase().endsWith(".wav"))
                    addMedia(child, queued);
            return;
        }
        String path = file.getAbsolutePath();
        for (Object[] track : MediaStoreStub.tracks)
            if (track[1].equals(path))
                return; // in the media store already
        byte[] data = new byte[(int) file.length()];
        try (RandomAccessFile in = new RandomAccessFile(file, "r"))
        {
            in.readFully(data);
        }
        ByteBuffer wav = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int channels = 0, rate = 0, bits = 0, encoding = 0;
        byte[] pcm = null;
        Map<String, String> tags = new HashMap<String, String>();
        boolean riff = data.length >= 12 && new String(data, 0, 4, "US-ASCII").equals("RIFF")
                && new String(data, 8, 4, "US-ASCII").equals("WAVE");
        for (int at = 12; riff && at + 8 <= data.length && wav.getInt(at + 4) >= 0; )
        {
            String id = new String(data, at, 4, "US-ASCII");
            int size = wav.getInt(at + 4);
            int end = (int) Math.min((long) at + 8 + size, data.length);
            if (id.equals("fmt ") && end - at >= 24)
            {
                encoding = wav.getShort(at + 8);
                channels = wav.getShort(at + 10);
                rate = wav.getInt(at + 12);
                bits = wav.getShort(at + 22);
            }
            else if (id.equals("data"))
                pcm = java.util.Arrays.copyOfRange(data, at + 8, end);
            else if (id.equals("LIST") && end - at >= 12 && new String(data, at + 8, 4, "US-ASCII").equals("INFO"))
            {
                for (int tag = at + 12; tag + 8 <= end && wav.getInt(tag + 4) >= 0; )
                {
                    int length = (int) Math.min(wav.getInt(tag + 4), end - tag - 8L);
                    String text = new String(data, tag + 8, length, "UTF-8").replaceAll("(?s)\\u0000.*", "").trim();
                    if (!text.isEmpty())
                        tags.put(new String(data, tag, 4, "US-ASCII"), text);
                    tag += 8 + length + (length & 1);
                }
            }
            at = end + (size & 1);
        }
        if (encoding != 1 || bits != 16 || channels < 1 || rate < 1 || pcm == null)
        {
            System.out.println("not audio: " + file.getPath());
            return;
        }
        File folder = file.getAbsoluteFile().getParentFile();
        int durationMs = (int) (pcm.length / 2L / channels * 1000 / rate);
        String title = tags.containsKey("INAM") ? tags.get("INAM") : file.getName().replaceFirst("\\.[^.]*$", "");
        String artist = tags.containsKey("IART") ? tags.get("IART") : MediaStore.UNKNOWN_STRING;
        String album = tags.containsKey("IPRD") ? tags.get("IPRD") : folder.getName();
        String albumKey = folder + "/" + album;
        if (!albums.contains(albumKey))
            albums.add(albumKey);
        long id = MediaStoreStub.addTrack(path, title, artist, album, albums.indexOf(albumKey) + 1, durationMs, pcm, rate, channels);
        MediaStoreStub.addTags(path, tags.get("INAM"), tags.get("IART"));
        if (queued)
            queue.add(id);
        System.out.println("media " + id + ": " + file.getPath() + " (" + durationMs + " ms, " + title + " / " + artist + " / " + album + ")");
    }

    private Activity top()
    {
        return stack.get(stack.size() - 1).get();
    }

    private void launch(Intent intent, int request)
    {
        if (!stack.isEmpty())
            stack.get(stack.size() - 1).pause().stop();
        ActivityController<? extends Activity> controller;
        try
        {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup();
        }
        catch (ClassNotFoundException ex)
        {
            throw new IllegalStateException(ex);
        }
        stack.add(controller);
        requests.add(request);
        System.out.println("screen " + controller.get().getClass().getSimpleName());
    }

    /** Runs what is due, then follows the app's starts, service intents and finished screens. */
    private void follow()
    {
        boolean moved = true;
        while (moved && !stack.isEmpty())
        {
            moved = false;
            idle(0);
            Intent sent;
            while ((sent = shadowOf(app).getNextStartedService()) != null)
            {
                if (new ComponentName(app, MediaPlaybackService.class).equals(sent.getComponent()))
                {
                    service.onStartCommand(sent, 0, ++startId);
                    moved = true;
                }
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null)
            {
                // a start for a result is listed twice; its second entry holds the request code
                ShadowActivity.IntentForResult forResult = shadowOf(top()).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent.filterEquals(next))
                    shadowOf(top()).getNextStartedActivityForResult();
                int request = forResult != null && forResult.intent.filterEquals(next) ? forResult.requestCode : -1;
                moved = true;
                ComponentName target = next.getComponent() != null ? next.getComponent() : next.resolveActivity(app.getPackageManager());
                if (target == null || !target.getPackageName().equals(app.getPackageName()))
                {
                    System.out.println("opened " + next);
                }
                else if (target.getClassName().equals(AutoShuffleActivity.class.getName()) && stack.get(0).get() instanceof AutoShuffleActivity)
                {
                    // single task: the player screen comes to the front with the new intent
                    while (stack.size() > 1)
                        pop();
                    stack.get(0).newIntent(next);
                }
                else
                {
                    launch(new Intent(next).setComponent(target), request);
                }
            }
            if (top().isFinishing())
            {
                moved = true;
                pop();
            }
        }
    }

    private void pop()
    {
        int last = stack.size() - 1;
        Activity done = stack.get(last).get();
        int request = requests.remove(last);
        stack.remove(last).pause().stop().destroy();
        System.out.println("closed " + done.getClass().getSimpleName());
        if (!stack.isEmpty())
        {
            if (request >= 0)
                shadowOf(top()).callOnActivityResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** Lets ms pass on the main looper, in step with the decode thread's real time. */
    private void idle(long ms)
    {
        shadowOf(Looper.getMainLooper()).idle();
        for (long passed = 0; passed < ms; passed += 50)
        {
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private View view(String name)
    {
        int id = app.getResources().getIdentifier(name, "id", "com.welrono.android.dfxplayer.full");
        if (id == 0)
            id = app.getResources().getIdentifier(name, "id", "android");
        View found = id == 0 ? null : top().findViewById(id);
        if (found == null)
            throw new IllegalArgumentException("no view " + name);
        return found;
    }

    private static void touch(View view, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void key(int action, int code, long time, int repeat)
    {
        KeyEvent event = new KeyEvent(time, time, action, code, repeat);
        new DfxPlayerMediaButtonIntentReceiver().onReceive(app,
                new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
    }

    private Dialog shownDialog()
    {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private PopupMenu shownMenu()
    {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        return menu != null && shadowOf(menu).isShowing() ? menu : null;
    }

    private void command(String[] words) throws Exception
    {
        String arg = words.length > 1 ? words[1] : "";
        // a device delivers no click or long click to a disabled view
        if (words[0].matches("tap|longtap|hold") && !view(arg).isEnabled())
        {
            System.out.println("disabled: " + arg);
            return;
        }
        switch (words[0])
        {
            case "help":
                System.out.println("screen | shot FILE.png | tap ID | longtap ID | hold ID MS | drag ID VALUE | type TEXT"
                        + " | choose N | press BUTTON | key play|pause|playpause|next|previous|stop|headset [held]"
                        + " | noisy | open FILE | wait MS | back | quit");
                break;
            case "screen":
                printScreen();
                break;
            case "shot":
                View root = top().getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                Dialog dialog = shownDialog();
                if (dialog != null)
                    dialog.getWindow().getDecorView().draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(arg))
                {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("saved " + arg);
                break;
            case "tap":
                view(arg).performClick();
                break;
            case "longtap":
                view(arg).performLongClick();
                break;
            case "hold":
                View held = view(arg);
                held.setPressed(true);
                held.performLongClick();
                idle(Long.parseLong(words[2]));
                held.setPressed(false);
                touch(held, MotionEvent.ACTION_UP, 0, 0);
                break;
            case "drag":
                ProgressBar bar = (ProgressBar) view(arg);
                float share = Float.parseFloat(words[2]) / bar.getMax();
                float x = bar instanceof VerticalSeekBar ? 1
                        : bar.getPaddingLeft() + share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
                float y = bar instanceof VerticalSeekBar ? (1 - share) * bar.getHeight() : bar.getHeight() / 2f;
                touch(bar, MotionEvent.ACTION_DOWN, x, y);
                touch(bar, MotionEvent.ACTION_MOVE, x, y);
                touch(bar, MotionEvent.ACTION_UP, x, y);
                break;
            case "type":
                View focus = top().getCurrentFocus();
                if (!(focus instanceof EditText))
                    focus = firstField(top().getWindow().getDecorView());
                ((EditText) focus).append(line(words));
                break;
            case "choose":
                PopupMenu menu = shownMenu();
                if (menu != null)
                {
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(Integer.parseInt(arg)));
                    menu.dismiss();
                }
                else
                    shadowOf((AlertDialog) shownDialog()).clickOnItem(Integer.parseInt(arg));
                break;
            case "press":
                AlertDialog alert = (AlertDialog) shownDialog();
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
                {
                    if (alert.getButton(which) != null && alert.getButton(which).getText().toString().equalsIgnoreCase(line(words)))
                        alert.getButton(which).performClick();
                }
                break;
            case "key":
                int code = mediaKey(arg);
                long now = SystemClock.uptimeMillis() + 100000;
                key(KeyEvent.ACTION_DOWN, code, now, 0);
                if (words.length > 2 && words[2].equals("held"))
                {
                    for (int repeat = 1; repeat <= 3; repeat++)
                        key(KeyEvent.ACTION_DOWN, code, now + repeat * 600, repeat);
                    idle(0);
                }
                key(KeyEvent.ACTION_UP, code, now + 2000, 0);
                break;
            case "noisy":
                new DfxPlayerMediaButtonIntentReceiver().onReceive(app, new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
                break;
            case "wait":
                idle(Long.parseLong(arg));
                break;
            case "open":
                // another app asks the player to view a file
                File opened = new File(line(words)).getAbsoluteFile();
                addMedia(opened, false);
                app.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(opened), "audio/x-wav")
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case "back":
                // back closes a shown dialog or popup menu first
                Dialog shown = shownDialog();
                if (shown != null)
                    shown.onBackPressed();
                else if (shownMenu() != null)
                    shownMenu().dismiss();
                else
                    top().onBackPressed();
                break;
            default:
                System.out.println("unknown command; type help");
        }
    }

    private static EditText firstField(View view)
    {
        if (view instanceof EditText)
            return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            EditText field = firstField(((ViewGroup) view).getChildAt(i));
            if (field != null)
                return field;
        }
        return null;
    }

    private static String line(String[] words)
    {
        return words.length > 2 ? words[1] + " " + words[2] : words.length > 1 ? words[1] : "";
    }

    private static int mediaKey(String name)
    {
        switch (name)
        {
            case "play": return KeyEvent.KEYCODE_MEDIA_PLAY;
            case "pause": return KeyEvent.KEYCODE_MEDIA_PAUSE;
            case "playpause": return KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
            case "next": return KeyEvent.KEYCODE_MEDIA_NEXT;
            case "previous": return KeyEvent.KEYCODE_MEDIA_PREVIOUS;
            case "stop": return KeyEvent.KEYCODE_MEDIA_STOP;
            default: return KeyEvent.KEYCODE_HEADSETHOOK;
        }
    }

    private void printScreen()
    {
        System.out.println("screen " + top().getClass().getSimpleName());
        printViews(top().getWindow().getDecorView());
        Dialog dialog = shownDialog();
        if (dialog instanceof AlertDialog)
        {
            AlertDialog alert = (AlertDialog) dialog;
            System.out.println("dialog \"" + shadowOf(alert).getTitle() + "\" " + (shadowOf(alert).getMessage() == null ? "" : shadowOf(alert).getMessage()));
            if (alert.getListView() != null)
            {
                Adapter rows = alert.getListView().getAdapter();
                for (int i = 0; i < rows.getCount(); i++)
                    System.out.println("  row " + i + (alert.getListView().isItemChecked(i) ? " (checked) " : " ") + rows.getItem(i));
            }
            for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL})
            {
                if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE)
                    System.out.println("  button " + alert.getButton(which).getText() + (alert.getButton(which).isEnabled() ? "" : " (disabled)"));
            }
        }
        PopupMenu menu = shownMenu();
        if (menu != null)
        {
            for (int i = 0; i < menu.getMenu().size(); i++)
                if (menu.getMenu().getItem(i).isVisible())
                    System.out.println("  menu " + i + " " + menu.getMenu().getItem(i).getTitle());
        }
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }

    private void printViews(View view)
    {
        if (!view.isShown())
            return;
        if (view.getId() != View.NO_ID && view.getId() != android.R.id.content)
        {
            StringBuilder text = new StringBuilder("  ");
            text.append(app.getResources().getResourceEntryName(view.getId())).append(' ').append(view.getClass().getSimpleName());
            if (view instanceof TextView)
                text.append(" \"").append(((TextView) view).getText()).append('"');
            if (view instanceof CompoundButton)
                text.append(((CompoundButton) view).isChecked() ? " on" : " off");
            if (view instanceof ImageView && ((ImageView) view).getDrawable() != null)
            {
                int art = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
                text.append(art > 0 ? " [" + app.getResources().getResourceEntryName(art) + "]" : " [image]");
            }
            if (view instanceof ProgressBar)
                text.append(' ').append(((ProgressBar) view).getProgress()).append('/').append(((ProgressBar) view).getMax());
            if (!view.isEnabled())
                text.append(" (disabled)");
            System.out.println(text);
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printViews(((ViewGroup) view).getChildAt(i));
        }
    }
}
