package com.velmevel.soundgenerator;

/**
 * Resource ids
 */
public abstract class ResourceIds2
{
    public static int itemSpacing;
    public static int buttonHeight;
    public static int iconSize;
    public static int textSize;
    public static int dialogWidth;
    public static int dialogHeight;
    public static int memoryDialog;
    public static int saveDialogLayout;
    
    /**
     * These numbers must match the ids in the packaged resources; a mismatch inflates or reads the
     * wrong resource.
     */
    static
    {
        itemSpacing = 2131427356;
        buttonHeight = 2131427361;
        iconSize = 2131427363;
        textSize = 2131427365;
        dialogWidth = 2131427366;
        dialogHeight = 2131427367;
        memoryDialog = 2131427368;
        saveDialogLayout = 2131427377;
    }
}
