/*
 * A one-constant enum that mirrors the TITLE constant of IconScope.
 */
package com.miverex.utter.icon;

/**
 * The settings screen's name for an IconScope of the same name.
 */
public enum IconType {
    TITLE
}
