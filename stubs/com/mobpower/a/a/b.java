package com.mobpower.a.a;

/** Stand-in for MobPower's ad error: a() code, b() message. */
public class b {
    private final int code;
    private final String message;

    public b(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int a() {
        return code;
    }

    public String b() {
        return message;
    }
}
