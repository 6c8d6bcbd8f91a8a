/*
 * Declares MHNetworkHandlerTest with no members or test methods.
 */
package org.renbenex.hapi.alpha.http;

public class MHNetworkHandlerTest {

}
