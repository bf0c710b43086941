/*
 * Profile data holding a user's identity and listening totals, built by Jackson through the
 * no-argument constructor or directly through the ten-argument one. Unknown JSON keys are skipped.
 * Once the object is built, only the engaged total and the singles total can change.
 */
package com.daltetia.aware.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 *
 * Profile Class to hold data from server
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Profile implements Serializable{

	private static final long serialVersionUID = -725529355857525464L;
	private String name, email, provider;
	private int total_mins_listened;
	private int total_sessions;
	private int total_eng_taken;
	private int avg_mins_listened;
	private int sessionsUnlocked;
	/**
	 * Starts at 0, like every other int counter here, whenever no value is supplied.
	 */
	private int total_singles_taken = 0;
	String gender;
	
	public Profile(){
		
	}

	/**
	 * Argument order differs from field order: the engaged total comes before average minutes,
	 * which comes before total minutes. For example, passing 3, 12, 90 there stores
	 * total_eng_taken 3, avg_mins_listened 12 and total_mins_listened 90.
	 */
	public Profile(String name, String email, String provider,
			int total_eng_taken,int avgMins,  int total_mins_listened, int total_sessions, int sessionsUnlocked, int total_singles_taken, String gender) {
		super();
		this.name = name;
		this.email = email;
		this.provider = provider;
		this.total_eng_taken = total_eng_taken;
		this.avg_mins_listened = avgMins;
		this.total_sessions = total_sessions;
		this.total_mins_listened = total_mins_listened;
		this.sessionsUnlocked = sessionsUnlocked;
		this.total_singles_taken = total_singles_taken;
		this.gender = gender;
	}

	public int getTotal_singles_taken() {
		return total_singles_taken;
	}

	public void setTotal_singles_taken(int total_singles_taken) {
		this.total_singles_taken = total_singles_taken;
	}

	/**
	 * Despite the is prefix, this returns the gender string itself, which may be null.
	 */
	public String isGender(){return gender;}

	public int getSessionsUnlocked() {
		return sessionsUnlocked;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getProvider() {
		return provider;
	}

	public int getTotal_eng_taken() {
		return total_eng_taken;
	}

	public void setTotal_eng_taken(int total_eng_taken) {
		this.total_eng_taken = total_eng_taken;
	}

	public int getAvg_mins_listened() {
		return avg_mins_listened;
	}

	public int getTotal_mins_listened() {
		return total_mins_listened;
	}

	public int getTotal_sessions() {
		return total_sessions;
	}

}
