/*
 * Opens each screen the main screen leads to, namely the instrument picker, the effects picker,
 * settings and about. It checks what each choice stores and shows, and that the options menu
 * reaches them all. The next helper takes the intent the main screen last started, checks its
 * target class and builds that activity, since a started activity is only recorded, not run.
 * Pictures are compared by the drawable resource they were loaded from, and choices are read back
 * from the static fields of shakers and from stored preferences.
 */
package com.ralbedex.shakers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class ScreensTest extends AppTest {

    /** The screen that the activity started last, brought up. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen is taken
        // only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static int picture(Activity activity, int id) {
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static boolean checked(Activity activity, int id) {
        return ((RadioButton) activity.findViewById(id)).isChecked();
    }

    @Test
    public void instrumentPickerStoresThePickAndChangesThePicture() throws Exception {
        shakers main = start();
        press(main, "Instruments");
        myType picker = next(main, myType.class);
        // The picker starts with the stored instrument already checked, which is 1 after a first
        // start.
        assertTrue(checked(picker, R.id.RadioButtonI01));
        assertFalse(checked(picker, R.id.RadioButtonI07));

        picker.findViewById(R.id.RadioButtonI07).performClick();
        assertEquals(7, shakers.instrument);
        assertEquals("7", prefs().getString("set_instrument", ""));
        assertEquals(R.drawable.tambourine_, picture(main, R.id.shaker));
        assertTrue(picker.isFinishing());

        // A new launch reads set_instrument, so the tambourine picture comes back.
        assertEquals(R.drawable.tambourine_, picture(launch().get(), R.id.shaker));
    }

    @Test
    public void effectsPickerShowsAndStoresTheEffectWithItsWires() throws Exception {
        // A 1 ms delay keeps the echo waits of the press near the end short, since tasks run in
        // place.
        prefs().edit().putString("set_delay", "1").commit();
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.tone_effect);
        myEffects picker = next(main, myEffects.class);
        // Effect 1 is shown by radio E13 and wire 3, as its row in the table below also says.
        assertTrue(checked(picker, R.id.RadioButtonE13));
        assertEquals(R.drawable.effect_wire_b_2_3, picture(picker, R.id.linearLayout2));
        assertEquals(R.drawable.effect_wire_c_3_1, picture(picker, R.id.linearLayout3));

        // radio button, effect, wire
        int[][] radios = {{R.id.RadioButtonE11, 2, 1}, {R.id.RadioButtonE12, 4, 2}, {R.id.RadioButtonE14, 5, 4},
                {R.id.RadioButtonE13, 1, 3}, {R.id.RadioButtonE15, 3, 5}};
        // Radios map to effects out of order, E13 to 1 and E15 to 3, and the loop ends on E15,
        // which leaves effect 3 when the picker closes.
        for (int[] radio : radios) {
            picker.findViewById(radio[0]).performClick();
            assertEquals(radio[1], shakers.effect);
            assertEquals("" + radio[1], prefs().getString("set_effect", ""));
            // Drawable ids are looked up by name, so wire 4 means effect_wire_b_2_4 and
            // effect_wire_c_4_1; a renamed drawable throws NoSuchFieldException.
            assertEquals(R.drawable.class.getField("effect_wire_b_2_" + radio[2]).getInt(null),
                    picture(picker, R.id.linearLayout2));
            assertEquals(R.drawable.class.getField("effect_wire_c_" + radio[2] + "_1").getInt(null),
                    picture(picker, R.id.linearLayout3));
        }
        press(picker, "Close");
        assertTrue(picker.isFinishing());

        main.press(main.findViewById(R.id.shaker));  // effect 3: two echoes
        assertEquals(3, sounds().getResourcePlaybacks(R.raw.maracas).size());

        shakers.effect = 4;
        // A picker built without an intent shows the static effect, here 4, on radio E12 with wire
        // 2.
        picker = Robolectric.buildActivity(myEffects.class).setup().get();
        assertTrue(checked(picker, R.id.RadioButtonE12));
        assertEquals(R.drawable.effect_wire_b_2_2, picture(picker, R.id.linearLayout2));
    }

    @Test
    public void settingsAreAppliedOnReturnAndResetRestoresTheDefaults() throws Exception {
        // Effect 3 makes the press after the return wait for echoes, which the timing check
        // measures.
        prefs().edit().putString("set_effect", "3").commit();
        shakers main = start();
        shadowOf(main).clickMenuItem(R.id.settings);
        Settings settings = next(main, Settings.class);
        for (String key : new String[] {"set_continious", "set_keypresses", "set_advanced", "set_vibrate",
                "set_screen", "set_volume", "set_stereo", "set_rate", "set_tone", "set_agc", "set_delay",
                "set_background", "set_reset"}) {
            // The key is the failure message, naming any preference the screen lacks.
            assertNotNull(key, settings.findPreference(key));
        }
        // Pausing and stopping the main screen matches settings covering it; the changes are made
        // meanwhile, and restart and resume are where the test expects them to be applied.
        controller.pause().stop();
        ((ListPreference) settings.findPreference("set_background")).setValue("3");
        ((CheckBoxPreference) settings.findPreference("set_screen")).setChecked(false);
        ((EditTextPreference) settings.findPreference("set_delay")).setText("400");
        controller.restart().resume();
        assertEquals(R.drawable.background2, picture(main, R.id.Parent));
        assertFalse(main.findViewById(R.id.Parent).getKeepScreenOn());
        long begin = System.nanoTime();
        main.press(main.findViewById(R.id.shaker));
        // Two echo waits of 400 ms make 800 ms, and the bound of 780 leaves slack.
        assertTrue(System.nanoTime() - begin >= 780_000_000L);

        shakers.instrument = 7;
        shakers.Sensitivity = 9;
        Preference reset = settings.findPreference("set_reset");
        // The click listener is called directly, not through the preference list.
        reset.getOnPreferenceClickListener().onPreferenceClick(reset);
        idle();
        // Reset empties the stored preferences and puts instrument, effect and Sensitivity back to
        // 1, 1 and 3.
        assertTrue(prefs().getAll().isEmpty());
        assertEquals(1, shakers.instrument);
        assertEquals(1, shakers.effect);
        assertEquals(3, shakers.Sensitivity);
        assertEquals("Default settings loaded", toast());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aboutClosesAndOtherLooksForTheStoreWhereThereIsOne() throws Exception {
        shakers main = start();
        press(main, "About");
        myAbout about = next(main, myAbout.class);
        press(about, "Close");
        assertTrue(about.isFinishing());

        // With checks on, starting an intent that no activity resolves throws instead of being
        // recorded.
        shadowOf(app).checkActivities(true);  // no store app: the search resolves nowhere
        shadowOf(main).clickMenuItem(R.id.about);
        about = next(main, myAbout.class);
        press(about, "Other apps");
        assertTrue(about.isFinishing());
        assertNull(shadowOf(about).getNextStartedActivity());

        ComponentName store = new ComponentName("store", "store.Search");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        // A store activity now answers VIEW intents with the market scheme in the default
        // category, so the search resolves.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        about = Robolectric.buildActivity(myAbout.class).setup().get();
        press(about, "Other apps");
        assertEquals("market", shadowOf(about).getNextStartedActivity().getData().getScheme());
        assertTrue(about.isFinishing());
    }

    @Test
    public void menuButtonOpensTheMenuAndEachItemReachesItsScreenOrDialog() throws Exception {
        shakers main = start();
        press(main, "Menu");
        // The menu opens as its own window, and the last view the window manager holds is its
        // panel.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews();
        View panel = windows.get(windows.size() - 1);
        View row = null;
        for (String title : new String[] {"Save sample set", "Load sample set", "Record sample", "Effects",
                "About", "Settings"}) {
            ArrayList<View> found = new ArrayList<>();
            panel.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
            // Each title must appear in the panel, or get(0) throws; row ends on the last title,
            // Settings.
            row = found.get(0);
        }
        while (!(row.getParent() instanceof ListView)) row = (View) row.getParent();
        ListView list = (ListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
        assertEquals(Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Each menu item is paired with a view that its dialog must contain.
        int[][] dialogs = {{R.id.save_set, R.id.dialog_save_filename}, {R.id.load_set, R.id.dialog_load_list},
                {R.id.tone_record, R.id.dialog_box_yes}};
        for (int[] item : dialogs) {
            shadowOf(main).clickMenuItem(item[0]);
            assertNotNull(dialog().findViewById(item[1]));
            // Each dialog is closed before the next item opens its own.
            dialog().dismiss();
        }
        Object[][] screens = {{R.id.tone_effect, myEffects.class}, {R.id.about, myAbout.class}};
        for (Object[] item : screens) {
            shadowOf(main).clickMenuItem((Integer) item[0]);
            assertEquals(((Class<?>) item[1]).getName(),
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
