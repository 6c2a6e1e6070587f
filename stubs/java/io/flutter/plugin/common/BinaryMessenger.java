/*
 * Stand-in for Flutter's binary messenger (part of the Flutter host, not rebuilt here). It routes
 * by channel name: the Dart side (played by the start example and the tests) calls a method and
 * gets the reply, or listens to and cancels an event channel and collects its events.
 */
package io.flutter.plugin.common;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new ConcurrentHashMap<>();

    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            methodHandlers.remove(channel);
        } else {
            methodHandlers.put(channel, handler);
        }
    }

    void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streamHandlers.remove(channel);
        } else {
            streamHandlers.put(channel, handler);
        }
    }

    /** The names of the channels that have a handler now. */
    public Set<String> getChannels() {
        Set<String> names = new TreeSet<>(methodHandlers.keySet());
        names.addAll(streamHandlers.keySet());
        return names;
    }

    /** Dart side: calls method on channel; the reply is filled in when the handler answers. */
    public Reply invokeMethod(String channel, String method) {
        MethodChannel.MethodCallHandler handler = methodHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        Reply reply = new Reply();
        handler.onMethodCall(new MethodCall(method), reply);
        return reply;
    }

    /** Dart side: listens on an event channel; the returned list collects the events sent to it. */
    public List<Object> listen(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No stream handler on channel " + channel);
        }
        List<Object> events = new CopyOnWriteArrayList<>();
        handler.onListen(null, events::add);
        return Collections.unmodifiableList(events);
    }

    /** Dart side: cancels listening on an event channel. */
    public void cancel(String channel) {
        EventChannel.StreamHandler handler = streamHandlers.get(channel);
        if (handler != null) {
            handler.onCancel(null);
        }
    }

    /** A method call's reply: "success" with a value, "error" with a code and message, or "notImplemented"; null until answered. */
    public static final class Reply implements MethodChannel.Result {
        public String status;
        public Object value;

        @Override
        public void success(Object result) {
            status = "success";
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            status = "error";
            value = errorCode + ": " + errorMessage;
        }

        @Override
        public void notImplemented() {
            status = "notImplemented";
        }

        @Override
        public String toString() {
            return status == null ? "no reply" : value == null ? status : status + " " + value;
        }
    }
}
