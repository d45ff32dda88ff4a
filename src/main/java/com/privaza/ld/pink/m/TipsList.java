/*
 * Reads the tip list from the en.txt asset and hands it to a handler that either opens a "gameurl"
 * link or fills the list through TipsItemLazyAdapter. Large png assets are decoded into the static
 * assetIcons vector, which the adapter reads for row icons. When Launcher.isUnderCensor is false,
 * it also requests a video id to play in the embedded player, shows a fullscreen ad and shows both
 * banners. The back key can open an exit, rate or recommend dialog, built in onCreateDialog and
 * chosen from Launcher's static state and a stored "rated" flag.
 */
package com.privaza.ld.pink.m;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.ImageView;
import android.widget.ListView;

import com.privaza.ld.pink.m.bannerAd.GnuAdView;
import com.privaza.ld.pink.m.fullscreenAd.GnuFullscreenAd;
import com.privaza.ld.pink.m.fullscreenAd.GnuFullscreenAdListener;
import com.privaza.ld.pink.m.util.DMWebVideoView;
import com.privaza.ld.pink.m.util.GnuHttpClient;
import com.privaza.ld.pink.m.util.GnuResponseHandler;
import com.privaza.ld.pink.m.util.GnuStat;
import com.privaza.ld.pink.m.util.GnuStringEncoder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsList extends Activity {
	/**
	 * Static, so the last parsed list is kept across instances and replaced each time the handler
	 * parses new data.
	 */
	public static JSONArray mWdataJA = null;

	protected TipsItemLazyAdapter mWdataItemLazyAdapter;
	
	protected ListView mWdataItemListView;
	
	private String mWdataListJson;

	private ImageView mImageViewFlashtools;

	private DMWebVideoView mDMWebVideoView;

	private String mVideoId;

	protected String mVideoViewUrl;

	private Handler mHandler;
	
	private GnuAdView wdatalist_top;
	private GnuAdView wdatalist_bottom;
	
	/**
	 * True between onResume and onPause.
	 */
	public static boolean isRunning = false;

	private GnuFullscreenAd fullscreenAd;
	
    private static final int DIALOG_RECOMMEND = 2;
    private static final int DIALOG_RATEUS = 3;
    private static final int DIALOG_EXIT = 4;

    /**
     * Shared with TipsItemLazyAdapter and, being static, filled at most once while it stays
     * non-empty.
     */
    public static Vector<Bitmap> assetIcons = null; 
    
    /**
     * Created on the thread that builds the activity, so a message sent from loadWdata is handled
     * only after onCreate has returned, after the list was hidden.
     */
    private Handler loadWdataHandler = new Handler() {
		public void handleMessage(Message m) {
			try {
				//gameurl
				if (mWdataListJson.toLowerCase().startsWith("{\"gameurl\":")) {
					JSONObject newJO = new JSONObject(mWdataListJson);
					String url = newJO.getString("gameurl");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					finish();
				}
				
				// Any parse failure is caught below, so the list view stays hidden.
				mWdataJA = new JSONArray(mWdataListJson);
				mWdataItemListView = (ListView) findViewById(R.id.wdatalistview);
				mWdataItemListView.setVisibility(View.VISIBLE);
				mWdataItemLazyAdapter = new TipsItemLazyAdapter(TipsList.this, mWdataJA);
				mWdataItemListView.setAdapter(mWdataItemLazyAdapter);
			} catch (JSONException je) {
				je.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// 화면 방향 고정
		GnuStat.getInstance().init(this);
		// Any layout value other than exactly "LANDSCAPE" gives portrait.
		if("LANDSCAPE".compareTo(GnuStat.getInstance().getMLayout()) == 0){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		}

        // 풀스크린 모드 시작 
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        setContentView(R.layout.tipslist);
        
        // Runs before the view lookups below; the list itself is filled later, when the posted
        // message is handled.
        loadWdata(0);
        
		View blackTop = findViewById(R.id.black_top);
		ImageView flashtool = (ImageView)findViewById(R.id.flashtools);
		
		if (Launcher.isUnderCensor) {
			if (blackTop != null) blackTop.setVisibility(View.GONE);
			if (flashtool != null) flashtool.setVisibility(View.GONE);
		} else {
			if (blackTop != null) blackTop.setVisibility(View.VISIBLE);
			if (flashtool != null) flashtool.setVisibility(View.VISIBLE);
		}
		
		mImageViewFlashtools = (ImageView)findViewById(R.id.flashtools);
        
		wdatalist_top = (GnuAdView)findViewById(R.id.wdatalist_top);
		wdatalist_bottom = (GnuAdView)findViewById(R.id.wdatalist_bottom);
        
		mHandler = new Handler();
		mDMWebVideoView = (DMWebVideoView)findViewById(R.id.dmWebVideoView);
		mDMWebVideoView.setWebChromeClient(new MyWebChromeClient());

        // Runs whatever the censor flag is, so the adapter has icons in both modes.
        loadAssetImages();
        
		if (Launcher.isUnderCensor) 
		{
		} 
		else 
		{
			getWdataTrailerVideoId();

			showFullscreenAd();
			
			if (wdatalist_top != null) wdatalist_top.setVisibility(View.VISIBLE);
			if (wdatalist_bottom != null) wdatalist_bottom.setVisibility(View.VISIBLE);
		}
    }
    
	private void showFullscreenAd() 
	{
		// runOnUiThread makes the show call run on the UI thread, whichever thread delivers the
		// load callback.
		fullscreenAd = new GnuFullscreenAd(this, "start_fullscreen", new GnuFullscreenAdListener() {
			@Override public void onFullscreenAdLoadSuccess() 
			{ 
				runOnUiThread(new Runnable() {
					public void run() {
						Log.d("Gnu", "Launcher fullscreenAd.showFullscreenAd");
						fullscreenAd.showFullscreenAd(true);
					}
				});
			}
			@Override public void onFullscreenAdLoadFailed() { }
			@Override public void onFullscreenAdStart() { }
			@Override public void onFullscreenAdEnd() { }
			@Override public void onFullscreenAdView(double playCount, double endCount) { }
			@Override public void onFullscreenAdClicked() { }
		});
	}
	
	
    private void getWdataTrailerVideoId() {
		String game_id = GnuStat.getInstance().getMGameId();
		
		GnuHttpClient httpClient = new GnuHttpClient();
		// The host part comes from GnuStringEncoder.pop; the game id is appended as is.
		String url = GnuStringEncoder.getInstance().pop("05151a195c4a5c15094f070c030c5d17024e2f0702171c1d09260f040328235b0c05")
				+ "/getWdataTrailerVideoDailyMotion.php?game_id=" + game_id;
		httpClient.setResponseHandler(new GnuResponseHandler() {
			private String mReceived;
			@Override
			public void handle(String received) {
				Log.d("Gnu", "getWdataTrailerVideoId received=" + received);
				mReceived = received;
				// An empty reply hides the player and loads no video.
				if (received == null || received.compareTo("") == 0) {
					mDMWebVideoView.setVisibility(View.GONE);
					return;
				}
				
				// Posting to mHandler, created in onCreate, moves the player update onto that
				// thread; loadVideo posts once more, so the video is set two posts later.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						loadVideo(mReceived);
					}
				});
			}
		});
		httpClient.sendHttpRequest(url, "");
    }
    
    protected void loadVideo(final String videoid) {

    	mHandler.post(new Runnable() {
    		@Override
    		public void run() {
    			mDMWebVideoView.setVisibility(View.VISIBLE);
    			mDMWebVideoView.setVideoId(videoid);
    			mDMWebVideoView.setAutoPlay(true);
    		}
    	});
    }
    
    /**
     * Lines are joined with no separator, so the JSON must not need its line breaks. On an
     * IOException no message is sent and the list stays hidden.
     */
    private void loadWdata(final int pos) {
		AssetManager am = getAssets();

		BufferedReader bin = null;
		try {
			String wdata_filename = "en.txt";
			bin = new BufferedReader(new InputStreamReader(am.open(wdata_filename)));
			StringBuilder sb = new StringBuilder();
			String line = bin.readLine();
			while(line != null) {
				sb.append(line);
				line = bin.readLine();
			}
			mWdataListJson = sb.toString();
			loadWdataHandler.sendEmptyMessage(0);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bin != null) try { bin.close(); } catch (IOException e) { }
		}
		
		// Hidden here and made visible by loadWdataHandler once it parses the array.
		mWdataItemListView = (ListView) findViewById(R.id.wdatalistview);
		mWdataItemListView.setVisibility(View.GONE);
    }
    
    @Override
    public void onPause() {
    	super.onPause();
    	isRunning = false;
    	// The player's lifecycle methods are called by name through reflection; see
    	// callHiddenWebViewMethod.
    	callHiddenWebViewMethod("onPause");
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	isRunning = true;
    	callHiddenWebViewMethod("onResume");
    }
    
    @Override
  	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK ) 
		{
			if (Launcher.isUnderCensor) {
				showDialog(DIALOG_EXIT);
				return true;
			} else {
				// On launch counts 0, 3, 6 and so on the rate dialog appears unless "rated" is
				// stored; otherwise the recommend dialog appears only when Launcher.recTitle is
				// set.
				if (Launcher.mLaunchCount % 3 == 0 && !getRated()) {
					showDialog(DIALOG_RATEUS);
					return true;
				} else if (Launcher.recTitle != null) {
					showDialog(DIALOG_RECOMMEND);
					return true;
				}
			}
		}
		// A shown dialog takes the back key; otherwise the default handling runs.
		return super.onKeyDown(keyCode, event);
  	}
    
    private void callHiddenWebViewMethod(String name) {
    	try {
    		// Looks up a public no-argument method with that name on the player's runtime class; a
    		// missing method or a failed call is printed and ignored.
    		mDMWebVideoView.getClass().getMethod(name).invoke(mDMWebVideoView);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    private boolean getRated() {
    	// getRated and setRated share the "LaunchedFile" preferences and its "rated" key, which
    	// defaults to false.
    	String PREFS_NAME = "LaunchedFile"; 
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean("rated", false);
	}
    
    private void setRated(boolean rated) {
    	String PREFS_NAME = "LaunchedFile"; 
    	SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putBoolean("rated", rated);
    	editor.commit();
	}
    
	@Override
	protected Dialog onCreateDialog(int id) {
			Dialog dialog = null;
			AlertDialog.Builder builder = null;
			switch (id) {
			case DIALOG_RECOMMEND:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(new BitmapDrawable(Launcher.recIconBitmap))
						.setTitle(getResources().getString(R.string.recommend) + ": " + Launcher.recTitle)
						.setMessage(Launcher.recDesc)
						.setPositiveButton(R.string.free_download,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// Reports the download stat and asks the running Launcher,
										// if any, to handle the recommendation; this activity
										// stays open.
										GnuStat.getInstance().sendStat(GnuStat.action_download_exit, Launcher.recGameId);
										Launcher myLauncher = Launcher.getInstance();
										if (myLauncher != null) {
											myLauncher.clickRecommend();
										}
									}
								})
						.setNegativeButton(R.string.download_exit,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
				dialog = builder.create();
				break;
			
			case DIALOG_RATEUS:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon)
						.setTitle(R.string.rate_us_title)
						.setMessage(R.string.rate_us_desc)
						.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										GnuStat.getInstance().sendStat(GnuStat.action_rateus);
										// Storing true stops the rate dialog on later back
										// presses, including after a restart.
										setRated(true);
										Launcher myLauncher = Launcher.getInstance();
										if (myLauncher != null) {
											myLauncher.clickRating();
										}
									}
								})
						.setNegativeButton(R.string.menu_exit,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								});
								
				dialog = builder.create();
				break;
				
			case DIALOG_EXIT:
				builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.icon)
						.setTitle(R.string.menu_exit)
						.setMessage(R.string.menu_exit_message)
						.setPositiveButton(R.string.alert_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								})
						.setNegativeButton(R.string.alert_cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										//do nothing 
									}
								});
								
				dialog = builder.create();
				break;
			}

			return dialog;
	}

	// loads the large png assets used as list item icons
	private void loadAssetImages() {
		AssetManager mngr = getAssets();
		
		// Decoding runs only when the vector is null or empty, so later instances reuse the
		// bitmaps already loaded.
		if(assetIcons == null || assetIcons.size() <= 0) {
			assetIcons = new Vector<Bitmap>();
			try {
				String[] list = getAssets().list("");
				for(String filename : list) {
					// Takes every asset name that ends in "png", with case counted.
					if(filename.matches(".*png$")) {
						Log.d("Gnu", "loadAssetImages: " + filename);
						InputStream is = null;
						try {
							is = mngr.open(filename);
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						
						try {
							Bitmap bitmap = BitmapFactory.decodeStream(is);
							// Only images wider and taller than 300 pixels are kept: 512x512 is
							// added, 300x400 is dropped.
							if(bitmap!= null && bitmap.getWidth() > 300 && bitmap.getHeight() > 300) assetIcons.add(bitmap);
						} finally {
							try {
								is.close();
							} catch (IOException e) {
								//ignore
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Supplies the app icon as the video poster, decoded on first request and then reused.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		private Bitmap mDefaultVideoPoster;
		
		@Override
		public Bitmap getDefaultVideoPoster() {
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			return mDefaultVideoPoster;
		}
	}
}
