/*
 * The about page: help's screen with the about title and text.
 */
package com.fenrozo.netschool;

/**
 * The about page.
 */
public class aboutus extends help {

    public aboutus() {
        title = R.string.about_us;
        text = R.string.about_text;
    }
}
