/*
 * Forwards lifecycle events from an observed owner to MyApplication. ON_PAUSE calls
 * onMoveToBackground and ON_START calls onMoveToForeground, and every other event is ignored.
 */
package com.brasalin.screenrecorderforgame.AdsUtils;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class MyApplication_LifecycleAdapter implements GeneratedAdapter {
    final MyApplication mReceiver;

    MyApplication_LifecycleAdapter(MyApplication myApplication) {
        this.mReceiver = myApplication;
    }

    @Override
    public void callMethods(LifecycleOwner lifecycleOwner, Lifecycle.Event event, boolean onAny, MethodCallsLogger methodCallsLogger) {
        boolean hasLogger = methodCallsLogger != null;
        // Nothing is bound to ON_ANY, so that pass does nothing and only the pass for a specific
        // event dispatches.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            // When a logger is given, the method runs only if approveCall returns true, so the
            // logger can keep the same method from running twice for one event. With no logger,
            // every call goes through.
            if (!hasLogger || methodCallsLogger.approveCall("onMoveToBackground", 1)) {
                this.mReceiver.onMoveToBackground();
            }
        } else if (event == Lifecycle.Event.ON_START && (!hasLogger || methodCallsLogger.approveCall("onMoveToForeground", 1))) {
            this.mReceiver.onMoveToForeground();
        }
    }
}
