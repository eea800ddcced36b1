package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class ArrayIds
{
    public static int dialogTheme;
        
    /**
     * Must equal the packaged style resource id.
     */
    static
    {
        dialogTheme = 2131689636;
    }
}
