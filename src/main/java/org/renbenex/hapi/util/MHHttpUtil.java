/*
 * Builds URL-encoded query strings from either a map or a list of name-value pairs; the map form
 * turns its entries into pairs and reuses the list form.
 */
package org.renbenex.hapi.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MHHttpUtil {

    /**
     * Gives the URL-encoded (UTF-8) query string "k1=v1&k2=v2"; null or an empty map gives "".
     */
    public static String convertToString(Map<String, String> params) {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        if (params != null) {
            // Pairs follow the map's own iteration order, so a HashMap gives no fixed parameter
            // order.
            for (Map.Entry<String, String> param : params.entrySet()) {
                pairs.add(new BasicNameValuePair(param.getKey(), param.getValue()));
            }
        }
        return getQuery(pairs);
    }

    /**
     * The same form as convertToString, for a list of pairs such as request headers.
     */
    public static String getQuery(List<NameValuePair> pairs) {
        StringBuilder query = new StringBuilder();
        try {
            for (NameValuePair pair : pairs) {
                // The separator goes only between pairs, so the result never starts or ends with
                // "&". For pairs (a, 1) and (b, "x y") the result is a=1&b=x+y.
                if (query.length() > 0) {
                    query.append("&");
                }
                query.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                query.append("=");
                // URLEncoder.encode throws NullPointerException on a null name or value, so every
                // pair needs both.
                query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
