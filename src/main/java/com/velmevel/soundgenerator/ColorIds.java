package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class ColorIds
{
    public static int textColor;
    public static int backgroundColor;
    public static int accentColor;
    
    /**
     * Each id must match a packaged color resource.
     */
    static
    {
        textColor = 2131623964;
        backgroundColor = 2131623989;
        accentColor = 2131624005;
    }
}
