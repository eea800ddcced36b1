package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class ColorIds
{
    public static int upgradeTitle;
    public static int loadTitle;
    public static int helpTitle;
    
    /**
     * Each id must match a packaged string resource.
     */
    static
    {
        upgradeTitle = 2131623964;
        loadTitle = 2131623989;
        helpTitle = 2131624005;
    }
}
