package com.allatia.googleiap;

public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
