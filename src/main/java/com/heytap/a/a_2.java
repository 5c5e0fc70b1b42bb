package com.heytap.a;

public final class a_2 {

    public static final class a_3 {
        /**
         * Compile-time constant; callers inline the value, so changing it needs them recompiled.
         */
        public static final int system_default_channel = 2131755248;
    }
}
