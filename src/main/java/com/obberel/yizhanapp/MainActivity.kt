/*
 * Hosts the Flutter UI. For each engine it configures, it adds the app-store plugin and the
 * scanner plugin, giving both this activity. On creation it makes the status bar transparent.
 */
package com.obberel.yizhanapp

import android.graphics.Color
import android.os.Bundle

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity:FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        flutterEngine.getPlugins().add(InstallAPKPlugin(this));
        flutterEngine.getPlugins().add(InstallScannersPlugin(this));
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置状态栏颜色为透明
        window.statusBarColor = Color.TRANSPARENT
    }
}
