/*
 * Declares the callback through which the host supplies end-of-ad behaviour for a media format.
 */
package com.elderix.sdk.core;

import com.elderix.sdk.core.state.AdState;
import com.elderix.sdk.model.format.AdFormat;

public interface AdContract {
    /** The host tells the view what to do at the end of an ad of the given format. */
    interface Callback {
        AdState getAdState(AdFormat format);
    }
}
