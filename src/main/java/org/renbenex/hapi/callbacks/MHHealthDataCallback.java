/*
 * Single-method callback interface whose done() receives one MHHealthData value and returns
 * nothing.
 */
package org.renbenex.hapi.callbacks;

import org.renbenex.hapi.hd.MHHealthData;

public interface MHHealthDataCallback {

    public void done(MHHealthData healthData);
}
