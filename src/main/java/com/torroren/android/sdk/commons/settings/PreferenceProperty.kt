/*
 * Backs a delegated property with one SharedPreferences key, passing the key and default to the
 * supplied getter on each read and the key and new value to the supplied setter on each write.
 */
package com.torroren.android.sdk.commons.settings

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

internal class PreferenceProperty<T>(
    private val sharedPreferences: SharedPreferences,
    private val key: String,
    private val defaultValue: T,
    private val getter: SharedPreferences.(String, T) -> T,
    private val setter: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
) : ReadWriteProperty<Any, T> {
    override fun getValue(thisRef: Any, property: KProperty<*>): T {
        return sharedPreferences.getter(key, defaultValue)
    }

    override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        // apply() returns without waiting for the write to reach disk.
        sharedPreferences.edit().setter(key, value).apply()
    }
}
