/*
 * Callback that passes a single int position to its listener.
 */
package com.kj2100.xhkjkt.callback;

public interface IndexCallback {
    void onIndex(int pos);
}
