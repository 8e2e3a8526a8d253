/*
 * Holds a selected flag and two fractions, item fit and group fit. Each fraction's numerator and
 * denominator are set together, and the fractions can be read as whole-number percentages.
 */
package com.ibm.cics.security.discovery.model.impl;

public class Fit {

	static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor 5655-Y04 (c) Copyright Example Vendor 2023 All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Vendor."; //$NON-NLS-1$

	private boolean selected = false;
	private int itemNumerator;
	private int itemDenominator;
	private int groupNumerator;
	private int groupDenominator;

	public boolean isSelected() {
		return this.selected;
	}

	/**
	 * Tests only the item numerator; the denominator and the group values play no part.
	 */
	public boolean isFitZero() {
		if (itemNumerator == 0) {
			return true;
		}
		return false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setItemFit(int numerator, int denominator) {
		this.itemNumerator = numerator;
		this.itemDenominator = denominator;
	}

	public void setGroupFit(int numerator, int denominator) {
		this.groupNumerator = numerator;
		this.groupDenominator = denominator;
	}

	public int getItemNumerator() {
		return this.itemNumerator;
	}

	public int getItemDenominator() {
		return this.itemDenominator;
	}

	public int getGroupNumerator() {
		return this.groupNumerator;
	}

	public int getGroupDenominator() {
		return this.groupDenominator;
	}

	/**
	 * Rounds 100 × numerator ÷ denominator to the nearest int; for example, 2 of 3 gives 66.67, so
	 * 67. A zero or negative numerator or denominator returns 0 without dividing.
	 */
	public int getItemFitPercentage() {
		if (this.itemNumerator > 0 && this.itemDenominator > 0) {
			return Math.round(100 * ((float) this.itemNumerator) / ((float) this.itemDenominator));
		}
		return 0;
	}

	/**
	 * Follows the same rule for the group fraction; for example, 1 of 8 gives 12.5, which
	 * Math.round rounds up to 13.
	 */
	public int getGroupFitPercentage() {
		if (this.groupNumerator > 0 && this.groupDenominator > 0) {
			return Math.round(100 * ((float) this.groupNumerator) / ((float) this.groupDenominator));
		}
		return 0;
	}

}
