/*
 * Mutable holder of one auto attendant's greeting figures; the id goes to the constructor but also
 * has a setter, so it is not fixed, and every other field keeps its default until a setter fills
 * it.
 */
package com.welvotor.phoenix.model;

/**
 * Greeting memory figures of one auto attendant on one box, filled by AutoAttendantStatsLoader; times are in seconds.
 */
public class AutoAttendantStats {

	private int id;
	/**
	 * A primitive, so it reads false before any setter call.
	 */
	private boolean active;
	private String name;
	/**
	 * Boxed figures: null means not yet set, which stays distinct from a real zero.
	 */
	private Integer greetingNum;
	private Integer greetingTime;
	private Integer greetingSize;
	private String greetingType;

	public AutoAttendantStats(int id) {
		this.id = id;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGreetingNum() {
		return greetingNum;
	}

	public void setGreetingNum(Integer greetingNum) {
		this.greetingNum = greetingNum;
	}

	public Integer getGreetingTime() {
		return greetingTime;
	}

	public void setGreetingTime(Integer greetingTime) {
		this.greetingTime = greetingTime;
	}

	public Integer getGreetingSize() {
		return greetingSize;
	}

	public void setGreetingSize(Integer greetingSize) {
		this.greetingSize = greetingSize;
	}

	public String getGreetingType() {
		return greetingType;
	}

	public void setGreetingType(String greetingType) {
		this.greetingType = greetingType;
	}

}
