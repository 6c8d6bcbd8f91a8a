/*
 * Looks up Android resources by name through the context that RenbeNex supplies, turning failed
 * lookups into a zero id or null instead of exceptions. The data-definition helpers build string
 * resource keys from ids and resolve them through getString, which goes through getResId.
 */
package org.renbenex.hapi.util;

import android.content.Context;
import android.text.TextUtils;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;

public class MHResourceUtil {

    /**
     * Returns null when RenbeNex cannot supply a context; the exception is reported, not rethrown.
     */
    public static Context getContext() {

        Context context = null;
        try {
            context = RenbeNex.getContext();
        } catch (MHHapiException e) {
            RenbeNex.notifyHandledException("getContext", e);
        }
        return context;
    }

    public static int getResId(String resName, String defType) {

        Context context = null;
        int resId = 0;

        if (TextUtils.isEmpty(resName)) {
            return resId;
        }

        context = getContext();
        // Without a context no resource can be found.
        if (context == null) {
            return resId;
        }
        // getIdentifier yields 0 when no resource of that name and type exists in the app's own
        // package.
        resId = context.getResources().getIdentifier(resName, defType, context.getPackageName());

        return resId;
    }

    public static int getStringResId(String keyValue) {

        return getResId(keyValue, "string");
    }

    public static String getString(String keyValue) {

        int stringResId = getStringResId(keyValue);
        String string = null;
        // Zero marks "not found", so the result stays null rather than failing in getString.
        if (stringResId != 0) {
            Context context = getContext();
            string = context.getString(stringResId);
        }
        return string;
    }

    public static String getStringForDataDef(String dataDefId) {
        if (TextUtils.isEmpty(dataDefId)) {
            return null;
        }
        // Non-alphabetic characters are replaced so the id can form part of a resource name.
        String key = "data_def_" + MHStringUtil.replaceNonAlphabetic(dataDefId);
        return getString(key);
    }

    public static String getStringForDataDefChoice(String dataDefChoiceId, String dataDefId) {

        // Only null is rejected here; empty ids still go on to a lookup.
        if (dataDefChoiceId == null || dataDefId == null) {
            return null;
        }

        // The double underscore separates the definition part from the choice part of the key.
        String key = "data_def_choice_" + MHStringUtil.replaceNonAlphabetic(dataDefId) + "__";

        key = key + MHStringUtil.replaceNonAlphabetic(dataDefChoiceId);
        return getString(key);
    }

}
