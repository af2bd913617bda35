/*
 * Checks AppsSectionIndexer's mapping between section indexes and list rows, with the row counts
 * given for each section.
 */
package com.prinotix.tools.app2sd.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AppsSectionIndexerTest {

	/**
	 * Counts of 3 and 2 make rows 0–2 the first section and rows 3–4 the second, so there are 5
	 * rows.
	 */
	private final AppsSectionIndexer mIndexer = new AppsSectionIndexer(
			new String[] { "movable", "phone_only" }, new int[] { 3, 2 });

	@Test
	public void sectionsAndTheirFirstRows() {
		assertArrayEquals(new Object[] { "movable", "phone_only" }, mIndexer.getSections());
		assertEquals(0, mIndexer.getPositionForSection(0));
		assertEquals(3, mIndexer.getPositionForSection(1));
		// Section indexes outside 0–1 give -1.
		assertEquals(-1, mIndexer.getPositionForSection(2));
		assertEquals(-1, mIndexer.getPositionForSection(-1));
	}

	@Test
	public void sectionOfEachRow() {
		assertEquals(0, mIndexer.getSectionForPosition(0));
		assertEquals(0, mIndexer.getSectionForPosition(2));
		assertEquals(1, mIndexer.getSectionForPosition(3));
		assertEquals(1, mIndexer.getSectionForPosition(4));
		// Row 5 is past the last row, so like -1 it maps to no section.
		assertEquals(-1, mIndexer.getSectionForPosition(5));
		assertEquals(-1, mIndexer.getSectionForPosition(-1));
	}
}
