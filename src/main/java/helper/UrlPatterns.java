/*
 * Seven precompiled patterns, each matching from the start of a link through the first occurrence
 * of one path prefix on the applinks.example host.
 */
package helper;

import java.util.regex.Pattern;

// The app-link prefixes MainActivity.handleDeepLink splits on: split(link)[1] is everything after the first prefix.
public class UrlPatterns {
    public static Pattern referralPattern = Pattern.compile("^.*?applinks\\.example/referralurl/");
    public static Pattern sharePattern = Pattern.compile("^.*?applinks\\.example/share/");
    public static Pattern categoryPattern = Pattern.compile("^.*?applinks\\.example/category/");
    public static Pattern articlePattern = Pattern.compile("^.*?applinks\\.example/article/");
    public static Pattern openUrlPattern = Pattern.compile("^.*?applinks\\.example/openurl/");
    /**
     * The closing "/" keeps "openurl/", "openurl2/" and "openurlexternally/" from matching one
     * another.
     */
    public static Pattern openUrl2Pattern = Pattern.compile("^.*?applinks\\.example/openurl2/");
    public static Pattern openUrlExternallyPattern = Pattern.compile("^.*?applinks\\.example/openurlexternally/");
}
