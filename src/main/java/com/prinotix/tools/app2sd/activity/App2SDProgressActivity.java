/*
 * Moves a list of packages, received in the launching intent together with a target location, one
 * at a time on a worker thread while a non-cancelable dialog shows progress. Before starting, the
 * summed APK size is compared with what AppMoveUtil.getDataDirect reports for the target; if it is
 * not enough, the dialog shows a no-space message instead. The worker posts CHANGE_VIEW_FIRST
 * before and CHANGE_VIEW after each move to mHandler, which updates the dialog on the main thread.
 * The shared mMoveStopFlag lets Cancel or onDestroy end the loop.
 */
package com.prinotix.tools.app2sd.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prinotix.tools.app2sd.R;
import com.prinotix.tools.app2sd.util.AppMoveUtil;
import com.prinotix.tools.app2sd.util.Constance;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class App2SDProgressActivity extends Activity {

	/**
	 * Package names from the intent; when null or empty, onCreate finishes at once. Its size is
	 * the denominator of the N/M counter and the finish test in mHandler.
	 */
	private ArrayList<String> mPkgNamesList;
	private ProgressBar mFsKillProgressBar;
	private TextView mKillPkgNameView;
	private TextView mKillPkgNumber;
	private View mFsKillDialog;
	private static final long SLEEPTIME = 1000;
	private static final String KILL_PKGNAME = "kill_pkgname";
	private static final String KILL_NUMBER = "kill_number";
	/**
	 * CHANGE_VIEW follows a finished move and CHANGE_VIEW_FIRST precedes one; both carry the
	 * 1-based position and package name under KILL_NUMBER and KILL_PKGNAME.
	 */
	private static final int CHANGE_VIEW = 0;
	private static final int CHANGE_VIEW_FIRST = 1;
	private static final int FS_STOP_UPDATE_VIEW = 3;
	/**
	 * Target location from the intent; the no-space branch recognizes "internal" and "external",
	 * and any other value leaves the layout's default text.
	 */
	private String mPath;
	/**
	 * Synchronized because the worker adds to it while onDestroy on the main thread clears it.
	 */
	private List<String> mMovePkgList = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Set on the main thread by Cancel and onDestroy and read by the worker loop; volatile so the
	 * worker sees the change.
	 */
	private volatile boolean mMoveStopFlag = false;
	private AlertDialog myDialog;
	/**
	 * mHandler prefers a non-empty label from this map over the one PackageManager returns.
	 */
	public HashMap<String, String> mPublicLabelMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Alpha 0 hides the activity's own window, so only the dialog is visible.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 0.0f;
		getWindow().setAttributes(lp);
		this.mPkgNamesList = getIntent().getStringArrayListExtra(
				Constance.TIPS_SEND_SIGN);
		this.mPath = getIntent().getStringExtra(Constance.TIPS_SEND_MOVE);
		this.mFsKillDialog = LayoutInflater.from(this).inflate(
				R.layout.appmove_progress, null);
		myDialog = new AlertDialog.Builder(this).create();
		if(mMovePkgList != null){
			mMovePkgList.clear();	
		}
		// An OutOfMemoryError while showing the dialog finishes the activity; finish() only
		// schedules the close, so the steps below still run.
		try {
			myDialog.show();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			finish();
		}
		// Back press cannot dismiss the dialog, which leaves the Cancel button as the way out.
		myDialog.setCancelable(false);
		myDialog.getWindow().setGravity(Gravity.CENTER);
		myDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		myDialog.getWindow().setContentView(mFsKillDialog);
		this.mKillPkgNameView = (TextView) mFsKillDialog
				.findViewById(R.id.alert_show);
		this.mKillPkgNumber = (TextView) mFsKillDialog.findViewById(R.id.end);
		this.mFsKillProgressBar = (ProgressBar) mFsKillDialog
				.findViewById(R.id.myProgressBar);
		if (mPkgNamesList != null && mPkgNamesList.size() > 0) {
			// Example: APKs of 2048, 1024 and 512 KB give a totalSize of 3584, and the moves start
			// only when availSize is strictly greater.
			long availSize = AppMoveUtil.getDataDirect(
					getApplicationContext(), mPath);
			long totalSize = getTotalSize(mPkgNamesList);
			if (availSize > totalSize) {
				// The maximum equals the package count, so progress i + 1 fills the bar at the
				// last package.
				mFsKillProgressBar.setMax(mPkgNamesList.size());
				// The worker reads its own copy, as onDestroy clears mPkgNamesList.
				final ArrayList<String> pkgNames = new ArrayList<String>(mPkgNamesList);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Checked before each package, so Cancel or onDestroy takes effect only
						// between moves, never during one.
						for (int i = 0; i < pkgNames.size()
								&& (!mMoveStopFlag); i++) {
							String pkgName = pkgNames.get(i);
							if (pkgName != null && !"".equals(pkgName)) {

								// Drops any pending update of the same kind, so the handler shows
								// only the newest position.
								mHandler.removeMessages(CHANGE_VIEW_FIRST);
								Message msgFirst = mHandler.obtainMessage();
								Bundle bundleFirst = new Bundle();
								bundleFirst.putInt(KILL_NUMBER, i + 1);
								bundleFirst.putString(KILL_PKGNAME, pkgName);
								msgFirst.setData(bundleFirst);
								msgFirst.what = CHANGE_VIEW_FIRST;
								mHandler.sendMessage(msgFirst);

								mMovePkgList.add(pkgName);

								// The next message is sent only after forceMoveApp returns on this
								// worker thread.
								AppMoveUtil.forceMoveApp(pkgName,
										getApplicationContext(), mPath);
								mHandler.removeMessages(CHANGE_VIEW);
								Message msg = mHandler.obtainMessage();
								Bundle bundle = new Bundle();
								bundle.putInt(KILL_NUMBER, i + 1);
								bundle.putString(KILL_PKGNAME, pkgName);
								msg.setData(bundle);
								msg.what = CHANGE_VIEW;
								mHandler.sendMessage(msg);
							}
						}
						// Closes the dialog also where the last names were empty and sent nothing.
						mHandler.sendEmptyMessage(FS_STOP_UPDATE_VIEW);
					}

				}).start();

			} else {
				// The dialog stays open with this message, and Cancel is the only way to close it.
				if (mPath.equals("internal")) {
					mKillPkgNameView
							.setText(R.string.app2sd_no_space_phone);
				} else if (mPath.equals("external")) {
					mKillPkgNameView.setText(R.string.app2sd_no_space_sd);
				}
				mKillPkgNumber.setVisibility(View.GONE);
				mFsKillProgressBar.setVisibility(View.GONE);
			}
		}else{
			// No packages were given, so there is nothing to move.
			finish();
		}

		// Wired after the branches, so Cancel also works in the no-space case.
		mNowButton = (Button) mFsKillDialog.findViewById(R.id.warn_value_cancel);
		mNowButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mMoveStopFlag = true;
				finish();
			}
		});
	}
	private long getAddTime(String pkgName) {

		long temp = 0;
		try {
			PackageManager pm = this.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(pkgName,
					PackageManager.GET_META_DATA);
			long tempsize = 0;
			File f = null;
			try {
				f = new File(ai.publicSourceDir);
				tempsize = f.length();
				if (tempsize > 0) {
					tempsize = (int) (tempsize / 1024) - 3000;
					if (tempsize > 0) {
						temp = tempsize / 1024;
					}
				}
			} catch (Exception error) {
				error.printStackTrace();
			}

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1000 * temp;
	}
	/**
	 * Sums the APK file sizes at publicSourceDir in bytes and returns whole kilobytes; unknown
	 * packages are skipped and add nothing, and an empty list gives 0. Example: 1536000 + 512000
	 * bytes gives 2048000 / 1024 = 2000.
	 */
	private long getTotalSize(ArrayList<String> pkgNames) {
		long result = 0;
		for (String pkgName : pkgNames) {
			try {
				PackageManager pm = this.getPackageManager();
				ApplicationInfo ai = pm.getApplicationInfo(pkgName,
						PackageManager.GET_META_DATA);
				result += new File(ai.publicSourceDir).length();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return result / 1024;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before anything else, so the worker leaves its loop at its next check instead of
		// starting another move.
		mMoveStopFlag = true;
		myDialog.dismiss();
		// Sent on every destroy, whether the moves finished, were cancelled or never started.
		Intent intent = new Intent(Constance.ACTION_APP2SD_REFRESH_PROGRESS);
		sendBroadcast(intent);
		if(mPublicLabelMap != null){
			mPublicLabelMap.clear();
		}
		if (mPkgNamesList != null) {
			mPkgNamesList.clear();
		}
		if(mMovePkgList != null){
			mMovePkgList.clear();	
		}
	}

	private Button mNowButton;

	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and runs the view updates there while the worker only posts messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_VIEW:
				Bundle bundle = msg.getData();
				// Defaults to 1 if the key is missing.
				int number = bundle.getInt(KILL_NUMBER, 1);
				String pkgName = bundle.getString(KILL_PKGNAME);
				mFsKillProgressBar.setProgress(number);
				mKillPkgNumber.setText(new StringBuilder(String.valueOf(number))
						.append("/").append(mPkgNamesList.size()).toString());
				// The label comes from mPublicLabelMap when non-empty and otherwise from
				// PackageManager; a package that cannot be found keeps the previous text.
				String appName = null;
				if (mPublicLabelMap != null) {
					appName = mPublicLabelMap.get(pkgName);
				}
				if ((appName == null) || ("".equals(appName))) {
					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(pkgName,
										PackageManager.GET_META_DATA);
						String name = getPackageManager()
								.getApplicationLabel(ai).toString();
						mKillPkgNameView.setText(getResources().getText(
								R.string.app2sd_moving)
								+ "'" + name + "'");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					mKillPkgNameView.setText(getResources().getText(
							R.string.app2sd_moving)
							+ " '" + appName + "'");
				}
				// Finishes once the last package in the list is done. Skipped empty names never
				// send a message; the worker's FS_STOP_UPDATE_VIEW closes the dialog then.
				if (number == mPkgNamesList.size()) {
					finish();
				}
				break;
			// Shows the package about to move; unlike CHANGE_VIEW, it never finishes the activity.
			case CHANGE_VIEW_FIRST:
				Bundle bundleFirst = msg.getData();
				int numberFirst = bundleFirst.getInt(KILL_NUMBER, 1);
				String pkgNameFirst = bundleFirst.getString(KILL_PKGNAME);
				mFsKillProgressBar.setProgress(numberFirst);
				mKillPkgNumber.setText(new StringBuilder(String
						.valueOf(numberFirst)).append("/")
						.append(mPkgNamesList.size()).toString());
				String appNameFirst = null;
				if (mPublicLabelMap != null) {
					appNameFirst = mPublicLabelMap.get(pkgNameFirst);
				}
				if ((appNameFirst == null) || ("".equals(appNameFirst))) {
					try {
						ApplicationInfo ai = getPackageManager()
								.getApplicationInfo(pkgNameFirst,
										PackageManager.GET_META_DATA);
						String name = getPackageManager()
								.getApplicationLabel(ai).toString();
						mKillPkgNameView.setText(getResources().getText(
								R.string.app2sd_moving)
								+ " '" + name + "'");
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					mKillPkgNameView.setText(getResources().getText(
							R.string.app2sd_moving)
							+ " '" + appNameFirst + "'");
				}
				break;

			// Sent by the worker once its loop ends.
			case FS_STOP_UPDATE_VIEW:
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
