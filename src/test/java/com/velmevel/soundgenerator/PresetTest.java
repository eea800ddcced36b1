/*
 * Tests presets end to end under Robolectric. The UI tests start the activity through AppStarter,
 * use the Save and Load menu items and their dialogs, and check the toasts and the memory.snd file
 * in the app's files directory. That file has a count line, then for each preset a name line and
 * seven lines for each of three voices, so one preset takes 23 lines. Other tests write the file's
 * text directly and load it into a PresetStore to check parsing, defaults and case-insensitive
 * lookup. The helpers call AppStarter.settle after each click, so billing's thread and the main
 * looper are done before anything is asserted.
 */
package com.velmevel.soundgenerator;

import static com.velmevel.soundgenerator.AppStarter.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Presets saved, overwritten, loaded and deleted through the menu and the dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class PresetTest {

    /**
     * The test compares with assertEquals, so this must match the toast text character for
     * character.
     */
    private static final String INVALID_NAME = "Invalid name or empty name. Avaid symbols * ? ( ) . ";

    /**
     * Opens the save dialog from the menu, types the name and presses the positive button. The
     * dialog is found as the latest AlertDialog, so no other alert may open between the click and
     * the lookup.
     */
    private static void save(SoundGenerator app, String name) {
        shadowOf(app).clickMenuItem(ResourceIds.menuSave);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(ResourceIds.nameInput)).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStarter.settle();
    }

    /**
     * Presses OK or Cancel on whichever dialog opened last, which in these tests is the overwrite
     * or delete confirmation.
     */
    private static void confirm(boolean ok) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(ok ? ResourceIds.okButton : ResourceIds.cancelButton).performClick();
        AppStarter.settle();
    }

    /**
     * Index 0 of the result is the count line and index 1 is the first preset's name.
     */
    private static List<String> memoryFile(SoundGenerator app) throws Exception {
        return Files.readAllLines(new File(app.getFilesDir(), "memory.snd").toPath(), StandardCharsets.UTF_8);
    }

    /**
     * Casts whatever dialog opened last, so any other dialog on top makes the cast fail.
     */
    private static MemoryDialog openLoad(SoundGenerator app) {
        shadowOf(app).clickMenuItem(ResourceIds.menuLoad);
        AppStarter.settle();
        return (MemoryDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Taps the horizontal centre of the given row. For row 1 the y is bounds.top plus 1.5 row
     * heights. The offset does not add scrollY.
     */
    private static void selectRow(MemoryDialog dialog, int row) {
        MemoryView view = dialog.getMemoryView();
        ScrollableList list = view.controller;
        tap(view, list.bounds.centerX(), list.bounds.top + list.rowHeight * row + list.rowHeight / 2f);
    }

    @Test
    public void saveStoresTheThreeVoicesUnderTheName() throws Exception {
        SoundGenerator app = AppStarter.start().get();
        app.getGeneratorView1().setFrequency(330.0);
        save(app, "Bass line");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        List<String> lines = memoryFile(app);
        // The file holds one count line, one name line and seven lines for each of three voices:
        // 23 lines in all.
        assertEquals(1 + 1 + 3 * 7, lines.size());
        assertEquals("1", lines.get(0));
        assertEquals("Bass line", lines.get(1));
        assertEquals("220.0", lines.get(3));
        assertEquals("330.0", lines.get(10));
    }

    @Test
    public void invalidNamesAreRefusedAndNothingIsStored() {
        SoundGenerator app = AppStarter.start().get();
        // Each name is refused: the empty name, names with *, ?, ., ( or ), a tab, a newline, and
        // a name of 22 characters.
        String[] names = {"", "a*b", "a?b", "a.b", "a(b", "a)b", "a\tb", "a\nb", "abcdefghijklmnopqrstuv"};
        for (String name : names) {
            ShadowToast.reset();
            save(app, name);
            // The name is the assertion message, so a failure shows which input got through.
            assertEquals(name, INVALID_NAME, ShadowToast.getTextOfLatestToast());
        }
        // No refused name may create the file.
        assertFalse(new File(app.getFilesDir(), "memory.snd").exists());
        // A name of twenty-one characters is still accepted, one character under the refused
        // length.
        save(app, "abcdefghijklmnopqrstu");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anExistingNameIsOverwrittenOnlyAfterConfirmation() throws Exception {
        SoundGenerator app = AppStarter.start().get();
        save(app, "Bass");
        app.getGeneratorView().setFrequency(440.0);
        ShadowToast.reset();

        // This name differs from the stored one only in case, so it counts as existing and a
        // confirmation opens instead of a save.
        save(app, "BASS");
        // Cancelling neither toasts nor writes: the file keeps 220.0, although the panel now holds
        // 440.0.
        confirm(false);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals("220.0", memoryFile(app).get(3));

        save(app, "bass");
        confirm(true);
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        List<String> lines = memoryFile(app);
        // The count stays at 1, so the overwrite replaced the preset rather than adding a second
        // one.
        assertEquals("1", lines.get(0));
        assertEquals("440.0", lines.get(3));
    }

    /** Writes a memory file that holds twenty presets, as many as it may. */
    private static void fillMemory() throws Exception {
        // Each preset is a name line plus 21 zero lines, the seven values for each of three
        // voices.
        StringBuilder file = new StringBuilder("20\n");
        for (int i = 0; i < 20; i++) {
            file.append("preset ").append(i).append('\n');
            for (int line = 0; line < 21; line++) {
                file.append("0\n");
            }
        }
        // The file is written before the activity starts, so the app finds it already full.
        File memory = new File(RuntimeEnvironment.getApplication().getFilesDir(), "memory.snd");
        Files.write(memory.toPath(), file.toString().getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void aFullMemoryRefusesToSave() throws Exception {
        fillMemory();
        SoundGenerator app = AppStarter.start().get();
        // Kept so the check below can show that no new save dialog opened.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(app).clickMenuItem(ResourceIds.menuSave);
        assertEquals("Memory is full!", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loadListsNamesSortedAndSetsAllThreeVoicesFromTheSelectedOne() {
        SoundGenerator app = AppStarter.start().get();
        // The first panel gets 500 Hz with waveform 2 for Zeta, then 300 Hz with waveform 1 for
        // alpha, so the loaded values show which preset was applied.
        app.getGeneratorView().setFrequency(500.0);
        app.getGeneratorView().onSelected(2);
        save(app, "Zeta");
        app.getGeneratorView().setFrequency(300.0);
        app.getGeneratorView().onSelected(1);
        save(app, "alpha");

        // The next start reads what this one stored.
        SoundGenerator next = AppStarter.start().get();
        assertNotSame(app, next);
        MemoryDialog dialog = openLoad(next);
        // Load with no row selected does nothing: the dialog stays open and the selection stays at
        // -1.
        dialog.getLoadButton().performClick();
        assertTrue(dialog.isShowing());
        assertEquals(-1, dialog.getMemoryView().getSelectedSlotIndex());

        // The rows read alpha, then Zeta. Zeta was stored first, so it is slot 0 although it is
        // shown at row 1.
        selectRow(dialog, 1);
        // Rows are sorted ignoring case; the selection names the store's slot.
        assertEquals(0, dialog.getMemoryView().getSelectedSlotIndex());
        dialog.getLoadButton().performClick();
        AppStarter.settle();
        assertEquals("\"Zeta\" was loaded", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        Synthesizer.Oscillator voice = next.getGeneratorView().getVoice();
        assertEquals(500.0, voice.frequency, 1e-9);
        assertEquals(2, voice.waveform);
        // The picker keeps its selection in a private field, read here by reflection to show that
        // the panel's control followed the loaded voice.
        assertEquals(2, AppStarter.field(next.getGeneratorView().waveformPicker, "selected"));
        // Zeta's third voice was never changed, so it brings back the default 220.0.
        assertEquals(220.0, next.getGeneratorView2().getVoice().frequency, 1e-9);
    }

    @Test
    public void deleteRemovesThePresetFromTheListAndTheFileAfterConfirmation() throws Exception {
        SoundGenerator app = AppStarter.start().get();
        save(app, "first");
        save(app, "second");
        MemoryDialog dialog = openLoad(app);
        // The rows sort as first, second, so row 0 selects first.
        selectRow(dialog, 0);
        dialog.getDeleteButton().performClick();
        AppStarter.settle();
        // Cancel keeps both presets, and the count line stays at 2.
        confirm(false);
        assertEquals("2", memoryFile(app).get(0));

        // The selection made before the cancelled delete still holds, so this Delete removes
        // first.
        dialog.getDeleteButton().performClick();
        AppStarter.settle();
        confirm(true);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        List<String> lines = memoryFile(app);
        assertEquals("1", lines.get(0));
        assertEquals("second", lines.get(1));
        // The deleted row's selection does not pass to the row that took its place.
        assertEquals(-1, dialog.getMemoryView().getSelectedSlotIndex());
        // Row 0 now shows second.
        selectRow(dialog, 0);
        dialog.getLoadButton().performClick();
        assertEquals("\"second\" was loaded", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFlungListScrollsOnTheUiThread() throws Exception {
        // Twenty presets make the list longer than its view, so it has room to scroll.
        fillMemory();
        MemoryDialog dialog = openLoad(AppStarter.start().get());
        MemoryView view = dialog.getMemoryView();
        ScrollableList list = view.controller;
        int x = list.bounds.centerX();
        // The drag starts one row above the bottom, so it stays inside the list while it moves
        // upward.
        int y = list.bounds.bottom - list.rowHeight;
        long start = SystemClock.uptimeMillis();
        // Down, two moves and up, 10 ms apart and 30 px higher each time: a 90 px drag in 30 ms,
        // which leaves the list moving after release.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, actions[i], x, y - 30 * i, 0));
        }
        int released = list.scrollY;
        assertTrue(released > 0);

        // Both the shadow clock and real time move on, yet scrollY stays put. It changes only once
        // the main looper is idled, so the fling's steps run there and not on a thread of their
        // own.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Thread.sleep(100);
        assertEquals(released, list.scrollY);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(list.scrollY > released);
        // Stops the fling, so it posts no more steps after the test ends.
        list.stopScroll();
    }

    /**
     * Replaces memory.snd with the given text and loads it into a new PresetStore, without
     * starting the activity.
     */
    private static PresetStore storeFromFile(String text) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Files.write(new File(context.getFilesDir(), "memory.snd").toPath(), text.getBytes(StandardCharsets.UTF_8));
        PresetStore store = new PresetStore();
        store.load(context);
        return store;
    }

    @Test
    public void storeRoundTripsEveryVoiceSettingAndMatchesNamesIgnoringCase() {
        Context context = RuntimeEnvironment.getApplication();
        Synthesizer synthesizer = new Synthesizer(context);
        // Voice 2 is the third voice, the one applyThird fills later.
        Synthesizer.Oscillator voice = synthesizer.getVoice(2);
        voice.setFrequency(123.4);
        voice.setWaveform(1);
        voice.setVolume(0.3);
        voice.setDistortion(0.7);
        // leftGain is set on the field directly. rightGain keeps its default, which is checked as
        // 1.0 after the round trip.
        voice.leftGain = 0.5;
        voice.setActive(true, 0);
        PresetStore store = new PresetStore();
        // save adds the preset to the store and persist writes the file; both return true on
        // success.
        assertTrue(store.save("Lead", synthesizer));
        assertTrue(store.persist(context));

        PresetStore loaded = new PresetStore();
        loaded.load(context);
        assertEquals(1, loaded.size());
        // indexOf matches whole names and ignores case: lEAD finds Lead at 0, while the prefix Lea
        // finds nothing.
        assertEquals(0, loaded.indexOf("lEAD"));
        assertEquals(-1, loaded.indexOf("Lea"));
        Synthesizer other = new Synthesizer(context);
        // applyThird writes the third stored voice onto the given voice. Voice 0 of the other
        // synthesizer stays inactive.
        loaded.get(0).applyThird(other.getVoice(2), other);
        Synthesizer.Oscillator copy = other.getVoice(2);
        assertEquals(123.4, copy.frequency, 0);
        assertEquals(1, copy.waveform);
        assertEquals(0.3, copy.getVolume(), 0);
        assertEquals(0.7, copy.getDistortion(), 0);
        assertEquals(0.5, copy.leftGain, 0);
        assertEquals(1.0, copy.rightGain, 0);
        assertTrue(copy.active);
        assertFalse(other.getVoice(0).active);
    }

    @Test
    public void theCountLineDecidesHowManyPresetsAreRead() throws Exception {
        // A record is a name line followed by 21 value lines, seven for each of three voices.
        String record = "name\n0\n200.0\n0.5\n1.0\n1.0\n0.0\n0\n0\n200.0\n0.5\n1.0\n1.0\n0.0\n0\n0\n200.0\n0.5\n1.0\n1.0\n0.0\n0\n";
        // Two records follow a count of 1, and only one of them is read.
        assertEquals(1, storeFromFile("1\n" + record + record).size());
        // A count line that does not parse reads as no presets.
        assertEquals(0, storeFromFile("zero\n" + record).size());
    }

    @Test
    public void unparsableAndMissingLinesTakeDefaults() throws Exception {
        // In the first voice, x, abc and ? do not parse, so waveform, frequency and volume fall
        // back to 0, 200.0 and 0.5. The following 0.5, 0.25 and 1 are read as they stand. The file
        // ends there, so the second voice takes its defaults.
        PresetStore store = storeFromFile("1\nodd\nx\nabc\n?\n0.5\n1.0\n0.25\n1\n");
        PresetStore.PresetValues first = store.get(0).firstValues;
        assertEquals(0, first.waveform);
        assertEquals(200.0, first.frequency, 0);
        assertEquals(0.5, first.volume, 0);
        assertEquals(0.5, first.rightGain, 0);
        assertEquals(0.25, first.distortion, 0);
        // A 1 on the enabled line reads as true.
        assertTrue(first.enabled);
        PresetStore.PresetValues second = store.get(0).secondValues;
        assertEquals(200.0, second.frequency, 0);
        assertEquals(0.5, second.volume, 0);
        assertEquals(1.0, second.leftGain, 0);
        // A missing enabled line reads as false.
        assertFalse(second.enabled);
    }
}
