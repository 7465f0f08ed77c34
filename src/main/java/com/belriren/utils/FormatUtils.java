package com.belriren.utils;

/**
 * Hands out the ids that tell one web service request from another.
 */
public class FormatUtils {
	private static final FormatUtils instance = new FormatUtils();
	private int lastId = 0;

	public static FormatUtils getInstance() {
		return instance;
	}

	/**
	 * Synchronized so two threads never get the same id; the first id is 1.
	 */
	public synchronized int getUniqueId() {
		return ++lastId;
	}
}
