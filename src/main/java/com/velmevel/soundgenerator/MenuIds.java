/*
 * Holds one menu resource id, assigned once in a static initializer.
 */
package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class MenuIds
{
    public static int soundMenu;
    
    static
    {
        soundMenu = 2131492864;
    }
}
