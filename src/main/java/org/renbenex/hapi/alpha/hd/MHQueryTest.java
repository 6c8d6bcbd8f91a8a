/*
 * Holds JUnit 3 test methods for MHQuery's response handling; setUp and both tests are empty.
 */
package org.renbenex.hapi.alpha.hd;

import junit.framework.TestCase;

public class MHQueryTest extends TestCase {

	@Override
	public void setUp() {	
	}
	
	public void testHandleReadResponseFailedStatus(){
	}
	
	public void testHandleReadResponse(){
	}
	
}
