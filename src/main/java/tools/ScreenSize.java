package tools;

/** The state of the light-meter screen that its parts share. */
public class ScreenSize {
    public static int screenWidth, screenHeight;
    public static boolean isPremium = false;
    /** Indices into fstopValues, shutterValues and Constants.ISO_VALUES. */
    public static int apertureIndex, shutterIndex, isoIndex;
    public static int clickCount, measureCount;
    public static boolean keyTrigger, vibrate, sound;
    /** Index into Constants.TRIGGER_KEYS. */
    public static int triggerKeyIndex;
    /** "spot" or "matrix". */
    public static String meterMode = "spot";
    /** The f-stop and shutter series in use: half or third stops. */
    public static String[] fstopValues = Constants.FSTOPS_HALF;
    public static String[] shutterValues = Constants.SHUTTERS_HALF;
}
