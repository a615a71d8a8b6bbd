/*
 * Keeps one process-wide cache, in static maps, of destination lists stored as JSON text under a
 * content hash, the hash each beacon last reported with the time it changed, a record per beacon,
 * and a list of long values per location. init should run first: it binds two KeyValueStores and
 * swaps in any map already saved there. Each update method changes a map in memory and, only when
 * something differs, rewrites that whole map to its store as Gson JSON under a fixed key. Without
 * a store the write is skipped and logged. getDestinations turns a cached hash back into Location
 * objects in a requested language.
 */
package beacon.cache;

import app.access.KeyValueStore;
import app.access.LanguageHelper;
import app.access.Location;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import notifications.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DestinationsCache {
   /**
    * All state is static, so this single instance and every caller share the same maps.
    */
   public static final DestinationsCache instance = new DestinationsCache();
   private static final Gson gson = new Gson();
   /**
    * Gson needs these full generic types to rebuild each map with typed values; the Type used to
    * write a map must match the one init uses to read it back.
    */
   private static final Type destinationsHashMapType = new TypeToken<Map<String, String>>() {
   }.getType();
   private static final Type beaconDestinationsMapType = new TypeToken<Map<String, CachedDestinationsHash>>() {
   }.getType();
   private static final Type infoMapType = new TypeToken<Map<String, BeaconRecord>>() {
   }.getType();
   private static final Type lastCallsMapType = new TypeToken<Map<String, List<Long>>>() {
   }.getType();

   /**
    * Stays null until init gets a non-null store; while null, persistMap only logs and writes
    * nothing.
    */
   private static KeyValueStore store;
   private static Map<String, String> hashToDestinationsJSON = new LinkedHashMap<>();
   private static Map<String, CachedDestinationsHash> beaconDestinations = new LinkedHashMap<>();
   private static Map<String, BeaconRecord> beaconInfos = new LinkedHashMap<>();
   /**
    * Appended by addLastCall and replaced by setLastCalls; kept in the separate lastCallStore
    * under the key "lastCalls".
    */
   private static Map<String, List<Long>> lastCalls = new LinkedHashMap<>();
   private static KeyValueStore lastCallStore;

   private DestinationsCache(){
   }

   /**
    * Returns the requested language only if parseLanguages finds it in the array; otherwise null,
    * which makes parseDestinations read each plain "name" field instead.
    */
   private final String validateName(JSONArray array, String name) throws JSONException {
      Set languages = LanguageHelper.INSTANCE.parseLanguages(array);
      Object result;
      if (name != null && languages.contains(name)) {
         result = name;
      } else {
         result = null;
      }

      return (String) result;
   }

   /**
    * Builds one Location per array element. "number" and "zone" are required, so a missing or
    * non-numeric value throws JSONException, which sneakyThrow passes on unchecked to the caller
    * of getDestinations.
    */
   private final List<Location> parseDestinations(JSONArray array, String languageId) {
      try {
         String language = validateName(array, languageId);
         ArrayList locations = new ArrayList();
         int length = array.length();

         for (int index = 0; index < length; ++index) {

            JSONObject locationObject = array.getJSONObject(index);
            // The short cast keeps only the low 16 bits, so a number of 70000 becomes 4464.
            Location location = new Location((short) locationObject.getInt("number"),
               locationObject.getInt("zone"), null, null);
            String name;
            if (language == null) {
               // optString yields an empty string when the field is absent.
               name = locationObject.optString("name");
            } else {
               LanguageHelper languageHelper = LanguageHelper.INSTANCE;

               Intrinsics.checkNotNullExpressionValue(locationObject, "locationObject");
               Map namesByLanguage = languageHelper.parseNames(locationObject);
               // A language present in the array but missing for this location gives an empty
               // name.
               name = (String) namesByLanguage.getOrDefault(language, "");
            }

            location.setName(name);
            String shortName = locationObject.optString("shortName");
            boolean hasShortName = false;
            // An empty or absent shortName leaves the Location's short name as its constructor set
            // it.
            if (shortName.length() > 0) {
               hasShortName = true;
            }

            if (hasShortName) {
               location.setShortName(shortName);
            }

            locations.add(location);
         }

         return CollectionsKt.toList(locations);
      } catch (Throwable throwable) {
         throw sneakyThrow(throwable);
      }
   }

   /**
    * Serializes the whole map on every call, so each write costs in proportion to the map's size.
    */
   private final <K, V> void persistMap(Map<K, ? extends V> map, Type type, String key ) {
      if (store == null) {
         Logger.instance.debug("DestinationsCache", "store() - cache not initialized");
      } else {
         String mapValue = gson.toJson(map, type);
         if (mapValue != null) {
            KeyValueStore keyValueStore = store;
            if (keyValueStore != null) {
               keyValueStore.put(key, mapValue);
            }
         }
      }
   }

   /**
    * Unlike persistMap, this logs a missing store as an error and always writes under "lastCalls".
    */
   private final <K, V> void persistLastCalls(Map <K, ? extends V> map ) {
      if (lastCallStore == null) {
         Logger.instance.error("DestinationsCache", "store()  - lastCallCache - not initialized");
      } else {
         String mapValue = gson.toJson(map, lastCallsMapType);
         if (mapValue != null) {
            KeyValueStore keyValueStore = lastCallStore;
            if (keyValueStore == null) {
               Intrinsics.throwUninitializedPropertyAccessException("lastCallCache");
            }

            keyValueStore.put("lastCalls", mapValue);
         }

      }
   }

   /**
    * A null beaconId is ignored. The entry and its timestamp are replaced only when the hash
    * differs, so the time records when the hash last changed: reporting "a" at t1 and again at t2
    * keeps t1, while "b" at t3 stores t3 and persists the map.
    */
   public final void updateBeaconDestination(String beaconId, String destinationsHash ) {
      Intrinsics.checkNotNullParameter(destinationsHash, "destinationsHash");
      if (beaconId != null) {
         CachedDestinationsHash cached = beaconDestinations.get(beaconId);
         String cachedHash;
         if (cached != null) {
            cachedHash = cached.getDestinationsHash();
         } else {
            cachedHash = null;
         }
         if (!Intrinsics.areEqual(cachedHash, destinationsHash)) {
            Map destinations = beaconDestinations;
            Calendar calendar = Calendar.getInstance();
            Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance()");


            destinations.put(beaconId, new CachedDestinationsHash(destinationsHash, calendar.getTimeInMillis()));
            Map updatedDestinations = beaconDestinations;
            Type mapType = beaconDestinationsMapType;
            Intrinsics.checkNotNullExpressionValue(mapType, "beaconDestinationsMapType");
            persistMap(updatedDestinations, mapType, "beaconDestination");
         }
      }
   }

   /**
    * Equality is on JSON text, so an array with the same entries in another order counts as new
    * and is rewritten. Entries are only added or replaced here, never removed.
    */
   public final void updateDestinations(String destinationsHash, JSONArray destinationsArray ) {
      Intrinsics.checkNotNullParameter(destinationsHash, "destinationsHash");
      Intrinsics.checkNotNullParameter(destinationsArray, "destinationsArray");
      String cachedJson = (String) hashToDestinationsJSON.get(destinationsHash);
      boolean unchanged = false;
      if (Intrinsics.areEqual(cachedJson, destinationsArray.toString())) {
         unchanged = true;
      }

      if (!unchanged) {
         Map destinations = hashToDestinationsJSON;
         String destinationsJson = destinationsArray.toString();
         Intrinsics.checkNotNullExpressionValue(destinationsJson, "destinationsArray.toString()");
         destinations.put(destinationsHash, destinationsJson);
         Map updatedDestinations = hashToDestinationsJSON;
         Type mapType = destinationsHashMapType;
         Intrinsics.checkNotNullExpressionValue(mapType, "destinationsHashMapType");
         persistMap(updatedDestinations, mapType, "hashToDestinationsJSON");
      }
   }

   /**
    * Change detection uses BeaconRecord's equals; a null info never adds or removes an entry.
    */
   public final void updateBeaconInfo(String beaconId, BeaconRecord info ) {
      if (beaconId != null) {
         BeaconRecord cachedInfo = (BeaconRecord) beaconInfos.get(beaconId);
         if (!Intrinsics.areEqual(cachedInfo, info)) {
            if (info != null) {
               beaconInfos.put(beaconId, info);
            }

            Map infos = beaconInfos;
            Type mapType = infoMapType;
            Intrinsics.checkNotNullExpressionValue(mapType, "infoMapType");
            persistMap(infos, mapType, "beaconInfos");
         }
      }
   }

   /**
    * Appends to the existing list in place, or starts a one-element mutable list that later calls
    * can extend; the whole map is written to lastCallStore on every call.
    */
   public final void addLastCall(String locationId, long value ) {
      Intrinsics.checkNotNullParameter(locationId, "locationId");
      List existingCalls = (List) lastCalls.get(locationId);
      if (existingCalls != null) {

         List calls = (List) lastCalls.get(locationId);
         if (calls != null) {
            calls.add(value);
         }
      } else {

         lastCalls.put(locationId, CollectionsKt.mutableListOf(new Long[]{value}) );
      }

      persistLastCalls(lastCalls);
   }

   /**
    * Returns null when the hash is unknown or its stored text is not a JSON array, which is also
    * logged. Otherwise the JSON is parsed again on each call, so every call returns new Location
    * objects. A null languageID falls back to the plain "name" fields.
    */
   public final List<Location> getDestinations(String destinationsHash, String languageID )

      {
      String destinationsJSON;
         JSONArray jSONArray;
         destinationsJSON = hashToDestinationsJSON.get(destinationsHash);

      if (destinationsJSON == null){
         return null;
      }

         try {
            jSONArray = new JSONArray(destinationsJSON);
         } catch (JSONException jsonException) {
            Logger.instance.error("DestinationsCache", "Unable to parse JSON Array " + destinationsJSON);
            jSONArray = null;
         }

          if (jSONArray == null)
             return null;
          else
             return parseDestinations(jSONArray,languageID);
   }

   public final CachedDestinationsHash getBeaconDestination(String beaconId ) {

      if (beaconId == null){
         return null;
      }
      else
         return beaconDestinations.get(beaconId);
   }


   public final BeaconRecord getBeaconInfo(String beaconId ) {
      if (beaconId == null)
         return null;
      else
         return beaconInfos.get(beaconId);
   }

   /**
    * Returns the stored list itself, or null if nothing was recorded, so changes made through it
    * alter the cache without being persisted.
    */
   public final List<Long> getLastCalls(String locationId) {
      Intrinsics.checkNotNullParameter(locationId, "locationId");
      return (List) lastCalls.get(locationId);
   }

   /**
    * lastCallCache is required but keyValueStore may be null; then the error is logged, no store
    * is bound and the three other maps stay as they are in memory. Each map is replaced only when
    * its key is found, so a second init discards unsaved entries for any key the store holds.
    * Malformed stored JSON makes Gson throw, leaving later maps unloaded.
    */
   public final void init(KeyValueStore keyValueStore, KeyValueStore lastCallCache ){
      Intrinsics.checkNotNullParameter(lastCallCache, "lastCallCache");
      String json;
      if (keyValueStore == null) {
         Logger.instance.error("DestinationsCache", "init() - cache not initialized");
      }

      store = keyValueStore;
      lastCallStore = lastCallCache;
      json = null;
      if (keyValueStore != null) {
         json = (String) keyValueStore.get("hashToDestinationsJSON");
         if (json != null) {
            Object parsed = gson.fromJson(json, destinationsHashMapType);
            Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(it, destinationsHashMapType)");
            hashToDestinationsJSON = (Map) parsed;
         }
      }

      if (keyValueStore != null) {
         json = (String) keyValueStore.get("beaconDestination");
         if (json != null) {
            Object parsed = gson.fromJson(json, beaconDestinationsMapType);
            Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(it, beaconDestinationsMapType)");
            beaconDestinations = (Map) parsed;
         }
      }

      if (keyValueStore != null) {
         json = (String) keyValueStore.get("beaconInfos");
         if (json != null) {
            Object parsed = gson.fromJson(json, infoMapType);
            Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(it, infoMapType)");
            beaconInfos = (Map) parsed;
         }
      }

      json = lastCallCache.get("lastCalls");
      if (json != null) {
         Object parsed = gson.fromJson(json, lastCallsMapType);
         Intrinsics.checkNotNullExpressionValue(parsed, "gson.fromJson(it, lastCallsMapType)");
         lastCalls = (Map) parsed;
      }

   }

   /**
    * Nothing is written when the stored list already equals the given one element by element.
    * Otherwise a mutable copy is stored, so later addLastCall appends do not touch the caller's
    * list.
    */
   public final void setLastCalls(String locationId, List<Long> callHistory ) {
      Intrinsics.checkNotNullParameter(locationId, "locationId");
      Intrinsics.checkNotNullParameter(callHistory, "callHistory");
      if (Intrinsics.areEqual((List) lastCalls.get(locationId), callHistory) ) {
         return;
      }

      lastCalls.put(locationId, CollectionsKt.toMutableList( callHistory ));

      persistLastCalls(lastCalls);
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }


   /**
    * Value type of beaconDestinations: a destinations hash with the time it was stored, exposed
    * through getTimestampMillis.
    */
   public static final class CachedDestinationsHash extends ExpiringRecord {
      private final String destinationsHash;
      private long lastUpdateInMilliseconds;

      public CachedDestinationsHash(String destinationsHash, long lastUpdate ) {
         super();
         Intrinsics.checkNotNullParameter(destinationsHash, "destinationsHash");
         this.destinationsHash = destinationsHash;
         lastUpdateInMilliseconds = lastUpdate;
      }

      @Override
      public long getTimestampMillis() {
         return lastUpdateInMilliseconds;
      }

      public final String getDestinationsHash() {
         return destinationsHash;
      }

      /**
       * Two entries are equal only when both hash and timestamp match; updateBeaconDestination
       * compares just the hash strings.
       */
      @Override
      public boolean equals(Object other ) {
         if (this != other) {
            if (other instanceof CachedDestinationsHash) {
               CachedDestinationsHash otherHash = (CachedDestinationsHash) other;
               if (Intrinsics.areEqual(destinationsHash, otherHash.destinationsHash) && getTimestampMillis() == otherHash.getTimestampMillis()) {
                  return true;
               }
            }

            return false;
         } else {
            return true;
         }
      }

      @Override
      public int hashCode() {
         String destinationsHash = this.destinationsHash;
         long lastUpdateInMilliseconds = this.getTimestampMillis();
         // The timestamp is folded into an int by XORing its upper 32 bits onto the lower ones, as
         // Long.hashCode does.
         return (destinationsHash != null ? destinationsHash.hashCode() : 0) * 31 + (int) (lastUpdateInMilliseconds ^ lastUpdateInMilliseconds >>> 32);
      }

      @Override
      public String toString() {
         return "CachedDestinationsHash(destinationsHash=" + destinationsHash + ", lastUpdateInMilliseconds=" + getTimestampMillis() + ")";
      }
   }

}
