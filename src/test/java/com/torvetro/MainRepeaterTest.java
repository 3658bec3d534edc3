/*
 * Drives the MainRepeater screen under Robolectric. Each test writes one-byte mp3 files to
 * external storage, registers a duration for each with ShadowMediaPlayer, builds the activity,
 * picks a file from its picker and then clicks, drags or long-presses. It checks the labels, the
 * seek bar's progress and band, and the player's state. Two clocks matter: advance() moves the
 * main looper and, with it, the shadow player's position, while tick() waits in real time for the
 * position thread to post its update. The RepeaterManager singleton is reset by reflection before
 * each test because it keeps the player across activities. The last two tests check FileExtracter
 * and the range rules of MySeekBar and the time labels directly.
 */
package com.torvetro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.admob.android.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** One test for each thing the player screen does, then the rules those rest on. */
@RunWith(RobolectricTestRunner.class)
public class MainRepeaterTest {
    /**
     * Every button the layout must carry, each with an image on top and a non-empty label.
     */
    private static final int[] BUTTONS = {R.id.play, R.id.pause, R.id.stop, R.id.setBP, R.id.setEP,
            R.id.jumpBP, R.id.open, R.id.BPMoveLeft, R.id.BPMoveRight, R.id.EPMoveLeft, R.id.EPMoveRight};

    private File storage;

    /** RepeaterManager outlives a test: each test starts from a fresh one. */
    @Before
    public void freshManager() throws Exception {
        // Reads the private static "mThis" field, so a rename of that field breaks every test
        // here.
        Field instance = RepeaterManager.class.getDeclaredField("mThis");
        instance.setAccessible(true);
        RepeaterManager old = (RepeaterManager) instance.get(null);
        if (old != null) {
            // The old manager's position handle is cleared before the manager is dropped; with the
            // field null, the next getInstance() in a test works on a new manager.
            old.setPositionHandle(null);
        }
        instance.set(null, null);
        // Read here so that mp3() writes under the directory the app lists.
        storage = Environment.getExternalStorageDirectory();
    }

    /** An mp3 on the storage, with the duration the stand-in player needs, and its text if given. */
    private void mp3(String path, int duration, String text) throws Exception {
        File file = new File(storage, path);
        // Creates subfolders such as deeper/inner for nested paths.
        file.getParentFile().mkdirs();
        // One byte is enough, because the shadow player plays from the MediaInfo registered below
        // and never reads the file.
        Files.write(file.toPath(), new byte[] {1});
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        if (text != null) {
            // The text goes beside the mp3 under the same base name, and "" writes an empty file.
            // replace() changes every ".mp3" in the path, so this is used only with plain names.
            Files.writeString(new File(file.getPath().replace(".mp3", ".txt")).toPath(), text);
        }
    }

    /** Starts the app, its player answering misuse as a real one does. */
    private MainRepeater start() {
        MainRepeater activity = Robolectric.buildActivity(MainRepeater.class).setup().get();
        // Set after setup, since the manager's player exists only once the activity is up; calls
        // made during setup keep the default behaviour.
        shadowOf(player()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        return activity;
    }

    private List<CharSequence> pickerItems() {
        // Throws if no alert dialog has been shown yet.
        return Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());
    }

    private void choose(String name) {
        // The picker lists bare file names, not paths.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(pickerItems().indexOf(name));
    }

    /** Starts the app with one lesson of the given duration and picks it. */
    private MainRepeater playing(int duration) throws Exception {
        mp3("lesson.mp3", duration, "text");
        MainRepeater activity = start();
        choose("lesson.mp3");
        return activity;
    }

    private static void click(MainRepeater activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String text(MainRepeater activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void advance(long ms) {
        // Runs every looper message due within ms; the shadow player's position moves by the same
        // ms while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets the position thread, which ticks in real time, deliver a tick. */
    private static void tick() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The first sleep gives the position thread time to post. The loop then waits up to 100 *
        // 50 ms = 5 s for a message, and idle() runs it without moving the looper clock, so the
        // playback position does not change.
        Thread.sleep(150);
        for (int i = 0; i < 100 && looper.isIdle(); i++) {
            Thread.sleep(50);
        }
        looper.idle();
    }

    private static MediaPlayer player() {
        return RepeaterManager.getInstance().getMediaPlayer();
    }

    private static int[] band(MySeekBar bar) throws Exception {
        // mStart and mEnd hold the repeat band in percent of the bar.
        Field start = MySeekBar.class.getDeclaredField("mStart");
        Field end = MySeekBar.class.getDeclaredField("mEnd");
        start.setAccessible(true);
        end.setAccessible(true);
        return new int[] {start.getInt(bar), end.getInt(bar)};
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // The touch lands at half the view's height, with down and event time both now.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    @Test
    public void startInflatesTheScreenAndOpensThePicker() throws Exception {
        MainRepeater activity = start();
        for (int id : BUTTONS) {
            Button button = activity.findViewById(id);
            // Index 1 of getCompoundDrawables is the drawable above the text.
            assertTrue(button.getCompoundDrawables()[1] instanceof BitmapDrawable);
            assertFalse(button.getText().toString().isEmpty());
        }
        assertTrue(activity.findViewById(R.id.SeekBar01) instanceof MySeekBar);
        assertTrue(activity.findViewById(R.id.ad) instanceof AdView);
        for (int id : new int[] {R.id.textShower, R.id.BeginPointTime, R.id.EndPointTime}) {
            assertTrue(activity.findViewById(id) instanceof TextView);
        }
        assertTrue(ShadowLog.getLogsForTag("AdManager").get(0).msg.contains("emulator"));
        assertEquals(activity.getString(R.string.save_mp3_promption), ShadowToast.getTextOfLatestToast());
        // With no mp3 on the storage, a toast appears instead of the picker.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        mp3("lesson.mp3", 5000, null);
        start();
        assertEquals(Arrays.asList("lesson.mp3"), pickerItems());
    }

    @Test
    public void openListsEveryMp3AndPlaysTheChosenOne() throws Exception {
        mp3("first.mp3", 5000, "first");
        mp3("deeper/inner/third.mp3", 9000, null);
        mp3("deeper/second.mp3", 125000, "second");
        Files.writeString(new File(storage, "notes.txt").toPath(), "not a voice file");
        MainRepeater activity = start();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.select_mp3_dialog_title), shadowOf(picker).getTitle());
        // Names appear in this order, with subfolders searched, and notes.txt is left out.
        assertEquals(Arrays.asList("first.mp3", "second.mp3", "third.mp3"), pickerItems());

        choose("first.mp3");
        click(activity, R.id.open);
        choose("second.mp3");
        assertTrue(player().isPlaying());
        assertEquals(DataSource.toDataSource(new File(storage, "deeper/second.mp3").getPath()),
                shadowOf(player()).getDataSource());
        assertEquals("0: 00", text(activity, R.id.BeginPointTime));
        // The end label starts at the duration: 125000 ms is 2 min 5 s, shown as "2: 05".
        assertEquals("2: 05", text(activity, R.id.EndPointTime));
        // A newline is added after each line of the text, the last included.
        assertEquals("second\n", text(activity, R.id.textShower));
    }

    @Test
    public void theLessonTextOrItsPromptShows() throws Exception {
        mp3("a.mp3", 5000, "line one\nline two");
        mp3("b.mp3", 5000, null);
        mp3("c.mp3", 5000, "");
        MainRepeater activity = start();
        choose("a.mp3");
        assertEquals("line one\nline two\n", text(activity, R.id.textShower));
        for (String name : new String[] {"b", "c"}) {
            click(activity, R.id.open);
            choose(name + ".mp3");
            String txt = new File(storage, name + ".txt").getPath();
            // A missing text file and an empty one both bring the prompt naming the .txt path
            // expected beside the mp3.
            assertEquals(activity.getString(R.string.save_txt_promption, txt), text(activity, R.id.textShower));
        }
    }

    @Test
    public void playPauseStopAndLongPress() throws Exception {
        MainRepeater activity = playing(10000);
        advance(2000);
        click(activity, R.id.pause);
        assertFalse(player().isPlaying());
        click(activity, R.id.play);
        assertTrue(player().isPlaying());
        tick();
        click(activity, R.id.setBP);
        MySeekBar bar = (MySeekBar) activity.findViewById(R.id.SeekBar01);
        // 2000 ms of 10000 is 20%, which is both the progress and the band's start.
        assertEquals(20, bar.getProgress());
        assertEquals(20, band(bar)[0]);

        click(activity, R.id.stop);
        // After stop the player is IDLE, not STOPPED, and the state is unprepared; the next play
        // prepares it again.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player()).getState());
        assertFalse(RepeaterManager.getInstance().getRepeatState().mIsPrepared);
        assertEquals(0, bar.getProgress());
        assertArrayEquals(new int[] {0, 100}, band(bar));
        click(activity, R.id.play);
        assertTrue(player().isPlaying());
        assertTrue(RepeaterManager.getInstance().getRepeatState().mIsPrepared);

        View pause = activity.findViewById(R.id.pause);
        touch(pause, MotionEvent.ACTION_DOWN, 1);
        // The press is held 100 ms past the long-press timeout so the long press fires before
        // ACTION_UP.
        advance(ViewConfiguration.getLongPressTimeout() + 100);
        touch(pause, MotionEvent.ACTION_UP, 1);
        advance(0);
        assertTrue(ShadowLog.getLogsForTag("MainRepeater").stream().anyMatch(l -> l.msg.startsWith("time :")));
        assertFalse(player().isPlaying());
    }

    @Test
    public void progressFollowsThePositionAndTheSectionRepeats() throws Exception {
        MainRepeater activity = playing(10000);
        advance(1000);
        click(activity, R.id.setBP);
        advance(2000);
        tick();
        // Begin is at 1000; after 2000 ms more and a tick, the position is 3000 of 10000, which
        // shows as 30%.
        assertEquals(30, ((MySeekBar) activity.findViewById(R.id.SeekBar01)).getProgress());
        click(activity, R.id.setEP);
        advance(1000);
        // The position runs past the end point at 3000, because the jump back waits for the
        // position thread.
        assertEquals(4000, player().getCurrentPosition());
        tick();
        // The tick sees the end point passed, seeks back to the begin point at 1000 and keeps
        // playing.
        assertEquals(1000, player().getCurrentPosition());
        assertTrue(player().isPlaying());
    }

    @Test
    public void setPointsTakeThePositionAndDrawTheBand() throws Exception {
        MainRepeater activity = playing(200000);
        advance(65000);
        click(activity, R.id.setBP);
        advance(35000);
        click(activity, R.id.setEP);
        assertEquals("1: 05", text(activity, R.id.BeginPointTime));
        assertEquals("1: 40", text(activity, R.id.EndPointTime));
        RepeaterManager.RepeatState state = RepeaterManager.getInstance().getRepeatState();
        assertEquals(65000, state.mBeginTime);
        assertEquals(100000, state.mEndTime);
        // 65000 of 200000 is 32.5%, kept as 32; 100000 of 200000 is 50%.
        assertArrayEquals(new int[] {32, 50}, band((MySeekBar) activity.findViewById(R.id.SeekBar01)));
    }

    @Test
    public void nudgesStayWithinTheirLimits() throws Exception {
        MainRepeater activity = start();
        click(activity, R.id.BPMoveRight);
        click(activity, R.id.EPMoveRight);
        RepeaterManager.RepeatState state = RepeaterManager.getInstance().getRepeatState();
        assertEquals(0, state.mBeginTime);
        // With no file prepared, the nudges leave both points at 0.
        assertEquals(0, state.mEndTime);

        // playing() builds a new activity on the same manager, so the earlier state reference
        // still reflects its points.
        activity = playing(3000);
        click(activity, R.id.BPMoveRight);
        // One nudge moves a point by 1000 ms.
        assertEquals("0: 01", text(activity, R.id.BeginPointTime));
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.BPMoveRight);
        }
        // Three more nudges would reach 4000, but the begin point stops at the duration, 3000.
        assertEquals(3000, state.mBeginTime);
        click(activity, R.id.EPMoveLeft);
        // The end point does not move below the begin point, so it stays at 3000.
        assertEquals(3000, state.mEndTime);
        click(activity, R.id.EPMoveRight);
        assertEquals(3000, state.mEndTime);
        for (int i = 0; i < 4; i++) {
            click(activity, R.id.BPMoveLeft);
        }
        // Four nudges left from 3000 would give -1000, but the begin point stops at 0.
        assertEquals(0, state.mBeginTime);
        click(activity, R.id.EPMoveLeft);
        assertEquals(2000, state.mEndTime);
        assertEquals("0: 02", text(activity, R.id.EndPointTime));
    }

    @Test
    public void jumpGoesBackToTheBeginPoint() throws Exception {
        MainRepeater activity = playing(10000);
        advance(4000);
        click(activity, R.id.setBP);
        advance(2000);
        click(activity, R.id.jumpBP);
        // The bar jumps back to the begin point's 40% at once.
        assertEquals(40, ((MySeekBar) activity.findViewById(R.id.SeekBar01)).getProgress());
        advance(0);
        // The player reports 4000 only after the messages already due have run.
        assertEquals(4000, player().getCurrentPosition());
    }

    @Test
    public void draggingTheBarSeeksAndResumesOnlyWhenPlaying() throws Exception {
        MainRepeater activity = playing(10000);
        MySeekBar bar = (MySeekBar) activity.findViewById(R.id.SeekBar01);
        float x = bar.getWidth() / 2f;
        touch(bar, MotionEvent.ACTION_DOWN, x);
        // Touching the bar pauses playback while it is dragged.
        assertFalse(player().isPlaying());
        touch(bar, MotionEvent.ACTION_UP, x);
        int progress = bar.getProgress();
        advance(0);
        assertTrue(progress > 0);
        assertTrue(player().isPlaying());
        // On release the player seeks to progress% of 10000 ms and resumes; the seek is allowed to
        // be off by up to 50 ms.
        assertEquals(progress * 10000 / 100, player().getCurrentPosition(), 50);

        click(activity, R.id.pause);
        touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() / 4f);
        touch(bar, MotionEvent.ACTION_UP, bar.getWidth() / 4f);
        int quarter = bar.getProgress();
        advance(0);
        assertTrue(quarter < progress);
        assertEquals(quarter * 10000 / 100, player().getCurrentPosition());
        // When paused before the drag, the seek is exact and the player stays paused.
        assertFalse(player().isPlaying());
    }

    @Test
    public void helpAndAboutOpenFromTheMenu() throws Exception {
        MainRepeater activity = start();
        Menu menu = new RoboMenu(activity);
        assertTrue(activity.onCreateOptionsMenu(menu));
        assertEquals(2, menu.size());
        int[][] dialogs = {{R.id.help, R.string.help_dialog_title, R.string.help_load, 7},
                {R.id.about, R.string.about_dialog_title, R.string.about_contact_author, 1}};
        for (int[] dialog : dialogs) {
            activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(dialog[0]));
            Dialog opened = ShadowDialog.getLatestDialog();
            assertTrue(opened.isShowing());
            assertEquals(activity.getString(dialog[1]), shadowOf(opened).getTitle());
            String content = shown(opened.findViewById(android.R.id.content));
            assertTrue(content.contains(activity.getString(dialog[2])));
            // The -1 limit keeps trailing empty pieces, so pieces minus one counts every
            // "[image]". For example, "a[image]\n[image]\n" splits into 3 pieces, which is 2
            // images.
            assertEquals(dialog[3], content.split("\\[image]", -1).length - 1);
        }
    }

    /** The texts a dialog shows, and "[image]" for each image. */
    private static String shown(View view) {
        if (view instanceof TextView) {
            // Button is a TextView, so button labels are included too.
            return ((TextView) view).getText() + "\n";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() instanceof BitmapDrawable ? "[image]\n" : "";
        }
        StringBuilder all = new StringBuilder();
        // A view that is neither a text, an image nor a group adds nothing.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(shown(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    @Test
    public void aNewScreenRestoresThePreparedFile() throws Exception {
        MainRepeater activity = playing(10000);
        advance(2000);
        click(activity, R.id.setBP);
        advance(3000);
        click(activity, R.id.setEP);
        click(activity, R.id.pause);
        // Pausing at 5000 ms leaves a begin point of 2000 and an end point of 5000.
        int dialogs = ShadowDialog.getShownDialogs().size();

        MainRepeater again = start();
        // A prepared file is restored into the new screen without opening the picker again.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals("text\n", text(again, R.id.textShower));
        assertEquals("0: 02", text(again, R.id.BeginPointTime));
        assertEquals("0: 05", text(again, R.id.EndPointTime));
        MySeekBar bar = (MySeekBar) again.findViewById(R.id.SeekBar01);
        assertEquals(50, bar.getProgress());
        // Progress 50 is the paused 5000 of 10000; the band is 20 to 50.
        assertArrayEquals(new int[] {20, 50}, band(bar));
        assertFalse(player().isPlaying());
    }

    // Rules: FileExtracter's filter, order and unreadable paths
    @Test
    public void extracterFiltersAndSkipsWhatItCannotList() throws Exception {
        MainRepeater activity = start();
        mp3("b/inner.mp3", 1000, null);
        mp3("a.mp3.bak", 1000, null);
        mp3("album.mp3/track.mp3", 1000, null);
        Files.writeString(new File(storage, "a.txt").toPath(), "x");
        FileExtracter extracter = new FileExtracter(activity);
        // A folder path gives 0. ".mp3" counts anywhere in a name, so a.mp3.bak is listed, while
        // the folder album.mp3 is searched rather than listed itself.
        assertEquals(0, extracter.extractFiles(storage.getPath()));
        List<String> names = extracter.mAllVoiceFiles.stream().map(File::getName).toList();
        assertEquals(3, names.size());
        assertEquals("a.mp3.bak", names.get(0));
        assertTrue(names.containsAll(Arrays.asList("inner.mp3", "track.mp3")));

        FileExtracter other = new FileExtracter(activity);
        // A path that is a plain file gives 1, and a missing path gives 0; neither adds any file.
        assertEquals(1, other.extractFiles(new File(storage, "a.txt").getPath()));
        assertEquals(0, other.extractFiles(new File(storage, "missing").getPath()));
        assertTrue(other.mAllVoiceFiles.isEmpty());
    }

    // Rules: the time labels and MySeekBar's range
    @Test
    public void timeLabelsAndBandLimits() throws Exception {
        MainRepeater activity = start();
        assertEquals("0: 00", activity.getTimeDisplayString(0));
        assertEquals("0: 59", activity.getTimeDisplayString(59999));
        // Minutes are not padded and seconds are truncated, so 59999 ms shows as "0: 59".
        assertEquals("10: 00", activity.getTimeDisplayString(600000));

        MySeekBar bar = (MySeekBar) activity.findViewById(R.id.SeekBar01);
        assertEquals(0, bar.setStartPoint(100));
        // A setter gives 0 when it takes a value inside 0 to 100, and 1 when it rejects one and
        // keeps the old value.
        assertEquals(1, bar.setStartPoint(101));
        assertEquals(1, bar.setEndPoint(-1));
        assertEquals(0, bar.setEndPoint(0));
        // Start 100 with end 0 is kept, so neither setter compares the two points.
        assertArrayEquals(new int[] {100, 0}, band(bar));
    }
}
