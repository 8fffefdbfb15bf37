package com.duapps.ad;

/** Stand-in for the DU Ad Platform (Baidu) SDK's native ad listener: a(ad) loaded, a(ad, error) failed. */
public interface c {
    void a(f ad);

    void a(f ad, a_2 error);

    void onClick(f ad);
}
