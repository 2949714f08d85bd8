/*
 * Checks what a launch shows: the disclaimer on a first run and what each answer does, stored
 * settings on the main screen, and the toast for a device without an accelerometer. On later runs
 * it checks the sensor listener and the sound behind each instrument number.
 */
package com.ralbedex.shakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class LaunchTest extends AppTest {

    /** The start: launcher activity, disclaimer accepted, main screen up as stored. */
    @Test
    public void launcherOpensMainScreenAfterDisclaimer() throws Exception {
        // Written before launch because the app reads them while starting; the checks below expect
        // instrument 4 to show the eggs picture, slider position 6 to give Sensitivity 5, and
        // background 15 to give a plain black fill.
        prefs().edit().putString("set_instrument", "4").putString("set_sensitivity", "6")
                .putString("set_background", "15").commit();
        Activity activity = launch().get();
        assertTrue(activity instanceof shakers);
        assertTrue(dialog().isShowing());

        click(dialog(), R.id.dialog_box_yes);
        assertFalse(dialog().isShowing());
        // Accepting stores firstTime as false, the flag that start() and later launches check.
        assertFalse(prefs().getBoolean("firstTime", true));

        LinearLayout shaker = activity.findViewById(R.id.shaker);
        assertEquals(R.drawable.eggs_, shadowOf(shaker.getBackground()).getCreatedFromResId());
        assertEquals(6, ((SeekBar) activity.findViewById(R.id.seekBar1)).getProgress());
        assertEquals(5, shakers.Sensitivity);
        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.Parent).getBackground()).getColor());
        LinearLayout ad = activity.findViewById(R.id.Ad);
        assertTrue(ad.getChildAt(0) instanceof AdView);
        // No accelerometer was added in this test, so the app reports the missing sensor.
        assertEquals("Sorry, your device doesn't have a shake sensor!", toast());
    }

    @Test
    public void decliningTheDisclaimerClosesTheApp() throws Exception {
        Activity activity = launch().get();
        click(dialog(), R.id.dialog_box_no);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterStartsSkipTheDisclaimerListenToShakesAndLoadEverySound() throws Exception {
        prefs().edit().putBoolean("firstTime", false).commit();
        Sensor accelerometer = addAccelerometer();
        // An empty sample.wav in app storage is enough for the app to load it as sound 10.
        new FileOutputStream(new File(app.getFilesDir(), "sample.wav")).close();
        Activity activity = launch().get();
        // firstTime false skips the disclaimer, and the added sensor avoids the toast.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(shadowOf(app.getSystemService(SensorManager.class)).hasListener((shakers) activity, accelerometer));

        int[] raw = {R.raw.maracas, R.raw.castanets, R.raw.claves, R.raw.eggs, R.raw.woodblock,
                R.raw.guiro, R.raw.tambourine, R.raw.cowbell, R.raw.bell};
        // Sound numbers start at 1 while the array starts at 0, hence sound - 1, so 1 is maracas
        // and 9 is bell.
        for (int sound = 1; sound <= 9; sound++) {
            shakers.playSound(sound, 1f, 1f, 1f);
            assertTrue(sounds().wasResourcePlayed(raw[sound - 1]));
        }
        shakers.playSound(10, 1f, 1f, 1f);
        assertTrue(sounds().wasPathPlayed(app.getFilesDir() + "/sample.wav"));
    }
}
