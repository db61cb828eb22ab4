/*
 * Checks the Moshi adapter for PaymentResponse. A full value comes back equal after toJson then
 * fromJson. bic may be absent and an unknown key is skipped. A required field that is missing or
 * explicitly null makes fromJson throw JsonDataException.
 */
package net.melviren.android.bank.api.response

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentResponseJsonAdapterTest {
    private val adapter = Moshi.Builder().build().adapter(PaymentResponse::class.java)

    @Test
    fun roundTripsThroughMoshi() {
        val payment = PaymentResponse("2026-12-01", "Anna Muster", "AT611904300234573201", "BKAUATWW", "12.50", "Rent")
        assertEquals(payment, adapter.fromJson(adapter.toJson(payment)))
    }

    @Test
    fun bicIsOptionalAndUnknownKeysAreSkipped() {
        val json = """{"paidAt":"d","recipient":"r","iban":"i","amount":"1","purpose":"p","extra":3}"""
        // bic is left out and extra carries a number, yet parsing succeeds with a null bic.
        assertNull(adapter.fromJson(json)!!.bic)
    }

    @Test(expected = JsonDataException::class)
    fun missingRequiredFieldFails() {
        // purpose is the field left out here.
        adapter.fromJson("""{"paidAt":"d","recipient":"r","iban":"i","amount":"1"}""")
    }

    @Test(expected = JsonDataException::class)
    fun nullRequiredFieldFails() {
        // Every field is present but paidAt is null, which fails the same way a missing field
        // does.
        adapter.fromJson("""{"paidAt":null,"recipient":"r","iban":"i","amount":"1","purpose":"p"}""")
    }
}
