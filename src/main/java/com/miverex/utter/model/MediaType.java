/*
 * A two-value enum that tells audio media apart from video media.
 */
package com.miverex.utter.model;

public enum MediaType {
    AUDIO, VIDEO
}
