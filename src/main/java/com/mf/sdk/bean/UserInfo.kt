/*
 * Immutable holder for a user's uid, token and login type.
 */
package com.mf.sdk.bean

class UserInfo(val uid: String, val token: String, val loginType: String)
