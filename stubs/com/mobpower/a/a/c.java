package com.mobpower.a.a;

import java.util.List;

/** Stand-in for MobPower's native ad listener. */
public interface c {
    void installedCallback();

    void onLoadError(b error);

    void onAdLoaded(List<a> ads);

    void onAdClickStart(a ad);

    void onAdClickEnd(a ad);

    void onAdClicked(a ad);

    void onAdfilled();
}
