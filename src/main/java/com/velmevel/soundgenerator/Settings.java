package com.velmevel.soundgenerator;

import android.content.Context;

/**
 * Application settings: the one Synthesizer whose voices the three panels drive and the presets
 * capture.
 */
public class Settings
{
    /**
     * This is null until load runs, so read it only after load(context).
     */
    public Synthesizer synthesizer = null;

    /**
     * Creates the synthesizer
     */
    public void load(Context context)
    {
        synthesizer = new Synthesizer(context);
    }
}
