/*
 * Holds the view ids that the dialogs and views pass to findViewById. Four come from the generated
 * R class and the rest are literal integers. The fields are public static and not final, so other
 * code can reassign them at run time, and every lookup uses whatever value is current at that
 * moment.
 */
package com.velmevel.soundgenerator;

public abstract class ResourceIds {

    public static int adContainer = 2131230804;
    public static int messageText = 2131230823;
    public static int detailText = 2131230826;
    /**
     * These four follow the generated ids; a literal value in this class finds a view only if it
     * equals the id the built resources assign.
     */
    public static int closeButtonId = R.id.close;
    public static int deleteButtonId = R.id.delete;
    public static int generator1 = 2131230883;
    public static int generator2 = 2131230884;
    public static int generator3 = 2131230885;
    public static int okButton = 2131230907;
    public static int cancelButton = 2131230908;
    public static int loadButtonId = R.id.load;
    public static int rootLayout = 2131230923;
    public static int memoryViewId = R.id.memory;
    public static int menuHelp = 2131230927;
    public static int menuLoad = 2131230928;
    public static int menuWebsite = 2131230929;
    public static int menuUpgrade = 2131230930;
    public static int menuSave = 2131230931;
    public static int doneButton = 2131230936;
    public static int infoText = 2131230951;
    public static int bodyText = 2131230966;
    public static int headlineText = 2131230969;
    public static int footerText = 2131230970;
    public static int nameInput = 2131230971;

}
