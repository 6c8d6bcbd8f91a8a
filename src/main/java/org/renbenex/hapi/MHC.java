/*
 * Groups the library's shared constants into nested interfaces, so callers write qualified names
 * such as MHC.statusCode.SUCCESS. It holds HTTP names and media types, a date pattern, integer
 * status codes, keys for extras and JSON field names. The status codes become MHHapiException
 * codes and MHLoginResponse results. The JSON names are the fields saveLoginInfo reads from a
 * token response. Content-Type with application/json forms the default request header.
 */
package org.renbenex.hapi;

public class MHC {

	/**
	 * Fields declared in an interface are implicitly public, static and final, so every constant
	 * here is a compile-time constant whether or not the modifiers are written.
	 */
	public interface http {

		public final static String HTTP = "http";
		public final static String HTTPS = "https";

		/**
		 * User agent to be used as a request header
		 */
		public static final String USER_AGENT = "User-Agent";

		public static final String HTTP_CONTENT_TYPE = "Content-Type";
		public static final String HTTP_ACCEPT = "Accept";

		public static final String HTTP_CONTENT_JSON = "application/json";
		public static final String GET = "GET";
		public static final String PUT = "PUT";
		public static final String POST = "POST";
		public static final String DELETE = "DELETE";

	}

	public interface format {

		/**
		 * In date-pattern letters yyyy is the year, MM the month and dd the day, joined by dashes.
		 */
		public static final String FORMAT_DATE_SELECT = "yyyy-MM-dd";
	}

	/**
	 * Constants defining the status of each action executed
	 */
	public interface statusCode {

		/**
		 * Codes are grouped by range: 0 to 4 are general outcomes, the 1000s are query and
		 * data-type errors, 4000 is the server, 5001 to 5004 are login outcomes, the 5200s are
		 * wrapped exceptions and the 5400s are client setup. A value of 0 is also what an
		 * MHHapiException reports when no code was set.
		 */
		public static final int SUCCESS = 0;

		public static final int FAILURE = 1;

		public static final int INVALID_PARAMETERS = 2;
		public static final int ACCESS_DENIED = 3;
		public static final int DISABLED_USER = 4;

		// statusCode starting with 1000 - HAPI functions with error codes
		public static final int HAPI_INVALID_QUERY = 1002;
		public static final int HAPI_UNKNOWN_DATA_TYPE = 1003;
		public static final int HAPI_UNSUPPORTED_DATA_TYPE = 1004;
		public static final int HAPI_INVALID_RELATIVE_ID = 1005;

		// statusCode starting with 4 - Server error codes
		public static final int SERVER_UNAVAILABLE = 4000;

		// statusCode reserved for connection errors
		public static final int LOGIN_CREDENTIALS_UNAVAILABLE = 5001;
		public static final int LOGIN_ACCESS_DENIED_BY_USER = 5002;
		public static final int LOGIN_INVALID_URI = 5003;
		public static final int LOGIN_HTTP_FAILURE = 5004;
		public static final int LOGIN_EXCEPTION = 5200;
		public static final int LOGIN_UNKNOWN_EXCEPTION = 5201;
		public static final int IO_EXCEPTION = 5202;
		public static final int MALFORMED_URL_EXCEPTION = 5203;
		/**
		 * Set on the MHHapiException thrown when a token response is not valid JSON or lacks a
		 * required field.
		 */
		public static final int JSON_EXCEPTION = 5204;
		public static final int INVALID_HTTP_RESPONSE = 5205;
		public static final int CLIENT_PROTOCOL_EXCEPTION = 5206;
		
		// statusCode reserved for initialization and other client errors
		public static final int INITIALIZATION_FAILURE = 5400;
		public static final int USER_LOGGED_OUT = 5401;
		public static final int CLIENT_DETAILS_UNAVAILABLE = 5402;
		public static final int CONTEXT_UNAVAILABLE = 5403;
	}

	/**
	 * Keys for response details passed as extras
	 */
	public interface extras {

		public static final String RESPONSE_CODE = "response_code";
		public static final String RESPONSE_MESSAGE = "response_message";
	}

	/**
	 * Constants defining the parameters in a JSON response
	 */
	public interface jsonParams {

		/**
		 * ACCESS_TOKEN, EXPIRES_IN, REFRESH_TOKEN and USER_ID are the four fields saveLoginInfo
		 * requires in a token response; a missing one ends in JSON_EXCEPTION.
		 */
		public static final String STATUS_CODE = "status_code";
		public static final String DATA = "data";

		public static final String ACCESS_TOKEN = "access_token";
		public static final String REFRESH_TOKEN = "refresh_token";
		public static final String EXPIRES_IN = "expires_in";
		public static final String USER_ID = "user_id";

		public static final String PAGE = "page";
		public static final String PER_PAGE = "per_page";
		public static final String PAGES = "pages";

		public static final String OFFSET = "offset";
		public static final String LIMIT = "limit";
		public static final String TOTAL = "total";

		public static final String QUERY_ID = "query_id";

	}

}
