/*
 * Stand-in for Flutter's method call (part of the Flutter host, not rebuilt here).
 */
package io.flutter.plugin.common;

public final class MethodCall {
    public final String method;

    public MethodCall(String method) {
        this.method = method;
    }
}
