/*
 * Returns a fixed version string identifying this library build.
 */
package com.syderix.deviceapi;

/**
 * 版本信息
 */

public class VersionInfo {
	public static String getVersion(){
        return "ver20241209";

	}
}
