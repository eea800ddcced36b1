package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class StringIds
{
    public static int aboutHead;
    public static int aboutBody;
    public static int upgradeInfo;
    public static int upgradeBody;
    public static int upgradeFooter;
    
        
    /**
     * Values must match the packaged raw resources; gaps between ids are expected.
     */
    static
    {
        aboutHead = 2131558400;
        aboutBody = 2131558401;
        upgradeInfo = 2131558404;
        upgradeBody = 2131558405;
        upgradeFooter = 2131558406;
    }
}
