/*
 * Plays the app through shakes, touches, DPAD keys and the sensitivity slider. It then reads the
 * maracas playbacks that the sound pool recorded, with their left and right volumes and rate, and
 * how long the vibrator last ran. Maracas is instrument 1, the one selected on a fresh start.
 * Tests change the effect by writing the static shakers.effect, which the next play reads. They
 * measure echo waits as wall time, which the shake call includes while tasks run in place.
 */
package com.ralbedex.shakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool.Playback;

import java.util.List;

public class PlayTest extends AppTest {

    private List<Playback> played() throws Exception {
        // Playbacks come back in the order played, so an index picks out the original or a given
        // echo.
        return sounds().getResourcePlaybacks(R.raw.maracas);
    }

    private static void assertPlayback(Playback playback, float left, float right, float rate) {
        assertEquals(left, playback.leftVolume, 1e-4);
        assertEquals(right, playback.rightVolume, 1e-4);
        assertEquals(rate, playback.rate, 1e-4);
    }

    private long vibrated() {
        // The length of the last vibrate call; it stays 0 if the vibrator never ran.
        return shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds();
    }

    @Test
    public void shakePlaysOnARiseAboveSensitivityOnceUntilTheValueFalls() throws Exception {
        Sensor accelerometer = addAccelerometer();
        start();
        // The first reading gives the value the next one is measured against; the second rises far
        // enough to play once and buzz for 25 ms.
        shake(accelerometer, 2, 0);
        shake(accelerometer, 6, 9.8f);
        assertEquals(1, played().size());
        assertPlayback(played().get(0), 0.4f, 0.4f, 1.196f);
        assertEquals(25, vibrated());

        shake(accelerometer, 10, 0);  // latched
        shake(accelerometer, 5, 0);   // falls: released
        shake(accelerometer, 8, 0);   // a rise of 3 is not above Sensitivity 3
        assertEquals(1, played().size());
        // 12 after 8 is a rise of 4, above Sensitivity 3, so it plays again.
        shake(accelerometer, 12, 0);
        assertEquals(2, played().size());
    }

    @Test
    public void shakeEffectsAddEchoesDetuneAndPan() throws Exception {
        prefs().edit().putString("set_delay", "150").commit();
        Sensor accelerometer = addAccelerometer();
        start();
        shakers.effect = 2;  // two echoes 80 ms apart, louder left then louder right
        shake(accelerometer, 10, 0);
        // Effect 2 gives the original plus two echoes, so one shake makes three playbacks.
        assertEquals(3, played().size());
        assertPlayback(played().get(1), 1f / 3, 1f / 8, 1f);
        assertPlayback(played().get(2), 1f / 36, 1f / 12, 1f);

        shakers.effect = 3;  // the echoes wait set_delay
        // Dropping to 0 releases the latch, so the next 10 counts as a rise.
        shake(accelerometer, 0, 0);
        long begin = System.nanoTime();
        shake(accelerometer, 10, 0);
        // Two echo waits of 150 ms come to 300 ms, and the bound of 290 leaves some slack.
        assertTrue(System.nanoTime() - begin >= 290_000_000L);
        assertEquals(6, played().size());

        shakers.effect = 4;
        shake(accelerometer, 0, 0);
        shake(accelerometer, 10, 0);
        // Six playbacks came before, so index 6 is this shake's original and index 7 its copy at a
        // slightly raised rate; effect 5 below detunes further, to 1.02.
        assertPlayback(played().get(6), 0.6f, 0.6f, 1f);
        assertPlayback(played().get(7), 0.6f, 0.6f, 1.0025f);

        shakers.effect = 5;
        shake(accelerometer, 0, 0);
        shake(accelerometer, 10, 0);
        assertPlayback(played().get(8), 0.9f, 0.9f, 1f);
        assertPlayback(played().get(9), 0.9f, 0.9f, 1.02f);
    }

    @Test
    public void withoutVolumeToneStereoAndVibrateAShakeIsFlatAndMono() throws Exception {
        prefs().edit().putBoolean("set_volume", false).putBoolean("set_tone", false)
                .putBoolean("set_stereo", false).putBoolean("set_vibrate", false)
                .putBoolean("set_advanced", true).putString("set_effect", "3").putString("set_delay", "5").commit();
        Sensor accelerometer = addAccelerometer();
        start();
        shake(accelerometer, 4, 9.8f);
        // With set_advanced on, effect 3 gives four playbacks, each quieter than the last; left
        // equals right in every one with stereo off, and the rate stays 1 with tone off.
        assertEquals(4, played().size());
        assertPlayback(played().get(0), 0.99f, 0.99f, 1f);
        assertPlayback(played().get(1), 0.99f / 4, 0.99f / 4, 1f);
        assertPlayback(played().get(2), 0.99f / 16, 0.99f / 16, 1f);
        assertPlayback(played().get(3), 0.99f / 72, 0.99f / 72, 1f);
        assertEquals(0, vibrated());
    }

    @Test
    public void touchAndDpadCentrePlayWithTheCurrentEffect() throws Exception {
        shakers main = start();
        View shaker = main.findViewById(R.id.shaker);
        shaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
        // Down then move gives one playback; only continuous mode also plays on the move.
        assertEquals(1, played().size());
        assertPlayback(played().get(0), 1f, 1f, 1f);
        // A touch buzzes for 33 ms, longer than the 25 ms of a shake.
        assertEquals(33, vibrated());

        shakers.effect = 5;
        shaker.requestFocusFromTouch();  // as DPAD navigation focuses it
        shaker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        shaker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The key press adds the two playbacks of effect 5, so index 2 is the detuned copy.
        assertEquals(3, played().size());
        assertPlayback(played().get(2), 0.9f, 0.9f, 1.02f);
    }

    @Test
    public void echoesDoNotWaitForThePauseAfterATap() throws Exception {
        View shaker = start().findViewById(R.id.shaker);
        shakers.effect = 2;
        // null goes back to AsyncTask's own executors, so the echoes run on other threads and the
        // test polls for them.
        ShadowPausedAsyncTask.overrideExecutor(null);  // the app's own executors
        long begin = System.nanoTime();
        shaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Polls every 2 ms, for up to about a second, until the first echo shows.
        for (int i = 0; i < 500 && played().size() < 2; i++) Thread.sleep(2);
        assertTrue(System.nanoTime() - begin < 250_000_000L);  // due at 80 ms; the pause lasts 250
        for (int i = 0; i < 500 && played().size() < 3; i++) Thread.sleep(2);
        assertEquals(3, played().size());
    }

    @Test
    public void continuousModePlaysOnEveryTouchEvent() throws Exception {
        prefs().edit().putBoolean("set_continious", true).commit();
        View shaker = start().findViewById(R.id.shaker);
        shaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shaker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
        assertEquals(2, played().size());
    }

    @Test
    public void sliderSetsSensitivityAndTheNextStartRestoresIt() throws Exception {
        shakers main = start();
        SeekBar slider = main.findViewById(R.id.seekBar1);
        slider.setProgress(2);
        // Calling the listener with fromUser true stands in for a drag; position 2 gives
        // Sensitivity 9, where position 6 gives 5.
        main.onProgressChanged(slider, 2, true);
        assertEquals(9, shakers.Sensitivity);
        assertEquals("2", prefs().getString("set_sensitivity", ""));
        assertEquals(0, vibrated());
        main.onProgressChanged(slider, 10, true);  // an end of the scale buzzes
        assertEquals(33, vibrated());
        // Back to 2, so 2 is the stored value that the next launch reads.
        main.onProgressChanged(slider, 2, true);

        slider = ((shakers) launch().get()).findViewById(R.id.seekBar1);
        assertEquals(2, slider.getProgress());
        assertEquals(9, shakers.Sensitivity);
    }
}
