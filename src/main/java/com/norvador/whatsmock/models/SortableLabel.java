/*
 * Holds a display label and orders instances by a Long key; a comparison that throws is logged and
 * treated as equal.
 */
package com.norvador.whatsmock.models;

public class SortableLabel implements Comparable<SortableLabel> {

	private String label;
	private Long sortKey;

	public SortableLabel(String label, String assetResName) {
		this.label = label;
	}

	@Override
	public int compareTo(SortableLabel another) {
		try {
			return sortKey.compareTo(another.sortKey);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return 0;
	}

	public String getLabel() {
		return label;
	}
}
