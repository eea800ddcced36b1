package com.velmevel.soundgenerator;

/**
 * Playback manager over the shared Synthesizer that the panels' voices belong to.
 */
public class Player
{
    /**
     * This is shared with the panels, so nothing here may reset voices that another panel still
     * sounds.
     */
    public final Synthesizer synthesizer;

    public Player(Synthesizer synthesizer)
    {
        this.synthesizer = synthesizer;
    }

    /**
     * Starts the synthesizer unless it runs already: play() resets every voice, which would
     * restart the panels that are sounding.
     */
    public void start()
    {
        if (!synthesizer.isRunning())
        {
            synthesizer.play();
        }
    }

    /**
     * Leaves the synthesizer running while other panels sound; it stops by itself in
     * writeBuffers once no voice is active.
     */
    public void stop()
    {
    }
}
