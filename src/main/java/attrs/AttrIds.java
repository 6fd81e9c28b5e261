/*
 * Holds one int constant per attribute name and has no behaviour of its own.
 */
package attrs;

/**
 * Every field is a static final int set from a literal, which makes each one a compile-time
 * constant. Code that uses them takes the value directly, so a number changed here only takes
 * effect once that code is built again.
 */
public abstract class AttrIds {
    public static final int alpha = 2130968622;
    public static final int font = 2130969086;
    public static final int fontProviderAuthority = 2130969088;
    public static final int fontProviderCerts = 2130969089;
    public static final int fontProviderFetchStrategy = 2130969090;
    public static final int fontProviderFetchTimeout = 2130969091;
    public static final int fontProviderPackage = 2130969092;
    public static final int fontProviderQuery = 2130969093;
    public static final int fontProviderSystemFontFamily = 2130969094;
    public static final int fontStyle = 2130969095;
    public static final int fontVariationSettings = 2130969096;
    public static final int fontWeight = 2130969097;
    public static final int lStar = 2130969192;
    public static final int nestedScrollViewStyle = 2130969429;
    public static final int queryPatterns = 2130969489;
    public static final int shortcutMatchRequired = 2130969537;
    public static final int ttcIndex = 2130969788;
}
