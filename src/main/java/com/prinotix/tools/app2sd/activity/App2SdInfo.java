/*
 * Serializable holder for one app entry: a display name, a package name and a type code, plus
 * flags for whether it can move, whether it is selected and mIsSum. It has no behavior beyond
 * getters and setters, and every flag starts false.
 */
package com.prinotix.tools.app2sd.activity;

import java.io.Serializable;

public class  App2SdInfo implements Serializable {

	/**
	 * A fixed version id keeps instances serialized earlier readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 100988;

	private String mName;
	private String mPkgName;
	private boolean mAppCanMove = false;
	private int mType;
	private boolean mIsSelected = false;
	private boolean mIsSum = false;

	public boolean isSum() {
		return mIsSum;
	}

	public void setSum(boolean isSum) {
		this.mIsSum = isSum;
	}

	public String getPkgName() {
		return mPkgName;
	}

	public void setPkgName(String pkgName) {
		this.mPkgName = pkgName;
	}

	public boolean ismAppCanMove() {
		return mAppCanMove;
	}

	public void setmAppCanMove(boolean mAppCanMove) {
		this.mAppCanMove = mAppCanMove;
	}

	public int getmType() {
		return mType;
	}

	public void setmType(int mType) {
		this.mType = mType;
	}

	public boolean ismIsSelected() {
		return mIsSelected;
	}

	public void setmIsSelected(boolean mIsSelected) {
		this.mIsSelected = mIsSelected;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
