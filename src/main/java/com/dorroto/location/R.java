package com.dorroto.location;

public final class R {
    public static final class string {
        public static final int app_name=0x7f0700d6;
        public static final int current_location=0x7f0700e1;
    }
}
