/*
 * A one-method callback with no arguments; callers learn only that something changed.
 */
package com.evrodor.module.message.ui;

/**
 * Told when a message list changed the user's messages (read, deleted), so the host can refresh
 * its unread badge.
 */
public interface OnMessageChangeListener {
    void onMessageChanged();
}
