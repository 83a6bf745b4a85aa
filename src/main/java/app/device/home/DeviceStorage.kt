/*
 * Keeps the device list as one Gson JSON string under the key "device" in `KvStore`. Each change
 * loads the whole list, edits it in memory and writes it back through `saveDevices`.
 */
package app.device.home

import android.text.TextUtils
import app.util.KvStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object DeviceStorage {
    @JvmStatic
    fun loadDevices(): ArrayList<DeviceItem> {
        val deviceJson = KvStore.getString("device")
        // A missing or empty stored value means no devices, so an empty list is returned instead
        // of parsing.
        if (TextUtils.isEmpty(deviceJson)) return ArrayList()
        return Gson().fromJson<ArrayList<DeviceItem>>(deviceJson, object : TypeToken<List<DeviceItem?>?>() {}.type)
    }

    /**
     * Removes every stored entry with the same id, then appends the new one. A replaced device
     * therefore moves to the end of the list.
     */
    fun saveDevice(deviceItem: DeviceItem) {
        val deviceList = loadDevices()
        val iterator = deviceList.iterator()
        while (iterator.hasNext()) {
            val oldDeviceItem = iterator.next()
            if (oldDeviceItem.id == deviceItem.id) {
                iterator.remove()
            }
        }
        deviceList.add(deviceItem)
        saveDevices(deviceList)
    }

    /**
     * Empties the loaded list and saves it, which ends in the empty-list branch of `saveDevices`
     * and stores "".
     */
    fun clearDevices() {
        val deviceList = loadDevices()
        val iterator = deviceList.iterator()
        while (iterator.hasNext()) {
            iterator.next()
            iterator.remove()
        }
        saveDevices(deviceList)
    }

    fun saveDevices(deviceList: List<DeviceItem>) {
        // An empty list is stored as "" rather than "[]", which `loadDevices` reads back as empty.
        if (deviceList.isEmpty()) {
            KvStore.putValue("device", "")

        } else {
            val json = Gson().toJson(deviceList)
            KvStore.putValue("device", json)
        }
    }
}
