/*
 * Holds the app's settings as static fields, filled from SharedPreferences by load(Context) and
 * written back by save(). load first looks at an older preferences file, and if it holds a
 * positive launch counter, reads a subset of values from that file's keys and then clears it.
 * Everything else is read from the v2 file, which is also where save writes. Migrated values
 * therefore reach the v2 file only once save runs. load must run before save, because only load
 * assigns prefs. After reading, an unknown background name resets the theme values, and
 * firstLaunch is moved back to the package install time when that is earlier.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.util.Log;

import com.raldanex.pearbible.asv.lite.R;

public class AppPrefs {

    public static long firstLaunch;
    public static long lastBackup;
    public static int animation;
    public static boolean doNotShowDeleteFromGroups;
    public static boolean keepScreenOn;
    /**
     * Points at the v2 store once load finishes, since it is reassigned there after the old file
     * is handled. save writes through it, so it is null and unusable until load has run.
     */
    private static SharedPreferences prefs;
    public static String curDbName;
    public static long recUid;
    public static int fontSize;

    public static long launchCounterForever;

    public static long rateusLaunchCounter;
    public static long rateusLaunchDelta;
    public static String fontFace;

    /**
     * Boxed Boolean. load always assigns it from getBoolean, and save unboxes it in putBoolean, so
     * setting it to null elsewhere would make save throw.
     */
    public static Boolean fontBold;
    public static boolean dontShowBuyAlert;
    public static boolean lockClick;
    public static boolean dontShowDeleteAlert;
    public static int targetDays;

    public static boolean rateusSucessfulClick;
    public static long lastSucessfulDownloadDate;
    public static boolean crossSucessfulClick;


    public static long lastShowUpdateDate;
    public static long lastShowCrossDate;
    public static long lastShowBuyDate;
    public static long lastShowRateusDate;
    public static long lastShowDeveloperDate;
    public static int lastShowedCrossId;
    public static int lastShowedSaleId;
    public static int lastShowedNotifySaleId;
    public static int lastShowedAlertId;

    public static int curVersion;
    public static int showBuyEvery;
    public static int showUpdateEvery;
    public static int downloadEvery;
    public static long prevInterstitialShowed;
    public static long prevInterstitialLoaded;
    /**
     * -1 means no stored position. Values migrated from the old file are shifted down by one; see
     * the adjustment in load.
     */
    public static int lastVerseIndex;
    public static int showCrossAfterDays;
    public static int showSaleAfterDays;
    public static int showCrossEveryStandard;
    public static int showCrossEveryIfSucessful;
    public static int showUpdateAfterDays;
    public static int showBuyAfterDays;

    public static boolean dontShowCross;
    public static boolean dontShowSale;
    public static boolean dontShowUpdate;
    public static String background;
    public static float backgroundBrightness;
    public static float backgroundContrast;
    public static float backgroundHue;
    public static int backgroundSaturation;
    public static float fontBrightness;

    public static float lineSpacing;
    public static float verseInterval;
    public static long sortType;
    public static long sortByNameType;
    public static long sortByDateType;
    public static long verseNumStyle;
    public static boolean lastPurchaseState;


    public static boolean showSearchOptions;
    public static boolean searchOptionsCurrentSelected;
    public static boolean searchOptionsOldTestamentSelected;
    public static boolean searchOptionsNewTestamentSelected;
    public static int sortTypeSearch;
    public static int showMessageLockCounter;
    public static boolean rewardedFont;
    public static boolean rewardedBackground;
    public static boolean rewardedSearch;
    public static long rewardedBannerLastShowed;

    /**
     * Eight user colors indexed like presetColors and stored under prefsColor_0 through
     * prefsColor_7. A slot missing from the store falls back to the preset at the same index.
     */
    public static int[] userColors = new int[8];

    /**
     * Returns the first index whose element equals value ignoring case, or -1 when nothing matches
     * or the array is empty. A null value never matches, while a null element makes the call
     * throw. load uses it to check the stored background name against a resource array.
     */
    public static int indexOfIgnoreCase(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i].equalsIgnoreCase(value))
                return i;
        }
        return -1;
    }

    /**
     * Default colors for userColors, matched by index. Each is parsed once when the class is
     * initialised, so they are ready before load reads the color keys.
     */
    public static int[] presetColors = new int[]{
            Color.parseColor("#ffffff"),
            Color.parseColor("#9d1f00"),
            Color.parseColor("#056700"),
            Color.parseColor("#09619a"),
            Color.parseColor("#f8de06"),
            Color.parseColor("#f689c9"),
            Color.parseColor("#77de77"),
            Color.parseColor("#19dbe5")};

    /**
     * Fills every static field, first from the old file when it qualifies and then from v2. Only
     * the curDbName through keepScreenOn group is taken from the old file. All other fields always
     * come from v2, with the defaults shown when a key is absent.
     */
    public static void load(Context context) {

        boolean migratedOldPrefs = false;
        // Opens the old file first so its values can be migrated before the v2 file is read.
        prefs = context.getSharedPreferences("PearBiblePrefs", Context.MODE_PRIVATE);
        if (prefs != null) {
            long oldLaunchCounter = prefs.getLong("prefsLaunchCounterForever", 0);
            // A positive lifetime launch counter is the only sign that the old file holds data. A
            // missing or zero counter skips migration and leaves the old file as it is.
            if (oldLaunchCounter > 0) { // old prefs found

                Log.e("102500", "load old prefs");

                try {

                    // Some old keys differ from the v2 keys: prefsScrollID, prefsLaunchCounter and
                    // prefsLaunchDelta. save writes these values under the v2 names
                    // prefsLastVerseIndex, prefsRateusLaunchCounter and prefsRateusLaunchDelta.
                    curDbName = prefs.getString("prefsCurDBName", "");
                    recUid = prefs.getLong("prefsRecUID", -1);
                    lastVerseIndex = prefs.getInt("prefsScrollID", -1);
                    // The old file stored the index one higher. A stored 5 becomes 4, a stored 0
                    // becomes -1, and -1 stays -1.
                    if (lastVerseIndex >= 0) lastVerseIndex -= 1;

                    launchCounterForever = prefs.getLong("prefsLaunchCounterForever", 0);
                    rateusLaunchCounter = prefs.getLong("prefsLaunchCounter", 0);
                    rateusLaunchDelta = prefs.getLong("prefsLaunchDelta", 4);

                    fontFace = prefs.getString("prefsFontFace", "Libertine");
                    // The old file stored the font size as a long under the same key name, so it
                    // is read as a long and narrowed. The v2 file stores it as an int.
                    fontSize = (int) prefs.getLong("prefsFontSize", 24);
                    fontBold = prefs.getBoolean("prefsFontBold", false);

                    dontShowBuyAlert = prefs.getBoolean("prefsDontShowBuyAlert", false);
                    lockClick = prefs.getBoolean("prefsLockClick", false);

                    prevInterstitialShowed = prefs.getLong("prefsPrevIntersitialShowed", 0);
                    prevInterstitialLoaded = prefs.getLong("prefsPrevIntersitialLoaded", 0);

                    userColors[0] = prefs.getInt("prefsColor_0", presetColors[0]);
                    userColors[1] = prefs.getInt("prefsColor_1", presetColors[1]);
                    userColors[2] = prefs.getInt("prefsColor_2", presetColors[2]);
                    userColors[3] = prefs.getInt("prefsColor_3", presetColors[3]);
                    userColors[4] = prefs.getInt("prefsColor_4", presetColors[4]);
                    userColors[5] = prefs.getInt("prefsColor_5", presetColors[5]);
                    userColors[6] = prefs.getInt("prefsColor_6", presetColors[6]);
                    userColors[7] = prefs.getInt("prefsColor_7", presetColors[7]);

                    keepScreenOn = prefs.getBoolean("prefsKeepScreenOn", false);

                    // only counts as migrated when every value was read
                    migratedOldPrefs = true;
                } catch (Exception e) {
                }

                // Runs whether or not the reads above succeeded. If one threw, migratedOldPrefs
                // stays false and the v2 values are read instead. commit() writes synchronously
                // before v2 is opened.
                context.getSharedPreferences("PearBiblePrefs", Context.MODE_PRIVATE).edit().clear().commit(); // delete old prefs immediately
            }
        }


        // From here on, prefs is the v2 store for both the remaining reads and every later save.
        prefs = context.getSharedPreferences("PearBiblePrefs_v2", Context.MODE_PRIVATE);
        // When the key is absent, as on a first run, the current time is used. It is persisted
        // only once save runs, and may be moved back to the install time further below.
        firstLaunch = prefs.getLong("prefsFirstLaunch", System.currentTimeMillis());
        lastBackup = prefs.getLong("prefsLastBackup", 0);
        animation = prefs.getInt("prefsAnimation", 0);
        doNotShowDeleteFromGroups = prefs.getBoolean("prefsDoNotShowDeleteFromGroups", false);

        // Runs only when migration did not complete, so that successfully migrated values are not
        // overwritten by v2 defaults.
        if (!migratedOldPrefs) {
            curDbName = prefs.getString("prefsCurDBName", "");
            recUid = prefs.getLong("prefsRecUID", -1);
            lastVerseIndex = prefs.getInt("prefsLastVerseIndex", -1);

            launchCounterForever = prefs.getLong("prefsLaunchCounterForever", 0);
            rateusLaunchCounter = prefs.getLong("prefsRateusLaunchCounter", 0);
            rateusLaunchDelta = prefs.getLong("prefsRateusLaunchDelta", 4);

            fontFace = prefs.getString("prefsFontFace", "Libertine");
            fontSize = prefs.getInt("prefsFontSize", 24);
            fontBold = prefs.getBoolean("prefsFontBold", false);

            dontShowBuyAlert = prefs.getBoolean("prefsDontShowBuyAlert", false);
            lockClick = prefs.getBoolean("prefsLockClick", false);

            prevInterstitialShowed = prefs.getLong("prefsPrevIntersitialShowed", 0);
            prevInterstitialLoaded = prefs.getLong("prefsPrevIntersitialLoaded", 0);

            userColors[0] = prefs.getInt("prefsColor_0", presetColors[0]);
            userColors[1] = prefs.getInt("prefsColor_1", presetColors[1]);
            userColors[2] = prefs.getInt("prefsColor_2", presetColors[2]);
            userColors[3] = prefs.getInt("prefsColor_3", presetColors[3]);
            userColors[4] = prefs.getInt("prefsColor_4", presetColors[4]);
            userColors[5] = prefs.getInt("prefsColor_5", presetColors[5]);
            userColors[6] = prefs.getInt("prefsColor_6", presetColors[6]);
            userColors[7] = prefs.getInt("prefsColor_7", presetColors[7]);

            keepScreenOn = prefs.getBoolean("prefsKeepScreenOn", false);
        }

        // The background and its adjustment values are read here, then checked against the known
        // theme names below.
        background = prefs.getString("prefsBackground", "old_paper_01");
        backgroundBrightness = prefs.getFloat("prefsBackgroundBrightness", 0f);
        backgroundContrast = prefs.getFloat("prefsBackgroundContrast", 1f);
        backgroundHue = prefs.getFloat("prefsBackgroundHue", 0f);
        backgroundSaturation = prefs.getInt("prefsBackgroundSaturation", 0);
        fontBrightness = prefs.getFloat("prefsFontBrightness", 0.9f);

        lineSpacing = prefs.getFloat("prefsLineSpacing", 1f);
        verseInterval = prefs.getFloat("prefsVerseInterval", 0.15f);

        sortType = prefs.getLong("prefsSortType", 0);
        sortByNameType = prefs.getLong("prefsSortByNameType", 0);
        sortByDateType = prefs.getLong("prefsSortByDateType", 0);
        verseNumStyle = prefs.getLong("prefsVerseNumStyle", 1);

        dontShowDeleteAlert = prefs.getBoolean("prefsDontShowDeleteAlert", false);
        targetDays = prefs.getInt("prefsTargetDays", 180);
        rateusSucessfulClick = prefs.getBoolean("prefsRateusSucessfulClick", false);
        // -1 marks that no download date has been recorded, just as the lastShow dates below use
        // -1 for never shown.
        lastSucessfulDownloadDate = prefs.getLong("prefsLastSucessfulDownloadDate", -1);
        crossSucessfulClick = prefs.getBoolean("prefsCrossSucessfulClick", false);

        lastShowUpdateDate = prefs.getLong("prefsLastShowUpdateDate", -1);
        lastShowCrossDate = prefs.getLong("prefsLastShowCrossDate", -1);
        lastShowBuyDate = prefs.getLong("prefsLastShowBuyDate", -1);
        lastShowRateusDate = prefs.getLong("prefsLastShowRateusDate", -1);
        lastShowDeveloperDate = prefs.getLong("prefsLastShowDeveloperDate", -1);

        curVersion = prefs.getInt("prefsCurVersion", 1);
        showUpdateEvery = prefs.getInt("prefsShowUpdateEvery", 14);
        showBuyEvery = prefs.getInt("prefsShowBuyEvery", 10);
        downloadEvery = prefs.getInt("prefsDownloadEvery", 14);
        showCrossAfterDays = prefs.getInt("prefsShowCrossAfterDays", 1);
        showSaleAfterDays = prefs.getInt("prefsShowSaleAfterDays", 1);
        showCrossEveryStandard = prefs.getInt("prefsShowCrossEveryStandard", 14);
        showCrossEveryIfSucessful = prefs.getInt("prefsShowCrossEveryIfSucessful", 45);
        showUpdateAfterDays = prefs.getInt("prefsShowUpdateAfterDays", 7);
        showBuyAfterDays = prefs.getInt("prefsShowBuyAfterDays", 2);
        dontShowCross = prefs.getBoolean("prefsDontShowCross", false);
        dontShowSale = prefs.getBoolean("prefsDontShowSale", false);
        dontShowUpdate = prefs.getBoolean("prefsDontShowUpdate", false);
        lastShowedCrossId = prefs.getInt("prefsLastShowedCrossId", -1);
        lastShowedSaleId = prefs.getInt("prefsLastShowedSaleId", -1);
        lastShowedNotifySaleId = prefs.getInt("prefsLastShowedNotifySaleId", -1);
        lastShowedAlertId = prefs.getInt("prefsLastShowedAlertId", -1);

        // If the stored background is not among the resource's theme values, compared ignoring
        // case, all six theme values return to their defaults together. This includes
        // fontBrightness, so adjustments tuned for an unknown background are not kept.
        if (indexOfIgnoreCase(context.getResources().getStringArray(R.array.fThemePrefsValues), background) == -1) { // unknown background: reset theme values to defaults
            background = "old_paper_01";
            backgroundBrightness = 0;
            backgroundContrast = 1;
            backgroundHue = 0;
            backgroundSaturation = 0;
            fontBrightness = 0.9f;
        }

        // Starts at firstLaunch, so a failed package lookup below leaves the comparison false and
        // firstLaunch unchanged.
        long firstInstallTime = firstLaunch;
        try {
            firstInstallTime = context.getPackageManager().getPackageInfo(AppConstants.packageName, PackageManager.GET_PERMISSIONS).firstInstallTime;
        } catch (Exception ex) {
        }
        // Keeps the earlier of the two times. For example, a first run at time 1000 with a
        // recorded install time of 500 sets firstLaunch to 500, which then persists on the next
        // save.
        if (firstInstallTime < firstLaunch) {
            firstLaunch = firstInstallTime;
            Log.e("101500", "install time " + firstInstallTime);
        }

        lastPurchaseState = prefs.getBoolean("prefsLastPurchaseState", false);

        showSearchOptions = prefs.getBoolean("prefsShowSearchOptions", false);
        searchOptionsCurrentSelected = prefs.getBoolean("prefsSearchOptionsCurrentSelected", false);
        searchOptionsOldTestamentSelected = prefs.getBoolean("prefsSearchOptionsOldTestamentSelected", false);
        searchOptionsNewTestamentSelected = prefs.getBoolean("prefsSearchOptionsNewTestamentSelected", false);
        sortTypeSearch = prefs.getInt("prefsSortTypeSearch", 0);
        showMessageLockCounter = prefs.getInt("prefsShowMessageLockCounter", 0);

        rewardedFont = prefs.getBoolean("prefsRewardedFont",false);
        rewardedBackground = prefs.getBoolean("prefsRewardedBackground",false);
        rewardedSearch = prefs.getBoolean("prefsRewardedSearch",false);
        rewardedBannerLastShowed = prefs.getLong("prefsRewardedBannerLastShowed",-1);

        rewardedFont = true;
        rewardedBackground = true;
        rewardedSearch = true;
    }

    /**
     * Writes every field to the v2 store under v2 key names, which completes any migration load
     * performed. It is an instance method reading static fields, so any instance writes the same
     * shared state.
     */
    public void save() {

        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("prefsFirstLaunch", firstLaunch);
        editor.putLong("prefsLastBackup", lastBackup);
        editor.putInt("prefsAnimation", animation);
        editor.putBoolean("prefsDoNotShowDeleteFromGroups", doNotShowDeleteFromGroups);
        editor.putBoolean("prefsKeepScreenOn", keepScreenOn);

        editor.putLong("prefsLaunchCounterForever", launchCounterForever);
        editor.putLong("prefsRateusLaunchCounter", rateusLaunchCounter);
        editor.putLong("prefsRateusLaunchDelta", rateusLaunchDelta);

        // Written under prefsLastVerseIndex and not the old prefsScrollID, so the next load reads
        // the already-shifted index without applying the minus one again.
        editor.putString("prefsCurDBName", curDbName);
        editor.putLong("prefsRecUID", recUid);
        editor.putInt("prefsLastVerseIndex", lastVerseIndex);
        // Stored as an int, which is the type load reads from v2 under this key.
        editor.putInt("prefsFontSize", fontSize);
        editor.putFloat("prefsFontBrightness", fontBrightness);

        editor.putString("prefsBackground", background);
        editor.putFloat("prefsBackgroundBrightness", backgroundBrightness);
        editor.putFloat("prefsBackgroundContrast", backgroundContrast);
        editor.putFloat("prefsBackgroundHue", backgroundHue);
        editor.putInt("prefsBackgroundSaturation", backgroundSaturation);

        editor.putString("prefsFontFace", fontFace);

        // Unboxes fontBold, which load always sets to a non-null value.
        editor.putBoolean("prefsFontBold", fontBold);
        editor.putFloat("prefsVerseInterval", verseInterval);
        editor.putFloat("prefsLineSpacing", lineSpacing);

        editor.putLong("prefsSortType", sortType);
        editor.putLong("prefsSortByNameType", sortByNameType);
        editor.putLong("prefsSortByDateType", sortByDateType);

        editor.putBoolean("prefsDontShowBuyAlert", dontShowBuyAlert);
        editor.putLong("prefsVerseNumStyle", verseNumStyle);

        editor.putLong("prefsPrevIntersitialShowed", prevInterstitialShowed);
        editor.putLong("prefsPrevIntersitialLoaded", prevInterstitialLoaded);

        editor.putInt("prefsColor_0", userColors[0]);
        editor.putInt("prefsColor_1", userColors[1]);
        editor.putInt("prefsColor_2", userColors[2]);
        editor.putInt("prefsColor_3", userColors[3]);
        editor.putInt("prefsColor_4", userColors[4]);
        editor.putInt("prefsColor_5", userColors[5]);
        editor.putInt("prefsColor_6", userColors[6]);
        editor.putInt("prefsColor_7", userColors[7]);

        editor.putBoolean("prefsLockClick", lockClick);
        editor.putBoolean("prefsDontShowDeleteAlert", dontShowDeleteAlert);
        editor.putInt("prefsTargetDays", targetDays);
        editor.putBoolean("prefsRateusSucessfulClick", rateusSucessfulClick);
        editor.putLong("prefsLastSucessfulDownloadDate", lastSucessfulDownloadDate);
        editor.putBoolean("prefsCrossSucessfulClick", crossSucessfulClick);

        editor.putLong("prefsLastShowUpdateDate", lastShowUpdateDate);
        editor.putLong("prefsLastShowCrossDate", lastShowCrossDate);
        editor.putLong("prefsLastShowBuyDate", lastShowBuyDate);
        editor.putLong("prefsLastShowRateusDate", lastShowRateusDate);
        editor.putLong("prefsLastShowDeveloperDate", lastShowDeveloperDate);

        editor.putInt("prefsCurVersion", curVersion);
        editor.putInt("prefsShowBuyEvery", showBuyEvery);
        editor.putInt("prefsShowUpdateEvery", showUpdateEvery);
        editor.putInt("prefsDownloadEvery", downloadEvery);
        editor.putInt("prefsShowCrossAfterDays", showCrossAfterDays);
        editor.putInt("prefsShowSaleAfterDays", showSaleAfterDays);
        editor.putInt("prefsShowCrossEveryStandard", showCrossEveryStandard);
        editor.putInt("prefsShowCrossEveryIfSucessful", showCrossEveryIfSucessful);
        editor.putInt("prefsLastShowedCrossId", lastShowedCrossId);
        editor.putInt("prefsLastShowedSaleId", lastShowedSaleId);
        editor.putInt("prefsLastShowedNotifySaleId", lastShowedNotifySaleId);
        editor.putInt("prefsLastShowedAlertId", lastShowedAlertId);
        editor.putInt("prefsShowUpdateAfterDays", showUpdateAfterDays);
        editor.putInt("prefsShowBuyAfterDays", showBuyAfterDays);
        editor.putBoolean("prefsDontShowCross", dontShowCross);
        editor.putBoolean("prefsDontShowSale", dontShowSale);
        editor.putBoolean("prefsDontShowUpdate", dontShowUpdate);

        editor.putBoolean("prefsLastPurchaseState", lastPurchaseState);

        editor.putBoolean("prefsShowSearchOptions", showSearchOptions);
        editor.putBoolean("prefsSearchOptionsCurrentSelected", searchOptionsCurrentSelected);
        editor.putBoolean("prefsSearchOptionsOldTestamentSelected", searchOptionsOldTestamentSelected);
        editor.putBoolean("prefsSearchOptionsNewTestamentSelected", searchOptionsNewTestamentSelected);
        editor.putInt("prefsSortTypeSearch", sortTypeSearch);

        editor.putInt("prefsShowMessageLockCounter", showMessageLockCounter);

        editor.putBoolean("prefsRewardedFont",rewardedFont);
        editor.putBoolean("prefsRewardedBackground",rewardedBackground);
        editor.putBoolean("prefsRewardedSearch",rewardedSearch);
        editor.putLong("prefsRewardedBannerLastShowed",rewardedBannerLastShowed);

        // commit() writes synchronously on the calling thread, so all values are on disk before
        // save returns.
        editor.commit();
    }
}
