package com.allatia.googleiap;

/**
 * The states the store reports for a purchase; the ordinal is the store's number.
 */
public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
