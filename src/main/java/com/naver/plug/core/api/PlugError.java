package com.naver.plug.core.api;

/**
 * Why a Cafe API request failed.
 */
public class PlugError extends Exception {

    public PlugError(String message) {
        super(message);
    }
}
