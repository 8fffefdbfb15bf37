/*
 * Context wrapper that answers audio service lookups from the application context and passes every
 * other service lookup to the wrapped context; wrap is the factory.
 */
package com.elvivia.tva.utils;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {
    /**
     * Package-private, so code outside this package must use wrap.
     */
    AudioContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context base) {
        return  new AudioContextWrapper(base);
    }

    /**
     * Any AudioManager obtained here is tied to the application context, not the wrapped base.
     */
    @Override
    public Object getSystemService(String name) {
        // The audio service is taken from the application context
        if (Context.AUDIO_SERVICE.equals(name))
            return getApplicationContext().getSystemService(name);
        else
            return super.getSystemService(name);
    }
}
