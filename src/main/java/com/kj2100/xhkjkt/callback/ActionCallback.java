/*
 * Callback with no arguments, used to report that an action has happened.
 */
package com.kj2100.xhkjkt.callback;

public interface ActionCallback {

    void onAction();

}
