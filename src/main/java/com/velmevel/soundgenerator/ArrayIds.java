package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class ArrayIds
{
    public static int soundArray;
        
    /**
     * Must equal the packaged array resource id.
     */
    static
    {
        soundArray = 2131689636;
    }
}
