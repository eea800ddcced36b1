package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class StringIds
{
    public static int appName;
    public static int aboutText;
    public static int settingsTitle;
    public static int okLabel;
    public static int cancelLabel;
    
        
    /**
     * Values must match the packaged string resources; gaps between ids are expected.
     */
    static
    {
        appName = 2131558400;
        aboutText = 2131558401;
        settingsTitle = 2131558404;
        okLabel = 2131558405;
        cancelLabel = 2131558406;
    }
}
