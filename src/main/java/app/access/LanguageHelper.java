/*
 * Stateless singleton that reads localized names out of org.json objects. parseNames builds a
 * language-to-name map for one location object. parseLanguages collects every language code across
 * an array of such objects, reading the same lang, name and names keys. A JSONException from
 * reading the JSON goes to the caller.
 */
package app.access;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import notifications.Logger;
import kotlin.jvm.internal.Intrinsics;

public final class LanguageHelper {

    private static final String TAG = "LanguageHelper";
    public static final LanguageHelper INSTANCE;

    private LanguageHelper() {
    }

    static {
        LanguageHelper languageHelper;
        languageHelper = new LanguageHelper();
        INSTANCE = languageHelper;

    }

    public final Map<String, String> parseNames(JSONObject locationObject) throws JSONException {
        Intrinsics.checkNotNullParameter(locationObject, "locationObject");
        // The LinkedHashMap keeps languages in first-insertion order, and a later put for the same
        // code replaces the name.
        Map languageMap = new LinkedHashMap();

        String name;
        String lang = locationObject.optString("lang");
        String obj = locationObject.optString("name");
        Intrinsics.checkNotNullExpressionValue(obj, "name");
        // optString yields an empty string for a missing key, so the top-level pair is added only
        // when both name and lang are non-empty.
        if (obj.length() > 0) {
            Intrinsics.checkNotNullExpressionValue(lang, "lang");
            if (lang.length() > 0) {
                try {
                    languageMap.put(lang, obj);
                } catch (IllegalArgumentException e) {
                    Logger.instance.error(TAG, "Not supported language " + lang);
                }
            }
        }

        // Each key of names is a language code and its value is the name. For
        // {"lang":"en","name":"Lobby","names":{"fr":"Hall","en":"Entry"}} the result is en=Entry,
        // fr=Hall.
        JSONObject names = locationObject.optJSONObject("names");
        if (names != null) {
            Iterator iterator = names.keys();
            Intrinsics.checkNotNullExpressionValue(iterator, "names.keys()");
            while (iterator.hasNext()) {
                name = (String) iterator.next();
                String langName = names.getString(name);

                try {
                    Intrinsics.checkNotNullExpressionValue(name, "lang");
                    Intrinsics.checkNotNullExpressionValue(langName, "name");
                    languageMap.put(name, langName);
                } catch (IllegalArgumentException e) {
                    Logger logger = Logger.instance;
                    StringBuilder errorMsg = new StringBuilder();
                    errorMsg.append("Not supported language ");
                    errorMsg.append(name);
                    logger.error(TAG, errorMsg.toString());
                }
            }
        }

        return languageMap;
    }

    public final Set<String> parseLanguages(JSONArray destinationsArray) throws JSONException {
        Intrinsics.checkNotNullParameter(destinationsArray, "destinationsArray");
        // The LinkedHashSet drops repeated codes and keeps them in the order first seen.
        Set languages = new LinkedHashSet<>();

        int i = 0;

        int size;
        for(size = destinationsArray.length(); i < size; ++i) {
            // getJSONObject throws JSONException when an element is not an object, which ends the
            // whole parse.
            JSONObject destinationObject = destinationsArray.getJSONObject(i);
            String lang = destinationObject.optString("lang");
            Intrinsics.checkNotNullExpressionValue(lang, "it");
            // Unlike parseNames, a lang is collected here even when its name is empty.
            if (lang.length() > 0) {
                languages.add(lang);
            }

            JSONObject names = destinationObject.optJSONObject("names");
            if (names != null) {
                Iterator iterator = names.keys();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        Intrinsics.checkNotNullExpressionValue(key, "lang");
                        languages.add(key);
                    }
                }
            }
        }

        Logger.instance.debug(TAG, "All the supported languages are: " + languages);
        return languages;
    }
}
