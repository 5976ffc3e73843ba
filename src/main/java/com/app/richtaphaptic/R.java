package com.app.richtaphaptic;

public final class R {
    private R() {}
}
