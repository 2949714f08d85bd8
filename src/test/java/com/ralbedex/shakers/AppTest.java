/*
 * Launches the app through the activity its manifest marks as launcher, and gives the test classes
 * helpers that feed sensor readings, click views and dialogs, and read back toasts and sound
 * playbacks. AsyncTask work runs on the calling thread, and the helpers that act then drain the
 * main looper, so the next assertion sees the finished result. The controller field keeps the
 * latest launch for later lifecycle steps.
 */
package com.ralbedex.shakers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Starts the app as the launcher does, with its AsyncTasks run in place. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /** The last launch, to take the main screen through its lifecycle. */
    protected ActivityController<? extends Activity> controller;

    @Before
    public void runTasksInPlace() {
        // Runnable::run makes each AsyncTask's background step run synchronously on the calling
        // thread instead of on a pool thread; PlayTest passes null to go back to the real
        // executors.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    protected SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** The launcher activity that the manifest names, created, started and resumed. */
    protected ActivityController<? extends Activity> launch() throws Exception {
        // Asking the package manager for the launch intent follows whatever activity the manifest
        // names; if none is named, the intent is null and the next line throws.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start, post-create, resume and visible, so the screen is showing
        // before any check.
        controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** The main screen, past the disclaimer on a first run. */
    protected shakers start() throws Exception {
        shakers main = (shakers) launch().get();
        // firstTime reads as true when it was never stored, and only then is the disclaimer up;
        // its Yes button gets past it.
        if (prefs().getBoolean("firstTime", true)) click(dialog(), R.id.dialog_box_yes);
        return main;
    }

    /** Gives the device an accelerometer; call before the app starts. */
    protected Sensor addAccelerometer() {
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor joins the shadow SensorManager's list, so it is found when the app looks for
        // an accelerometer and registers its listener.
        shadowOf(app.getSystemService(SensorManager.class)).addSensor(sensor);
        return sensor;
    }

    protected void shake(Sensor sensor, float x, float z) {
        // The y value stays 0, and the reading goes to every listener registered for this sensor;
        // idle then runs whatever they posted.
        shadowOf(app.getSystemService(SensorManager.class)).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[] {x, 0, z}).build());
        idle();
    }

    /** The app's sound pool, where its playbacks are recorded. */
    protected static ShadowSoundPool sounds() throws Exception {
        // getDeclaredField throws NoSuchFieldException if the field is renamed, and get(null)
        // works only while mSoundPool stays static.
        java.lang.reflect.Field pool = shakers.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        return shadowOf((SoundPool) pool.get(null));
    }

    /** Clicks the view that shows this text, as a finger would. */
    protected static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // The first match in view-tree order is clicked, and no match throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
        idle();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        // The app's toasts use a custom view whose text sits in dialog_toast_text; with no toast
        // shown, getLatestToast is null and this throws.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.dialog_toast_text);
        return text.getText().toString();
    }

    protected static void idle() {
        // Runs the main-looper tasks due at the current clock time without advancing the clock, so
        // work posted with a delay stays queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
