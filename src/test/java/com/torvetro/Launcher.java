/*
 * Runs the MainRepeater screen once under Robolectric against a folder of real mp3 files and
 * prints what it shows. Before the activity is built, every mp3 under the folder is given a
 * duration worked out from its own frame header, because ShadowMediaPlayer takes durations from
 * registered MediaInfo. The picker that setup opens is clicked for the chosen name. The real clock
 * and the main looper's clock are then run forward two seconds together, and the lesson text,
 * begin and end labels, player position and seek bar progress are printed.
 */
package com.torvetro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app in Robolectric on a storage folder and prints its screen; not part of the tests.
 * mvn -q test -Dtest=Launcher [-Dsdcard=FOLDER] [-Dpick=NAME.mp3]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    /**
     * MPEG-1 Layer III bit rates in kbit/s, indexed by the high four bits of a frame header's
     * third byte; index 0 holds 0, so free-format frames are passed over.
     */
    private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Used for every version field other than 3, which covers MPEG-2 and MPEG-2.5.
     */
    private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    @Test
    public void run() throws Exception {
        // Made absolute so the paths registered in giveDurations sit under the same absolute
        // directory handed to ShadowEnvironment.
        File sdcard = new File(System.getProperty("sdcard", "stubs/sdcard")).getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        giveDurations(sdcard);

        MainRepeater activity = Robolectric.buildActivity(MainRepeater.class).setup().get();
        // Null when setup opened no dialog; the tests pair that with a toast when the storage
        // holds no mp3.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        if (picker == null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        List<CharSequence> items = Arrays.asList(shadowOf(picker).getItems());
        System.out.println("picker: " + items);
        // Defaults to the first item; with items [a.mp3, b.mp3] and -Dpick=b.mp3 this gives 1.
        int chosen = items.indexOf(System.getProperty("pick", items.get(0).toString()));
        if (chosen < 0) {
            System.out.println("not in the picker: " + System.getProperty("pick"));
            return;
        }
        shadowOf(picker).clickOnItem(chosen);

        // The position thread ticks in real time; the player's clock moves with the looper's.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        MediaPlayer player = RepeaterManager.getInstance().getMediaPlayer();
        System.out.println("text:\n" + shown(activity, R.id.textShower));
        System.out.println("begin: " + shown(activity, R.id.BeginPointTime)
                + "  end: " + shown(activity, R.id.EndPointTime));
        System.out.println("position: " + activity.getTimeDisplayString(player.getCurrentPosition())
                + " (" + player.getCurrentPosition() + " ms), bar at "
                + ((MySeekBar) activity.findViewById(R.id.SeekBar01)).getProgress() + "%");
    }

    private static String shown(MainRepeater activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The stand-in player decodes nothing: it is given each .mp3's duration. */
    private static void giveDurations(File folder) throws IOException {
        // listFiles gives null for a folder it cannot read, which is treated as empty.
        File[] files = folder.listFiles();
        for (File file : files == null ? new File[0] : files) {
            if (file.isDirectory()) {
                giveDurations(file);
            } else if (file.getName().contains(".mp3")) {
                // The 0 is the preparation delay, so prepare completes at once.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                        new ShadowMediaPlayer.MediaInfo(durationMs(file), 0));
            }
        }
    }

    /**
     * A constant bit rate mp3 lasts its length in bits over its bit rate: the bit rate is read
     * from the first frame header, past an ID3v2 tag if there is one.
     */
    static int durationMs(File mp3) throws IOException {
        byte[] data = Files.readAllBytes(mp3.toPath());
        int i = 0;
        // An ID3v2 header is 10 bytes and its size is stored in bytes 6 to 9 as four 7-bit groups.
        // For example, 00 00 02 01 gives 2<<7|1 = 257, so the scan starts at 267.
        if (data.length > 10 && data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            i = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        // A header starts with 0xFF followed by a byte whose top three bits are set. The bound
        // keeps data[i + 2] inside the array.
        for (; i + 2 < data.length; i++) {
            int b1 = data[i + 1] & 0xff;
            if ((data[i] & 0xff) == 0xff && b1 >= 0xe0) {
                // Bits 4 and 3 of the second byte pick the table; the layer bits are not read.
                int[] table = ((b1 >> 3) & 3) == 3 ? MPEG1_KBPS : MPEG2_KBPS;
                // Index 15 is clamped to 14, the last entry.
                int kbps = table[Math.min((data[i + 2] & 0xff) >> 4, 14)];
                // A zero rate skips this match and the scan goes on, so a false sync with index 0
                // is never used.
                if (kbps > 0) {
                    // bits / (kbit/s) = ms
                    return (int) ((data.length - i) * 8L / kbps);
                }
            }
        }
        throw new IOException("no mp3 frame header in " + mp3);
    }
}
