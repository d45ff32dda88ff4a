package com.privaza.ld.pink.m;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.privaza.ld.pink.m.fullscreenAd.GnuFullscreenAd;
import com.privaza.ld.pink.m.util.GnuHttpClient;
import com.privaza.ld.pink.m.util.GnuImageLoader;
import com.privaza.ld.pink.m.util.GnuResponseHandler;
import com.privaza.ld.pink.m.util.GnuStat;
import com.privaza.ld.pink.m.util.GnuStringEncoder;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Launcher extends Activity {	
	public static boolean isRunning = false;
	public static boolean keepAliveRunning = false;
    private static int KEEP_ALIVE_TIME = 60 * 1000;   //one minute
    private static Timer sendAliveTimer = null;
    
	long mFirstLaunchedTime;	
	protected ListView mGameItemListView;
    private String mGameListJson;
    protected static Launcher _instance;
    public static Launcher getInstance() {  
        return _instance;  
    }  
    public static boolean isUnderCensor = true;
    
    public String active_ad_url = GnuStringEncoder.getInstance().pop("05151a195c4a5c15094f070c030c5d17024e2f0702171c1d09260f040328235b0c05");
    public static final String ENCODED_BASE_AD_URL = "05151a195c4a5c15094f070c030c5d17024e2f0702171c1d09260f040328235b0c05";   
    public static final String ENCODED_BACKUP_AD_URL = "05151a195c4a5c031a1640081615000103050b1b01171c010305400a09085c3503051c060f01341500042339490417";
    public static final String ENCODED_BASE_GAME_URL = "05151a195c4a5c031a16400003001a5a0e0e41280801011b040529080b003e2442060f040316";

    GnuImageLoader imageLoader = null;

    static String recGameId;
    static String recDownloadUrl;
    static String recDesc;
    static String recTitle;
    static Bitmap recIconBitmap;
    static Bitmap recScreenBitmap;
    static int mLaunchCount = 0;

    ImageView recCloseImageView;
    ImageView recIconImageView;
    ImageView recDownloadIconImageView;
    
    private GnuFullscreenAd fullscreenAd;
    
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
    	
        GnuStat.getInstance().init(this);
        
        _instance = this;
        
        imageLoader = new GnuImageLoader(this);
        
        if ("LANDSCAPE".compareTo(GnuStat.getInstance().getMLayout()) == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }        
        
        isRunning=true;
        
        GnuStat.getInstance().sendStat(GnuStat.action_launch);    
        
        if (! this.isLaunched()) {
        	Log.d("Gnu","first launch");
        	GnuStat.getInstance().sendStat(GnuStat.action_new);
            this.checkReferrer();
            this.sendDeviceStat();
        }

        mFirstLaunchedTime = getFirstLaunchedTime();
        GnuStat.getInstance().setMTimeSinceFirstLaunch(new Date().getTime() - mFirstLaunchedTime);

        if (isNeedSendDaily()) {
            final String PREFS_NAME = "LaunchedFile";
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
            long firstLaunchedTime = settings.getLong("firstLaunchedTime", 0);
            long installedDays = 0;
            if (firstLaunchedTime != 0) {
                 installedDays=(new Date().getTime()-firstLaunchedTime)/24/60/60/1000 + 1;
            }
            Log.d("Gnu","installedDays="+Long.toString(installedDays));
            GnuStat.getInstance().sendStat(GnuStat.action_daily, Long.toString(installedDays));
        } 
        
        setContentView(R.layout.recommend);
        recIconImageView = (ImageView)findViewById(R.id.icon_rec);
        recDownloadIconImageView = (ImageView)findViewById(R.id.icon_free_download);
        recCloseImageView = (ImageView)findViewById(R.id.icon_close);
        recCloseImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
            }
        });
        
        loadRecommend();
        
        startSendAliveTimer();
    }  
    
    private void loadRecommend() {
        String region = GnuStat.getInstance().getMRegionId();
        String launch_gameid = GnuStat.getInstance().getMGameId();
        String lang = GnuStat.getInstance().getMOriginalLocale().getLanguage();
        String pkgListStr = GnuStat.getInstance().getInstallAppsString(false);
        String urlFile = GnuStringEncoder.getInstance().pop("42060b1d3400101b000c0b0702515d040511");
        
        String data="region="+region+
                "&launch_game_id="+launch_gameid+
                "&lang="+lang+
                "&ad_id="+GnuStat.getInstance().getMShowAd()+
                "&channel_id="+GnuStat.getInstance().getMChannelId()+
                "&version="+GnuStat.getInstance().getMVersion()+
                "&timeSinceFirstLaunch="+GnuStat.getInstance().getMTimeSinceFirstLaunch()+
                "&android_os="+Build.VERSION.RELEASE+
                "&build_model="+Build.MODEL+
                "&build_board="+Build.BOARD+
                "&build_brand="+Build.BRAND+
                "&build_CPU_abi="+Build.CPU_ABI+
                "&build_device="+Build.DEVICE+
                "&build_display="+Build.DISPLAY+
                "&ias="+pkgListStr+
                "&secondSinceBuild="+GnuStat.getInstance().getSecondSinceBuild();
        String expectedPattern = "game_id";
        
        GnuHttpClient httpClient = new GnuHttpClient();
        httpClient.setResponseHandler(loadRecommendHandler);
        httpClient.setErrorResponseHandler(loadRecommendErrorHandler);
        httpClient.sendHttpRequest(GnuStringEncoder.getInstance().pop(ENCODED_BASE_AD_URL)+urlFile, data, GnuStringEncoder.getInstance().pop(ENCODED_BACKUP_AD_URL)+urlFile, expectedPattern);
    }
    
    GnuResponseHandler loadRecommendHandler = new GnuResponseHandler() {
        @Override
        public void handle(final String received) {
            new Thread() {
                public void run() {
                    handleRecommendReceived(received);
                }
            }.start();
        }
    };
    
    protected JSONObject mRecommendJSONObject;
    private void handleRecommendReceived(String received) {    		
		startMain();
		
        Log.d("Gnu", "loadRecommendHandler received=" + received);
        
        if (received == null) return;
        try {
            mRecommendJSONObject = new JSONObject(received);
            if (mRecommendJSONObject == null) return;
            
            String isUnderCensor = mRecommendJSONObject.getString("isUnderCensor");
            if (isUnderCensor != null
                    && "yes".compareTo(isUnderCensor) == 0) {
                Launcher.isUnderCensor = true;
            } else {
                Launcher.isUnderCensor = false;
            }
            
            recGameId = mRecommendJSONObject.getString("game_id");
            if (recGameId == null) return;
            
            String title = mRecommendJSONObject.getString("title");
            recTitle = mRecommendJSONObject.getString("title");
            recDesc = mRecommendJSONObject.getString("desc");
            recDownloadUrl = mRecommendJSONObject.getString("downloadUrl");
            String name_short = mRecommendJSONObject.getString("game_name_short");
            if (TextUtils.isEmpty(recGameId)
                    || TextUtils.isEmpty(title)
                    || TextUtils.isEmpty(name_short)) return;
            
            // download recommend icon
            String recommendUrl = 
                    GnuStringEncoder.getInstance().pop(ENCODED_BASE_GAME_URL)
                    + "/" + recGameId 
                    + "_" + name_short 
                    + "/graphics_src/icon_redirect.png";
            Bitmap bm = null;
            GnuImageLoader imageLoader = new GnuImageLoader(this);
            imageLoader.setRequiredSize(0);
            bm = imageLoader.getBitmap(recommendUrl);
            if (bm == null) return;
            recIconBitmap = bm;
            
            // download recommend screen shoot
            recommendUrl = 
                    GnuStringEncoder.getInstance().pop(ENCODED_BASE_GAME_URL)
                    + "/" + recGameId 
                    + "_" + name_short 
                    + "/graphics_src/recommend_redirect.png";
            
            Log.d("Gnu", "recommendUrl="+recommendUrl);
            bm = imageLoader.getBitmap(recommendUrl);
            if (bm == null) return;

            // check orientation of screen shoot
            int display_orientation = (this.getResources().getConfiguration().orientation == 
                    Configuration.ORIENTATION_LANDSCAPE) ? 0 :1;
            int recommend_orientation = (bm.getWidth() > bm.getHeight()) ?
                    0 : 1;
            if (display_orientation != recommend_orientation) {
                bm = GnuImageLoader.rotateBitmap(bm, 90);
            }
            recScreenBitmap = bm;
            
            if (! Launcher.isUnderCensor) {
                runOnUiThread(new Runnable() {                           
                    @Override
                    public void run() {
                        updateUIForRecommend();
                    }
                });
            }
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updateUIForRecommend() {
        Log.d("Gnu", "updateUIForRecommend");
        recIconImageView.setImageBitmap(recScreenBitmap);
        recIconImageView.invalidate();
        
        recDownloadIconImageView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                GnuStat.getInstance().sendStat(GnuStat.action_download_recommend,recGameId);
                
                Log.d("Gnu", "recommend="+recDownloadUrl);                
                clickRecommend();
            }
        });
    }  
    
    GnuResponseHandler loadRecommendErrorHandler = new GnuResponseHandler() {
        @Override
        public void handle(final String received) {
            Log.d("Gnu", "loadRecommendError msg=" + received);
            startMain();
        }
    };
    
    void clickRecommend() {
        GnuHttpClient httpClient = new GnuHttpClient();
        httpClient.setResponseHandler(clickRecommendResponseHandler);
        
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String region = tm.getSimCountryIso();
        String launch_gameid = GnuStat.getInstance().getMGameId();
        String lang = GnuStat.getInstance().getMOriginalLocale().getLanguage();
        
        String data="region="+region+
                "&launch_game_id="+launch_gameid+
                "&lang="+lang+
                "&ad_id="+GnuStat.getInstance().getMShowAd()+
                "&channel_id="+GnuStat.getInstance().getMChannelId()+
                "&version="+GnuStat.getInstance().getMVersion();
        httpClient.sendHttpRequest(recDownloadUrl, data);
    }
    
    GnuResponseHandler clickRecommendResponseHandler = new GnuResponseHandler() {
        @Override
        public void handle(final String received) {
            Log.d("Gnu","received="+received);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(received));
            startActivity(intent);
        }
    };
    
    public void clickRating() {
        GnuHttpClient httpClient = new GnuHttpClient();
        httpClient.setResponseHandler(clickRatingResponseHandler);
        
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String region = tm.getSimCountryIso();
        String launch_gameid = GnuStat.getInstance().getMGameId();
        String lang = GnuStat.getInstance().getMOriginalLocale().getLanguage();
        String packageName = this.getPackageName();
        
        String data="region="+region+
                "&packageName="+packageName+
                "&launch_game_id="+launch_gameid+
                "&lang="+lang+
                "&ad_id="+GnuStat.getInstance().getMShowAd()+
                "&channel_id="+GnuStat.getInstance().getMChannelId()+
                "&version="+GnuStat.getInstance().getMVersion();
        httpClient.sendHttpRequest(GnuStringEncoder.getInstance().pop(ENCODED_BASE_AD_URL)
                +GnuStringEncoder.getInstance().pop("42060b1d3404071d030640190e15"), data);
    }
    
    GnuResponseHandler clickRatingResponseHandler = new GnuResponseHandler() {
        @Override
        public void handle(final String received) {
            Log.d("Gnu","received="+received);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(received));
            startActivity(intent);
        }
    }; 
    
    private void startMain() {
    	final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
        int launchCount = settings.getInt("launchCount", 0);
        launchCount++;
        this.mLaunchCount = launchCount;
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("launchCount", launchCount);
        editor.commit();
        
        Intent gameIntent = new Intent();   
        
        switch (GnuStat.getInstance().getMBinType()) {
        case 4:
        	gameIntent.setClass(
                    Launcher.this,
                    com.privaza.ld.pink.m.TipsList.class);
            break;
        }
            
        startActivityForResult(gameIntent, 0);
    }
    
    private void startSendAliveTimer() {
        if (sendAliveTimer == null) {
            sendAliveTimer = new Timer();            
            sendAliveTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (Launcher.isRunning
                            || TipsDetail.isRunning
                            || TipsList.isRunning) {
                        String remark = "";
                        if (Launcher.isRunning) {
                            remark = "Launcher";
                        } else if (TipsDetail.isRunning) {
                            remark = "TipsDetail";
                        } else if (TipsList.isRunning) {
                            remark = "TipsList";
                        }
                        GnuStat.getInstance().sendStat(GnuStat.action_alive, remark);                        
                    }
                }
            }, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME);            
        }
    }          

    private boolean isLaunched() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
        boolean launched = settings.getBoolean("launched", false);
        Log.d("Gnu","isLaunched="+launched);
        SharedPreferences.Editor editor = settings.edit();
        if (! launched) {
            editor.putBoolean("launched", true);
            editor.putLong("firstLaunchedTime", new Date().getTime());
        }
        editor.commit();
        
        return launched;
    }
    
    private long getFirstLaunchedTime() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
        long firstLaunchedTime = settings.getLong("firstLaunchedTime", 0);
        return firstLaunchedTime;
    }

    private boolean isNeedSendDaily() {
        final String PREFS_NAME = "LaunchedFile";
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);        
        long lastSendDailyLong = settings.getLong("lastSendDaily", 0);
        
        Date nowDate = new Date();
        long nowLong = nowDate.getTime();
        Log.d("Gnu","lastSendDailyLong="+lastSendDailyLong);
        if (lastSendDailyLong == 0 
                || nowLong - lastSendDailyLong > DateUtils.DAY_IN_MILLIS) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong("lastSendDaily", nowLong);
            editor.commit();
            
            return true;
        }
        return false;
    }
    
    private void sendDeviceStat() {
        String action = "";
        if (isFlashPlayerInstalled())
            action = action + "flpo_";
        else
            action = action + "flpx_";          
        if (isUnknownSourceEnabled())
                action = action + "unko";
            else
                action = action + "unkx";
       
        GnuStat.getInstance().sendStat(action);
    }
    
    private boolean isFlashPlayerInstalled() {
        boolean flashInstalled = false;
        try {
            PackageManager pm = this.getPackageManager();
            String pkgname = GnuStringEncoder.getInstance().pop("0e0e034707011c16084f080507161b040100170c14");
            ApplicationInfo ai = pm.getApplicationInfo(pkgname, 0);
            if (ai != null)
                flashInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            flashInstalled = false;
        }   
        return flashInstalled;
    }
    
    @SuppressLint("NewApi")
    private boolean isUnknownSourceEnabled() {
        int value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          value = Settings.Global.getInt(this.getContentResolver(), Settings.Global.INSTALL_NON_MARKET_APPS, 0);
        } else {
        value = Settings.Secure.getInt(this.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
        }
        final boolean ret = value == 0 ? false : true;
        Log.d("Gnu", "isUnknownSourceEnabled = " + ret);
        
        return ret;
      }
    
    @Override
    public void onPause() {
    	super.onPause();  
    	isRunning = false;
    }
    
    @Override
    public void onResume() {
        super.onResume();  
        isRunning = true;
    }
    
    
    private void checkReferrer() {
        final Timer myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                myTimer.cancel();
                Log.d("Gnu","checking referrer");
                SharedPreferences prefs = getSharedPreferences("ReferralParamsFile",  Context.MODE_PRIVATE);
                String referrer = prefs.getString("referrer", null);
                if (referrer != null) {
                    GnuStat.getInstance().sendStat(GnuStat.action_refer, referrer);
                    Log.d("Gnu","refer by "+referrer);
                } 
            }
        }, 3*1000);
   }
}
