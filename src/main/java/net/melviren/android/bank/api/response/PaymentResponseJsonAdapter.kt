/*
 * Reads and writes PaymentResponse as a JSON object by hand. A name table maps each known key to a
 * fixed slot. fromJson fills those slots while it walks the object and then builds the response.
 * toJson writes the six fields back in that same order.
 */
package net.melviren.android.bank.api.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PaymentResponseJsonAdapter(moshi: Moshi) : JsonAdapter<PaymentResponse>() {
    /**
     * The position of each name is its slot in fromJson's values array, so this order must match
     * the constructor arguments used when the object is built.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "paidAt",
        "recipient",
        "iban",
        "bic",
        "amount",
        "purpose"
    )

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "paidAt")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "bic")

    override fun fromJson(reader: JsonReader): PaymentResponse {
        val values = arrayOfNulls<String>(6)
        reader.beginObject()
        while (reader.hasNext()) {
            // Gives the slot of a known key, or -1 for any other key; for example "iban" gives 2.
            val index = reader.selectName(options)
            when (index) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // Slot 3 is bic, the only field allowed to be null, so an explicit null is stored
                // rather than rejected.
                3 -> values[3] = nullableStringAdapter.fromJson(reader)
                else -> values[index] = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull(options.strings()[index], options.strings()[index], reader)
            }
        }
        reader.endObject()
        // Runs only after the whole object has been read. A key that never appeared leaves its
        // slot null, and this reports it by name; for example, a missing "amount" fails on slot 4.
        // An explicit null for a required key has already failed earlier, through unexpectedNull.
        fun required(index: Int) = values[index]
            ?: throw Util.missingProperty(options.strings()[index], options.strings()[index], reader)
        // Slot 3 is passed through as it stands, so an absent bic becomes null.
        return PaymentResponse(required(0), required(1), required(2), values[3], required(4), required(5))
    }

    override fun toJson(writer: JsonWriter, value_: PaymentResponse?) {
        // A null response is rejected here rather than written as JSON null, as the exception
        // message itself says.
        if (value_ == null) {
            throw NullPointerException(
                "value_ was null! Wrap in .nullSafe() to write nullable values."
            )
        }
        writer.beginObject()
        writer.name("paidAt")
        stringAdapter.toJson(writer, value_.paidAt)
        writer.name("recipient")
        stringAdapter.toJson(writer, value_.recipient)
        writer.name("iban")
        stringAdapter.toJson(writer, value_.iban)
        writer.name("bic")
        nullableStringAdapter.toJson(writer, value_.bic)
        writer.name("amount")
        stringAdapter.toJson(writer, value_.amount)
        writer.name("purpose")
        stringAdapter.toJson(writer, value_.purpose)
        writer.endObject()
    }

    override fun toString(): String {
        return buildString(37) {
            append("GeneratedJsonAdapter(")
            append("PaymentResponse")
            append(')')
        }
    }
}
