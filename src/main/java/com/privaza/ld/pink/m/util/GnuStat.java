package com.privaza.ld.pink.m.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.privaza.ld.pink.m.Launcher;
import com.privaza.ld.pink.m.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and device facts, and the usage stats that are posted to the ad server.
 */
public class GnuStat {
    /**
     * Values of the action field in each posted stat.
     */
    public static final String action_launch = "launch";
    public static final String action_new = "new";
    public static final String action_daily = "daily";
    public static final String action_alive = "alive";
    public static final String action_refer = "refer";
    public static final String action_rateus = "rateus";
    public static final String action_download_recommend = "download_recommend";
    public static final String action_download_exit = "download_exit";

    private static final String STAT_PATH = "/stat";

    private static GnuStat instance;

    /**
     * Created lazily; init must still run before the other methods, which use mContext and the
     * settings.
     */
    public static synchronized GnuStat getInstance() {
        if (instance == null) instance = new GnuStat();
        return instance;
    }

    private Context mContext;
    private String mLayout;
    private String mGameId;
    private String mChannelId;
    private String mShowAd;
    private int mBinType;
    private String mVersion;
    private String mRegionId;
    private Locale mOriginalLocale;
    private long mTimeSinceFirstLaunch;

    /** Reads the settings from the values resources and the facts of the package and device. */
    public void init(Context context) {
        // The application context is kept, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        Resources res = context.getResources();
        mLayout = res.getString(R.string.gnu_layout);
        mGameId = res.getString(R.string.gnu_game_id);
        mChannelId = res.getString(R.string.gnu_channel_id);
        mShowAd = res.getString(R.string.gnu_ad_id);
        mBinType = res.getInteger(R.integer.gnu_bin_type);
        try {
            mVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            mVersion = "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String simCountry = tm == null ? null : tm.getSimCountryIso();
        // The SIM's code is lowercase, the locale's uppercase, so the region's case depends on its
        // source.
        mRegionId = TextUtils.isEmpty(simCountry) ? Locale.getDefault().getCountry() : simCountry;
        // Set on the first init only; later calls keep that locale even if the default changes.
        if (mOriginalLocale == null) mOriginalLocale = Locale.getDefault();
    }

    public String getMLayout() { return mLayout; }
    public String getMGameId() { return mGameId; }
    public String getMChannelId() { return mChannelId; }
    public String getMShowAd() { return mShowAd; }
    public int getMBinType() { return mBinType; }
    public String getMVersion() { return mVersion; }
    public String getMRegionId() { return mRegionId; }
    public Locale getMOriginalLocale() { return mOriginalLocale; }
    /**
     * 0 until setMTimeSinceFirstLaunch is called.
     */
    public long getMTimeSinceFirstLaunch() { return mTimeSinceFirstLaunch; }

    public void setMTimeSinceFirstLaunch(long timeSinceFirstLaunch) {
        mTimeSinceFirstLaunch = timeSinceFirstLaunch;
    }

    /** The installed packages' names, comma separated; system packages only when asked for. */
    public String getInstallAppsString(boolean includeSystemApps) {
        List<String> names = new ArrayList<String>();
        for (ApplicationInfo info : mContext.getPackageManager().getInstalledApplications(0)) {
            // Non-system packages only, unless system ones are asked for.
            if (includeSystemApps || (info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) names.add(info.packageName);
        }
        // No packages give an empty string.
        return TextUtils.join(",", names);
    }

    /** Seconds since the package was last installed or updated. */
    public long getSecondSinceBuild() {
        try {
            // lastUpdateTime counts from the last install or update, not the first install.
            long updated = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).lastUpdateTime;
            // A clock set back before that time gives a negative count.
            return (System.currentTimeMillis() - updated) / 1000;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public void sendStat(String action) {
        sendStat(action, "");
    }

    /**
     * Needs init first: mOriginalLocale is null before it. Only action and remark are URL-encoded;
     * the other fields go in as read, so they must hold no & or =.
     */
    public void sendStat(String action, String remark) {
        String data;
        try {
            data = "action=" + URLEncoder.encode(action, "UTF-8")
                    + "&remark=" + URLEncoder.encode(remark, "UTF-8")
                    + "&game_id=" + mGameId
                    + "&channel_id=" + mChannelId
                    + "&ad_id=" + mShowAd
                    + "&version=" + mVersion
                    + "&region=" + mRegionId
                    + "&lang=" + mOriginalLocale.getLanguage()
                    + "&timeSinceFirstLaunch=" + mTimeSinceFirstLaunch;
        } catch (UnsupportedEncodingException e) {
            // Every Java runtime must support UTF-8, so this is not reached in practice.
            throw new IllegalStateException(e);
        }
        // No handlers and no backup address: one try, and its answer or failure is not seen.
        new GnuHttpClient().sendHttpRequest(
                GnuStringEncoder.getInstance().pop(Launcher.ENCODED_BASE_AD_URL) + STAT_PATH, data);
    }
}
