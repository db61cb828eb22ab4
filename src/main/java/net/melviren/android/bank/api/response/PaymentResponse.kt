/*
 * Holds one payment as read from JSON. Every field is a string, and bic is the only one that may
 * be null or absent, defaulting to null.
 */
package net.melviren.android.bank.api.response

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PaymentResponse(
    @Json(name = "paidAt")
    val paidAt: String,
    @Json(name = "recipient")
    val recipient: String,
    @Json(name = "iban")
    val iban: String,
    @Json(name = "bic")
    val bic: String? = null,
    @Json(name = "amount")
    val amount: String,
    @Json(name = "purpose")
    val purpose: String

)
