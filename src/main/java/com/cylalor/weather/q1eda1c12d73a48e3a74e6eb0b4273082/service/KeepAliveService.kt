/*
 * Runs a foreground service that shows a minimal, ongoing notification. Callers use the companion
 * start() and stop(). On Android 12+, start() first checks whether the app looks foreground and
 * skips the start otherwise, because the system can refuse a foreground-service start from the
 * background. onStartCommand() then promotes the service with startForeground, using the
 * special-use type on Android 14+, and returns START_STICKY so the system may recreate it after
 * killing it. The notification channel is created again before every notification is built.
 */
package com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.service

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat

import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.R
import com.cylalor.weather.q1eda1c12d73a48e3a74e6eb0b4273082.common.utils.LogUtil

class KeepAliveService : Service() {
    companion object {
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "keep_alive_channel"
        private const val CHANNEL_NAME = "后台服务"

        fun start(context: Context) {
            // 检查应用是否在前台，避免后台启动前台服务
            // 1. 检查任务栈
            // 2. 检查运行中的进程（作为备用检查）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // If ActivityManager is unavailable, appTasks is null and control falls to the
                // process scan. That scan also sees null and returns without starting. Any
                // non-empty task list skips the scan and lets the start proceed.
                val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                val appTasks = activityManager?.appTasks
                
                // 任务栈为空时，再检查运行中的进程
                if (appTasks == null || appTasks.isEmpty()) {
                    val runningProcesses = activityManager?.runningAppProcesses
                    if (runningProcesses != null && runningProcesses.isNotEmpty()) {
                        // 检查是否有前台进程
                        var hasForegroundProcess = false
                        for (processInfo in runningProcesses) {
                            // Only the process whose name equals the package name counts. Other
                            // processes of the same app do not satisfy the check, even if they are
                            // foreground.
                            if (processInfo.processName == context.packageName &&
                                processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                hasForegroundProcess = true
                                break
                            }
                        }
                        if (!hasForegroundProcess) {
                            // 没有前台进程，应用在后台，不启动
                            LogUtil.d("KeepAliveService", "应用不在前台，跳过启动前台服务")
                            return
                        }
                    } else {
                        // 既没有任务栈也没有运行中的进程，应用不在前台，不启动
                        LogUtil.d("KeepAliveService", "应用不在前台，跳过启动前台服务")
                        return
                    }
                }
            }
            
            // Below Android 12 no foreground check runs at all. An exception from
            // startForegroundService is only logged, so callers get no signal that the start
            // failed.
            try {
                val intent = Intent(context, KeepAliveService::class.java)
                
                // 启动前台服务
                context.startForegroundService(intent)
            } catch (e: Exception) {
                // 捕获可能的异常（如后台启动限制）
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, KeepAliveService::class.java)
            context.stopService(intent)
        }
    }

    override fun onCreate() {
        super.onCreate()
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * After startForegroundService the service must call startForeground promptly. Errors here are
     * logged, not rethrown, and the service then stops itself.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // From Android 14 the three-argument overload is used with
        // FOREGROUND_SERVICE_TYPE_SPECIAL_USE, and older releases use the two-argument overload.
        // Both branches use the same NOTIFICATION_ID, so a repeated start command replaces the
        // same notification instead of adding one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            try {
                // Android 14+ 需要指定前台服务类型
                startForeground(
                    NOTIFICATION_ID, 
                    createNotification(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                )
            } catch (e: Exception) {
                // 捕获可能的异常（如后台启动限制）
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
                stopSelf()
            }
        } else {
            try {
                startForeground(NOTIFICATION_ID, createNotification())
            } catch (e: Exception) {
                // 捕获可能的异常（如后台启动限制）
                LogUtil.e("KeepAliveService", "启动前台服务失败: ${e.message}")
                stopSelf()
            }
        }
        
        // 返回 START_STICKY 使服务在被系统杀死后重启
        return START_STICKY
    }

    /**
     * Creates the channel before building, because on Android 8+ a notification posted to a
     * channel that does not exist is not shown. Minimum priority keeps it low in the shade, and
     * setOngoing stops the user from swiping it away.
     */
    private fun createNotification(): Notification {
        createNotificationChannel()

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("应用运行中")
            .setContentText("点击返回应用")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(NotificationCompat.PRIORITY_MIN)
            .setOngoing(true)
            .build()
    }

    /**
     * Creating a channel whose id already exists does not change that channel's importance, so
     * calling this on every start keeps the settings from the first creation.
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_MIN
        ).apply {
            description = "保持应用后台运行"
            setShowBadge(false)
        }

        val notificationManager = getSystemService(NotificationManager::class.java)
        notificationManager?.createNotificationChannel(channel)
    }
}
