package com.b.a.a.a;

/** Stand-in for the billing client (a billing service, not rebuilt): a purchase's details. */
public class h {
    public final String productId;

    public h(String productId) {
        this.productId = productId;
    }
}
