/*
 * Records a sample from a simulated microphone and checks the sample.wav it writes. It then saves
 * that file into named .smp set folders and loads sets or single sound files back, in app storage
 * and on a shadowed SD card. The microphone helper feeds silence followed by a square wave, and
 * recorded() decodes the 16-bit samples so tests can check trimming, normalising and the zeroed
 * tail. List dialogs are driven by item text through their adapters and click listeners. Files a
 * test needs are made with the file helper before the app starts or the dialog opens.
 */
package com.ralbedex.shakers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SamplesTest extends AppTest {

    /** A microphone that hears silence, then a square wave from 8000 to low with period 100. */
    private static void microphone(int silence, int low) {
        // The source answers every AudioRecord read for the rest of the test and replaces any
        // earlier one.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across calls, so the silence and the wave continue over chunk
            // boundaries.
            int position;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                // The block number is position / 50, counted from the very first read, so whether
                // the wave starts high or low depends on where the silence ends.
                for (int i = 0; i < size; i++, position++)
                    data[offset + i] = (short) (position < silence ? 0 : (position / 50) % 2 == 0 ? 8000 : low);
                return size;
            }
        });
    }

    /** The samples that save wrote after its 45-byte header, big-endian. */
    private short[] recorded() throws Exception {
        // 88200 samples of 2 bytes each make 176400 bytes after the 45-byte header.
        byte[] wav = Files.readAllBytes(new File(app.getFilesDir(), "sample.wav").toPath());
        assertEquals(45 + 176400, wav.length);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        short[] samples = new short[88200];
        // The high byte comes first; the low byte is masked with 0xff so its sign does not spill
        // into the high byte.
        for (int i = 0; i < samples.length; i++) samples[i] = (short) ((wav[45 + 2 * i] << 8) | (wav[46 + 2 * i] & 0xff));
        return samples;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }

    private static void tap(ListView list, String item) {
        // The position is found by text, so tests name items instead of counting rows; a missing
        // item gives -1.
        list.performItemClick(null, items(list).indexOf(item), 0);
        idle();
    }

    private static void hold(ListView list, String item) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, items(list).indexOf(item), 0);
        idle();
    }

    private File file(File folder, String name, int size) throws Exception {
        File file = new File(folder, name);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Every byte holds the name's length, so copies can be compared byte for byte and the size
        // alone sets the file length, as for the 262144-byte file.
        Arrays.fill(data, (byte) name.length());
        Files.write(file.toPath(), data);
        return file;
    }

    private void assertSampleSelected(shakers main) throws Exception {
        // Instrument 10 is the recorded sample, and pressing the shaker plays it from app storage.
        assertEquals(10, shakers.instrument);
        main.press(main.findViewById(R.id.shaker));
        assertTrue(sounds().wasPathPlayed(app.getFilesDir() + "/sample.wav"));
    }

    @Test
    public void recordingWritesANormalisedTrimmedSampleAndSelectsIt() throws Exception {
        // Of the 52050 silent samples, 22050 fall in the dropped chunks and 30000 are left to be
        // trimmed; the wave then begins at block 1041, which is odd, so it starts at -8000.
        microphone(22050 + 30000, -8000);  // two chunks of 11025 are read and dropped first
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.tone_record);
        assertEquals("Record new sample?", text(dialog(), R.id.dialog_box_text));
        click(dialog(), R.id.dialog_box_yes);

        Dialog progress = dialog();
        // With tasks run in place, recording is over when the click returns; the dismissed
        // progress dialog is still the latest one, so its final state can be read.
        assertEquals("100%", text(progress, R.id.dialog_progress_percent));
        assertEquals(View.VISIBLE, progress.findViewById(R.id.dialog_progress_meter4).getVisibility());
        assertFalse(progress.isShowing());
        assertEquals("Saved", toast());
        assertEquals(R.drawable.mic_, shadowOf(main.findViewById(R.id.shaker).getBackground()).getCreatedFromResId());
        assertSampleSelected(main);

        // the silence before the onset block is cut, the peak lifted to full scale, the tail zeroed
        short[] samples = recorded();
        assertTrue(Math.abs(samples[0]) >= 32765);
        // 30000 samples were cut from the front, so 88200 - 30000 = 58200 loud samples end at
        // index 58199 and the zeros start at 58200.
        assertTrue(Math.abs(samples[88200 - 30000 - 1]) >= 32765);
        assertEquals(0, samples[88200 - 30000]);
    }

    @Test
    public void at8kHzEachSampleIsRepeatedFiveTimesAndLoudStartsAreNotTrimmed() throws Exception {
        // set_rate on selects the 8 kHz recording.
        prefs().edit().putBoolean("set_rate", true).commit();
        // With no silence, the first sample is already loud and nothing is cut.
        microphone(0, -8000);
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.tone_record);
        click(dialog(), R.id.dialog_box_yes);
        short[] samples = recorded();
        // One input block of 50 samples, repeated five times, fills outputs 0 to 249; the next
        // block, at low, starts at 250.
        assertTrue(samples[0] >= 32765 && samples[249] >= 32765);
        assertTrue(samples[250] <= -32765);
        assertTrue(samples[79999] != 0);
        // The written audio ends after 80000 samples, and the rest of the 88200 is zero.
        assertEquals(0, samples[80000]);
    }

    @Test
    public void aRecordingThatClipsKeepsItsLevel() throws Exception {
        // The low half is already at full scale, so the lift leaves the levels alone. After the
        // two dropped chunks of 11025, output 0 is input 22050, in block 441, which is odd, so it
        // reads Short.MIN_VALUE; output 50 is in block 442, which is even, so it reads 8000.
        microphone(0, Short.MIN_VALUE);
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.tone_record);
        click(dialog(), R.id.dialog_box_yes);
        short[] samples = recorded();
        assertEquals(Short.MIN_VALUE, samples[0], 3);
        assertEquals(8000, samples[50], 3);
    }

    @Test
    public void noUsesTheExistingSampleAndAFailedRecordingSaysSo() throws Exception {
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.tone_record);
        assertEquals("No", text(dialog(), R.id.dialog_box_no));
        click(dialog(), R.id.dialog_box_no);
        // No, with no sample.wav present, keeps instrument 1.
        assertEquals(1, shakers.instrument);

        // Once sample.wav exists, the No button offers it, and choosing it selects instrument 10
        // with the microphone picture.
        file(app.getFilesDir(), "sample.wav", 100);
        shadowOf(main).clickMenuItem(R.id.tone_record);
        assertEquals("No, use existing", text(dialog(), R.id.dialog_box_no));
        click(dialog(), R.id.dialog_box_no);
        assertEquals(10, shakers.instrument);
        assertEquals(R.drawable.mic_, shadowOf(main.findViewById(R.id.shaker).getBackground()).getCreatedFromResId());

        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
                throw new IllegalStateException("microphone gone");
            }
        });
        shadowOf(main).clickMenuItem(R.id.tone_record);
        click(dialog(), R.id.dialog_box_yes);
        assertEquals("Sorry, recording failed", toast());
        assertFalse(dialog().isShowing());
    }

    @Test
    public void saveChecksTheNameAndWritesASetFolder() throws Exception {
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.save_set);
        Dialog save = dialog();
        assertEquals(View.VISIBLE, save.findViewById(R.id.dialog_save_empty).getVisibility());
        EditText name = save.findViewById(R.id.dialog_save_filename);
        for (String invalid : new String[] {"", "!", "a/b", "a\\b"}) {
            name.setText(invalid);
            click(save, R.id.dialog_save_save);
            // The name doubles as the failure message, showing which one got through.
            assertEquals(invalid, "Invalid filename", text(dialog(), R.id.dialog_info_text));
        }
        name.setText("drums");
        click(save, R.id.dialog_save_save);
        // A valid name still fails while there is no sample.wav to copy.
        assertEquals("No sample recorded yet", text(dialog(), R.id.dialog_info_text));

        File sample = file(app.getFilesDir(), "sample.wav", 100);
        // The save dialog stayed open with the name drums, so saving again now copies the new
        // file.
        click(save, R.id.dialog_save_save);
        assertEquals("Saved", toast());
        assertFalse(save.isShowing());
        // The set folder is the name plus .smp, and it holds an exact copy named sample.wav.
        assertArrayEquals(Files.readAllBytes(sample.toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "drums.smp/sample.wav").toPath()));
    }

    @Test
    public void anExistingNameAsksBeforeOverwritingAndAHeldSetIsDeleted() throws Exception {
        file(app.getFilesDir(), "sample.wav", 100);
        file(app.getFilesDir(), "beat.smp/old.wav", 10);
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.save_set);
        Dialog save = dialog();
        ListView list = save.findViewById(R.id.dialog_save_list);
        // Only the .smp folder is listed; the loose sample.wav beside it is not.
        assertEquals(Arrays.asList("beat.smp"), items(list));
        tap(list, "beat.smp");
        // Tapping copies the whole item text, .smp included, into the name field, so saving
        // targets the existing set.
        assertEquals("beat.smp", text(save, R.id.dialog_save_filename));
        click(save, R.id.dialog_save_save);
        assertEquals("Sample exists, overwrite?", text(dialog(), R.id.dialog_box_text));
        click(dialog(), R.id.dialog_box_no);
        // No leaves the set untouched and the save dialog open, so save is clicked again for the
        // Yes path.
        assertFalse(new File(app.getFilesDir(), "beat.smp/sample.wav").exists());
        click(save, R.id.dialog_save_save);
        click(dialog(), R.id.dialog_box_yes);
        assertTrue(new File(app.getFilesDir(), "beat.smp/sample.wav").exists());
        assertFalse(save.isShowing());

        shadowOf(main).clickMenuItem(R.id.save_set);
        save = dialog();
        list = save.findViewById(R.id.dialog_save_list);
        hold(list, "beat.smp");
        // Holding a set asks first; Yes removes the folder with its files, and the now empty list
        // shows the empty label.
        assertEquals("Delete beat.smp?", text(dialog(), R.id.dialog_box_text));
        click(dialog(), R.id.dialog_box_yes);
        assertEquals("Deleted", toast());
        assertFalse(new File(app.getFilesDir(), "beat.smp").exists());
        assertEquals(View.VISIBLE, save.findViewById(R.id.dialog_save_empty).getVisibility());
    }

    @Test
    public void onTheSdCardSaveBrowsesFoldersAndKeepsThemFromDeletion() throws Exception {
        File sd = new File(app.getCacheDir(), "sd");
        new File(sd, "Music").mkdirs();
        new File(sd, "old.smp").mkdirs();
        // The SD card root is a folder under the cache dir, which the shadow Environment reports
        // as external storage.
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        file(app.getFilesDir(), "sample.wav", 100);
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.save_set);
        Dialog save = dialog();
        save.findViewById(R.id.dialog_save_sdcard).performClick();
        ListView list = save.findViewById(R.id.dialog_save_list);
        // Plain folders are listed with a leading slash, and sets by name.
        assertEquals(Arrays.asList("/Music", "old.smp"), items(list));
        hold(list, "/Music");
        assertEquals("Cannot delete this", text(dialog(), R.id.dialog_info_text));
        tap(list, "/Music");
        // Music holds no sets yet, so only the way up is listed.
        assertEquals(Arrays.asList("../"), items(list));
        ((EditText) save.findViewById(R.id.dialog_save_filename)).setText("live");
        click(save, R.id.dialog_save_save);
        // Saving while inside Music puts the set there, with .smp added to the typed name.
        assertTrue(new File(sd, "Music/live.smp/sample.wav").exists());

        shadowOf(main).clickMenuItem(R.id.save_set);
        list = dialog().findViewById(R.id.dialog_save_list);
        // Reopened, the save dialog is still in Music on the card and lists the new set.
        assertEquals(Arrays.asList("../", "live.smp"), items(list));
        tap(list, "../");
        assertEquals(Arrays.asList("/Music", "old.smp"), items(list));
    }

    @Test
    public void loadingASetCopiesItBackAndSelectsTheSample() throws Exception {
        File set = file(app.getFilesDir(), "beat.smp/sample.wav", 100);
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.load_set);
        Dialog load = dialog();
        // Tapping a set copies its sample.wav over the one in app storage and closes the dialog.
        tap(load.findViewById(R.id.dialog_load_list), "beat.smp");
        assertEquals("Loaded", toast());
        assertFalse(load.isShowing());
        assertArrayEquals(Files.readAllBytes(set.toPath()),
                Files.readAllBytes(new File(app.getFilesDir(), "sample.wav").toPath()));
        assertSampleSelected(main);

        shadowOf(main).clickMenuItem(R.id.load_set);
        load = dialog();
        hold(load.findViewById(R.id.dialog_load_list), "beat.smp");
        click(dialog(), R.id.dialog_box_yes);
        assertEquals("Deleted", toast());
        assertFalse(set.getParentFile().exists());
        assertEquals(View.VISIBLE, load.findViewById(R.id.dialog_load_empty).getVisibility());
        assertEquals(View.GONE, load.findViewById(R.id.dialog_load_list).getVisibility());
    }

    @Test
    public void onTheSdCardLoadBrowsesLoadsSoundsAndSetsAndDeletesOnlyThose() throws Exception {
        File sd = new File(app.getCacheDir(), "sd");
        File wav = file(sd, "Music/a.wav", 100);
        File big = file(sd, "big.ogg", 262144);
        File set = file(sd, "set.smp/sample.wav", 50);
        // notes.txt shows that files other than sounds and sets stay out of the list.
        file(sd, "notes.txt", 10);
        ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.load_set);
        Dialog load = dialog();
        load.findViewById(R.id.dialog_load_sdcard).performClick();
        ListView list = load.findViewById(R.id.dialog_load_list);
        assertEquals(Arrays.asList("/Music", "big.ogg", "set.smp"), items(list));
        tap(list, "big.ogg");
        // The 262144-byte file is refused instead of loaded.
        assertEquals("Sample too big", text(dialog(), R.id.dialog_info_text));
        hold(list, "/Music");
        assertEquals("Cannot delete this", text(dialog(), R.id.dialog_info_text));
        tap(list, "/Music");
        assertEquals(Arrays.asList("../", "a.wav"), items(list));
        tap(list, "a.wav");
        assertEquals("Loaded", toast());
        // A single sound file is copied in as sample.wav, here the 100 bytes of a.wav.
        assertEquals(100, new File(app.getFilesDir(), "sample.wav").length());
        assertSampleSelected(main);

        shadowOf(main).clickMenuItem(R.id.load_set);
        list = dialog().findViewById(R.id.dialog_load_list);
        hold(list, "a.wav");
        click(dialog(), R.id.dialog_box_yes);
        // Sound files on the card can be deleted, unlike plain folders.
        assertFalse(wav.exists());
        tap(list, "../");
        assertEquals(Arrays.asList("/Music", "big.ogg", "set.smp"), items(list));
        hold(list, "big.ogg");
        click(dialog(), R.id.dialog_box_yes);
        assertFalse(big.exists());
        tap(list, "set.smp");
        // Tapping a set on the card loads its 50-byte sample.wav over the 100-byte one.
        assertEquals(50, new File(app.getFilesDir(), "sample.wav").length());
    }

    @Test
    public void withoutAReadableSdCardTheListsFallBackToAppStorage() throws Exception {
        file(app.getFilesDir(), "beat.smp/sample.wav", 10);
        // External storage points at a folder that was never created, so the card counts as
        // absent.
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "none").toPath());
        shakers main = start();
        int[][] dialogs = {{R.id.load_set, R.id.dialog_load_sdcard, R.id.dialog_load_list},
                {R.id.save_set, R.id.dialog_save_sdcard, R.id.dialog_save_list}};
        for (int[] ids : dialogs) {
            shadowOf(main).clickMenuItem(ids[0]);
            CheckBox sdCard = dialog().findViewById(ids[1]);
            sdCard.performClick();
            assertEquals("No SD card inserted", toast());
            assertFalse(sdCard.isChecked());
            assertEquals(Arrays.asList("beat.smp"), items(dialog().findViewById(ids[2])));
            dialog().dismiss();
        }
    }
}
