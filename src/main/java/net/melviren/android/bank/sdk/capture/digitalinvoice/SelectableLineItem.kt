/*
 * Holds one invoice line together with its keep-or-return choice, and parcels all six fields so
 * the item can be put into a Bundle. total and currency are worked out from grossPrice on each
 * read.
 */
package net.melviren.android.bank.sdk.capture.digitalinvoice

import android.os.Parcel
import android.os.Parcelable
import java.math.BigDecimal
import net.melviren.android.capture.network.model.GiniCaptureReturnReason

/**
 * One line item of the invoice as the customer keeps it (selected) or returns it (with a
 * reason). The gross price is "amount:currency", as the extractions give it.
 */
class SelectableLineItem(
    val index: Int,
    val description: String,
    val quantity: Int,
    val grossPrice: String,
    var selected: Boolean = true,
    var reason: GiniCaptureReturnReason? = null
) : Parcelable {
    /**
     * Takes the part before the colon times the quantity: "3.50:EUR" with quantity 2 gives 7.00.
     * That part must parse as a decimal or BigDecimal throws.
     */
    val total: BigDecimal
        get() = BigDecimal(grossPrice.substringBefore(":")).multiply(BigDecimal(quantity))

    val currency: String
        get() = grossPrice.substringAfter(":")

    override fun describeContents() = 0

    /**
     * The write order here must match the read order in createFromParcel; selected is written as 1
     * or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(index)
        out.writeString(description)
        out.writeInt(quantity)
        out.writeString(grossPrice)
        out.writeInt(if (selected) 1 else 0)
        out.writeParcelable(reason, flags)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SelectableLineItem> {
            override fun createFromParcel(parcel: Parcel) = SelectableLineItem(
                parcel.readInt(), parcel.readString()!!, parcel.readInt(), parcel.readString()!!,
                parcel.readInt() == 1,
                parcel.readParcelable(GiniCaptureReturnReason::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<SelectableLineItem>(size)
        }
    }
}
