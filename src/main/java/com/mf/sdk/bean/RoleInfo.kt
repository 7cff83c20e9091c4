/*
 * Holds a game role's details as strings and makes them Parcelable so they can be passed through a
 * Parcel. writeToParcel and the Parcel constructor must keep the same eight-field sequence, so a
 * new field has to be added at the same position in both.
 */
package com.mf.sdk.bean

import android.os.Parcel
import android.os.Parcelable

class RoleInfo() : Parcelable {
    /**
     * 角色ID
     */
    var roleId: String? = null

    /**
     * 角色名字
     */
    var roleName: String? = null

    /**
     * 角色等级
     */
    var roleLevel: String? = null

    /**
     * 服务器名称
     */
    var serverName: String? = null

    /**
     * 服务器id
     */
    var serverId: String? = null

    /**
     * VIP等级
     */
    var vipLevel: String? = null

    /**
     * 游戏工会
     */
    var partyName: String? = null

    /**
     * 游戏内角色资产
     */
    var roleBalance: String? = null
    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Null fields are written as null strings and read back as null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(roleId)
        parcel.writeString(roleName)
        parcel.writeString(roleLevel)
        parcel.writeString(serverName)
        parcel.writeString(serverId)
        parcel.writeString(vipLevel)
        parcel.writeString(partyName)
        parcel.writeString(roleBalance)
    }

    constructor(parcel: Parcel) : this() {
        roleId = parcel.readString()
        roleName = parcel.readString()
        roleLevel = parcel.readString()
        serverName = parcel.readString()
        serverId = parcel.readString()
        vipLevel = parcel.readString()
        partyName = parcel.readString()
        roleBalance = parcel.readString()
    }

    companion object {
        /**
         * Static creator the platform looks up to rebuild a RoleInfo; newArray returns an array of
         * nulls of the requested size.
         */
        @JvmField val CREATOR = object : Parcelable.Creator<RoleInfo> {
            override fun createFromParcel(parcel: Parcel): RoleInfo {
                return RoleInfo(parcel)
            }

            override fun newArray(size: Int): Array<RoleInfo?> {
                return arrayOfNulls(size)
            }
        }
    }


}
