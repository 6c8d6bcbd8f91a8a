/*
 * Receives the OAuth redirect back into the app and turns it into a login result for a subclass.
 * onCreate shows an empty vertical layout and starts an AsyncTask with the Uri that launched the
 * activity. The task exchanges that Uri for an access token on a worker thread and turns any
 * MHHapiException into a failed MHLoginResponse. onPostExecute then hands the result to the
 * subclass's onLoginComplete on the main thread. A subclass must be declared in the manifest with
 * an intent filter that matches the callback URL, or it never receives the redirect.
 */
package org.renbenex.hapi.account;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.LinearLayout;

import org.renbenex.hapi.MHHapiException;

/**
 * <p>
 * This is the activity class where the third party app
 * developer has to handle the the login process
 * </p>
 * <p>
 * This activity will handle the authentication call-back
 * for the OAuth calls on behalf of the third party app
 * </p>
 *
 * <p>Usage:</p>
 *
 * <code>
 * <p><AndroidManifest.xml></p>
 * &nbsp;&nbsp;&nbsp;&nbsp;<p>- add the activity to your Android Manifest.xml file</p>
 * &nbsp;&nbsp;&nbsp;&nbsp;<p>- add the intent filter for the your app callback url domain</p>
 * <p> <application></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<activity android:name="com.path.to.your.activity"></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<intent-filter></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<action android:name="android.intent.action.VIEW" /> </p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<category android:name="android.intent.category.DEFAULT" /></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<category android:name="android.intent.category.BROWSABLE" /></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;<data android:host="your.app.callback.url.domain" android:scheme="http" /></p>
 * &nbsp;&nbsp;&nbsp;&nbsp;<p></intent-filter></p>
 * <p> &nbsp;&nbsp;&nbsp;&nbsp;</activity></p>
 * <p></app></p>
 *
 * <p>In the java file</p>
 * <p> - to make the the login request call the HAPI login method</p>
 * <p> - <code> MHOAuthManager.login(context,redirectUrl,clientId,clientSecret); </code></p>
 * <p> - this method takes the callback url, clientId and clientSecret as paramaters</p>
 *
 *
 *
 * <p>
 * This callback url is sent with the OAuthentication request
 * to the authentication server
 * and also is the url the oauth call redirects
 * to at the time of successful completion
 * of the authentication request
 * </p>
 * <p>
 * The URI schemes including HTTP are not
 * generally recognized as intent-filters,
 * you need to register the scheme/host combination
 * in the manifest and have the triggering Uri
 * (the one you want to be intercepted)
 * start with scheme://host,
 * or you cannot intercept it.
 * </p>
 *
 *
 * </code>
 * */
public abstract class MHLoginActivity extends Activity {

    /**
     * Takes the callback Uri as its single parameter, reports no progress values, and yields the
     * MHLoginResponse that onLoginComplete receives.
     */
    private class AuthenticationTask extends AsyncTask <Uri, Integer, MHLoginResponse> {

        @Override
        protected MHLoginResponse doInBackground(Uri... params) {
            try {
                // Only the first Uri is read; onCreate always passes exactly one, which is null if
                // the activity was started by an intent without data.
                return new MHOAuthManager().getAccessToken(MHLoginActivity.this, params[0]);
            } catch (MHHapiException e) {
                e.printStackTrace();
                // A failure comes back as a response rather than a thrown exception, so
                // onLoginComplete is reached on both paths: the status code is the exception's
                // HAPI code, and the exception's message becomes the detailed message.
                return new MHLoginResponse(e.getMHExceptionCode(), "Login failed with Exception code " + e.getMHExceptionCode(), e.getMessage());
            }
        }

        @Override
        protected void onPostExecute(MHLoginResponse result) {
            super.onPostExecute(result);
            // Runs on the main thread after doInBackground returns, so a subclass may update views
            // inside onLoginComplete.
            MHLoginActivity.this.onLoginComplete(result);
        }
        
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty layout is the whole content view, so the activity shows a blank screen while
		// the exchange runs.
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		setContentView(ll);

		// The intent's data is the redirect Uri the browser opened; running it through AsyncTask
		// keeps the token exchange off the main thread.
		new AuthenticationTask().execute(getIntent().getData());
	}

    /**
     * <p>This method if overridden by the implementing class will be called when the the login asyncronous task finishes</p>
     * @param response login response
     * */
    public abstract void onLoginComplete(MHLoginResponse response);

    /**
     * <p> Handles a HAPI exception </p>
     * @param e Hapi exception
     * */
    public abstract void handleException(MHHapiException e);
    
}
