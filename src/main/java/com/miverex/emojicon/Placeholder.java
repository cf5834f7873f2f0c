/*
 * Empty package-private class with no fields, methods or behavior.
 */
package com.miverex.emojicon;

class Placeholder {
}
