/*
 * Holds app-wide addresses and constants. The API base is read from the bibleread.api system
 * property, with a built-in default. Every endpoint string is built by joining that base with a
 * path name when the class loads. Later changes to the property, or to Api, do not reach the
 * endpoint fields already built. The remaining fields are site pages, store links built from
 * AppId, two key names and two delay values.
 */
package ted.android.bibleread.tool;

public class Config{
    /**
     * Declared before the endpoints, so it is set when their initializers run in textual order.
     */
    private static String Api = System.getProperty("bibleread.api", "https://reader.example/rest/api/");

    //app ID
    public static String AppId = "ted.android.bibleread";

    //web
    public static String web = "http://reader.example";
    /**
     * Built from web at load time. Reassigning web later leaves this unchanged.
     */
    public static String live = web + "/live";
    /**
     * The same store page as a web address and as a market: scheme address, both ending with
     * AppId.
     */
    public static String googlePlay = "https://play.google.com/store/apps/details?id=" + AppId;
    public static String googlePlayApp = "market://details?id=" + AppId;
    public static String serviceWeb = "http://info.example/service.htm";
    public static String privacyWeb = "http://info.example/privacy.htm";
    public static String facebook = "https://www.facebook.com/ExamplePage";

    //API
    public static String regUser = Api + "regUser";
    public static String ansPwd = Api + "ansPwd";
    public static String askPwd = Api + "askPwd";
    public static String loginUser = Api + "loginUser";
    public static String conUs = Api + "conUs";
    public static String rdPlan = Api + "rdPlan";
    public static String rdPlan1 = Api + "rdPlan1";
    public static String rdPlan2 = Api + "rdPlan2";
    public static String rdPlan3 = Api + "rdPlan3";
    public static String rdPlan4 = Api + "rdPlan4";
    public static String anaPlan = Api + "anaPlan";
    public static String syncPlan = Api + "syncPlan";
    public static String syncPlan1 = Api + "syncPlan1";
    public static String syncPlan2 = Api + "syncPlan2";
    public static String syncPlan3 = Api + "syncPlan3";
    public static String syncPlan4 = Api + "syncPlan4";
    public static String startPlan1 = Api + "startPlan1";
    public static String startPlan2 = Api + "startPlan2";
    public static String startPlan3 = Api + "startPlan3";
    public static String startPlan4 = Api + "startPlan4";
    public static String clrPlan = Api + "clrPlan";
    public static String anaInstall = Api + "anaInstall";

    /**
     * These key names match their own text.
     */
    public static String day_no = "day_no";
    public static String ch_no = "ch_no";

    /**
     * Plain int values with no unit stated here.
     */
    public static int DELAY_TIME = 2000;
    public static int READ_DELAY_TIME = 3000;
}
