/*
 * Lists the user-installed apps in two tabs, one with apps on internal storage that can be moved
 * to the SD card and one with apps already on the card, and puts a move button on each movable
 * row. Each load runs getData on a new worker thread, which sends its result lists to mHandler. On
 * the main thread the handler builds the selected tab's rows with divideType or divideType3,
 * rebuilds that tab's section indexer and redraws both adapters. A tab switch by button or swipe,
 * a result from the app details screen, or a refresh broadcast starts a new load. On a rooted
 * device a move launches App2SDProgressActivity with the package and a direction; otherwise the
 * system details screen for the app opens. Banner and interstitial ads load at start, and finish
 * shows the interstitial on some exits.
 */
package com.prinotix.tools.app2sd.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.prinotix.tools.app2sd.App2SDApplication;
import com.prinotix.tools.app2sd.R;
import com.prinotix.tools.app2sd.util.AppMoveUtil;
import com.prinotix.tools.app2sd.util.Constance;
import com.prinotix.tools.app2sd.util.RootShell;
import com.prinotix.tools.app2sd.view.AppsSectionIndexer;
import com.prinotix.tools.app2sd.view.PinnedHeaderListView;
import com.prinotix.tools.app2sd.view.SnapLayout4Tab;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Serves as click listener for the back and share views and as the snap layout's screen listener.
 * Screen and tab index 0 is the phone list and index 1 is the SD card list.
 */
public class App2SDActivity extends Activity implements View.OnClickListener, SnapLayout4Tab.OnScreenChangingListener{
	/**
	 * Row kinds, also returned directly as adapter view types, so they must stay 0 and 1 to fit
	 * the view type count of 2 in both adapters.
	 */
	private static final int ITEMTYPE_PROCESS = 0;
	private static final int ITEMTYPE_GROUP = 1;
	
	/**
	 * Names of the two group rows and of the two sections in each indexer. The adapters compare
	 * against them to choose the header text.
	 */
	private static final String MOVABLE = "movable";
	private static final String PHONE_ONLY = "phone_only";

	/**
	 * Message ids for mHandler. Id 0 is the delayed interstitial load sent from onCreate.
	 */
	private static final int MSG_SHOW_MOVE_APP = 150;
	private static final int MSG_LOAD_PROGRESSBAR = 151;
	private static final int MSG_HIDE_PROGRESSBAR = 152;
	
	/**
	 * Sent to the progress activity as the move direction: EXTERNAL from the phone tab, INTERNAL
	 * from the SD card tab.
	 */
	private static final String INTERNAL = "internal";// 移动到内部存储
	private static final String EXTERNAL = "external";// 移动到外部存储

	/**
	 * Load path passed to getData and carried in each load's messages, where the handler compares
	 * it with the selected tab.
	 */
	private static final String PHONE = "phone";
	private static final String SDCARD = "sdcard";
	
	/**
	 * Registered in onCreate and unregistered in onDestroy. It reloads the selected tab when a
	 * refresh broadcast arrives.
	 */
	private MyRefreshReceiver mMyReceiver;
	/**
	 * Holds the exit counter that finish reads and writes.
	 */
	private SharedPreferences mPreferences;
	
	private Button mTabTask;
	private Button mTabTool;
	private ImageView mShareView;
	
	private View mBackExamPage;
	/**
	 * The list, adapter, title, count text, empty view and progress bar without a suffix belong to
	 * the phone tab. The ones ending in 3 belong to the SD card tab.
	 */
	private PinnedHeaderListView mListViewMovable = null;
	private PinnedHeaderListView mListViewMovable3 = null;
	
	private TextView mHowAppCanMove = null;
	private TextView mHowAppCanMove3 = null;
	
	private TextView mNodataView = null;
	private TextView mNodataView3 = null;
	
	private LinearLayout mHowTitle = null;
	private LinearLayout mHowTitle3 = null;
	
	private MyAdapter mAdapterMovable;
	private MyAdapter3 mAdapterMovable3;
	
	private ProgressBar mProgressBar = null;
	private ProgressBar mProgressBar3 = null;
	
	/**
	 * Written by the worker in getData on phone loads: the count of movable apps before any root
	 * merge and the summed APK bytes of the listed apps.
	 */
	private int mMovableNum2Exam = 0;
	private long mAppSize = 0;
	
	/**
	 * Row lists bound to the two adapters. Each holds a group row followed by app rows and is
	 * rebuilt on the main thread by divideType or divideType3.
	 */
	private ArrayList<App2SdInfo> mInfosData = new ArrayList<App2SdInfo>();
	private ArrayList<App2SdInfo> mInfosData3 = new ArrayList<App2SdInfo>();
	
	/**
	 * Latest load result, replaced as a whole by the handler. The adapters read only the row lists
	 * built from it.
	 */
	private ArrayList<App2SdInfo> mInfos = new ArrayList<App2SdInfo>();
	private ArrayList<App2SdInfo> mInfosPhoneOnly = new ArrayList<App2SdInfo>();
	
	/**
	 * Caches shared by both adapters, keyed by trimmed package name. Icons are held by soft
	 * references, so the garbage collector may drop them under memory pressure, and getView then
	 * loads them again.
	 */
	private HashMap<String, SoftReference<Drawable>> mIconMap = new HashMap<String, SoftReference<Drawable>>();
	private HashMap<String, String> mPublicLabelMap = new HashMap<String, String>();
	private HashMap<String, Long> mPublicSizeMap = new HashMap<String, Long>();
	/**
	 * Replaced on each rebuild and null until the first load. The adapters treat null as "no
	 * sections".
	 */
	private AppsSectionIndexer mIndexer;
	private AppsSectionIndexer mIndexer3;
	/**
	 * Row count of the visible list at the moment a move button was pressed. Zero means no move is
	 * pending, and the handler then shows no result toast.
	 */
	private int mOldListSize = 0;
	
	/**
	 * Set by getIsRoot on the worker thread before the first getData call. Read by later workers
	 * and by the click handlers.
	 */
	private boolean mIsRoot = false;
	
	private SnapLayout4Tab mMainTabSnapLayout = null;
	
	private InterstitialAd mInterstitialAd;
	/**
	 * Lets exactly one of two triggers, the delayed message 0 and the banner's onAdLoaded, request
	 * the interstitial. Both run on the main thread, and whichever runs first clears the flag.
	 */
	private boolean mIsRequestInterstitialAd;
	
	private static final String ADMOB_FULL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private AdView mAdView;
	/**
	 * Created with the activity on the main thread, so all list and view changes that start in
	 * worker threads go through it. divideType and divideType3 are helpers that only its message
	 * cases call.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (mIsRequestInterstitialAd && mInterstitialAd != null) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
					mIsRequestInterstitialAd = false;
				}
				break;
			case MSG_SHOW_MOVE_APP:
				// Only the list of the selected tab is rebuilt, from the lists that the message
				// carries. A load for the other tab is dropped: that tab keeps its last rows until it
				// is selected and reloaded.
				Object[] loaded = (Object[]) msg.obj;
				// The array is laid out as [path, movable list, phone-only list], as built at the
				// end of getData.
				if (!loaded[0].equals(mTabTask.isSelected() ? PHONE : SDCARD)) {
					break;
				}
				// The lists are fresh clones made by the worker, so replacing the references gives
				// them to the main thread alone.
				mInfos = (ArrayList<App2SdInfo>) loaded[1];
				mInfosPhoneOnly = (ArrayList<App2SdInfo>) loaded[2];
				if (mTabTask.isSelected()) {
					divideType();
				} else {
					divideType3();
				}

				// Re-enables the tab buttons that MSG_LOAD_PROGRESSBAR disabled.
				mTabTask.setClickable(true);
				mTabTool.setClickable(true);
				
				if (mProgressBar.getVisibility() == View.VISIBLE) {
					mProgressBar.setVisibility(View.GONE);
				}
				
				if (mProgressBar3.getVisibility() == View.VISIBLE) {
					mProgressBar3.setVisibility(View.GONE);
				}

				// Both titles and both lists become visible again after the load message hid them.
				mHowTitle.setVisibility(View.VISIBLE);
				mHowTitle3.setVisibility(View.VISIBLE);
				mListViewMovable.setVisibility(View.VISIBLE);
				mListViewMovable3.setVisibility(View.VISIBLE);
				
				// Example: a move is pressed while 10 rows are shown, and the reload gives 9, so
				// temNum is 1 and goes into the success text. An equal count shows the failure
				// toast on the phone tab and nothing on the SD card tab. Both counts include group
				// header rows.
				if (mOldListSize > 0) {
					int temp = mTabTask.isSelected() ? mInfosData.size() : mInfosData3.size();
					if (mOldListSize > temp) {
						int temNum = mOldListSize - temp;
						Toast.makeText(
								getApplicationContext(),
								String.format(
										getResources()
												.getString(
														R.string.app2sd_success_how_app),
										temNum), Toast.LENGTH_SHORT).show();						
					} else if (mOldListSize == temp) {
						if (mTabTask.isSelected()) {
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.app2sd_failed), Toast.LENGTH_LONG)
									.show();							
						}
					}
				}

				// Checked after any root merge, so an empty list here means there are no movable
				// rows. The empty view and the no-need text then show on the selected tab.
				if (mInfos == null || mInfos.size() == 0) {
					if (AppMoveUtil.isSpecialPhone()) {
						if (mTabTask.isSelected()) {
							mHowAppCanMove.setText(getResources().getString(
								R.string.app2sd_no_need));							
						} else {
							mHowAppCanMove3.setText(getResources().getString(
									R.string.app2sd_no_need));
						}
					}
					
					if (mTabTask.isSelected()) {
						mNodataView.setVisibility(View.VISIBLE);
						mHowAppCanMove.setText(getResources().getString(
								R.string.app2sd_no_need));						
					} else {
						mNodataView3.setVisibility(View.VISIBLE);
						mHowAppCanMove3.setText(getResources().getString(
								R.string.app2sd_no_need));
					}

				} else {
					// When there are rows on a special phone, both lists are hidden behind their
					// empty views with the no-need text, whichever tab is selected.
					mNodataView.setVisibility(View.GONE);
					mListViewMovable.setVisibility(View.VISIBLE);
					
					if (AppMoveUtil.isSpecialPhone()) {
						mHowAppCanMove.setText(getResources().getString(
								R.string.app2sd_no_need));
						
						mListViewMovable.setVisibility(View.GONE);
						mNodataView.setVisibility(View.VISIBLE);
						
						mHowAppCanMove3.setText(getResources().getString(
								R.string.app2sd_no_need));
						
						mListViewMovable3.setVisibility(View.GONE);
						mNodataView3.setVisibility(View.VISIBLE);
						
					} else {
						// On a rooted device mInfos already contains the merged phone-only apps,
						// so they are counted here.
						if (mTabTask.isSelected()) {
							mHowAppCanMove.setText(String.format(getResources()
									.getString(R.string.app2sd_how_can_move), mInfos.size()));							
						} else if (mTabTool.isSelected()) {
							mHowAppCanMove3.setText(String.format(getResources()
									.getString(R.string.app2sd_how_can_move_sd), mInfos.size()));	
						}
					}
					
				}
				// Both adapters refresh; the unselected one redraws its unchanged rows.
				mAdapterMovable.notifyDataSetChanged();
				mAdapterMovable3.notifyDataSetChanged();
				break;
			case MSG_LOAD_PROGRESSBAR:
					// Like MSG_SHOW_MOVE_APP, a load for the other tab is dropped.
					if (!msg.obj.equals(mTabTask.isSelected() ? PHONE : SDCARD)) {
						break;
					}
					// The tab buttons stop taking clicks until MSG_SHOW_MOVE_APP re-enables them,
					// and both lists stay hidden while the selected tab's progress bar spins.
					mTabTask.setClickable(false);
					mTabTool.setClickable(false);
					
					if (mTabTask.isSelected()) {
						if (mProgressBar != null) {
							mProgressBar.setVisibility(View.VISIBLE);
						}						
					} else {
						if (mProgressBar3 != null) {
							mProgressBar3.setVisibility(View.VISIBLE);
						}
					}
					
					mHowTitle.setVisibility(View.GONE);
					mListViewMovable.setVisibility(View.GONE);
					mHowTitle3.setVisibility(View.GONE);
					mListViewMovable3.setVisibility(View.GONE);
				break;
			case MSG_HIDE_PROGRESSBAR:
					// Redraws both lists once the root state is known. It does nothing without
					// root or on a special phone.
					if (mIsRoot && !AppMoveUtil.isSpecialPhone()) {
						mAdapterMovable.notifyDataSetChanged();
						mAdapterMovable3.notifyDataSetChanged();						
					}
				break;
			}
		}

		// Rebuilds the phone tab rows as a MOVABLE header, the movable apps, then a PHONE_ONLY
		// header and those apps when there are any. It then builds mIndexer from the same sizes,
		// so the section boundaries line up with the rows.
		private void divideType() {
			if (mInfosData != null && mInfosData.size() > 0) {
				mInfosData.clear();
			}
			App2SdInfo app2SdInfo = new App2SdInfo();
			app2SdInfo.setmType(ITEMTYPE_GROUP);
			app2SdInfo.setName(MOVABLE);
			mInfosData.add(app2SdInfo);

			if (mInfos != null && mInfos.size() > 0) {
				mInfosData.addAll(mInfos);
			}

			// The handler calls this only while the phone tab is selected, so the tool tab is
			// unselected here and the phone-only section is added whenever its list is non-empty.
			if (!mTabTool.isSelected()) {
				if (mInfosPhoneOnly != null && mInfosPhoneOnly.size() > 0) {
					App2SdInfo app2SdInfo2 = new App2SdInfo();
					app2SdInfo2.setmType(ITEMTYPE_GROUP);
					app2SdInfo2.setName(PHONE_ONLY);
					mInfosData.add(app2SdInfo2);

					if (mInfosPhoneOnly != null && mInfosPhoneOnly.size() > 0) {
						mInfosData.addAll(mInfosPhoneOnly);
					}
				}			
			}
		
			// Example: 5 movable and 3 phone-only apps give counts {6, 4}. The header row adds 1,
			// because sections.length - 1 is 1. With no phone-only app that section has no rows.
			int mSize = mInfos.size();
			int oSize = mInfosPhoneOnly.size();
			String sections[] = { MOVABLE, PHONE_ONLY };
			int counts[] = { mSize + sections.length - 1,
					oSize > 0 ? oSize + sections.length - 1 : 0 };
			mIndexer = new AppsSectionIndexer(sections, counts);
		}

		// Same as divideType, but for the SD card tab. It runs only while the tool tab is
		// selected, so the phone-only branch is skipped. SDCARD loads leave the phone-only list
		// empty: 4 apps on the card give 5 rows and counts {5, 0}.
		private void divideType3() {
			if (mInfosData3 != null && mInfosData3.size() > 0) {
				mInfosData3.clear();
			}
			App2SdInfo app2SdInfo = new App2SdInfo();
			app2SdInfo.setmType(ITEMTYPE_GROUP);
			app2SdInfo.setName(MOVABLE);
			mInfosData3.add(app2SdInfo);

			if (mInfos != null && mInfos.size() > 0) {
				mInfosData3.addAll(mInfos);
			}

			if (!mTabTool.isSelected()) {
				if (mInfosPhoneOnly != null && mInfosPhoneOnly.size() > 0) {
					App2SdInfo app2SdInfo2 = new App2SdInfo();
					app2SdInfo2.setmType(ITEMTYPE_GROUP);
					app2SdInfo2.setName(PHONE_ONLY);
					mInfosData3.add(app2SdInfo2);

					if (mInfosPhoneOnly != null && mInfosPhoneOnly.size() > 0) {
						mInfosData3.addAll(mInfosPhoneOnly);
					}
				}			
			}
		
			int mSize = mInfos.size();
			int oSize = mInfosPhoneOnly.size();
			String sections[] = { MOVABLE, PHONE_ONLY };
			int counts[] = { mSize + sections.length - 1,
					oSize > 0 ? oSize + sections.length - 1 : 0 };
			mIndexer3 = new AppsSectionIndexer(sections, counts);
		}		
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app2sd_main);
		mPreferences = getSharedPreferences(Constance.SHAREPREFERENCES_NAME, MODE_PRIVATE);
		mMyReceiver = new MyRefreshReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constance.ACTION_APP2SD_REFRESH_PROGRESS);
		// Any sender of ACTION_APP2SD_REFRESH_PROGRESS makes this activity reload its selected
		// tab.
		registerReceiver(mMyReceiver, filter);
		
		mMainTabSnapLayout = (SnapLayout4Tab) findViewById(R.id.main_tab_snap_layout);
		mMainTabSnapLayout.setOnScreenChangingListener(this);
		mMainTabSnapLayout.setTouchable(true);
		mMainTabSnapLayout.setLastScreenScrollBack(true);
		// Starts on screen 0 to match the phone tab, which is selected below.
		mMainTabSnapLayout.setToScreen(0);
		
		mTabTask = (Button) findViewById(R.id.tabtask_trash);
		mTabTool = (Button) findViewById(R.id.tabtool_trash);
		mTabTask.setOnClickListener(new MyOnClickListener(0));
		mTabTool.setOnClickListener(new MyOnClickListener(1));
		// The first load uses PHONE, and the handler drops messages whose path does not match the
		// selected tab. So the task tab must be selected before that load posts.
		mTabTask.setSelected(true);
		mTabTool.setSelected(false);
		
		mShareView = (ImageView) findViewById(R.id.fk_share);
		mShareView.setOnClickListener(this);

		mHowTitle = (LinearLayout) findViewById(R.id.app2sd_how_title);
		// Titles, empty views and lists stay hidden until the first MSG_SHOW_MOVE_APP shows them.
		mHowTitle.setVisibility(View.GONE);
		
		mHowTitle3 = (LinearLayout) findViewById(R.id.app2sd_how_title3);
		mHowTitle3.setVisibility(View.GONE);
		
		mNodataView = (TextView) findViewById(R.id.no_cache);
		mNodataView.setVisibility(View.GONE);
		mNodataView3 = (TextView) findViewById(R.id.no_cache3);
		mNodataView3.setVisibility(View.GONE);
		
		mProgressBar = (ProgressBar) findViewById(R.id.add_loading_firewall);
		mProgressBar.setIndeterminateDrawable(getApplication().getResources()
				.getDrawable(R.anim.load_list_progress));
		
		mProgressBar3 = (ProgressBar) findViewById(R.id.add_loading_firewall3);
		mProgressBar3.setIndeterminateDrawable(getApplication().getResources()
				.getDrawable(R.anim.load_list_progress));
		
		mBackExamPage = findViewById(R.id.back_flag_firewall);
		mBackExamPage.setOnClickListener(this);

		mHowAppCanMove = (TextView) findViewById(R.id.app2sd_howcan_text);
		mHowAppCanMove3 = (TextView) findViewById(R.id.app2sd_howcan_text3);
		
		mListViewMovable = (PinnedHeaderListView) findViewById(R.id.app2sd_list_movable);
		mListViewMovable.setVisibility(View.GONE);		
		mAdapterMovable = new MyAdapter();
		mListViewMovable.setAdapter(mAdapterMovable);
		
		mListViewMovable3 = (PinnedHeaderListView) findViewById(R.id.app2sd_list_movable3);
		mListViewMovable3.setVisibility(View.GONE);
		mAdapterMovable3 = new MyAdapter3();
		mListViewMovable3.setAdapter(mAdapterMovable3);
		
		// Passes the first visible position to the list, so the pinned header follows the section
		// of the top row while scrolling.
		mListViewMovable.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
				}
			}
		});
		
		mListViewMovable3.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (view instanceof PinnedHeaderListView) {
					((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
				}
			}
		});
		
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		// One inflated group layout is set as the pinned header of both lists.
		View pinnedHeader = layoutInflater.inflate(R.layout.app2sd_group_item,
				mListViewMovable, false);
		mListViewMovable.setPinnedHeaderView(pinnedHeader);
		// The list views neither save nor restore their own state across recreation.
		mListViewMovable.setSaveEnabled(false);
		mListViewMovable3.setPinnedHeaderView(pinnedHeader);
		mListViewMovable3.setSaveEnabled(false);
		
		mAdView = (AdView) findViewById(R.id.adView);
		
		// The interstitial is loaded later, by message 0 or by the banner callback, and is shown
		// only from finish.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(ADMOB_FULL_ID);
		mIsRequestInterstitialAd = true;
		showAdmob();
		
		// If the banner has not loaded within 500 ms, message 0 requests the interstitial instead.
		mHandler.sendEmptyMessageDelayed(0, 500);
		
		// The root check and the first load run one after the other on the same thread, so the
		// first getData already sees mIsRoot.
		new Thread(new Runnable() {
			@Override
			public void run() {
				getIsRoot();
				getData(PHONE);
			}
		}).start();
	}

	/**
	 * The banner is enabled and shown only after an ad loads, and it is hidden when loading fails.
	 * A successful banner load also requests the interstitial if that is still pending.
	 */
	private void showAdmob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setEnabled(true);
				mAdView.setVisibility(View.VISIBLE);
				if (mIsRequestInterstitialAd) {
					AdRequest adRequest = new AdRequest.Builder().build();
					mInterstitialAd.loadAd(adRequest);
					mIsRequestInterstitialAd = false;
				}				
			}

			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
				mAdView.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Uses the application's shared root shell first. If getting it throws, for example on a
	 * failed cast, the error is printed and a new shell is started. Any failure there leaves
	 * mIsRoot false. The closing message then redraws the lists.
	 */
	private void getIsRoot() {
		RootShell rp = null;
		try { 
			App2SDApplication gapp = (App2SDApplication)getApplicationContext();
			rp = gapp.getRootProcess();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rp == null) {
			try {
				rp = RootShell.startShell();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (TimeoutException e) {
				e.printStackTrace();
			} catch (RootShell.RootDeniedException e) {
				e.printStackTrace();
			}
		}
		if (rp != null) {
			mIsRoot = rp.isRootValid();
		}

		// mHandler is null after onDestroy, so a late worker posts nothing.
		if (mHandler != null) {
			Message msgShow = mHandler.obtainMessage();
			msgShow.what = MSG_HIDE_PROGRESSBAR;
			mHandler.sendMessage(msgShow);
		}
	}
	
	/**
	 * Runs on a worker thread. For PHONE it gathers movable apps and phone-only apps that are not
	 * on the SD card. For SDCARD it gathers apps already on the card. The results go to the
	 * handler, which puts them in mInfos and mInfosPhoneOnly on the main thread and redraws.
	 */
	private void getData(String path) {

		// Tagged with the path, so a load for the unselected tab neither shows a progress bar nor
		// hides the lists.
		if (mHandler != null) {
			Message msgLoad = mHandler.obtainMessage();
			msgLoad.what = MSG_LOAD_PROGRESSBAR;
			msgLoad.obj = path;
			mHandler.sendMessage(msgLoad);
		}

		ArrayList<App2SdInfo> tempInfos2 = new ArrayList<App2SdInfo>();
		ArrayList<App2SdInfo> tempInfos3 = new ArrayList<App2SdInfo>();

		// Flags 0 return basic info for every installed package; the loop below filters it.
		List<ApplicationInfo> tempInfos = getPackageManager().getInstalledApplications(0);

		if (tempInfos != null && tempInfos.size() != 0) {
			// Sorts by the result of loadLabel(PackageManager), ascending, compared as strings,
			// through reflection. On failure the error is printed and the list keeps the package
			// manager's order.
			try {
        		AppMoveUtil.sort(tempInfos, "loadLabel", new Class<?>[] { PackageManager.class },
        				new Object[] { getPackageManager() }, "ASC", AppMoveUtil.COMPARE_TYPE_STRING);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (ApplicationInfo info : tempInfos) {
				boolean isSystemApp = false;// 是否是系统级应用
				// Apps with either system flag never appear in either list, and neither do the two
				// package names compared below.
				if (((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
						|| ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)) {
					isSystemApp = true;
				}
				if (isSystemApp == false && !info.packageName.equals(Constance.FINAL_KILLER)
						&& !info.packageName.equals(Constance.PACKAGE_NAME)) {
					App2SdInfo appInternal = new App2SdInfo();
					// The phone load skips apps already on the card. It splits the rest into
					// movable and phone-only. Phone-only rows are marked movable on a rooted
					// device, so their rows get a move button.
					if (path.equals(PHONE)) {
						if (!AppMoveUtil.getIsInSdcard(getApplicationContext(), info)) {
							if (AppMoveUtil.getCanMove(getApplicationContext(), info)) {
								appInternal.setPkgName(info.packageName);
								appInternal.setmType(ITEMTYPE_PROCESS);
								appInternal.setmAppCanMove(true);
								appInternal.setmIsSelected(false);	
								tempInfos2.add(appInternal);
							} else {
								appInternal.setPkgName(info.packageName);
								appInternal.setmType(ITEMTYPE_PROCESS);
								
									if (mIsRoot) {
										appInternal.setmAppCanMove(true);
									} else {
										appInternal.setmAppCanMove(false);
									}
								appInternal.setmIsSelected(false);	
								tempInfos3.add(appInternal);
							}
						}
					} else if (path.equals(SDCARD)) {
						// The SD card load keeps only apps on the card, and every one can be moved
						// back.
						if (AppMoveUtil.getIsInSdcard(getApplicationContext(), info)) {
							appInternal.setPkgName(info.packageName);
							appInternal.setmType(ITEMTYPE_PROCESS);
							appInternal.setmAppCanMove(true);
							appInternal.setmIsSelected(false);
							tempInfos2.add(appInternal);
						}
					}
				}
			}
		}

		// Clones are taken because the temp lists are cleared at the end of this method. The
		// clones are shallow copies of the same App2SdInfo objects. They stay this thread's own: the
		// handler gets copies of them, so other loads and the main thread never touch them.
		ArrayList<App2SdInfo> infos = (ArrayList<App2SdInfo>) tempInfos2.clone();
		ArrayList<App2SdInfo> infosPhoneOnly = (ArrayList<App2SdInfo>) tempInfos3.clone();
		
		// 如果已经root
		if (mIsRoot) {
			// 并且有不能移动的应用,全部移动到可移动应用列表中
			if (infosPhoneOnly != null && infosPhoneOnly.size() > 0) {
				try {
					// The phone-only apps are appended after the movable ones, so a rooted list is
					// two label-sorted runs. Example: 5 movable and 3 phone-only apps give 8
					// movable rows and no phone-only section.
					infos.addAll(infosPhoneOnly);
					infosPhoneOnly.clear();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		if (mHandler != null) {
			Message msgShow = mHandler.obtainMessage();
			msgShow.what = MSG_SHOW_MOVE_APP;
			// Fresh copies are sent, so the size loop below reads infos without sharing a list
			// with the main thread.
			msgShow.obj = new Object[] { path, infos.clone(), infosPhoneOnly.clone() };
			mHandler.sendMessage(msgShow);
		}
		
		// The total size is summed over the list after the root merge, so on rooted devices it
		// includes the phone-only apps. A package uninstalled since the listing is skipped.
		if (path.equals(PHONE) && tempInfos2 != null) {
			
			mAppSize = 0;
			for (App2SdInfo info : infos) {
				try {
					ApplicationInfo ai = getPackageManager().getApplicationInfo(
							info.getPkgName().trim(), PackageManager.GET_META_DATA);
					// Only the length of the public APK file is counted.
					mAppSize += new File(ai.publicSourceDir).length();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			// The merge changed only the clone, so this is the count before phone-only apps were
			// added: 5 in the example above, while infos has 8.
			mMovableNum2Exam = tempInfos2.size();
		}
		
		if (tempInfos != null) {
			tempInfos.clear();
		}

		if (tempInfos2 != null) {
			tempInfos2.clear();
		}
		if (tempInfos3 != null) {
			tempInfos3.clear();
		}
	}

    @Override  
    protected void onStart() {  
        super.onStart();  
        // Analytics start and stop are paired with the activity's onStart and onStop.
        EasyTracker.getInstance().activityStart(this);  
    }  
  
    @Override  
    protected void onStop() {  
        super.onStop();  
        EasyTracker.getInstance().activityStop(this);  
    }

	@Override
	public void onClick(View v) {
		// Handles the back and share views, plus a move button case with the same steps as the
		// adapters. The row buttons themselves get the adapters' listeners in getView.
		switch (v.getId()) {
		case R.id.app2sd_move_button:
			// The tag is the trimmed package name that getView set on the button.
			String appName = (String) v.getTag();
			if (mIsRoot) {
				ArrayList<String> moveList = new ArrayList<String>();
				moveList.add(appName);

				// The direction follows the tab: the phone tab moves to external storage and the
				// SD card tab to internal storage.
				if (mTabTask.isSelected()) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
					intent.putExtra(Constance.TIPS_SEND_MOVE, EXTERNAL);
					intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
					startActivity(intent);					
				} else if (mTabTool.isSelected()) {
					Intent intent = new Intent();
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
					intent.putExtra(Constance.TIPS_SEND_MOVE, INTERNAL);
					intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
					startActivity(intent);	
				}
			} else {
				// Without root, the app's system details screen opens for a result, and
				// onActivityResult then reloads the tab. If no screen is found or permission is
				// refused, the error is printed and nothing else happens.
				Intent intent = AppMoveUtil.showInstalledAppDetails(appName);
				try {
					startActivityForResult(intent, 0);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}

			break;
		case R.id.back_flag_firewall:
			// Goes through the finish override, which counts this exit for the interstitial.
			mBackExamPage.setSelected(true);
			finish();
			break;
		case R.id.fk_share:
			gotoMarket();
			break;
		}
	}

	/**
	 * Adapter for the phone tab over mInfosData, with sections from mIndexer. MyAdapter3 repeats
	 * it over mInfosData3 and mIndexer3.
	 */
	class MyAdapter extends BaseAdapter implements View.OnClickListener,
			PinnedHeaderListView.PinnedHeaderAdapter {

		@Override
		public int getCount() {
			// A null or empty row list gives 0 rows, so the list shows nothing before the first
			// load.
			if (!(mInfosData != null && mInfosData.size() != 0)) {
				return 0;
			}
			return mInfosData.size();
		}

		@Override
		public Object getItem(int position) {
			if (!(mInfosData != null && mInfosData.size() != 0)) {
				return null;
			}
			return mInfosData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Every row is disabled for list clicks, group rows and app rows alike; only the move
			// button inside an app row reacts.
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Defaults to an app row when the row list is empty.
			int viewType = ITEMTYPE_PROCESS;
			if (mInfosData != null && mInfosData.size() > 0) {
				App2SdInfo info = mInfosData.get(position);
				if (info.getmType() == ITEMTYPE_PROCESS) {
					viewType = ITEMTYPE_PROCESS;
				} else if (info.getmType() == ITEMTYPE_GROUP) {
					viewType = ITEMTYPE_GROUP;
				}
			}
			return viewType;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			LinearLayout layout = null;
			int count = getCount();
			int maxIndex = count - 1;
			// A position outside 0 to count - 1 returns null instead of a view.
			if (!(position >= 0 && position <= maxIndex)) {
				return null;
			}

			App2SdInfo info = mInfosData.get(position);// 获取该条目信息
			if (info == null) {
				return null;
			}

			int type = getItemViewType(position);// 根据相应的type来判断加载哪种view
			// New views are tagged with their type. ListView reuses a view only for rows of the
			// same view type, so a recycled view's tag matches the row.
			if (view == null) {
				if (type == ITEMTYPE_PROCESS) {
					layout = (LinearLayout) LayoutInflater.from(
							App2SDActivity.this).inflate(
							R.layout.app2sd_item, parent, false);
					layout.setTag(ITEMTYPE_PROCESS);
				} else if (type == ITEMTYPE_GROUP) {
					layout = (LinearLayout) LayoutInflater
							.from(App2SDActivity.this).inflate(
									R.layout.app2sd_group_item, parent, false);
					layout.setTag(ITEMTYPE_GROUP);
				}
			} else {
				layout = (LinearLayout) view;
			}

			int viewtype = (Integer) layout.getTag();

			if (viewtype == ITEMTYPE_PROCESS) {
				ImageView icon = (ImageView) layout
						.findViewById(R.id.app2sd_app_icon);
				TextView appName = (TextView) layout
						.findViewById(R.id.app2sd_app_name);

				TextView apkSize = (TextView) layout
						.findViewById(R.id.app2sd_apk_size);

				Button appMoveButton = (Button) layout
						.findViewById(R.id.app2sd_move_button);

				// The button shows only for a movable app while an SD card exists and the device
				// is not a special phone. Its tag carries the package name for onClick.
				if (info.ismAppCanMove()) {								// 先判断有没有存储卡的问题
					if (AppMoveUtil.isExistSDCard() && !AppMoveUtil.isSpecialPhone()) {
						appMoveButton.setTag(info.getPkgName().trim());
						appMoveButton.setVisibility(View.VISIBLE);
						appMoveButton.setOnClickListener(this);	
					} else {
						appMoveButton.setVisibility(View.GONE);
					}
				} else {
					appMoveButton.setVisibility(View.GONE);
				}

				SoftReference<Drawable> drawable = mIconMap
						.get(info.getPkgName().trim());

				// The launcher icon is set first, so a recycled row does not keep the previous
				// app's icon if the lookup fails.
				if (drawable == null || drawable.get() == null) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_launcher));

					Drawable drawable2 = null;

					try {
						drawable2 = getPackageManager().getApplicationIcon(
								info.getPkgName().trim());
						if (drawable2 != null) {
							icon.setImageDrawable(drawable2);
							mIconMap.put(info.getPkgName().trim(),
									new SoftReference<Drawable>(drawable2));
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					icon.setImageDrawable(drawable.get());
				}

				// 获取应用名字
				String appNameStr = null;

				if (mPublicLabelMap != null) {
					appNameStr = mPublicLabelMap.get(info.getPkgName().trim());
				}

				// An empty cached label counts as missing and is looked up again.
				if (appNameStr != null && !"".equals(appNameStr)) {
					appName.setText(appNameStr);
				} else {
					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(info.getPkgName().trim(),
										PackageManager.GET_META_DATA);
						String name = getPackageManager()
								.getApplicationLabel(ai).toString();

						mPublicLabelMap.put(info.getPkgName().trim(), name);
						appName.setText(name);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 获取应用大小
				long appSize = 0;
				if (mPublicSizeMap != null) {
					if (mPublicSizeMap.get(info.getPkgName().trim()) != null) {
						appSize = mPublicSizeMap.get(info.getPkgName().trim());
					}
				}

				// A cached size of 0 counts as missing, so a zero-length file is read again on
				// every bind.
				if (appSize > 0) {
					apkSize.setText(String.valueOf(Formatter
							.formatFileSize(getApplicationContext(),
									appSize)));
				} else {

					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(info.getPkgName().trim(),
										PackageManager.GET_META_DATA);
						// The shown size is the length of the public APK file. If the package is
						// gone, the exception is printed and the size text is not set.
						long temp = new File(ai.publicSourceDir).length();

						mPublicSizeMap.put(info.getPkgName().trim(),
								temp);
						apkSize.setText(String.valueOf(Formatter
								.formatFileSize(getApplicationContext(), temp)
								));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				TextView headNum = (TextView) layout
						.findViewById(R.id.process_num);
				// Group rows get their text from the row name. A name that matches neither
				// constant leaves the text unchanged.
				if (info.getName() != null && MOVABLE.equals(info.getName())) {
					headNum.setText(getResources().getString(
							R.string.app2sd_movable));
				} else if (info.getName() != null
						&& PHONE_ONLY.equals(info.getName())) {
					headNum.setText(getResources().getString(
							R.string.app2sd_phone_only));
				}
			}

			return layout;
		}

		@Override
		public void onClick(View v) {
			if (!(mInfosData != null)) {
				return;
			}

			switch (v.getId()) {
			case R.id.app2sd_move_button:

				// Records the row count before the move, which the handler compares after the
				// reload. Example: 10 now and 9 after the reload gives a success toast naming 1
				// app.
				mOldListSize = mInfosData.size();
				String appName = (String) v.getTag();
				if (mIsRoot) {
					ArrayList<String> moveList = new ArrayList<String>();
					moveList.add(appName);

					if (mTabTask.isSelected()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
						intent.putExtra(Constance.TIPS_SEND_MOVE, EXTERNAL);
						intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
						startActivity(intent);					
					} else if (mTabTool.isSelected()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
						intent.putExtra(Constance.TIPS_SEND_MOVE, INTERNAL);
						intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
						startActivity(intent);	
					}
				} else {
					Intent intent = AppMoveUtil.showInstalledAppDetails(appName);
					try {
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}

		/**
		 * Returns PINNED_HEADER_PUSHED_UP on the last row before the next section starts, so the
		 * pinned header is pushed up by the incoming group row.
		 */
		@Override
		public int getPinnedHeaderState(int position) {
			if (getCount() <= 0) {
				return PINNED_HEADER_GONE;
			}
			int realPosition = getRealPosition(position);
			if (realPosition < 0) {
				return PINNED_HEADER_GONE;
			}
			// Example with counts {6, 4}: if, as documented, section 1 starts at row 6, then row 5
			// returns PINNED_HEADER_PUSHED_UP, and rows 0 to 4 and 6 onward return
			// PINNED_HEADER_VISIBLE.
			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section + 1);
			// The value -1, from a null indexer or a missing next section, means there is no
			// boundary ahead, so the header stays visible.
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}
			return PINNED_HEADER_VISIBLE;
		}

		@Override
		public void configurePinnedHeader(View header, int position) {
			TextView headNum;
			int realPosition = getRealPosition(position);
			int section = getSectionForPosition(realPosition);
			headNum = (TextView) header.findViewById(R.id.process_num);
			// getSections returns " " for an out-of-range section such as -1. That matches neither
			// name, so the header text is left as it was.
			if (MOVABLE.equals(getSections(section))) {
				headNum.setText(getResources().getString(
						R.string.app2sd_movable));
			} else if (PHONE_ONLY.equals(getSections(section))) {
				headNum.setText(getResources().getString(
						R.string.app2sd_phone_only));
			}
		}

		/**
		 * Identity mapping: the list adds no rows that would offset positions.
		 */
		private int getRealPosition(int pos) {
			return pos;
		}

		/**
		 *Given the position of an item in the list for determining the most
		 * appropriate section for this item (which is only interested in the
		 * index).
		 * 
		 * @param pos
		 *            the flat index of the item
		 * @return the index of the section
		 */
		private int getSectionForPosition(int pos) {
			return (mIndexer == null) ? -1 : mIndexer
					.getSectionForPosition(pos);
		}

		/**
		 * Given the index of a section within the array of section objects,
		 * return the corresponding starting position in the flat list.
		 * 
		 * @param pos
		 *            the index of a section within the array of section objects
		 * 
		 * 
		 * @return the flat position in the list that is associated with the
		 *         section
		 */
		private int getPositionForSection(int pos) {
			return (mIndexer == null) ? -1 : mIndexer
					.getPositionForSection(pos);
		}

		/**
		 * Any index outside the indexer's sections, or a null indexer, gives " ".
		 */
		public String getSections(int position) {
			if (!(mIndexer != null && position >= 0 && position < mIndexer
					.getSections().length)) {
				return " ";
			}
			return (String) mIndexer.getSections()[position];
		}
	}

	/**
	 * SD card tab adapter with the same logic as MyAdapter, bound to mInfosData3 and mIndexer3.
	 * Its rows never include a phone-only section.
	 */
	class MyAdapter3 extends BaseAdapter implements View.OnClickListener,
	PinnedHeaderListView.PinnedHeaderAdapter {

		@Override
		public int getCount() {
			if (!(mInfosData3 != null && mInfosData3.size() != 0)) {
				return 0;
			}

			return mInfosData3.size();
		}

		@Override
		public Object getItem(int position) {
			if (!(mInfosData3 != null && mInfosData3.size() != 0)) {
				return null;
			}

			return mInfosData3.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			int viewType = ITEMTYPE_PROCESS;
			if (mInfosData3 != null && mInfosData3.size() > 0) {
				App2SdInfo info = mInfosData3.get(position);
				if (info.getmType() == ITEMTYPE_PROCESS) {
					viewType = ITEMTYPE_PROCESS;
				} else if (info.getmType() == ITEMTYPE_GROUP) {
					viewType = ITEMTYPE_GROUP;
				}
			}
			return viewType;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			LinearLayout layout = null;
			int count = getCount();
			int maxIndex = count - 1;
			if (!(position >= 0 && position <= maxIndex)) {
				return null;
			}

			App2SdInfo info = mInfosData3.get(position);// 获取该条目信息
			if (info == null) {
				return null;
			}

			int type = getItemViewType(position);// 根据相应的type来判断加载哪种view
			if (view == null) {
				if (type == ITEMTYPE_PROCESS) {
					layout = (LinearLayout) LayoutInflater.from(
							App2SDActivity.this).inflate(
							R.layout.app2sd_item, parent, false);
					layout.setTag(ITEMTYPE_PROCESS);
				} else if (type == ITEMTYPE_GROUP) {
					layout = (LinearLayout) LayoutInflater
							.from(App2SDActivity.this).inflate(
									R.layout.app2sd_group_item, parent, false);
					layout.setTag(ITEMTYPE_GROUP);
				}
			} else {
				layout = (LinearLayout) view;
			}

			int viewtype = (Integer) layout.getTag();

			if (viewtype == ITEMTYPE_PROCESS) {
				ImageView icon = (ImageView) layout
						.findViewById(R.id.app2sd_app_icon);
				TextView appName = (TextView) layout
						.findViewById(R.id.app2sd_app_name);

				TextView apkSize = (TextView) layout
						.findViewById(R.id.app2sd_apk_size);

				Button appMoveButton = (Button) layout
						.findViewById(R.id.app2sd_move_button);

				if (info.ismAppCanMove()) {								// 先判断有没有存储卡的问题
					if (AppMoveUtil.isExistSDCard() && !AppMoveUtil.isSpecialPhone()) {
						appMoveButton.setTag(info.getPkgName().trim());
						appMoveButton.setVisibility(View.VISIBLE);
						appMoveButton.setOnClickListener(this);	
					} else {
						appMoveButton.setVisibility(View.GONE);
					}
				} else {
					appMoveButton.setVisibility(View.GONE);
				}

				SoftReference<Drawable> drawable = mIconMap
						.get(info.getPkgName().trim());

				if (drawable == null || drawable.get() == null) {
					icon.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_launcher));

					Drawable drawable2 = null;

					try {
						drawable2 = getPackageManager().getApplicationIcon(
								info.getPkgName().trim());
						if (drawable2 != null) {
							icon.setImageDrawable(drawable2);
							mIconMap.put(info.getPkgName().trim(),
									new SoftReference<Drawable>(drawable2));
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					icon.setImageDrawable(drawable.get());
				}

				// 获取应用名字
				String appNameStr = null;

				if (mPublicLabelMap != null) {
					appNameStr = mPublicLabelMap.get(info.getPkgName().trim());
				}

				if (appNameStr != null && !"".equals(appNameStr)) {
					appName.setText(appNameStr);
				} else {
					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(info.getPkgName().trim(),
										PackageManager.GET_META_DATA);
						String name = getPackageManager()
								.getApplicationLabel(ai).toString();

						mPublicLabelMap.put(info.getPkgName().trim(), name);
						appName.setText(name);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 获取应用大小
				long appSize = 0;
				if (mPublicSizeMap != null) {
					if (mPublicSizeMap.get(info.getPkgName().trim()) != null) {
						appSize = mPublicSizeMap.get(info.getPkgName().trim());
					}
				}

				if (appSize > 0) {
					apkSize.setText(String.valueOf(Formatter
							.formatFileSize(getApplicationContext(),
									appSize)));
				} else {

					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(info.getPkgName().trim(),
										PackageManager.GET_META_DATA);
						long temp = new File(ai.publicSourceDir).length();

						mPublicSizeMap.put(info.getPkgName().trim(),
								temp);
						apkSize.setText(String.valueOf(Formatter
								.formatFileSize(getApplicationContext(), temp)
								));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				TextView headNum = (TextView) layout
						.findViewById(R.id.process_num);
				if (info.getName() != null && MOVABLE.equals(info.getName())) {
					headNum.setText(getResources().getString(
							R.string.app2sd_movable));
				} else if (info.getName() != null
						&& PHONE_ONLY.equals(info.getName())) {
					headNum.setText(getResources().getString(
							R.string.app2sd_phone_only));
				}
			}

			return layout;
		}

		@Override
		public void onClick(View v) {
			if (!(mInfosData3 != null)) {
				return;
			}

			switch (v.getId()) {
			case R.id.app2sd_move_button:

				// Like MyAdapter, it records the SD tab's row count before the move. On this tab
				// an unchanged count shows no toast.
				mOldListSize = mInfosData3.size();
				String appName = (String) v.getTag();
				if (mIsRoot) {
					ArrayList<String> moveList = new ArrayList<String>();
					moveList.add(appName);

					if (mTabTask.isSelected()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
						intent.putExtra(Constance.TIPS_SEND_MOVE, EXTERNAL);
						intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
						startActivity(intent);					
					} else if (mTabTool.isSelected()) {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putStringArrayListExtra(Constance.TIPS_SEND_SIGN, moveList);
						intent.putExtra(Constance.TIPS_SEND_MOVE, INTERNAL);
						intent.setClass(App2SDActivity.this, App2SDProgressActivity.class);
						startActivity(intent);	
					}		
				} else {
					Intent intent = AppMoveUtil.showInstalledAppDetails(appName);					
					try {
						startActivityForResult(intent, 0);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}

		@Override
		public int getPinnedHeaderState(int position) {
			if (getCount() <= 0) {
				return PINNED_HEADER_GONE;
			}
			int realPosition = getRealPosition(position);
			if (realPosition < 0) {
				return PINNED_HEADER_GONE;
			}
			int section = getSectionForPosition(realPosition);
			int nextSectionPosition = getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				return PINNED_HEADER_PUSHED_UP;
			}

			return PINNED_HEADER_VISIBLE;
		}

		@Override
		public void configurePinnedHeader(View header, int position) {
			TextView headNum;
			int realPosition = getRealPosition(position);
			int section = getSectionForPosition(realPosition);
			headNum = (TextView) header.findViewById(R.id.process_num);
			if (MOVABLE.equals(getSections(section))) {
				headNum.setText(getResources().getString(
						R.string.app2sd_movable));
			} else if (PHONE_ONLY.equals(getSections(section))) {
				headNum.setText(getResources().getString(
						R.string.app2sd_phone_only));
			}
		}

		private int getRealPosition(int pos) {
			return pos;
		}

		/**
		 *Given the position of an item in the list for determining the most
		 * appropriate section for this item (which is only interested in the
		 * index).
		 * 
		 * @param pos
		 *            the flat index of the item
		 * @return the index of the section
		 */
		private int getSectionForPosition(int pos) {
			return (mIndexer3 == null) ? -1 : mIndexer3
					.getSectionForPosition(pos);
		}

		/**
		 * Given the index of a section within the array of section objects,
		 * return the corresponding starting position in the flat list.
		 * 
		 * @param pos
		 *            the index of a section within the array of section objects
		 * 
		 * 
		 * @return the flat position in the list that is associated with the
		 *         section
		 */
		private int getPositionForSection(int pos) {
			return (mIndexer3 == null) ? -1 : mIndexer3
					.getPositionForSection(pos);
		}

		public String getSections(int position) {
			if (!(mIndexer3 != null && position >= 0 && position < mIndexer3
					.getSections().length)) {
				return " ";
			}
			return (String) mIndexer3.getSections()[position];
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is -1 and RESULT_CANCELED is 0, so a cancelled result reloads the tab and an
		// OK result does not.
		if (resultCode >= 0) {
            new Thread(new Runnable() {
				@Override
				public void run() {
					// The tab is read when the thread runs, and the handler drops the result if
					// the tab has changed by the time it arrives.
					if (mTabTask.isSelected()) {
						getData(PHONE);
					} else if (mTabTool.isSelected()) {
						getData(SDCARD);
					}
				}
			}).start();			
		}
	}
	
	/**
	 * Counts exits in preferences and shows the interstitial on every third one. If the ad is not
	 * loaded, the count is stored as 2 so the next exit tries again. The activity finishes under the
	 * ad, so closing the ad leaves the app.
	 */
	@Override
	public void finish() {
		// Trace: a stored 0 or 1 becomes 1 or 2 and is saved. A stored 2 becomes 3, which shows
		// the loaded ad and saves 0, or saves 2 if no ad is loaded.
		int enterCount = mPreferences.getInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD, 0); 
		SharedPreferences.Editor edit = mPreferences.edit();
		if (++enterCount == 3) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
				edit.putInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD,0);
				edit.commit();
				super.finish();
			} else {
				edit.putInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD,2);
				edit.commit();
				super.finish();
			}
		} else {
			edit.putInt(Constance.ENTER_COUNT_INTERSTITIALAD_FULLAD,enterCount);
			edit.commit();
			super.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(mMyReceiver);
		if (mIconMap != null) {
			mIconMap.clear();
		}
		if (mInfos != null) {
			mInfos.clear();
		}
		if (mInfosPhoneOnly != null) {
			mInfosPhoneOnly.clear();
		}
		if (mInfosData != null) {
			mInfosData.clear();
		}
		if (mPublicLabelMap != null) {
			mPublicLabelMap.clear();
		}
		if (mPublicSizeMap != null) {
			mPublicSizeMap.clear();
		}
		
		if (mHandler != null) {
			// With the handler null, the null checks in getIsRoot and getData stop any
			// still-running worker from posting to this destroyed activity.
			mHandler = null;
		}
		if (mAdView != null) {
			// Releases the banner view's ad.
			mAdView.destroy();
		}
		if (mInterstitialAd != null) {
			mInterstitialAd = null;
		}
	}

	@Override
	public void onScreenChanging(int screenIndex) {
		// Called on a swipe to a screen. It recolors the tabs and clears the pending move count,
		// so no move toast appears after a switch. A load starts only when the tab really changes.
		// Selection is set after the thread starts, but the handler's messages run only after this
		// method returns, so they already see the new tab.
		if (screenIndex == 0) {
			mTabTask.setTextColor(Color.parseColor("#ffffff"));
			mTabTool.setTextColor(Color.parseColor("#959595"));
			mOldListSize = 0;
			if (!mTabTask.isSelected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getData(PHONE);
					}
				}).start();			
			}
			mNodataView.setVisibility(View.GONE);
			mTabTask.setSelected(true);
			mTabTool.setSelected(false);
		} else if (screenIndex == 1) {
			mTabTask.setTextColor(Color.parseColor("#959595"));
			mTabTool.setTextColor(Color.parseColor("#ffffff"));
			mOldListSize = 0;
			if (!mTabTool.isSelected()) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						getData(SDCARD);
					}
				}).start();			
			}
			mNodataView3.setVisibility(View.GONE);
			mTabTask.setSelected(false);
			mTabTool.setSelected(true);
		}
	}
	
	/**
	 * Tab button listener: index 0 is the phone tab and 1 is the SD card tab. It snaps the layout
	 * to that screen and then does the same steps as onScreenChanging.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		private int mIndex = 0;

		public MyOnClickListener(int i) {
			mIndex = i;
		}

		@Override
		public void onClick(View v) {
			if (mIndex == 0) {
				mMainTabSnapLayout.snapToScreen(0);
				mTabTask.setTextColor(Color.parseColor("#ffffff"));
				mTabTool.setTextColor(Color.parseColor("#959595"));
				mOldListSize = 0;
				if (!mTabTask.isSelected()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getData(PHONE);
						}
					}).start();			
				}
				mNodataView.setVisibility(View.GONE);
				mTabTask.setSelected(true);
				mTabTool.setSelected(false);
			} else if (mIndex == 1) {
				mMainTabSnapLayout.snapToScreen(1);
				mTabTask.setTextColor(Color.parseColor("#959595"));
				mTabTool.setTextColor(Color.parseColor("#ffffff"));
				mOldListSize = 0;
				if (!mTabTool.isSelected()) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							getData(SDCARD);
						}
					}).start();			
				}
				mNodataView3.setVisibility(View.GONE);
				mTabTask.setSelected(false);
				mTabTool.setSelected(true);
			} 
		}
	}
	
	
	/**
	 * Reloads the selected tab on a new thread, because getData reads the package list and must
	 * not run on the main thread.
	 */
	class MyRefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Constance.ACTION_APP2SD_REFRESH_PROGRESS.equals(action)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (mTabTask.isSelected()) {
							getData(PHONE);
						} else if (mTabTool.isSelected()) {
							getData(SDCARD);
						}
					}
				}).start();				
			}
		}
	}
	
	/**
	 * Opens the store details page for this app's package through a market URI. If no app handles
	 * it, the error is printed and nothing happens.
	 */
	private void gotoMarket() { 
	    String keyWord = "market://details?id=com.prinotix.tools.app2sd";
	    Uri browserUri =  Uri.parse(keyWord);   
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, browserUri);
	    browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    try {  
	    	startActivity(browserIntent);
	    } catch (ActivityNotFoundException e) {
	    	e.printStackTrace();  
		}
	}

}
