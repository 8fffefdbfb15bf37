package com.duapps.ad;

/**
 * Stand-in for the DU Ad Platform (Baidu) SDK's interstitial listener: a(code) failed, a() loaded,
 * b() dismissed, c() impression, d() click.
 */
public interface h {
    void a(int errorCode);

    void a();

    void b();

    void c();

    void d();
}
