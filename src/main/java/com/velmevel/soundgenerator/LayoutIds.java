/*
 * Holds layout resource ids in public static int fields, which the static initializer below sets
 * once, when the class is first used.
 */
package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class LayoutIds
{
    public static int aboutDialog;
    public static int confirmDialog;
    public static int upgradeDialog;
    public static int main;
    public static int mainLandscape;
    public static int mainPortrait;
    public static int memoryDialog;
    public static int saveDialogLayout;
    
    /**
     * The fields are not final, so other code can reassign them after this block runs.
     */
    static
    {
        aboutDialog = 2131427356;
        confirmDialog = 2131427361;
        upgradeDialog = 2131427363;
        main = 2131427365;
        mainLandscape = 2131427366;
        mainPortrait = 2131427367;
        memoryDialog = 2131427368;
        saveDialogLayout = 2131427377;
    }
}
