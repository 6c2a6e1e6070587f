package com.obberel.yizhanapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel

class InstallAPKPlugin(var mActivity: Activity) : FlutterPlugin {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val binaryMessenger = binding.binaryMessenger
        setupMethodChannel(binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        tearDownChannel()
    }

    private fun setupMethodChannel(messenger: BinaryMessenger) {
        channel = MethodChannel(messenger, "version")
        // The reply is sent as soon as openApplicationMarket returns, so Flutter receives
        // success(null) even when the launch failed and only a toast was shown.
        channel!!.setMethodCallHandler { call, result ->
            // 跳转应用商店
            if ("jumpAppStore" == call.method) {
                openApplicationMarket(mActivity, mActivity.getPackageName())
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
    }

    private fun tearDownChannel() {
        channel!!.setMethodCallHandler(null)
        channel = null
    }

    /***
     * 打开应用商店
     * @param context
     * @param appPackageName
     */
    private fun openApplicationMarket(context: Activity?, appPackageName: String?) {
        // A null or empty package name returns without a toast or any other sign.
        if (context == null || appPackageName == null || appPackageName.length == 0) {
            return
        }
        try {
            val str = "market://details?id=$appPackageName"
            val localIntent = Intent(Intent.ACTION_VIEW)
            localIntent.setData(Uri.parse(str))
            context.startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(context, "打开应用商店失败", Toast.LENGTH_SHORT).show()
        }
    }
}
