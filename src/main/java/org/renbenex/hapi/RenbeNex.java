/*
 * Holds the library's process-wide static state: the application Context, the server base URL, the
 * active MHAuthenticationManager and three optional observers for handled exceptions, breadcrumbs
 * and network calls. setContext must run before anything that calls getContext, including every
 * MHAuthenticationHelper accessor. initializeServer or setServerURL should run before any URL is
 * built from getServerURL. Each observer slot holds at most one listener, and each notify method
 * does nothing while its slot is empty.
 */
package org.renbenex.hapi;

import android.content.Context;
import android.text.TextUtils;

import org.renbenex.hapi.account.MHAuthenticationManager;
import org.renbenex.hapi.datadef.MHDataDefManager;

/**
 * A utility class containing methods and attributes used by all other HAPI
 * classes
 * 
 */
public class RenbeNex {

	private static final String URL_RENBENEX_STAGING = "https://staging-server.example";
	private static final String URL_RENBENEX_PRODUCTION = "https://www.production-server.example";

	protected static MHHandledExceptionObserver mObserver;
	protected static MHBreadcrumbObserver mBreadCrumbObserver;
	protected static MHNetworkObserver mNetworkObserver;

	/**
	 * Kept as the application context, which lives as long as the process, so this static never
	 * pins an Activity.
	 */
	private static Context context;
	/**
	 * Defaults to production, so requests go there when initializeServer is never called.
	 */
	private static String serverUrl = URL_RENBENEX_PRODUCTION;

	private static MHAuthenticationManager authManager;

	public static Context getContext() throws MHHapiException {
		if (context == null) {
			throw new MHHapiException(MHC.statusCode.INITIALIZATION_FAILURE);
		}
		return context;
	}

	public static void setContext(Context mContext) {
		// A null argument fails here with NullPointerException before anything is stored.
		RenbeNex.context = mContext.getApplicationContext();

	}

	/**
	 * @param useProduction
	 *            true for the production server, false for staging
	 */
	public static void initializeServer(boolean useProduction) {
		setServerURL(useProduction ? URL_RENBENEX_PRODUCTION : URL_RENBENEX_STAGING);
	}

	public static String getServerURL() {
		return serverUrl;
	}

	/**
	 * Sets the server url; empty values are ignored
	 */
	public static void setServerURL(String customUrl) {
		// TextUtils.isEmpty is true for null as well as for "", so either one keeps the current
		// URL.
		if (!TextUtils.isEmpty(customUrl)) {
			serverUrl = customUrl;
		}
	}

	public static MHAuthenticationManager getAuthManager() {
		return authManager;
	}

	public static void setAuthManager(MHAuthenticationManager manager) {
		authManager = manager;
	}

	public static void initializeDataDefinitions(int dataDefResourceId) {
		// Android never assigns 0 as a resource id, so 0 means there are no definitions and the
		// call does nothing.
		if (dataDefResourceId == 0) {
			return;
		}
		MHDataDefManager ddm = MHDataDefManager.getInstance();
		// Serializes this call with any other block that locks the same MHDataDefManager instance.
		synchronized (ddm) {
			ddm.initializeDefinitions(dataDefResourceId);
		}
	}

	public interface MHHandledExceptionObserver {
		public void handledException(String message, Throwable t);
	}

	public static void registerHandledExceptionObserver(
			MHHandledExceptionObserver observer) {
		// Replaces any earlier observer; passing null turns these notifications off.
		mObserver = observer;
	}

	public static MHHandledExceptionObserver getRegisteredHandledExceptionObserver() {
		return mObserver;
	}

	public static void notifyHandledException(String message, Throwable t) {
		if (mObserver != null) {
			mObserver.handledException(message, t);
		}
	}

	public interface MHBreadcrumbObserver {
		public void breadCrumb(String message);
	}

	public static void registerBreadCrumbObserver(MHBreadcrumbObserver observer) {
		mBreadCrumbObserver = observer;
	}

	public static MHBreadcrumbObserver getRegisteredBreadcrumbObserver() {
		return mBreadCrumbObserver;
	}

	public static void notifyBreadcrumb(String message) {
		if (mBreadCrumbObserver != null) {
			// Every breadcrumb is prefixed, so "login" reaches the observer as "hAPI login".
			mBreadCrumbObserver.breadCrumb("hAPI " + message);
		}
	}

	public interface MHNetworkObserver {
		public void networkRequest(String type, String url,
				long responseTime, long bytesRead, long bytesSent,
				int responseCode, Throwable t);
	}

	public static void registerNetworkObserver(MHNetworkObserver observer) {
		mNetworkObserver = observer;
	}

	public static void notifyNetworkRequest(String type,
			String url, long responseTime, long bytesRead,
			long bytesSent, int responseCode, Throwable t) {
		if (mNetworkObserver != null) {
			mNetworkObserver.networkRequest(type, url,
					responseTime, bytesRead, bytesSent, responseCode, t);
		}
	}
}
