/*
 * Serializable holder for a single completion percentage, kept as a string rather than a number.
 */
package com.daltetia.aware.model;

import java.io.Serializable;

public class ModuleMapping implements Serializable{
	/**
	 * A fixed serialVersionUID keeps previously serialized instances readable after recompiling,
	 * as long as the fields stay compatible.
	 */
	private static final long serialVersionUID = -8659494111416446999L;
	String complete_percentage;

	public void setComplete_percentage(String complete_percentage) {
		this.complete_percentage = complete_percentage;
	}

	public String getComplete_percentage() {
		return complete_percentage;
	}

}
