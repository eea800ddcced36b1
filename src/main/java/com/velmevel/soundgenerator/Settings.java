package com.velmevel.soundgenerator;

import android.content.Context;

/**
 * Application settings: the one Synthesizer whose voices the three panels drive and the presets
 * capture.
 */
public class Settings
{
    public Synthesizer data = null;

    /**
     * Creates the synthesizer
     */
    public void load(Context context)
    {
        data = new Synthesizer(context);
    }
}
