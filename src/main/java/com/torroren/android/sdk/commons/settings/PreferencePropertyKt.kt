/*
 * Extension factories that bind a SharedPreferences key to a PreferenceProperty delegate for each
 * supported type, pairing a typed getter lambda with the matching Editor put call. String lists
 * have no native slot, so they are stored as string sets and converted back to lists on read.
 */
@file:JvmName("PreferencePropertyKt")

package com.torroren.android.sdk.commons.settings

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty

internal fun SharedPreferences.getNonnullStringSet(key: String, default: Set<String>): Set<String> {
    // getStringSet can return null from the platform, so falling back to the default keeps the
    // result non-null.
    return getStringSet(key, default) ?: default
}

fun SharedPreferences.stringSet(key: String, defaultValue: Set<String>): ReadWriteProperty<Any, Set<String>> {
    return PreferenceProperty(this, key, defaultValue, { k, v -> getNonnullStringSet(k, v) }, { k, v -> putStringSet(k, v) })
}

fun SharedPreferences.stringOpt(key: String): ReadWriteProperty<Any, String?> {
    return PreferenceProperty(this, key, null, { k, v -> getString(k, v) }, { k, v -> putString(k, v) })
}

fun SharedPreferences.bool(key: String, defaultValue: Boolean): ReadWriteProperty<Any, Boolean> {
    return PreferenceProperty(this, key, defaultValue, { k, v -> getBoolean(k, v) }, { k, v -> putBoolean(k, v) })
}

fun SharedPreferences.int(key: String, defaultValue: Int): ReadWriteProperty<Any, Int> {
    return PreferenceProperty(this, key, defaultValue, { k, v -> getInt(k, v) }, { k, v -> putInt(k, v) })
}

internal fun SharedPreferences.getStringList(key: String, default: List<String>): List<String> {
    // Reading with a null default means an absent key yields the given list, while a stored set
    // comes back in its own iteration order.
    return getStringSet(key, null)?.toList() ?: default
}

internal fun SharedPreferences.Editor.putStringList(key: String, value: List<String>): SharedPreferences.Editor {
    // toSet drops duplicates, so [a, a, b] is stored as {a, b}.
    return putStringSet(key, value.toSet())
}

fun SharedPreferences.stringList(key: String, defaultValue: List<String>): ReadWriteProperty<Any, List<String>> {
    return PreferenceProperty(this, key, defaultValue, { k, v -> getStringList(k, v) }, { k, v -> putStringList(k, v) })
}

fun SharedPreferences.long(key: String, defaultValue: Long): ReadWriteProperty<Any, Long> {
    return PreferenceProperty(this, key, defaultValue, { k, v -> getLong(k, v) }, { k, v -> putLong(k, v) })
}
