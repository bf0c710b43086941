/*
 * Serializable snapshot of a user's position in a course, with the current module, day and voice
 * all held as strings.
 */
package com.daltetia.aware.model;

import java.io.Serializable;

public class Timeline implements Serializable{

	private static final long serialVersionUID = -857768432675054985L;
	private String current_module;
	private String current_day;
	private String current_voice;
	
	/**
	 * Fields stay null here and there are no setters, so they keep those nulls unless
	 * serialization or reflection fills them.
	 */
	public Timeline(){
		
	}

	public Timeline(String current_module, String current_day,
			String current_voice) {
		super();
		this.current_module = current_module;
		this.current_day = current_day;
		this.current_voice = current_voice;
	}

	public String getCurrent_module() {
		return current_module;
	}


	public String getCurrent_day() {
		return current_day;
	}

	public String getCurrent_voice() {
		return current_voice;
	}
	
	

}
