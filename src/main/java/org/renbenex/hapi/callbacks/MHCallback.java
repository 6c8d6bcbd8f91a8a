/*
 * Single-method callback interface whose done() takes no arguments and returns nothing.
 */
package org.renbenex.hapi.callbacks;

public interface MHCallback {

    public void done();
}
