/*
 * Immutable holder for a version-status record: per-platform version strings and numeric code
 * versions, force-update flags, alternate and primary endpoint URLs, message and update text with
 * their boolean status flags, and policy titles and messages in several suffixed variants. It
 * holds no logic of its own; callers read its properties directly.
 */
package com.dranezo.ltcplay.model.response

/**
 * Every property is non-nullable and has no default value, so each constructor call must supply
 * all of them. Being a data class, equality, hashCode, copy and toString cover every property.
 */
data class GetCurrentVersion(
    val AltApiUrl: String,
    val AltApiUrlAndoid: String,
    val AltAuthUrl: String,
    val AltAuthUrlAndoid: String,
    val Andriod: String,
    val AndriodRelease: String,
    val CodeVersionAndoid: Int,
    val CodeVersioniOS: Int,
    val ForceAndriod: Boolean,
    val ForceWP: Boolean,
    val ForceiOS: Boolean,
    val Id: Int,
    val InProgress: Boolean,
    val LastUpdate: String,
    val MsgContent: String,
    val MsgStatus: Boolean,
    val NextVersoniOS: String,
    val PolicyMsgCHN: String,
    val PolicyMsgEn: String,
    val PolicyMsgKOR: String,
    val PolicyMsgLA: String,
    val PolicyMsgVIE: String,
    val PolicyTitleCHN: String,
    val PolicyTitleEn: String,
    val PolicyTitleKOR: String,
    val PolicyTitleLA: String,
    val PolicyTitleVIE: String,
    val RedeemUrl: String,
    val Temp01: String,
    val Temp02: String,
    val Temp03: String,
    val UpdateContent: String,
    val UpdateStatus: Boolean,
    val UrlAndroid: String,
    val UrlApi: String,
    val UrlOAuth: String,
    val UserId: String,
    val WP: String,
    val WPRelease: String,
    val WifiBrochure: String,
    val iOS: String,
    val iOSRelese: String,
    val urlAPIProduction1: String,
    val urlMTopupRegister: String
)
