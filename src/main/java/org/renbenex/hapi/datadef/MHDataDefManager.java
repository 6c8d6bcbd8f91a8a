/*
 * Loads a JSON array of definitions from a raw Android resource and indexes them two ways: by id,
 * and by section, with definitions lacking a section filed under an internal uncategorized key.
 * initializeDefinitions has to run before any lookup finds anything; it clears both maps first, so
 * a reload replaces the previous set. The lookup methods filter those maps by section, by app key
 * membership and by the default flags of MHDataDef, and the field-key methods reduce the results
 * to ids. Only getInstance and getDataDefinitions() are synchronized; initialization and the other
 * reads take no lock.
 */
package org.renbenex.hapi.datadef;

import android.text.TextUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.renbenex.hapi.MHHapiException;
import org.renbenex.hapi.RenbeNex;
import org.renbenex.hapi.debug.MHDebug;
import org.renbenex.hapi.util.MHIOUtil;

/**
 * Data definition manager holds all data definition
 */
public class MHDataDefManager {
    /**
     * Lazily created instance shared by every caller of getInstance.
     */
    private static MHDataDefManager instance;

    /**
     * <id, definition> mapping.
     */
    private Map<String, MHDataDef> definitions = new HashMap<String, MHDataDef>();

    /**
     * <section, definitions> mapping.
     */
    private Map<String, List<MHDataDef>> sections = new HashMap<String, List<MHDataDef>>();

    private static final String UNCATEGORIZED_SECTION = "uncategorized_section";

    protected MHDataDefManager() {

    }

    public static synchronized MHDataDefManager getInstance() {
        if (instance == null) {
            instance = new MHDataDefManager();
        }
        return instance;
    }

    /**
     * Zero is treated as no resource and returns before clearing, so the previously loaded maps
     * stay intact.
     */
    public void initializeDefinitions(int dataDefinitionsResourceId) {
        if (dataDefinitionsResourceId == 0) {
            return;
        }
        // Both maps are cleared before parsing, so a JSON error partway leaves only the
        // definitions parsed before it, and the exception is reported rather than thrown.
        definitions.clear();
        sections.clear();

        try {
            InputStream in = RenbeNex.getContext().getResources().openRawResource(dataDefinitionsResourceId);
            JSONArray defArray = new JSONArray(MHIOUtil.getInputStreamAsString(in));
            MHDataDef dataDef;
            int length = defArray.length();
            for (int i = 0; i < length; i++) {
                dataDef = new MHDataDef(defArray.getJSONObject(i));
                // With duplicate ids the id map keeps the last definition, but every copy stays in
                // its section list.
                definitions.put(dataDef.getId(), dataDef);

                String section = dataDef.getSection();

                // An empty section, which is what optString's "" fallback gives when the key is
                // absent, is filed under UNCATEGORIZED_SECTION.
                if (TextUtils.isEmpty(section)) {
                    section = UNCATEGORIZED_SECTION;
                }
                // Each section list keeps definitions in the order they appear in the resource.
                if (sections.containsKey(section)) {
                    sections.get(section).add(dataDef);
                } else {
                    List<MHDataDef> sectionList = new ArrayList<MHDataDef>();
                    sectionList.add(dataDef);
                    sections.put(section, sectionList);
                }
            }
        } catch (JSONException e) {
            RenbeNex.notifyHandledException("initializeDefinitions", e);
        } catch (MHHapiException he) {
            RenbeNex.notifyHandledException("initializeDefinitions", he);
        }
    }

    /*
     * Returns all field definitions in the format <id, definition>
     */
    public synchronized Map<String, MHDataDef> getDataDefinitions() {
        // A read-only view over the live map, so a later initialization shows through it.
        return Collections.unmodifiableMap(definitions);
    }

    /*
     * Returns MHDataDef of fieldId
     */
    public MHDataDef getDataDefinitionByFieldId(String fieldId) {
        // Null for an unknown id.
        return getDataDefinitions().get(fieldId);
    }

    /**
     * Returns a read-only view of the stored list, so callers cannot add to it and a later load
     * shows through.
     */
    public List<MHDataDef> getSectionDefinitions(String section) {
        // A section that initializeDefinitions did not load gives null.
        List<MHDataDef> sectionList = sections.get(section);
        return sectionList == null ? null : Collections.unmodifiableList(sectionList);
    }

    /**
     * A null or empty appKey returns the whole section; otherwise a new list holds only the
     * definitions whose apps set contains appKey, in load order.
     */
    public List<MHDataDef> getSectionDefinitions(String section, String appKey) {

        List<MHDataDef> sectionDefinitions = getSectionDefinitions(section);
        if (sectionDefinitions == null) {
            return null;
        }

        //return all section definitions for the section.
        if (TextUtils.isEmpty(appKey)) {
            MHDebug.log("returning all section definitions for section " + section + ", appKey " + appKey);

            return sectionDefinitions;
        }

        //return definitions that belong to the app.
        List<MHDataDef> appSectionDefs = new ArrayList<MHDataDef>();

        for (MHDataDef dataDef : sectionDefinitions) {
            if (dataDef.getApps().contains(appKey)) {
                appSectionDefs.add(dataDef);
            }
        }

        return appSectionDefs;

    }

    /**
     * A null section lookup propagates as null; otherwise app-filtered definitions are kept only
     * when isDefaultInApp holds, and the result is a new CopyOnWriteArrayList that callers may
     * change while iterating.
     */
    public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey) {
        List<MHDataDef> sectionDefinitions = this.getSectionDefinitions(section, appKey);

        CopyOnWriteArrayList<MHDataDef> defaultDefinitions = new CopyOnWriteArrayList<MHDataDef>();

        if (sectionDefinitions == null) {
            return null;
        }
        for (MHDataDef dataDef : sectionDefinitions) {
            if (dataDef.isDefaultInApp(appKey)) {
                defaultDefinitions.add(dataDef);
            }
        }

        return defaultDefinitions;
    }

    /**
     * Same flow, but the test is isDefaultInAppsWithTTC, so a definition whose ttc-default matches
     * is_ttc is kept even when it is not a default for the app.
     */
    public List<MHDataDef> getSectionDefaultDefinitions(String section, String appKey, boolean is_ttc) {
        List<MHDataDef> sectionDefinitions = this.getSectionDefinitions(section, appKey);

        CopyOnWriteArrayList<MHDataDef> defaultDefinitions = new CopyOnWriteArrayList<MHDataDef>();

        if (sectionDefinitions == null) {
            return null;
        }
        for (MHDataDef dataDef : sectionDefinitions) {
            if (dataDef.isDefaultInAppsWithTTC(appKey, is_ttc)) {
                defaultDefinitions.add(dataDef);
            }
        }

        return defaultDefinitions;
    }

    /**
     * An empty section means all definitions; their order then follows HashMap iteration rather
     * than load order.
     */
    public List<MHDataDef> getDataDefinitions(String section, String appKey) {
        List<MHDataDef> dataDefs;

        // A non-empty section delegates to the section lookup, which gives null for an unknown
        // section.
        if (!TextUtils.isEmpty(section)) {
            return getSectionDefinitions(section, appKey);
        }

        dataDefs = new ArrayList<MHDataDef>(definitions.values());

        //return all data definitions if no appKey is provided.
        if (TextUtils.isEmpty(appKey)) {
            return dataDefs;
        }

        //return data definitions that belong to appKey.
        List<MHDataDef> appDataDefs = new ArrayList<MHDataDef>();

        for (MHDataDef dataDef : dataDefs) {
            if (dataDef.getApps().contains(appKey)) {
                appDataDefs.add(dataDef);
            }
        }

        return appDataDefs;
    }

    // get sections based on the app key
    public List<String> getSectionsByAppKey(String appKey) {

        // Collects the distinct, non-empty sections of the app's definitions, so uncategorized
        // definitions contribute nothing; the order follows HashMap iteration.
        List<MHDataDef> dataDefs = new ArrayList<MHDataDef>(definitions.values());

        List<String> result = new ArrayList<String>();

        for (MHDataDef dataDef : dataDefs) {
            // A null appKey matches nothing, giving an empty list.
            if (dataDef.getApps().contains(appKey)) {
                String section = dataDef.getSection();
                if (!result.contains(section) && !section.isEmpty()) {
                    result.add(dataDef.getSection());
                }
            }
        }

        return result;
    }

    /**
     * A null appKey means no app filtering.
     */
    public List<String> getFieldKeys(String section) {
        return getFieldKeys(section, null);
    }

    /**
     * Null when a named section is unknown; otherwise the ids come in the order of the definitions
     * list.
     */
    public List<String> getFieldKeys(String section, String appKey) {
        List<MHDataDef> definitionsList = getDataDefinitions(section, appKey);
        if (definitionsList == null) {
            return null;
        }
        List<String> fieldKeys = new ArrayList<String>();
        for (MHDataDef dd : definitionsList) {
            fieldKeys.add(dd.getId());
        }
        return fieldKeys;
    }

    /**
     * Merges field ids across the app's sections and drops duplicates by checking the list before
     * each add.
     */
    public List<String> getAllFieldKeysByAppKey(String appKey) {
        List<String> sectionList = getSectionsByAppKey(appKey);
        List<String> allFields = new ArrayList<String>();

        for (String section : sectionList) {
            List<String> fieldIds = getFieldKeys(section, appKey);
            for (String fieldId : fieldIds) {
                if (!allFields.contains(fieldId)) {
                    allFields.add(fieldId);
                }
            }
        }
        return allFields;
    }
}
