/*
 * Streams scan results to Flutter over the event channel "scanners_event_channel". When Dart
 * starts listening, the sink is handed to the ScannerUtils singleton, which sets up the scanner
 * sources. Cancelling clears the sink and removes those sources. The channel is created on attach
 * and torn down on detach.
 */
package com.obberel.yizhanapp

import android.app.Activity

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class InstallScannersPlugin(var mActivity: Activity) : FlutterPlugin, EventChannel.StreamHandler {
    private var eventChannel: EventChannel? = null
    private var eventSink: EventChannel.EventSink? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val binaryMessenger = binding.binaryMessenger
        setupEventChannel(binaryMessenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        tearDownEventChannel()
    }

    private fun setupEventChannel(messenger: BinaryMessenger) {
        eventChannel = EventChannel(messenger, "scanners_event_channel")
        eventChannel!!.setStreamHandler(this)
    }

    private fun tearDownEventChannel() {
        eventChannel!!.setStreamHandler(null)
        eventChannel = null
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        eventSink = events
        // Registration uses the application context, and onCancel passes that same context to
        // cancelReceiver, which must unregister on the context that registered.
        ScannerUtils.instance.registerReceiver(mActivity.applicationContext,events)
    }

    // 停止监听广播
    override fun onCancel(arguments: Any?) {
        eventSink = null
        ScannerUtils.instance.cancelReceiver(mActivity.applicationContext)
    }
}
