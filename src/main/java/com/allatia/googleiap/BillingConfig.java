/*
 * Holds one global debug switch for the billing package, off by default.
 */
package com.allatia.googleiap;

public class BillingConfig {
	public static boolean DEBUG = false;
}
