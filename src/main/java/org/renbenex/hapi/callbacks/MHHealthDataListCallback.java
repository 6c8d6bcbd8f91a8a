/*
 * Single-method callback interface whose done() receives a list of MHHealthData values and returns
 * nothing.
 */
package org.renbenex.hapi.callbacks;

import java.util.List;

import org.renbenex.hapi.hd.MHHealthData;

public interface MHHealthDataListCallback {

    public void done(List<MHHealthData> input);
}
