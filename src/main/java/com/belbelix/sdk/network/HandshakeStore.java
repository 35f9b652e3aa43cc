/*
 * Process-wide holder of the latest handshake; BaseAdRequest writes it after each parsed response
 * and callers read its key.
 */
package com.belbelix.sdk.network;

import android.support.annotation.Nullable;

import com.belbelix.sdk.base.Handshake;

/**
 * The server's latest handshake, sent back with every request.
 */
public final class HandshakeStore {

    @Nullable
    private static volatile Handshake handshake;

    private HandshakeStore() {
    }

    @Nullable
    public static String getHandshakeKey() {
        // The volatile field is read once into a local, so the null check and the key read use the
        // same instance even if another thread replaces it in between.
        final Handshake current = handshake;
        return current == null ? null : current.key;
    }

    static void setHandshake(@Nullable Handshake newHandshake) {
        // Null is ignored, so once a handshake is stored it is only ever replaced, never cleared.
        if (newHandshake != null) {
            handshake = newHandshake;
        }
    }
}
