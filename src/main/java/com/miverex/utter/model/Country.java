/*
 * Implements Serializable, so a picked country can travel as an Intent or Bundle extra.
 */
package com.miverex.utter.model;

import java.io.Serializable;

/**
 * A country of the picker: calling code without "+", ISO name and shown title.
 */
public class Country implements Serializable {
    public String code;
    public String name;
    public String title;
}
