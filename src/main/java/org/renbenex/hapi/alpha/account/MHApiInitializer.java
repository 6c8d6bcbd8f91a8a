/*
 * Holds the application Context that the library's storage helpers read. initialize must run
 * before any getContext call; until then getContext throws MHHapiException with code 5400.
 */
package org.renbenex.hapi.alpha.account;

import android.content.Context;

import org.renbenex.hapi.alpha.MHHapiException;

public class MHApiInitializer {

    private static Context context;

	private MHApiInitializer(){
        //prevent instantiation
    }

    /**
	 * Initialises the HAPI library
	 * */
	public static void initialize(Context context) {
		MHApiInitializer.context = context.getApplicationContext();
	}

    public static Context getContext() throws MHHapiException {
        if(context == null) {
            throw new MHHapiException(5400);
        }
        return context;
    }
    
}
