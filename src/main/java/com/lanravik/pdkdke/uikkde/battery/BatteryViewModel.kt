/*
 * Listens to system battery and power broadcasts for the life of the view model and turns them
 * into observable state. The init block registers the inner receiver on the Application with a
 * filter of six actions. ACTION_BATTERY_CHANGED extras become a BatteryInfo and a ChargingState,
 * which are posted in that order. Connect and disconnect broadcasts post their own ChargingState
 * values. batteryLevelPercent carries the last computed percentage from battery-changed events
 * into the connect branch, and onCleared unregisters the receiver.
 */
package com.lanravik.pdkdke.uikkde.battery

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.util.Log
import app.scope.ScopeLiveData
import app.scope.ScopeViewModel
import app.device.info.BatteryInfo
import device.info.ChargingState
import java.text.DecimalFormat

/**
 * batteryReceiver and the LiveData fields must stay declared above the init block, because
 * initializers run top to bottom: the receiver would still be null when registered, and a host may
 * deliver the sticky ACTION_BATTERY_CHANGED inside registerReceiver, before construction finishes.
 */
class BatteryViewModel(mApp: Application) : ScopeViewModel(mApp) {
    /**
     * Kept as a field so onCleared can unregister from the same context the receiver was
     * registered on.
     */
    private val application: Application = mApp
    private val batteryReceiver: BatteryBroadcastReceiver = BatteryBroadcastReceiver()

    /**
     * Last percentage computed from ACTION_BATTERY_CHANGED; it stays 0 until the first such
     * broadcast, and the power-connected branch reads it as it is.
     */
    var batteryLevelPercent = 0

    /**
     * The receiver is registered on the Application context without a handler, so onReceive runs
     * on the main thread.
     */
    private fun registerReceiver(application: Application) {
        val iFilter = IntentFilter()
        //注册监听的广播类型
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED)
        iFilter.addAction(Intent.ACTION_BATTERY_LOW)
        iFilter.addAction(Intent.ACTION_BATTERY_OKAY)

        iFilter.addAction(Intent.ACTION_POWER_CONNECTED)
        iFilter.addAction(Intent.ACTION_POWER_DISCONNECTED)
        iFilter.addAction(Intent.ACTION_POWER_USAGE_SUMMARY)
        //注册广播
        application.registerReceiver(batteryReceiver, iFilter)

    }

    /**
     * Holds battery details from each battery-changed event, a charging description from changed,
     * connect and disconnect events, and true on each charger connection.
     */
    val batteryInfoLiveData = ScopeLiveData<BatteryInfo>()
    val powerStateLiveData = ScopeLiveData<ChargingState>()
    val powerConnectedLiveData = ScopeLiveData<Boolean>()

    init {
        registerReceiver(application)
    }


    /**
     * 电池状态/充电状态广播接收器
     */
    inner class BatteryBroadcastReceiver : BroadcastReceiver() {

        /**
         * Low, okay and usage-summary broadcasts only log; actions with no branch do nothing.
         */
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                Intent.ACTION_BATTERY_CHANGED -> {
                    val batteryInfo = BatteryInfo()
                    // EXTRA_VOLTAGE is in millivolts: 4123 divides to 4.123 and formats as "4.1V",
                    // and a missing extra gives "0.0V".
                    batteryInfo.voltage =
                        DecimalFormat("#0.0").format(
                            intent.getIntExtra(
                                BatteryManager.EXTRA_VOLTAGE,
                                0
                            ) / 1000.0
                        ) + "V"
                    //电池技术类型
                    val technology =
                        intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY)
                    Log.d("BatteryState", "technology=$technology")
                    batteryInfo.technology = technology
                    // EXTRA_TEMPERATURE is in tenths of a degree Celsius; integer division
                    // truncates, so 325 becomes "32" here and in ChargingState below.
                    val temperature =
                        intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    Log.d("BatteryState", "temperature=$temperature")
                    batteryInfo.temperature = (temperature / 10).toString()
                    //充电状态
                    val status = intent.getIntExtra(
                        BatteryManager.EXTRA_STATUS,
                        BatteryManager.BATTERY_STATUS_UNKNOWN //电池信息:状态不明
                    )
                    batteryInfo.chargeStatus = status
                    Log.d("BatteryState", "status=$status")
                    //电池电量
                    val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)
                    Log.d("BatteryState", "level=$level")
                    //电池总电量
                    val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0)
                    Log.d("BatteryState", "scale=$scale")
                    //电池电量百分比
                    val levelPercent = Math.round(level * 100f / scale)
                    // Level is scaled to 0–100 and rounded, so level 45 with scale 50 gives 90. If
                    // scale is missing (0), the float division is infinite and Math.round gives
                    // Int.MAX_VALUE, or it is NaN and gives 0 when level is also 0. The field is
                    // updated before ChargingState.level reads it below.
                    batteryLevelPercent = levelPercent
                    Log.d("BatteryState", "levelPercent=$levelPercent%")
                    batteryInfo.percent = levelPercent
                    batteryInfo.levelText = "$levelPercent%"
                    //电池生命状态
                    val health = intent.getIntExtra(
                        BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_UNKNOWN //电池性能:未知
                    )
                    // The raw health value goes into both BatteryInfo and ChargingState; the when
                    // below only logs, and unlisted values such as UNKNOWN log nothing.
                    batteryInfo.health = health
                    when (health) {
                        BatteryManager.BATTERY_HEALTH_COLD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_COLD")
                        }
                        BatteryManager.BATTERY_HEALTH_DEAD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_DEAD")
                        }
                        BatteryManager.BATTERY_HEALTH_GOOD -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_GOOD")
                        }
                        BatteryManager.BATTERY_HEALTH_OVERHEAT -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_OVERHEAT")
                        }
                        BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_OVER_VOLTAGE")
                        }
                        BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE -> {
                            Log.d("BatteryState", "BATTERY_HEALTH_UNSPECIFIED_FAILURE")
                        }
                    }

                    // Battery details are posted before the charging state built from the same
                    // intent.
                    batteryInfoLiveData.setValue(batteryInfo)

                    //描述是何种充电方式
                    val chargingState = ChargingState()
                    // Both CHARGING and FULL count as charging, so a full battery still plugged in
                    // reports true; DISCHARGING, NOT_CHARGING and UNKNOWN report false. A missing
                    // EXTRA_PLUGGED falls back to 0 here.
                    chargingState.isCharging =
                        status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
                    chargingState.plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
                    chargingState.health = health
                    chargingState.level = batteryLevelPercent
                    chargingState.temperature = "" + temperature / 10

                    powerStateLiveData.setValue(chargingState)
                }
                Intent.ACTION_BATTERY_OKAY -> {
                    Log.d("BatteryState", "ACTION_BATTERY_OKAY")
                }
                Intent.ACTION_BATTERY_LOW -> {
                    Log.d("BatteryState", "ACTION_BATTERY_LOW")
                }
                Intent.ACTION_POWER_CONNECTED -> {//连接充电器
                    Log.d("BatteryState", "ACTION_POWER_CONNECTED")
                    // Here a missing EXTRA_PLUGGED falls back to 1, not 0 as in the
                    // battery-changed branch; the when only logs, and unlisted plug types log
                    // nothing.
                    val plugged =
                        intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)
                    when (plugged) {
                        BatteryManager.BATTERY_PLUGGED_AC -> {
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_AC")
                        }
                        BatteryManager.BATTERY_PLUGGED_USB -> {
                            Log.d("BatteryState", "充电方式=BATTERY_PLUGGED_USB")
                        }
                        BatteryManager.BATTERY_PLUGGED_WIRELESS -> {
                            Log.d(
                                "BatteryState",
                                "充电方式=BATTERY_PLUGGED_WIRELESS"
                            )
                        }
                    }
                    val health = intent.getIntExtra(
                        BatteryManager.EXTRA_HEALTH,
                        BatteryManager.BATTERY_HEALTH_UNKNOWN
                    )
                    val temperature =
                        intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)
                    //描述是何种充电方式
                    val chargingState = ChargingState()
                    // isCharging is set true whatever the status; level is the percentage from the
                    // last battery-changed broadcast, or 0 if none has arrived yet.
                    chargingState.isCharging = true
                    chargingState.plugType = plugged
                    chargingState.health = health
                    chargingState.level = batteryLevelPercent
                    chargingState.temperature = "" + temperature / 10

                    powerStateLiveData.setValue(chargingState)
                    powerConnectedLiveData.setValue(true)
                }
                Intent.ACTION_POWER_DISCONNECTED -> {//断开充电器
                    Log.d("BatteryState", "ACTION_POWER_DISCONNECTED")
                    //描述是何种充电方式
                    val chargingState = ChargingState(false)

                    // Only the false constructor argument is given; plug type, health, level and
                    // temperature are not read from this intent.
                    powerStateLiveData.setValue(chargingState)
                }
                Intent.ACTION_POWER_USAGE_SUMMARY -> {
                    Log.d("BatteryState", "ACTION_POWER_USAGE_SUMMARY")
                }
                "android.net.conn.CONNECTIVITY_CHANGE" -> {
                    Log.d("ConnectivityManager", "receiver")
                }
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        // unregisterReceiver throws if the receiver is not registered; any exception is caught and
        // ignored, so onCleared returns normally.
        try {
            application.unregisterReceiver(batteryReceiver)
        } catch (e: Exception) {
        }
    }
}
