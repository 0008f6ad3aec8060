package com.allatia.googleiap;

/**
 * A purchase request, named by the product it buys.
 */
public class Purchase {
	public final String productId;

	Purchase(String productId) {
		this.productId = productId;
	}
}
