/*
 * Three states: no scroll movement, scrolling up, or scrolling down.
 */
package com.miverex.utter.model;

/**
 * Scroll state reported to ObservableScrollViewCallbacks.
 */
public enum ScrollState {
    STOP, UP, DOWN
}
