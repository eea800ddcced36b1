/*
 * Keeps a list of named presets in memory, each holding the settings of three synthesizer voices,
 * and stores them in a private text file with one value per line. save captures voices 0 to 2 into
 * the preset of the same name, ignoring case, or appends a new one, and touches only memory;
 * persist then rewrites the whole file, and load replaces the list with the file's contents. The
 * file starts with the preset count, then each preset's name line followed by three blocks of
 * seven values, so the read and write orders in Preset and PresetValues must match line for line.
 */
package com.velmevel.soundgenerator;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class PresetStore {

    public static class Preset {
        protected String name = null;
        protected PresetValues firstValues = new PresetValues();
        protected PresetValues secondValues = new PresetValues();
        protected PresetValues thirdValues = new PresetValues();

        public Preset() {
            this.name = null;
        }

        /**
         * Copies every field into the oscillator and hands the enabled flag to setActive together
         * with the synthesizer's current position rather than setting it directly.
         */
        private void applyValues(Synthesizer.Oscillator oscillator, PresetValues presetValues, Synthesizer synthesizer) {
            oscillator.frequency = presetValues.frequency;
            oscillator.waveform = presetValues.waveform;
            // captureValues mirrors these, so a save followed by a load round-trips.
            oscillator.rightGain = presetValues.rightGain;
            oscillator.leftGain = presetValues.leftGain;
            oscillator.volume = presetValues.volume;
            oscillator.distortion = presetValues.distortion;
            oscillator.setActive(presetValues.enabled, synthesizer.getPosition());
        }

        private void captureValues(Synthesizer.Oscillator oscillator, PresetValues presetValues) {
            presetValues.frequency = oscillator.frequency;
            presetValues.waveform = oscillator.waveform;
            presetValues.enabled = oscillator.active;
            presetValues.rightGain = oscillator.rightGain;
            presetValues.leftGain = oscillator.leftGain;
            presetValues.volume = oscillator.volume;
            presetValues.distortion = oscillator.distortion;
        }

        public void applyFirst(Synthesizer.Oscillator oscillator, Synthesizer synthesizer) {
            if (synthesizer == null || oscillator == null) {
                return;
            }
            applyValues(oscillator, firstValues, synthesizer);
        }

        public void applySecond(Synthesizer.Oscillator oscillator, Synthesizer synthesizer) {
            if (synthesizer == null || oscillator == null) {
                return;
            }
            applyValues(oscillator, secondValues, synthesizer);
        }

        public void applyThird(Synthesizer.Oscillator oscillator, Synthesizer synthesizer) {
            if (synthesizer == null || oscillator == null) {
                return;
            }
            applyValues(oscillator, thirdValues, synthesizer);
        }

        public void load(BufferedReader bufferedReader) throws IOException {
            if (bufferedReader == null) {
                return;
            }
            // At end of file the name reads as null and each value falls back to its default, so a
            // count larger than the stored presets yields default presets.
            this.name = bufferedReader.readLine();
            this.firstValues.load(bufferedReader);
            this.secondValues.load(bufferedReader);
            this.thirdValues.load(bufferedReader);
        }

        public void captureFirst(Synthesizer.Oscillator oscillator) {
            if (oscillator == null) {
                return;
            }
            captureValues(oscillator, this.firstValues);
        }

        public void captureSecond(Synthesizer.Oscillator oscillator) {
            if (oscillator == null) {
                return;
            }
            captureValues(oscillator, this.secondValues);
        }

        public void captureThird(Synthesizer.Oscillator oscillator) {
            if (oscillator == null) {
                return;
            }
            captureValues(oscillator, this.thirdValues);
        }

        public void save(OutputStreamWriter outputStreamWriter) throws IOException {
            if (outputStreamWriter == null) {
                return;
            }
            // A null name is written as an empty line, which loads back as an empty name, not
            // null.
            if (this.name != null) {
                outputStreamWriter.write(this.name);
            }
            outputStreamWriter.write("\n");
            this.firstValues.save(outputStreamWriter);
            this.secondValues.save(outputStreamWriter);
            this.thirdValues.save(outputStreamWriter);
        }
    }

    /**
     * Field defaults match the defaults load uses for missing or unparsable lines, so a fresh
     * value block and one read from a cut file agree.
     */
    public static class PresetValues {
        public int waveform = 0;
        public double frequency = 200.0d;
        public double volume = 0.5d;
        public double rightGain = 1.0d;
        public double leftGain = 1.0d;
        public double distortion = 0.0d;
        public boolean enabled = false;

        public void load(BufferedReader bufferedReader) throws IOException {
            if (bufferedReader == null) {
                return;
            }
            // Seven lines in fixed order: waveform, frequency, volume, right gain, left gain,
            // distortion and the enabled flag, which is true for any nonzero integer and false for
            // 0 or text that does not parse.
            this.waveform = PresetStore.readInt(bufferedReader, 0);
            this.frequency = PresetStore.readDouble(bufferedReader, 200.0d);
            this.volume = PresetStore.readDouble(bufferedReader, 0.5d);
            this.rightGain = PresetStore.readDouble(bufferedReader, 1.0d);
            this.leftGain = PresetStore.readDouble(bufferedReader, 1.0d);
            this.distortion = PresetStore.readDouble(bufferedReader, 0.0d);
            if (PresetStore.readInt(bufferedReader, 0) == 0) {
                this.enabled = false;
            } else {
                this.enabled = true;
            }
        }

        /**
         * Writes the same seven lines load reads, with the enabled flag as 1 or 0.
         */
        public void save(OutputStreamWriter outputStreamWriter) throws IOException {
            if (outputStreamWriter == null) {
                return;
            }
            PresetStore.writeInt(outputStreamWriter, this.waveform);
            PresetStore.writeDouble(outputStreamWriter, this.frequency);
            PresetStore.writeDouble(outputStreamWriter, this.volume);
            PresetStore.writeDouble(outputStreamWriter, this.rightGain);
            PresetStore.writeDouble(outputStreamWriter, this.leftGain);
            PresetStore.writeDouble(outputStreamWriter, this.distortion);
            if (this.enabled) {
                PresetStore.writeInt(outputStreamWriter, 1);
            } else {
                PresetStore.writeInt(outputStreamWriter, 0);
            }
        }
    }

    /**
     * Kept in insertion order; indices from indexOf, get and remove refer to this order, and
     * removing shifts later presets down by one.
     */
    private ArrayList<Preset> presets = new ArrayList<>();

    private InputStream openSettingsInput(Context context) throws FileNotFoundException {
        return context.openFileInput("memory.snd");
    }

    /**
     * The old file is deleted first, and a failed delete is ignored since MODE_PRIVATE output
     * starts the file empty anyway.
     */
    private OutputStream openSettingsOutput(Context context) throws FileNotFoundException {
        try {
            context.deleteFile("memory.snd");
        } catch (Throwable ignored) {
            // Ignore
        }
        return context.openFileOutput("memory.snd", Context.MODE_PRIVATE);
    }

    /**
     * Reads one line and parses it, returning the default for text that is not a number, such as
     * "abc"; read errors from the reader still propagate.
     */
    protected static double readDouble(BufferedReader bufferedReader, double defaultValue) throws IOException {
        String line = bufferedReader.readLine();
        if (line == null) {
            // A missing line, as at the end of a cut file, reads as the default like an
            // unparsable one.
            return defaultValue;
        }
        try {
            return Double.parseDouble(line);
        } catch (Throwable ignored) {
            // Ignore
        }
        return defaultValue;
    }

    protected static int readInt(BufferedReader bufferedReader, int defaultValue) throws IOException {
        String line = bufferedReader.readLine();
        if (line == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(line);
        } catch (Throwable ignored) {
            // Ignore
        }
        return defaultValue;
    }

    /**
     * String.valueOf writes doubles in a locale-independent form, such as 200.0, that parseDouble
     * reads back to the same value.
     */
    protected static void writeDouble(OutputStreamWriter outputStreamWriter, double value) throws IOException {
        outputStreamWriter.write(String.valueOf(value));
        outputStreamWriter.write("\n");
    }

    protected static void writeInt(OutputStreamWriter outputStreamWriter, int value) throws IOException {
        outputStreamWriter.write(String.valueOf(value));
        outputStreamWriter.write("\n");
    }

    public void clear() {
        this.presets.clear();
    }

    public boolean remove(int index) {
        // Out-of-range indices, including negative ones, return false and leave the list
        // unchanged.
        if (index < 0 || this.presets == null || index >= this.presets.size()) {
            return false;
        }
        this.presets.remove(index);
        return true;
    }

    public Preset get(int index) {
        if (index < 0 || this.presets == null || index >= this.presets.size()) {
            return null;
        }
        return this.presets.get(index);
    }

    /**
     * Returns the first preset whose name equals the given one after lowercasing both, so "Bass"
     * finds "bass"; presets with a null name never match, and a null argument throws.
     */
    public int indexOf(String name) {
        if (this.presets == null) {
            return -1;
        }
        int size = this.presets.size();
        int index = 0;
        name = name.toLowerCase();
        while (index < size) {
            Preset preset = this.presets.get(index);
            if (!(preset == null || preset.name == null || preset.name.toLowerCase().compareTo(name) != 0)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public int size() {
        return this.presets == null ? 0 : this.presets.size();
    }

    /**
     * The list is cleared before reading, so a missing file leaves it empty and a failure partway
     * keeps the presets read so far; errors are printed, not thrown.
     */
    public void load(Context context) {
        try {
            clear();
            InputStream input = openSettingsInput(context);
            InputStreamReader inputStreamReader = new InputStreamReader(input);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                // A missing or unparsable count reads as 0, and a negative one loads nothing.
                int count = readInt(bufferedReader, 0);
                for (int i = 0; i < count; i++) {
                    Preset preset = new Preset();
                    preset.load(bufferedReader);
                    this.presets.add(preset);
                }
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    public boolean save(String name, Synthesizer synthesizer) {
        boolean isNew;
        if (name == null) {
            return false;
        }
        if (synthesizer == null) {
            return false;
        }
        try {
            Preset preset;
            // An existing preset with the same name, in any case, is overwritten in place and
            // takes the new spelling of the name; otherwise a new one is appended at the end.
            int existingIndex = indexOf(name);
            if (existingIndex >= 0) {
                preset = get(existingIndex);
                isNew = false;
            } else {
                preset = null;
                isNew = true;
            }
            if (preset == null) {
                preset = new Preset();
                isNew = true;
            }
            preset.name = name;
            // Captures voices 0, 1 and 2 into the first, second and third blocks; a null voice
            // leaves its block as it was, so a new preset keeps defaults there.
            preset.captureFirst(synthesizer.getVoice(0));
            preset.captureSecond(synthesizer.getVoice(1));
            preset.captureThird(synthesizer.getVoice(2));
            if (isNew) {
                this.presets.add(preset);
            }
            // Changes stay in memory until persist is called.
            return true;
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the count and then every preset in list order; the file is deleted before writing, so
     * a failure partway leaves a cut file, which load reads with defaults for the missing lines.
     */
    public boolean persist(Context context) {
        try {
            OutputStream output = openSettingsOutput(context);
            if (output == null) {
                return false;
            }
            int size = this.presets.size();
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStreamWriter = new OutputStreamWriter(output);
                writeInt(outputStreamWriter, size);
                int i = 0;
                while (true) {
                    if (i < size) {
                        this.presets.get(i).save(outputStreamWriter);
                        i++;
                    } else {
                        // Returning inside the try still runs the finally block, which flushes and
                        // closes the writer before the method ends.
                        return true;
                    }
                }
            } finally {
                outputStreamWriter.flush();
                outputStreamWriter.close();
                output.close();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            return false;
        }
    }
}
