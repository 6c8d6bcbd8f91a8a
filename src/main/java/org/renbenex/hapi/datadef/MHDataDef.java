/*
 * Parses one JSON object into a field definition: identity, value type, section, numeric bounds,
 * single-select choices, app membership, default flags, and distance, speed and calorie settings.
 * The JSON constructor requires id, type and name, because getString throws JSONException when any
 * is missing. It reads every other key with opt* defaults, so absent numbers become NaN or -1 and
 * absent strings become empty. Choices are built only for the singleSelect type and the calorie
 * coefficient item lists only for the exercise type; for other types choices stays null and both
 * lists stay empty. Display names come from MHResourceUtil and fall back to the JSON name when
 * that lookup is empty.
 */
package org.renbenex.hapi.datadef;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.hapi.util.MHResourceUtil;

/**
 * Holds all data based on json data definition object
 */
public class MHDataDef {

    /**
     * json key and value associated with it
     */
    public interface jsonKey {
        /**
         * Keys looked up in each definition object; the choice and calorie coefficient item
         * constructors also read ID and NAME.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String DESCRIPTION = "description";
        public static final String SECTION = "section";
        public static final String NAME = "name";
        public static final String MIN = "min";
        public static final String MAX = "max";
        public static final String CHOICES = "choices";
        public static final String APPS = "apps";

        /**
         * These keys are read for every definition, while the arrays under
         * CALORIE_COEFFICIENT_RANGES and TYPES are parsed only when type is exercise.
         */
        public static final String HAS_DISTANCE = "has_distance";
        public static final String MAX_DISTANCE = "distance_max";
        public static final String MAX_SPEED = "speed_max";
        public static final String CALORIE_COEFFICIENT = "calorie_coefficient";
        public static final String CALORIE_COEFFICIENT_RANGES = "calorie_coefficient_ranges";
        public static final String TYPES = "types";

        /**
         * Array of app keys in which the field is on by default; it fills default_in_apps for
         * isDefaultInApp.
         */
        public static final String DEFAULT = "default";

        /**
         * The mere presence of this key sets has_ttc, so an explicit false still counts as a TTC
         * setting.
         */
        public static final String TTC_DEFAULT = "ttc-default";

        public static final String MULTI_ENTRIES = "multi_entries";

        public static final String GROUP_ID = "group_id";

        public static final String MD_READING_HINT = "md_reading_hint";

        public static final String MD_TYPE_HINT = "md_type_hint";

        public static final String MD_TIME_HINT = "md_time_hint";

    }

    /**
     * One option of a singleSelect definition; as a non-static inner class it can only be created
     * through an enclosing MHDataDef instance, which the outer constructor supplies.
     */
    public class MHDataDefChoice {

        public static final String ID = "id";
        public static final String NAME = "name";

        private String id;
        private String name;
        /**
         * Id of the owning definition, needed together with the choice id to look up a localized
         * name.
         */
        private String dataDefId;

        /**
         * Both id and name are required; a missing one throws JSONException, which aborts parsing
         * of the whole enclosing definition.
         */
        public MHDataDefChoice(JSONObject object, String dataDefId) throws JSONException {
            this.id = object.getString(jsonKey.ID);
            this.name = object.getString(jsonKey.NAME);
            this.dataDefId = dataDefId;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            // A non-empty localized string wins; a null or empty result falls back to the name
            // from the JSON.
            String i18nName = MHResourceUtil.getStringForDataDefChoice(id, dataDefId);
            return !TextUtils.isEmpty(i18nName) ? i18nName : name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * calorie_coefficient_ranges, types json field definition
     */
    public class MHDataDefCalCoeffItem {

        /**
         * calorie coefficient for this item
         */
        private float calorieCoefficient = -1f;

        /**
         * exercise type item id
         */
        private String typeId = null;

        /**
         * exercise type item name
         */
        private String typeName = null;

        /**
         * minimum speed
         */
        private float minSpeed = -1f;

        /**
         * maximum speed
         */
        private float maxSpeed = -1f;

        /**
         * Leaves every number at -1 and both strings null.
         */
        public MHDataDefCalCoeffItem() {
        }

        /**
         * Every key is optional: missing numbers become -1 and a missing name stays null.
         */
        public MHDataDefCalCoeffItem(JSONObject object) throws JSONException {
            calorieCoefficient = (float) object.optDouble(jsonKey.CALORIE_COEFFICIENT, -1f);
            typeName = object.optString(jsonKey.NAME, null);
            // The id falls back to the name, so an item with only name "Run" gets typeId "Run";
            // with neither key, typeId is null.
            typeId = object.optString(jsonKey.ID, typeName);
            // Speed bounds for a range item; -1 marks a bound the JSON leaves out.
            minSpeed = (float) object.optDouble(jsonKey.MIN, -1f);
            maxSpeed = (float) object.optDouble(jsonKey.MAX, -1f);
        }

        public float getCalorieCoefficient() {
            return calorieCoefficient;
        }

        public void setCalorieCoefficient(float calorieCoefficient) {
            this.calorieCoefficient = calorieCoefficient;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypeName() {
            return typeName;
        }

        public void setTypeName(String typeName) {
            this.typeName = typeName;
        }

        public float getMinSpeed() {
            return minSpeed;
        }

        public void setMinSpeed(float minSpeed) {
            this.minSpeed = minSpeed;
        }

        public float getMaxSpeed() {
            return maxSpeed;
        }

        public void setMaxSpeed(float maxSpeed) {
            this.maxSpeed = maxSpeed;
        }

    }

    /**
     * Key under which the manager indexes definitions, so a later definition with the same id
     * replaces an earlier one in that map.
     */
    private String id;

    private String type;

    private String description;

    private String section;

    private String name;

    /**
     * NaN when the JSON has no min, since optDouble without a fallback yields NaN; max behaves the
     * same.
     */
    private double min;

    private double max;

    /**
     * Null unless type is singleSelect, ignoring case.
     */
    private List<MHDataDefChoice> choices;

    /**
     * The JSON constructor always sets it, empty when apps is absent; the no-arg constructor
     * leaves it null, and the manager's app filters call contains on it.
     */
    private Set<String> apps;

    private boolean multi_entries;

    /**
     * Each hint is an empty string when absent, as optString without a fallback returns an empty
     * string.
     */
    private String md_reading_hint;
    private String md_type_hint;
    private String md_time_hint;

    /*
     * The data definition has a distance input field.
     */
    private boolean distanceField;

    /*
     * maximum distance
     */
    private float maxDistance;

    /**
     * maximum speed
     */
    private float maxSpeed;

    /**
     * calorie consuming coefficient
     */
    private float calorieCoefficient;

    /**
     * calorie coefficient ranges
     */
    private List<MHDataDefCalCoeffItem> calCoeffRanges = new ArrayList<MHDataDefCalCoeffItem>();

    /**
     * calorie coefficient values for different types of exercises
     */
    private List<MHDataDefCalCoeffItem> calCoeffTypes = new ArrayList<MHDataDefCalCoeffItem>();

    /**
     * App keys where the field is on by default; null only after the no-arg constructor, which
     * isDefaultInApp treats as not default.
     */
    private Set<String> default_in_apps;

    /**
     * Value of ttc-default, false when absent; it is consulted only when has_ttc is true.
     */
    private boolean ttc_default_setting;

    /**
     * True exactly when the JSON contains the ttc-default key.
     */
    private boolean has_ttc;


    /**
     * Type strings from the JSON; the constructor compares them ignoring case, while getViewType
     * compares them exactly.
     */
    public static final String TYPE_BOOLEAN = "boolean";
    public static final String TYPE_SINGLE_SELECT = "singleSelect";
    public static final String TYPE_INT = "integer";
    public static final String TYPE_FLOAT = "float";
    public static final String TYPE_STRING = "string";
    public static final String TYPE_EXERCISE = "exercise";
    public static final String TYPE_MEAL = "meal";

    /**
     * View kinds returned by getViewType.
     */
    public static final int CHECKBOX = 0;
    public static final int SINGLE_SELECT = 1;
    public static final int INTEGER = 2;
    public static final int FLOAT = 3;
    public static final int TEXT = 4;

    /**
     * Empty instance for setter-based building: choices, apps and default_in_apps stay null, and
     * both coefficient lists start empty.
     */
    public MHDataDef() {
    }

    /**
     * Any JSONException from a required key, a choice or a coefficient item propagates, so the
     * caller gets either a fully parsed definition or an exception.
     */
    @SuppressWarnings("boxing")
    public MHDataDef(JSONObject dataDefObject) throws JSONException {
        this.id = dataDefObject.getString(jsonKey.ID);
        this.type = dataDefObject.getString(jsonKey.TYPE);
        this.description = dataDefObject.optString(jsonKey.DESCRIPTION);
        this.section = dataDefObject.optString(jsonKey.SECTION, "");
        this.name = dataDefObject.getString(jsonKey.NAME);
        this.min = dataDefObject.optDouble(jsonKey.MIN);
        this.max = dataDefObject.optDouble(jsonKey.MAX);

        // single select data definition choices
        if (type.equalsIgnoreCase(TYPE_SINGLE_SELECT)) {
            // A singleSelect definition must carry a choices array; getJSONArray throws when it is
            // missing, and a non-object element throws too.
            JSONArray choicesArray = dataDefObject.getJSONArray(jsonKey.CHOICES);
            choices = new ArrayList<MHDataDefChoice>();
            int length = choicesArray.length();
            for (int i = 0; i < length; i++) {
                choices.add(new MHDataDefChoice(choicesArray.getJSONObject(i), this.id));
            }
        }
        // distance, calorie and speed properties, -1 when absent
        this.distanceField = dataDefObject.optBoolean(jsonKey.HAS_DISTANCE);
        this.calorieCoefficient = (float) dataDefObject.optDouble(jsonKey.CALORIE_COEFFICIENT, -1);
        this.maxDistance = (float) dataDefObject.optDouble(jsonKey.MAX_DISTANCE, -1);
        this.maxSpeed = (float) dataDefObject.optDouble(jsonKey.MAX_SPEED, -1);

        // The comparison ignores case, so "Exercise" also loads the coefficient lists.
        if (type.equalsIgnoreCase(TYPE_EXERCISE)) {
            // Items are appended to the lists created at field initialization; an absent array
            // leaves its list empty.
            setCalCoeffItems(dataDefObject.optJSONArray(jsonKey.CALORIE_COEFFICIENT_RANGES), this.calCoeffRanges);
            setCalCoeffItems(dataDefObject.optJSONArray(jsonKey.TYPES), this.calCoeffTypes);
        }

        // Duplicate app keys collapse in the set.
        JSONArray appsArray = dataDefObject.optJSONArray(jsonKey.APPS);
        this.apps = new HashSet<String>();
        if (appsArray != null) {
            int length = appsArray.length();
            for (int i = 0; i < length; i++) {
                this.apps.add(appsArray.getString(i));
            }
        }

        JSONArray defaultInAppsArray = dataDefObject.optJSONArray(jsonKey.DEFAULT);
        this.default_in_apps = new HashSet<String>();
        if (defaultInAppsArray != null) {
            int length = defaultInAppsArray.length();
            for (int i = 0; i < length; i++) {
                this.default_in_apps.add(defaultInAppsArray.getString(i));
            }
        }

        // optBoolean gives false both when the key is absent and when it is false, so has_ttc is
        // needed to tell those two cases apart.
        this.ttc_default_setting = dataDefObject.optBoolean(jsonKey.TTC_DEFAULT);
        if (dataDefObject.has(jsonKey.TTC_DEFAULT)) {
            this.has_ttc = true;
        } else {
            this.has_ttc = false;
        }

        this.multi_entries = dataDefObject.optBoolean(jsonKey.MULTI_ENTRIES, false);

        this.md_reading_hint = dataDefObject.optString(jsonKey.MD_READING_HINT);

        this.md_type_hint = dataDefObject.optString(jsonKey.MD_TYPE_HINT);

        this.md_time_hint = dataDefObject.optString(jsonKey.MD_TIME_HINT);
    }

    // private methods
    /**
     * @param calCoeffItemArray calorie_coefficient_ranges, types
     * @param calCoeffList list the parsed items are added to
     */
    private void setCalCoeffItems(JSONArray calCoeffItemArray, List<MHDataDefCalCoeffItem> calCoeffList) throws JSONException {
        // A null or empty array adds nothing; otherwise each element becomes one item in array
        // order, and a non-object element throws JSONException.
        if ((calCoeffItemArray != null)
                && (calCoeffItemArray.length() > 0)) {
            int length = calCoeffItemArray.length();
            for (int i = 0; i < length; i++) {
                calCoeffList.add(new MHDataDefCalCoeffItem(calCoeffItemArray.getJSONObject(i)));
            }
        }
    }

    public String getMDReadingHint() {
        return md_reading_hint;
    }

    public void setMDReadingHint(String hint) {
        this.md_reading_hint = hint;
    }

    public String getMDTypeHint() {
        return md_type_hint;
    }

    public void setMDTypeHint(String hint) {
        this.md_type_hint = hint;
    }

    public String getMDTimeHint() {
        return md_time_hint;
    }

    public void setMDTimeHint(String hint) {
        this.md_time_hint = hint;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    /**
     * Localized by definition id; an empty lookup returns the JSON name.
     */
    public String getName() {
        String i18nName = MHResourceUtil.getStringForDataDef(this.id);
        return !TextUtils.isEmpty(i18nName) ? i18nName : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getMin() {
        return min;
    }

    public void setMin(double min) {
        this.min = min;
    }

    public double getMax() {
        return max;
    }

    public void setMax(double max) {
        this.max = max;
    }

    /**
     * Returns the stored list itself, null for types other than singleSelect.
     */
    public List<MHDataDefChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<MHDataDefChoice> choices) {
        this.choices = choices;
    }

    public Set<String> getApps() {
        return apps;
    }

    public void setApps(Set<String> apps) {
        this.apps = apps;
    }

    /**
     * @return true if the data definition has a distance input field
     */
    public boolean isDistanceField() {
        return distanceField;
    }

    public void setDistanceField(boolean distanceField) {
        this.distanceField = distanceField;
    }

    /**
     * -1 when the JSON has no distance_max; maxSpeed and calorieCoefficient likewise default to
     * -1.
     */
    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getCalorieCoefficient() {
        return calorieCoefficient;
    }

    public void setCalorieCoefficient(float calorieCoefficient) {
        this.calorieCoefficient = calorieCoefficient;
    }

    public List<MHDataDefCalCoeffItem> getCalCoeffRanges() {
        return calCoeffRanges;
    }

    public void setCalCoeffRanges(List<MHDataDefCalCoeffItem> calCoeffRanges) {
        this.calCoeffRanges = calCoeffRanges;
    }

    public List<MHDataDefCalCoeffItem> getCalCoeffTypes() {
        return calCoeffTypes;
    }

    public void setCalCoeffTypes(List<MHDataDefCalCoeffItem> calCoeffTypes) {
        this.calCoeffTypes = calCoeffTypes;
    }

    /**
     * The comparison is exact and case-sensitive, so "singleselect" maps to TEXT; exercise, meal
     * and any other type also map to TEXT, and a null type throws NullPointerException.
     */
    public int getViewType() {
        if (getType().equals(TYPE_BOOLEAN)) {
            return CHECKBOX;
        } else if (getType().equals(TYPE_SINGLE_SELECT)) {
            return SINGLE_SELECT;
        } else if (getType().equals(TYPE_INT)) {
            return INTEGER;
        } else if (getType().equals(TYPE_FLOAT)) {
            return FLOAT;
        } else {
            return TEXT;
        }
    }

    /**
     * False when the set is null or does not contain appKey.
     */
    public boolean isDefaultInApp(String appKey) {
        if (default_in_apps == null) {
            return false;
        } else if (default_in_apps.contains(appKey)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * An app default wins. Otherwise, when a ttc-default key was present, the result is whether
     * is_ttc equals that setting; for example, ttc-default false with is_ttc false gives true.
     * Without the key the result is false.
     */
    public boolean isDefaultInAppsWithTTC(String appKey, boolean is_ttc) {
        if (isDefaultInApp(appKey)) {
            return true;
        } else if (has_ttc) {
            return is_ttc == ttc_default_setting;
        } else {
            return false;
        }
    }

    public boolean hasTTCSetting() {
        return has_ttc;
    }

    public boolean isMultiEntries() {
        return multi_entries;
    }

    public void setIsMultiEntries(boolean flag) {
        this.multi_entries = flag;
    }
}
