package com.mobpower.componentad.banner.api;

/**
 * Stand-in for MobPower's banner listener (scrambled names as in this project's build): a() loaded,
 * b() shown, c() clicked, d() closed, a(code) failed.
 */
public interface a {
    void a();

    void b();

    void c();

    void d();

    void installedCallback();

    void a(int errorCode);
}
