/*
 * Mutable holder for one purchase's subscription flag, order id, expiry, token and price details.
 */
package com.garmefen.play.billing

data class PurchasePayment(
    var subscribed: Boolean,
    var purchaseOrderId: String? = null,
    var purchaseExpirationDate: Long = 0L,
    var purchaseToken: String? = null,
    var price: String = "",
    var priceAmount: Float = 0F,
    var currency: String = ""
)
