package com.prinotix.tools.app2sd.view;

import android.widget.SectionIndexer;

/**
 * A SectionIndexer over a flat list of consecutive sections, where section i holds counts[i] rows.
 */
public class AppsSectionIndexer implements SectionIndexer {

	private final String[] mSections;
	/** The first row of each section. */
	private final int[] mPositions;
	private final int mCount;

	public AppsSectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[counts.length];
		int position = 0;
		for (int i = 0; i < counts.length; i++) {
			mPositions[i] = position;
			position += counts[i];
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** The first row of the section, or -1 for a section out of range or with no rows at the end. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length || mPositions[section] >= mCount) {
			return -1;
		}
		return mPositions[section];
	}

	/** The section that holds the row, or -1 for a row out of range. */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		int section = mPositions.length - 1;
		while (mPositions[section] > position) {
			section--;
		}
		return section;
	}
}
