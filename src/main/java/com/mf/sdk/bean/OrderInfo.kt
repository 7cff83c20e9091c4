/*
 * Carries one order's fields as a Parcelable so they can be passed through a Parcel, with every
 * field mutable and nullable. The Parcel constructor and writeToParcel must read and write the
 * nine fields in the same sequence, because a Parcel stores values by position and holds no field
 * names.
 */
package com.mf.sdk.bean

import android.os.Parcel
import android.os.Parcelable

class OrderInfo() : Parcelable {

    var orderId: String? = null
    var goodsName: String? = null
    var goodsId: String? = null
    /**
     * Nullable here, but writeToParcel writes 0.0 for null, so a null amount reads back as 0.0
     * after a parcel round trip.
     */
    var amount: Double? = null
    var currency : String? = null
    var callbackUrl : String? = null
    var extendParams: String? = null
    var sdkOrderId: String? = null
    var payType : String? = null


    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OrderInfo> {
            override fun createFromParcel(source: Parcel): OrderInfo? {
                return OrderInfo(source)
            }


            override fun newArray(size: Int): Array<OrderInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this() {
        orderId = parcel.readString()
        goodsName = parcel.readString()
        goodsId = parcel.readString()
        amount = parcel.readDouble()
        currency = parcel.readString()
        callbackUrl = parcel.readString()
        extendParams = parcel.readString()
        sdkOrderId = parcel.readString()
        payType = parcel.readString()

    }

    override fun describeContents(): Int {
        return 0
    }


    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(orderId)
        dest.writeString(goodsName)
        dest.writeString(goodsId)
        dest.writeDouble(amount ?:0.0)
        dest.writeString(currency)
        dest.writeString(callbackUrl)
        dest.writeString(extendParams)
        dest.writeString(sdkOrderId)
        dest.writeString(payType)
    }
}
