/*
 * Maps the LocationCoordinate model onto a Realm table with one column, "coordinates", which is a
 * list of links to RealmDouble rows. A managed instance is built by newProxyInstance, which fills
 * the thread-local object context that realm$injectObjectContext then reads to get its realm, row
 * and column indexes. After that, the accessors read and write straight through the row. The
 * static helpers copy unmanaged objects in (copyOrUpdate, copy), write them without proxies
 * (insert, insertOrUpdate), build them from JSON, or make detached copies. Each helper passes an
 * identity cache through the nested RealmDouble calls, so a shared item is written once and
 * reference cycles end.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rennolix.model.LocationCoordinate;
import com.rennolix.model.RealmDouble;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsList;
import io.realm.internal.OsObject;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.Row;
import io.realm.internal.Table;
import io.realm.internal.objectstore.OsObjectBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class com_rennolix_model_LocationCoordinateRealmProxy extends LocationCoordinate
    implements RealmObjectProxy, com_rennolix_model_LocationCoordinateRealmProxyInterface {

    /**
     * Holds where "coordinates" sits in the open schema, plus the table's highest column index,
     * which copy hands to OsObjectBuilder. Every copy of this info goes through copy(ColumnInfo,
     * ColumnInfo).
     */
    static final class LocationCoordinateColumnInfo extends ColumnInfo {

        long coordinatesIndex;
        long maxColumnIndexValue;

        LocationCoordinateColumnInfo(OsSchemaInfo schemaInfo) {
            // The argument sizes the base for the single column this model has.
            super(1);
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("LocationCoordinate");
            this.coordinatesIndex = addColumnDetails("coordinates", "coordinates", objectSchemaInfo);
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Used by copy(boolean) to clone the indexes; the base constructor receives the mutable
         * flag.
         */
        LocationCoordinateColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new LocationCoordinateColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final LocationCoordinateColumnInfo src = (LocationCoordinateColumnInfo) rawSrc;
            final LocationCoordinateColumnInfo dst = (LocationCoordinateColumnInfo) rawDst;
            dst.coordinatesIndex = src.coordinatesIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "LocationCoordinate";
    }

    /**
     * Built once when the class loads and handed out unchanged by getExpectedObjectSchemaInfo.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    private LocationCoordinateColumnInfo columnInfo;
    private ProxyState<LocationCoordinate> proxyState;
    /**
     * Lazily created wrapper over the native list. Once set it is reused, so repeated getter calls
     * return the same live view.
     */
    private RealmList<com.rennolix.model.RealmDouble> coordinatesRealmList;

    /**
     * proxyState is assigned only by realm$injectObjectContext, so it must already have run when
     * this body executes; otherwise the call throws a NullPointerException.
     */
    com_rennolix_model_LocationCoordinateRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        // Makes the injection happen at most once per proxy, so a second call cannot swap the row
        // or realm underneath it.
        if (this.proxyState != null) {
            return;
        }

        // Reads the values that newProxyInstance put into the thread-local context just before
        // constructing this proxy.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (LocationCoordinateColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<LocationCoordinate>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public RealmList<com.rennolix.model.RealmDouble> realmGet$coordinates() {
        // Fails early if the realm is closed or used from the wrong thread, before the row is
        // touched.
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (coordinatesRealmList != null) {
            return coordinatesRealmList;
        } else {
            // First access only: wraps the native list for this row's column. Later calls take the
            // cached branch above.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.coordinatesIndex);
            coordinatesRealmList = new RealmList<com.rennolix.model.RealmDouble>(com.rennolix.model.RealmDouble.class, osList, proxyState.getRealm$realm());
            return coordinatesRealmList;
        }
    }

    /**
     * Replaces every link in the coordinates column with the elements of value, in order; null
     * empties the list.
     */
    public void realmSet$coordinates(RealmList<com.rennolix.model.RealmDouble> value) {
        if (proxyState.isUnderConstruction()) {
            // default value of the field was used and set to the model by Realm in the constructor, nothing more to do
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("coordinates")) {
                return;
            }
            // copy unmanaged items into the Realm before linking them
            if (value != null && !value.isManaged()) {
                // The cast relies on the proxy belonging to a typed Realm, since copyToRealm is
                // called on it below.
                Realm realm = (Realm) proxyState.getRealm$realm();
                RealmList<com.rennolix.model.RealmDouble> original = value;
                value = new RealmList<com.rennolix.model.RealmDouble>();
                for (com.rennolix.model.RealmDouble collectionItem : original) {
                    // Null and already-managed items are kept as they are; every other item is
                    // copied in, so the list built here never holds an unmanaged object.
                    if (collectionItem == null || RealmObject.isManaged(collectionItem)) {
                        value.add(collectionItem);
                    } else {
                        value.add(realm.copyToRealm(collectionItem));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList modelList = proxyState.getRow$realm().getModelList(columnInfo.coordinatesIndex);
        // For lists of equal lengths, we need to set each element directly as clearing the receiver list can be wrong if the input
        // list is a sublist of the original.
        if (value != null && value.size() == modelList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.rennolix.model.RealmDouble linkedObject = value.get(i);
                // Each element is checked before its proxy row is read. An element that is not a
                // proxy would fail the cast on the next line.
                proxyState.checkValidObject(linkedObject);
                // Overwrites slot i in place. For example, with three stored links and three
                // given, the three slots are rewritten and nothing is removed.
                modelList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // The lengths differ (for example, two links stored and five given), so the list is
            // emptied and rebuilt by appending. A null value stops once the list is empty.
            modelList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                com.rennolix.model.RealmDouble linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                modelList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    /**
     * Describes the table as one persisted property and no computed ones: "coordinates" as a LIST
     * linked to the "RealmDouble" class.
     */
    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("LocationCoordinate", 1, 0);
        builder.addPersistedLinkProperty("coordinates", RealmFieldType.LIST, "RealmDouble");
        return builder.build();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    public static LocationCoordinateColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new LocationCoordinateColumnInfo(schemaInfo);
    }

    public static String getSimpleClassName() {
        return "LocationCoordinate";
    }

    /**
     * Creates a new managed object and fills coordinates from json; update is only passed on to
     * the RealmDouble items. An explicit JSON null clears the list, an array rebuilds it, and a
     * missing key leaves it as created.
     */
    public static LocationCoordinate createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        final List<String> excludeFields = new ArrayList<String>(1);
        // Excluding the key stops creation from applying a default to a field that JSON is about
        // to set.
        if (json.has("coordinates")) {
            excludeFields.add("coordinates");
        }
        LocationCoordinate obj = realm.createObjectInternal(LocationCoordinate.class, true, excludeFields);
        final com_rennolix_model_LocationCoordinateRealmProxyInterface objProxy = (com_rennolix_model_LocationCoordinateRealmProxyInterface) obj;
        if (json.has("coordinates")) {
            if (json.isNull("coordinates")) {
                objProxy.realmSet$coordinates(null);
            } else {
                // Clearing first makes the stored list mirror the array exactly, even if creation
                // already put items in it.
                objProxy.realmGet$coordinates().clear();
                JSONArray array = json.getJSONArray("coordinates");
                for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws JSONException if an array element is not an object,
                    // which aborts the whole call.
                    com.rennolix.model.RealmDouble item = com_rennolix_model_RealmDoubleRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$coordinates().add(item);
                }
            }
        }
        return obj;
    }

    /**
     * Builds an unmanaged object while streaming, then copies it into the realm in one step at the
     * end. Unknown names are skipped, so extra JSON fields are tolerated.
     */
    public static LocationCoordinate createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        LocationCoordinate obj = new LocationCoordinate();
        final com_rennolix_model_LocationCoordinateRealmProxyInterface objProxy = (com_rennolix_model_LocationCoordinateRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("coordinates")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$coordinates(null);
                } else {
                    // A fresh list is set before reading, so an empty array gives an empty list
                    // rather than null.
                    objProxy.realmSet$coordinates(new RealmList<com.rennolix.model.RealmDouble>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        com.rennolix.model.RealmDouble item = com_rennolix_model_RealmDoubleRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$coordinates().add(item);
                    }
                    reader.endArray();
                }
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The returned instance is the managed copy, not the unmanaged obj built above.
        return realm.copyToRealm(obj);
    }

    private static com_rennolix_model_LocationCoordinateRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        // Ignore default values to avoid creating unexpected objects from RealmModel/RealmList fields
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // An empty exclude list and a false accept-default flag are stored for the constructor to
        // pick up through realm$injectObjectContext.
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(LocationCoordinate.class), false, Collections.<String> emptyList());
        com_rennolix_model_LocationCoordinateRealmProxy obj = new com_rennolix_model_LocationCoordinateRealmProxy();
        // Cleared right after construction, so a later proxy on this thread cannot inherit this
        // row or realm.
        objectContext.clear();
        return obj;
    }

    /**
     * Returns a managed LocationCoordinate for object. An object managed by a realm on another
     * thread throws; one already in a realm at the same path is returned unchanged. Otherwise a
     * copy made earlier in this pass is reused, or a new copy is made.
     */
    public static LocationCoordinate copyOrUpdate(Realm realm, LocationCoordinateColumnInfo columnInfo, LocationCoordinate object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null) {
                BaseRealm otherRealm = realmObjectProxy.realmGet$proxyState().getRealm$realm();
                if (otherRealm.threadId != realm.threadId) {
                    throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
                }
                // Realms are matched by file path, so an object from another instance of the same
                // file needs no copy.
                if (otherRealm.getPath().equals(realm.getPath())) {
                    return object;
                }
            }
        }
        BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        RealmObjectProxy cachedRealmObject = cache.get(object);
        if (cachedRealmObject != null) {
            return (LocationCoordinate) cachedRealmObject;
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    /**
     * Creates a new row and fills its list. The cache maps each source object to its managed copy
     * for the whole operation.
     */
    public static LocationCoordinate copy(Realm realm, LocationCoordinateColumnInfo columnInfo, LocationCoordinate newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        RealmObjectProxy cachedRealmObject = cache.get(newObject);
        if (cachedRealmObject != null) {
            return (LocationCoordinate) cachedRealmObject;
        } else {
            com_rennolix_model_LocationCoordinateRealmProxyInterface realmObjectSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) newObject;
            Table table = realm.getTable(LocationCoordinate.class);
            OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

            // Create the underlying object and cache it before setting any object/objectlist references. This will allow us to break any circular dependencies by using the object cache.
            Row row = builder.createNewObject();
            com_rennolix_model_LocationCoordinateRealmProxy realmObjectCopy = newProxyInstance(realm, row);
            // The copy is cached before the list is walked, so an item that leads back to
            // newObject resolves to this copy instead of recursing forever.
            cache.put(newObject, realmObjectCopy);

            RealmList<com.rennolix.model.RealmDouble> coordinatesList = realmObjectSource.realmGet$coordinates();
            if (coordinatesList != null) {
                RealmList<com.rennolix.model.RealmDouble> coordinatesRealmList = realmObjectCopy.realmGet$coordinates();
                // Starts from an empty list so the copy holds exactly the source's items, in
                // order.
                coordinatesRealmList.clear();

                for (int i = 0; i < coordinatesList.size(); i++) {
                    com.rennolix.model.RealmDouble coordinatesItem = coordinatesList.get(i);
                    // An item already copied earlier in this pass is linked again rather than
                    // duplicated, so a RealmDouble shared by two lists becomes one row.
                    com.rennolix.model.RealmDouble cachecoordinates = (com.rennolix.model.RealmDouble) cache.get(coordinatesItem);
                    if (cachecoordinates != null) {
                        coordinatesRealmList.add(cachecoordinates);
                    } else {
                        // The update flag and cache pass down, so nested copies follow the same
                        // rules and share the same identity map.
                        coordinatesRealmList.add(com_rennolix_model_RealmDoubleRealmProxy.copyOrUpdate(realm, (com_rennolix_model_RealmDoubleRealmProxy.RealmDoubleColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.RealmDouble.class), coordinatesItem, update, cache, flags));
                    }
                }
            }

            return realmObjectCopy;
        }
    }

    /**
     * Writes object into a new row without creating proxies and returns its row index. An object
     * already managed by a realm at this path only reports its existing index. The cache maps
     * written objects to row indexes.
     */
    public static long insert(Realm realm, LocationCoordinate object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(LocationCoordinate.class);
        table.getNativePtr();
        LocationCoordinateColumnInfo columnInfo = (LocationCoordinateColumnInfo) realm.getSchema().getColumnInfo(LocationCoordinate.class);
        long rowIndex = OsObject.createRow(table);
        // Recorded before the list is walked, so a cycle back to this object finds the index
        // instead of inserting again.
        cache.put(object, rowIndex);
        com_rennolix_model_LocationCoordinateRealmProxyInterface objectSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) object;
        RealmList<com.rennolix.model.RealmDouble> coordinatesList = objectSource.realmGet$coordinates();
        if (coordinatesList != null) {
            // Writes to the link list of the row just created, using the resolved column index.
            OsList coordinatesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.coordinatesIndex);
            for (com.rennolix.model.RealmDouble coordinatesItem : coordinatesList) {
                Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                if (cacheItemIndexcoordinates == null) {
                    // Items not yet in the cache are inserted first; the returned index is then
                    // linked.
                    cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insert(realm, coordinatesItem, cache);
                }
                coordinatesOsList.addRow(cacheItemIndexcoordinates);
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insert. The table and column info are looked up once for the whole iterator.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(LocationCoordinate.class);
        table.getNativePtr();
        LocationCoordinateColumnInfo columnInfo = (LocationCoordinateColumnInfo) realm.getSchema().getColumnInfo(LocationCoordinate.class);
        LocationCoordinate object = null;
        while (objects.hasNext()) {
            object = (LocationCoordinate) objects.next();
            // Objects already in the cache are skipped, so an object repeated in the iterator, or
            // reached through another object, is written once.
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        // An object already in this realm is recorded with its existing row and
                        // not written again.
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                com_rennolix_model_LocationCoordinateRealmProxyInterface objectSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) object;
                RealmList<com.rennolix.model.RealmDouble> coordinatesList = objectSource.realmGet$coordinates();
                if (coordinatesList != null) {
                    OsList coordinatesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.coordinatesIndex);
                    for (com.rennolix.model.RealmDouble coordinatesItem : coordinatesList) {
                        Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                        if (cacheItemIndexcoordinates == null) {
                            cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insert(realm, coordinatesItem, cache);
                        }
                        coordinatesOsList.addRow(cacheItemIndexcoordinates);
                    }
                }
            }
        }
    }

    /**
     * Like insert, but each list item goes through RealmDouble's insertOrUpdate. An unmanaged
     * object always gets a newly created row here; no existing row is looked up.
     */
    public static long insertOrUpdate(Realm realm, LocationCoordinate object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy) {
            RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
            if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                return realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex();
            }
        }
        Table table = realm.getTable(LocationCoordinate.class);
        table.getNativePtr();
        LocationCoordinateColumnInfo columnInfo = (LocationCoordinateColumnInfo) realm.getSchema().getColumnInfo(LocationCoordinate.class);
        long rowIndex = OsObject.createRow(table);
        cache.put(object, rowIndex);
        OsList coordinatesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.coordinatesIndex);
        com_rennolix_model_LocationCoordinateRealmProxyInterface objectSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) object;
        RealmList<com.rennolix.model.RealmDouble> coordinatesList = objectSource.realmGet$coordinates();
        // For equal lengths the slots are overwritten in place; otherwise the list is emptied and
        // refilled. A null source list just leaves it empty.
        if (coordinatesList != null && coordinatesList.size() == coordinatesOsList.size()) {
            int objects = coordinatesList.size();
            for (int i = 0; i < objects; i++) {
                com.rennolix.model.RealmDouble coordinatesItem = coordinatesList.get(i);
                Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                if (cacheItemIndexcoordinates == null) {
                    cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, coordinatesItem, cache);
                }
                coordinatesOsList.setRow(i, cacheItemIndexcoordinates);
            }
        } else {
            coordinatesOsList.removeAll();
            if (coordinatesList != null) {
                for (com.rennolix.model.RealmDouble coordinatesItem : coordinatesList) {
                    Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                    if (cacheItemIndexcoordinates == null) {
                        cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, coordinatesItem, cache);
                    }
                    coordinatesOsList.addRow(cacheItemIndexcoordinates);
                }
            }
        }
        return rowIndex;
    }

    /**
     * Batch form of insertOrUpdate, with the same cache-based skipping of repeated objects as the
     * batch insert.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(LocationCoordinate.class);
        table.getNativePtr();
        LocationCoordinateColumnInfo columnInfo = (LocationCoordinateColumnInfo) realm.getSchema().getColumnInfo(LocationCoordinate.class);
        LocationCoordinate object = null;
        while (objects.hasNext()) {
            object = (LocationCoordinate) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy) {
                    RealmObjectProxy realmObjectProxy = (RealmObjectProxy) object;
                    if (realmObjectProxy.realmGet$proxyState().getRealm$realm() != null && realmObjectProxy.realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                        cache.put(object, realmObjectProxy.realmGet$proxyState().getRow$realm().getIndex());
                        continue;
                    }
                }
                long rowIndex = OsObject.createRow(table);
                cache.put(object, rowIndex);
                // The native list is opened before the source is read, because the branch below
                // compares the two lengths.
                OsList coordinatesOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.coordinatesIndex);
                com_rennolix_model_LocationCoordinateRealmProxyInterface objectSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) object;
                RealmList<com.rennolix.model.RealmDouble> coordinatesList = objectSource.realmGet$coordinates();
                if (coordinatesList != null && coordinatesList.size() == coordinatesOsList.size()) {
                    int objectsSize = coordinatesList.size();
                    for (int i = 0; i < objectsSize; i++) {
                        com.rennolix.model.RealmDouble coordinatesItem = coordinatesList.get(i);
                        Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                        if (cacheItemIndexcoordinates == null) {
                            cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, coordinatesItem, cache);
                        }
                        coordinatesOsList.setRow(i, cacheItemIndexcoordinates);
                    }
                } else {
                    coordinatesOsList.removeAll();
                    if (coordinatesList != null) {
                        for (com.rennolix.model.RealmDouble coordinatesItem : coordinatesList) {
                            Long cacheItemIndexcoordinates = cache.get(coordinatesItem);
                            if (cacheItemIndexcoordinates == null) {
                                cacheItemIndexcoordinates = com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, coordinatesItem, cache);
                            }
                            coordinatesOsList.addRow(cacheItemIndexcoordinates);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds an unmanaged copy no deeper than maxDepth. For example, with maxDepth 1 a call at
     * depth 0 copies the list and detaches each RealmDouble at depth 1. A call made at depth 1
     * sets coordinates to null instead. A null input, or a depth past the limit, yields null.
     */
    public static LocationCoordinate createDetachedCopy(LocationCoordinate realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = cache.get(realmObject);
        LocationCoordinate unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new LocationCoordinate();
            // Remembers the depth at which each object was first detached, so later visits can
            // decide whether to reuse or deepen the copy.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                return (LocationCoordinate)cachedObject.object;
            }
            unmanagedObject = (LocationCoordinate)cachedObject.object;
            // A shallower visit reuses the same instance but refills it with the larger remaining
            // depth budget.
            cachedObject.minDepth = currentDepth;
        }
        com_rennolix_model_LocationCoordinateRealmProxyInterface unmanagedCopy = (com_rennolix_model_LocationCoordinateRealmProxyInterface) unmanagedObject;
        com_rennolix_model_LocationCoordinateRealmProxyInterface realmSource = (com_rennolix_model_LocationCoordinateRealmProxyInterface) realmObject;
        // At the depth limit the list is not followed, so links below this level become null
        // rather than partial lists.
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$coordinates(null);
        } else {
            RealmList<com.rennolix.model.RealmDouble> managedcoordinatesList = realmSource.realmGet$coordinates();
            RealmList<com.rennolix.model.RealmDouble> unmanagedcoordinatesList = new RealmList<com.rennolix.model.RealmDouble>();
            unmanagedCopy.realmSet$coordinates(unmanagedcoordinatesList);
            int nextDepth = currentDepth + 1;
            // The size is read once; items are detached one level deeper with the shared cache.
            int size = managedcoordinatesList.size();
            for (int i = 0; i < size; i++) {
                com.rennolix.model.RealmDouble item = com_rennolix_model_RealmDoubleRealmProxy.createDetachedCopy(managedcoordinatesList.get(i), nextDepth, maxDepth, cache);
                unmanagedcoordinatesList.add(item);
            }
        }

        return unmanagedObject;
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        return proxyState;
    }

    /**
     * Hashes the same three values equals compares (realm path, table name, row index), so equal
     * proxies hash alike. The long row index is folded by XOR-ing its high 32 bits into its low 32
     * bits.
     */
    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is required, so a proxy never equals a plain LocationCoordinate or
        // a proxy of another model.
        if (o == null || getClass() != o.getClass()) return false;

        com_rennolix_model_LocationCoordinateRealmProxy aLocationCoordinate = (com_rennolix_model_LocationCoordinateRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aLocationCoordinate.proxyState.getRealm$realm().getPath();
        // Two proxies are equal only if they share the realm path, the table and the row index;
        // field values are never compared.
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aLocationCoordinate.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aLocationCoordinate.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
