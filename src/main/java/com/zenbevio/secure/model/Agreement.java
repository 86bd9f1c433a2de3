package com.zenbevio.secure.model;

/** One agreement a bank asks the user to accept: its title and the page that shows it. */
public class Agreement {
    public String title;
    public String url;
}
