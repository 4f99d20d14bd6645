package unnamed;
// SKELETON: replaced by the real implementation
public final class EditorSettings {
    public static boolean importPath, importAccessFlags, importMaxStack, importExceptions, recomputeMaxes;
    public static boolean showOffsets, overlayEnabled, showBytes, showLabels, showTouchBar;
    public static int overlayAlpha, overlayRgb, touchBarHeight = 30, selectedOpcode;
    public static String searchText = "", replaceText = "", lineInput = "", defaultPath = "", lastName = "", savedPath = "", configText = "";
    public static void load() { }
    public static void save() { }
}
