package com.allatia.googleiap;

public class Purchase {
	public String productId;
}
