/*
 * Routes every per-model operation of a Realm schema to the proxy class for that model. A fixed
 * set of 35 model classes is held in MODEL_CLASSES, and each overriding method compares the
 * incoming class against that same list, in the same order, then calls the matching proxy's static
 * method or constructor. Schema setup uses getExpectedObjectSchemaInfoMap and createColumnInfo,
 * new objects come from newInstance through a per-call object context, and writes go through
 * copyOrUpdate, insert, insertOrUpdate and the two JSON entry points. When an object is passed
 * rather than a class, a proxy instance is first mapped to its superclass, which is the model it
 * extends. Any class outside the list ends in the exception built by
 * getMissingProxyClassException.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends RealmProxyMediator, so Realm reaches each model's proxy through these overrides instead
 * of calling proxies directly. Adding a model means adding it to MODEL_CLASSES and to every
 * if-chain below; a class missing from any one chain fails only in that operation, with the
 * exception at the end of that chain.
 */
@RealmModule
class DefaultRealmModuleMediator extends RealmProxyMediator {

    /**
     * Registry of the 35 model classes this mediator serves, filled once in the static block and
     * returned as-is by getModelClasses. Set membership uses the fully qualified class object, so
     * two models with the same simple name in different packages would still count as two entries.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Capacity 35 with HashSet's default load factor of 0.75 is rounded up to 64 buckets with
        // a resize threshold of 48, so all 35 adds fit without a rehash. The set is local until
        // the wrapping at the end of the block, so nothing else can modify it while it is being
        // filled.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(35);
        // The order of the adds has no effect on lookups, because a HashSet keeps no order; the
        // if-chains in the methods below fix their own order, which starts with Cart as well.
        modelClasses.add(com.rennolix.model.Cart.class);
        modelClasses.add(com.rennolix.model.OrderFailedStatusInfo.class);
        // This is the model class com.rennolix.model.Date, not java.util.Date. Every reference in
        // this file stays fully qualified so the two cannot be confused.
        modelClasses.add(com.rennolix.model.Date.class);
        modelClasses.add(com.rennolix.model.Promo.class);
        modelClasses.add(com.rennolix.model.VolumeVariant.class);
        modelClasses.add(com.rennolix.model.Product.class);
        modelClasses.add(com.rennolix.model.ShippingOption.class);
        modelClasses.add(com.rennolix.model.Category.class);
        modelClasses.add(com.rennolix.model.Store.class);
        modelClasses.add(com.rennolix.model.Availability.class);
        modelClasses.add(com.rennolix.model.GiftInvite.class);
        modelClasses.add(com.rennolix.model.Order.class);
        modelClasses.add(com.rennolix.model.Address.class);
        modelClasses.add(com.rennolix.model.CategoryFilter.class);
        modelClasses.add(com.rennolix.model.Slot.class);
        modelClasses.add(com.rennolix.model.CartItem.class);
        modelClasses.add(com.rennolix.model.Menu.class);
        modelClasses.add(com.rennolix.model.FilterValue.class);
        modelClasses.add(com.rennolix.model.Filterset.class);
        modelClasses.add(com.rennolix.model.CategoryDisplayOption.class);
        // Classes from the request, api and order subpackages are added the same way as those
        // directly under model; only the class object decides membership, not its package.
        modelClasses.add(com.rennolix.model.request.FilterPrice.class);
        modelClasses.add(com.rennolix.model.api.ServiceDiscoveryResponse.class);
        modelClasses.add(com.rennolix.model.AlgoliaAnalytics.class);
        modelClasses.add(com.rennolix.model.OrderItem.class);
        modelClasses.add(com.rennolix.model.LineItem.class);
        modelClasses.add(com.rennolix.model.Link.class);
        modelClasses.add(com.rennolix.model.order.TrackingState.class);
        // RealmDouble is registered as a model in its own right, so it gets the same schema entry,
        // column info and dispatch branches as every other class in this set.
        modelClasses.add(com.rennolix.model.RealmDouble.class);
        modelClasses.add(com.rennolix.model.ETA.class);
        modelClasses.add(com.rennolix.model.Legal.class);
        modelClasses.add(com.rennolix.model.Hours.class);
        modelClasses.add(com.rennolix.model.request.Filter.class);
        modelClasses.add(com.rennolix.model.Ingredient.class);
        modelClasses.add(com.rennolix.model.IngredientOption.class);
        // LocationCoordinate is the last add and also the last branch of every chain below, so it
        // is always compared 35 times before it matches.
        modelClasses.add(com.rennolix.model.LocationCoordinate.class);
        // The unmodifiable view makes add, remove or clear on the set returned by getModelClasses
        // throw UnsupportedOperationException. Since the local modelClasses reference is dropped
        // when the static block ends, the contents stay fixed after class initialization.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds a new map from each model class to the schema description its proxy reports. The map
     * is created on every call and returned mutable, so a caller that changes it does not affect
     * later calls. Its 35 entries mirror MODEL_CLASSES one for one; a class added to the set but
     * not here would have no expected schema entry.
     */
    @SuppressWarnings("cast")
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
       // Sized like MODEL_CLASSES: 35 requested becomes 64 buckets with a threshold of 48, so the
       // 35 puts below never trigger a resize.
       Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(35);
       // Each value comes from a static call on the proxy class, so building this map needs no
       // Realm instance, row or open schema.
       infoMap.put(com.rennolix.model.Cart.class, com_rennolix_model_CartRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.OrderFailedStatusInfo.class, com_rennolix_model_OrderFailedStatusInfoRealmProxy.getExpectedObjectSchemaInfo());
       // Keyed by the model Date class; java.util.Date does not implement RealmModel, so the map's
       // key type would not even accept it here.
       infoMap.put(com.rennolix.model.Date.class, com_rennolix_model_DateRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Promo.class, com_rennolix_model_PromoRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.VolumeVariant.class, com_rennolix_model_VolumeVariantRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Product.class, com_rennolix_model_ProductRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.ShippingOption.class, com_rennolix_model_ShippingOptionRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Category.class, com_rennolix_model_CategoryRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Store.class, com_rennolix_model_StoreRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Availability.class, com_rennolix_model_AvailabilityRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.GiftInvite.class, com_rennolix_model_GiftInviteRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Order.class, com_rennolix_model_OrderRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Address.class, com_rennolix_model_AddressRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.CategoryFilter.class, com_rennolix_model_CategoryFilterRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Slot.class, com_rennolix_model_SlotRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.CartItem.class, com_rennolix_model_CartItemRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Menu.class, com_rennolix_model_MenuRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.FilterValue.class, com_rennolix_model_FilterValueRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Filterset.class, com_rennolix_model_FiltersetRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.CategoryDisplayOption.class, com_rennolix_model_CategoryDisplayOptionRealmProxy.getExpectedObjectSchemaInfo());
       // The request.FilterPrice key is its full class, so the package prefix matters even though
       // the proxy name flattens it into underscores.
       infoMap.put(com.rennolix.model.request.FilterPrice.class, com_rennolix_model_request_FilterPriceRealmProxy.getExpectedObjectSchemaInfo());
       // The api subpackage class follows the same pattern: its proxy name carries api in the
       // underscore-joined name and the key is the full class.
       infoMap.put(com.rennolix.model.api.ServiceDiscoveryResponse.class, com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.AlgoliaAnalytics.class, com_rennolix_model_AlgoliaAnalyticsRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.OrderItem.class, com_rennolix_model_OrderItemRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.LineItem.class, com_rennolix_model_LineItemRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Link.class, com_rennolix_model_LinkRealmProxy.getExpectedObjectSchemaInfo());
       // The order subpackage likewise appears only in the proxy name and the class key; the
       // lookup treats it like any other model.
       infoMap.put(com.rennolix.model.order.TrackingState.class, com_rennolix_model_order_TrackingStateRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.RealmDouble.class, com_rennolix_model_RealmDoubleRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.ETA.class, com_rennolix_model_ETARealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Legal.class, com_rennolix_model_LegalRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Hours.class, com_rennolix_model_HoursRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.request.Filter.class, com_rennolix_model_request_FilterRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.Ingredient.class, com_rennolix_model_IngredientRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.IngredientOption.class, com_rennolix_model_IngredientOptionRealmProxy.getExpectedObjectSchemaInfo());
       infoMap.put(com.rennolix.model.LocationCoordinate.class, com_rennolix_model_LocationCoordinateRealmProxy.getExpectedObjectSchemaInfo());
       // Unlike MODEL_CLASSES, this map is returned without an unmodifiable wrapper and is not
       // cached in a field.
       return infoMap;
    }

    /**
     * Returns the column lookup for one model class by passing the OsSchemaInfo to that class's
     * proxy. checkClass runs first, then clazz is compared with each model in a fixed order and
     * the first match returns. Because Class.equals is identity, a subclass of a listed model
     * matches none of the branches and reaches the exception at the end.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs before any comparison, so whatever checkClass enforces on clazz takes effect before
        // any proxy sees schemaInfo.
        checkClass(clazz);

        // The first matching branch returns at once; a class near the end of the chain, such as
        // LocationCoordinate at position 35, is compared 35 times before its proxy is called,
        // while Cart needs only one comparison.
        if (clazz.equals(com.rennolix.model.Cart.class)) {
            return com_rennolix_model_CartRealmProxy.createColumnInfo(schemaInfo);
        }
        // OrderFailedStatusInfo, Order and OrderItem are three separate classes here; identity
        // comparison means an exact match is needed, so none of these branches catches another.
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return com_rennolix_model_OrderFailedStatusInfoRealmProxy.createColumnInfo(schemaInfo);
        }
        // Matches only the model Date class; java.util.Date can never arrive here because the
        // parameter type requires a RealmModel subclass.
        if (clazz.equals(com.rennolix.model.Date.class)) {
            return com_rennolix_model_DateRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return com_rennolix_model_PromoRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return com_rennolix_model_VolumeVariantRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            return com_rennolix_model_ProductRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return com_rennolix_model_ShippingOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        // Category, CategoryFilter and CategoryDisplayOption each have their own branch at
        // positions 8, 14 and 20; sharing a name prefix has no effect on which branch is taken.
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return com_rennolix_model_CategoryRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return com_rennolix_model_StoreRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return com_rennolix_model_AvailabilityRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return com_rennolix_model_GiftInviteRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Order.class)) {
            return com_rennolix_model_OrderRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return com_rennolix_model_AddressRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return com_rennolix_model_CategoryFilterRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return com_rennolix_model_SlotRealmProxy.createColumnInfo(schemaInfo);
        }
        // Cart at position 1 and CartItem at position 16 are distinct classes; a CartItem never
        // stops at the Cart branch because equals is exact, not a prefix or subtype test.
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return com_rennolix_model_CartItemRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return com_rennolix_model_MenuRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return com_rennolix_model_FilterValueRealmProxy.createColumnInfo(schemaInfo);
        }
        // Filterset and FilterValue are separate classes with separate proxies; note the
        // lower-case s in Filterset, which must match the class name exactly wherever it is
        // written.
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return com_rennolix_model_FiltersetRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return com_rennolix_model_CategoryDisplayOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        // The package is part of the class identity, so only request.FilterPrice matches here; a
        // FilterPrice class in any other package would fall through to the exception.
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            return com_rennolix_model_request_FilterPriceRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return com_rennolix_model_AlgoliaAnalyticsRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return com_rennolix_model_OrderItemRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return com_rennolix_model_LineItemRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return com_rennolix_model_LinkRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return com_rennolix_model_order_TrackingStateRealmProxy.createColumnInfo(schemaInfo);
        }
        // RealmDouble sits at position 28; its column info is built by its own proxy like any
        // other model's.
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            return com_rennolix_model_RealmDoubleRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            return com_rennolix_model_ETARealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return com_rennolix_model_LegalRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return com_rennolix_model_HoursRealmProxy.createColumnInfo(schemaInfo);
        }
        // request.Filter is matched by its full class; the similarly named CategoryFilter branch
        // earlier in the chain does not match it.
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return com_rennolix_model_request_FilterRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return com_rennolix_model_IngredientRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return com_rennolix_model_IngredientOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            return com_rennolix_model_LocationCoordinateRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached only when clazz equals none of the 35 listed classes; the exception object comes
        // from the base class and is thrown here, so this method never returns null.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Maps each model class to a fixed name with the package dropped, for example the request
     * package's Filter class gives "Filter". The 35 names are all distinct today, so no two models
     * share a name. A new model whose simple name repeats one of these, such as another Filter in
     * a different package, would return the same string as an existing class.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Checked before the string comparisons, matching the order used in createColumnInfo.
        checkClass(clazz);

        // Each name is a string literal, not clazz.getSimpleName(), so renaming a model class
        // leaves the returned name unchanged until this literal is edited too.
        if (clazz.equals(com.rennolix.model.Cart.class)) {
            return "Cart";
        }
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return "OrderFailedStatusInfo";
        }
        // Returns "Date" for the model class; the text equals java.util.Date's simple name, but
        // only the model class reaches this branch.
        if (clazz.equals(com.rennolix.model.Date.class)) {
            return "Date";
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return "Promo";
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return "VolumeVariant";
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            return "Product";
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return "ShippingOption";
        }
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return "Category";
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return "Store";
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return "Availability";
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return "GiftInvite";
        }
        // "Order" and "OrderItem" differ only by suffix; each literal is returned only by its own
        // exact-class branch.
        if (clazz.equals(com.rennolix.model.Order.class)) {
            return "Order";
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return "Address";
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return "CategoryFilter";
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return "Slot";
        }
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return "CartItem";
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return "Menu";
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return "FilterValue";
        }
        // The literal keeps the class's own spelling, "Filterset" with a lower-case s, distinct
        // from "FilterValue" two branches earlier.
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return "Filterset";
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return "CategoryDisplayOption";
        }
        // FilterPrice lives in the request subpackage, yet the returned name carries no package
        // part.
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            return "FilterPrice";
        }
        // The api subpackage is dropped the same way, leaving "ServiceDiscoveryResponse".
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return "ServiceDiscoveryResponse";
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return "AlgoliaAnalytics";
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return "OrderItem";
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return "LineItem";
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return "Link";
        }
        // The order subpackage is dropped too, so the name is just "TrackingState".
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return "TrackingState";
        }
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            return "RealmDouble";
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            // The literal is the class name exactly as written, in capitals.
            return "ETA";
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return "Legal";
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return "Hours";
        }
        // The request package's Filter becomes plain "Filter", which differs from
        // "CategoryFilter", "FilterValue" and "FilterPrice" only by the full text of the string.
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return "Filter";
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return "Ingredient";
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return "IngredientOption";
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            return "LocationCoordinate";
        }
        // Reached for any class not in the chain; no fallback name such as getSimpleName() is
        // returned.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Creates a new proxy object of clazz tied to the given row. The realm, row, column info,
     * default-value flag and excluded field list are first stored in the shared object context,
     * then the matching proxy is built with its no-argument constructor and cast to E. The
     * constructors receive none of these values as arguments; the context is the only place this
     * method puts them. The finally block clears the context whether a proxy is returned or an
     * exception escapes, so values from one call do not remain for the next.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // Fetched once and kept in a local, so the same context object that receives the values in
        // set is the one emptied in finally.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The try begins before set, so a failure in set, in the cast of baseRealm, in checkClass
        // or in a constructor still reaches the clear below.
        try {
            // baseRealm is typed Object and cast to BaseRealm here; any other type throws
            // ClassCastException, and the finally still clears the context afterwards.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // checkClass runs after the context is filled, unlike in createColumnInfo where it is
            // the first statement; if it throws, the context is still cleared.
            checkClass(clazz);

            // clazz.cast checks at run time that the new proxy is an instance of E, so it succeeds
            // only if the proxy class is a subtype of the requested model.
            if (clazz.equals(com.rennolix.model.Cart.class)) {
                return clazz.cast(new com_rennolix_model_CartRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
                return clazz.cast(new com_rennolix_model_OrderFailedStatusInfoRealmProxy());
            }
            // The proxy is built for the model Date class only; the cast to E goes through clazz,
            // so no reference to java.util.Date is involved.
            if (clazz.equals(com.rennolix.model.Date.class)) {
                return clazz.cast(new com_rennolix_model_DateRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Promo.class)) {
                return clazz.cast(new com_rennolix_model_PromoRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
                return clazz.cast(new com_rennolix_model_VolumeVariantRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Product.class)) {
                return clazz.cast(new com_rennolix_model_ProductRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
                return clazz.cast(new com_rennolix_model_ShippingOptionRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Category.class)) {
                return clazz.cast(new com_rennolix_model_CategoryRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Store.class)) {
                return clazz.cast(new com_rennolix_model_StoreRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Availability.class)) {
                return clazz.cast(new com_rennolix_model_AvailabilityRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
                return clazz.cast(new com_rennolix_model_GiftInviteRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Order.class)) {
                return clazz.cast(new com_rennolix_model_OrderRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Address.class)) {
                return clazz.cast(new com_rennolix_model_AddressRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
                return clazz.cast(new com_rennolix_model_CategoryFilterRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Slot.class)) {
                return clazz.cast(new com_rennolix_model_SlotRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.CartItem.class)) {
                return clazz.cast(new com_rennolix_model_CartItemRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Menu.class)) {
                return clazz.cast(new com_rennolix_model_MenuRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.FilterValue.class)) {
                return clazz.cast(new com_rennolix_model_FilterValueRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Filterset.class)) {
                return clazz.cast(new com_rennolix_model_FiltersetRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
                return clazz.cast(new com_rennolix_model_CategoryDisplayOptionRealmProxy());
            }
            // Subpackage models such as request.FilterPrice get their proxy the same way; only the
            // proxy class name encodes the package.
            if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
                return clazz.cast(new com_rennolix_model_request_FilterPriceRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
                return clazz.cast(new com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
                return clazz.cast(new com_rennolix_model_AlgoliaAnalyticsRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.OrderItem.class)) {
                return clazz.cast(new com_rennolix_model_OrderItemRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.LineItem.class)) {
                return clazz.cast(new com_rennolix_model_LineItemRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Link.class)) {
                return clazz.cast(new com_rennolix_model_LinkRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
                return clazz.cast(new com_rennolix_model_order_TrackingStateRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
                // RealmDouble at position 28 is built like any other model here, with a new proxy
                // per call and nothing reused between calls.
                return clazz.cast(new com_rennolix_model_RealmDoubleRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.ETA.class)) {
                return clazz.cast(new com_rennolix_model_ETARealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Legal.class)) {
                return clazz.cast(new com_rennolix_model_LegalRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Hours.class)) {
                return clazz.cast(new com_rennolix_model_HoursRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.request.Filter.class)) {
                return clazz.cast(new com_rennolix_model_request_FilterRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.Ingredient.class)) {
                return clazz.cast(new com_rennolix_model_IngredientRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
                return clazz.cast(new com_rennolix_model_IngredientOptionRealmProxy());
            }
            if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
                // Last branch: a LocationCoordinate request passes 34 failed comparisons before
                // its proxy is constructed.
                return clazz.cast(new com_rennolix_model_LocationCoordinateRealmProxy());
            }
            // Thrown inside the try, so the context is cleared before the exception reaches the
            // caller.
            throw getMissingProxyClassException(clazz);
        } finally {
            // Runs on normal return and on every exception, leaving the context empty after each
            // call to newInstance.
            objectContext.clear();
        }
    }

    /**
     * Returns the set built in the static block; no copy is made per call, so every caller gets
     * the same unmodifiable object.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        return MODEL_CLASSES;
    }

    /**
     * Copies obj into realm, or updates it when update is true, by resolving obj's model class,
     * fetching that class's column info from realm's schema, and passing it with update, the
     * shared cache and the import flags to the matching proxy. Unlike createColumnInfo and
     * newInstance, no checkClass call comes before the dispatch; an unlisted class goes straight
     * to the exception at the end. The result is whatever the proxy returns, cast to E.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (obj instanceof RealmObjectProxy) ? (Class<E>) obj.getClass().getSuperclass() : (Class<E>) obj.getClass();

        // The ColumnInfo from realm.getSchema().getColumnInfo is cast down to CartColumnInfo; if
        // the schema held some other ColumnInfo type for Cart, this would throw ClassCastException
        // before the proxy is called.
        if (clazz.equals(com.rennolix.model.Cart.class)) {
            return clazz.cast(com_rennolix_model_CartRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CartRealmProxy.CartColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Cart.class), (com.rennolix.model.Cart) obj, update, cache, flags));
        }
        // The cache map and flags set are forwarded untouched; this method neither reads nor
        // clears them, so their contents and lifetime stay with the caller.
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return clazz.cast(com_rennolix_model_OrderFailedStatusInfoRealmProxy.copyOrUpdate(realm, (com_rennolix_model_OrderFailedStatusInfoRealmProxy.OrderFailedStatusInfoColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.OrderFailedStatusInfo.class), (com.rennolix.model.OrderFailedStatusInfo) obj, update, cache, flags));
        }
        // The cast of obj to the model Date type cannot fail once this branch is taken, because
        // clazz came from obj itself: either obj's own class or, for a proxy, its superclass.
        if (clazz.equals(com.rennolix.model.Date.class)) {
            return clazz.cast(com_rennolix_model_DateRealmProxy.copyOrUpdate(realm, (com_rennolix_model_DateRealmProxy.DateColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Date.class), (com.rennolix.model.Date) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return clazz.cast(com_rennolix_model_PromoRealmProxy.copyOrUpdate(realm, (com_rennolix_model_PromoRealmProxy.PromoColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Promo.class), (com.rennolix.model.Promo) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return clazz.cast(com_rennolix_model_VolumeVariantRealmProxy.copyOrUpdate(realm, (com_rennolix_model_VolumeVariantRealmProxy.VolumeVariantColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.VolumeVariant.class), (com.rennolix.model.VolumeVariant) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            // The schema lookup is repeated on every call; nothing from realm.getSchema() is
            // cached in this mediator between calls.
            return clazz.cast(com_rennolix_model_ProductRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ProductRealmProxy.ProductColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Product.class), (com.rennolix.model.Product) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return clazz.cast(com_rennolix_model_ShippingOptionRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ShippingOptionRealmProxy.ShippingOptionColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.ShippingOption.class), (com.rennolix.model.ShippingOption) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return clazz.cast(com_rennolix_model_CategoryRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CategoryRealmProxy.CategoryColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Category.class), (com.rennolix.model.Category) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return clazz.cast(com_rennolix_model_StoreRealmProxy.copyOrUpdate(realm, (com_rennolix_model_StoreRealmProxy.StoreColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Store.class), (com.rennolix.model.Store) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return clazz.cast(com_rennolix_model_AvailabilityRealmProxy.copyOrUpdate(realm, (com_rennolix_model_AvailabilityRealmProxy.AvailabilityColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Availability.class), (com.rennolix.model.Availability) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return clazz.cast(com_rennolix_model_GiftInviteRealmProxy.copyOrUpdate(realm, (com_rennolix_model_GiftInviteRealmProxy.GiftInviteColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.GiftInvite.class), (com.rennolix.model.GiftInvite) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Order.class)) {
            // Order's branch passes OrderColumnInfo, not the info of OrderItem or
            // OrderFailedStatusInfo; each proxy gets only its own column info type.
            return clazz.cast(com_rennolix_model_OrderRealmProxy.copyOrUpdate(realm, (com_rennolix_model_OrderRealmProxy.OrderColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Order.class), (com.rennolix.model.Order) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return clazz.cast(com_rennolix_model_AddressRealmProxy.copyOrUpdate(realm, (com_rennolix_model_AddressRealmProxy.AddressColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Address.class), (com.rennolix.model.Address) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return clazz.cast(com_rennolix_model_CategoryFilterRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CategoryFilterRealmProxy.CategoryFilterColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.CategoryFilter.class), (com.rennolix.model.CategoryFilter) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return clazz.cast(com_rennolix_model_SlotRealmProxy.copyOrUpdate(realm, (com_rennolix_model_SlotRealmProxy.SlotColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Slot.class), (com.rennolix.model.Slot) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return clazz.cast(com_rennolix_model_CartItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CartItemRealmProxy.CartItemColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.CartItem.class), (com.rennolix.model.CartItem) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return clazz.cast(com_rennolix_model_MenuRealmProxy.copyOrUpdate(realm, (com_rennolix_model_MenuRealmProxy.MenuColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Menu.class), (com.rennolix.model.Menu) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return clazz.cast(com_rennolix_model_FilterValueRealmProxy.copyOrUpdate(realm, (com_rennolix_model_FilterValueRealmProxy.FilterValueColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.FilterValue.class), (com.rennolix.model.FilterValue) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return clazz.cast(com_rennolix_model_FiltersetRealmProxy.copyOrUpdate(realm, (com_rennolix_model_FiltersetRealmProxy.FiltersetColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Filterset.class), (com.rennolix.model.Filterset) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return clazz.cast(com_rennolix_model_CategoryDisplayOptionRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CategoryDisplayOptionRealmProxy.CategoryDisplayOptionColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.CategoryDisplayOption.class), (com.rennolix.model.CategoryDisplayOption) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // For request.FilterPrice, both the schema lookup and the obj cast use the full class
            // name, so the subpackage must be kept in all three places on this line.
            return clazz.cast(com_rennolix_model_request_FilterPriceRealmProxy.copyOrUpdate(realm, (com_rennolix_model_request_FilterPriceRealmProxy.FilterPriceColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.request.FilterPrice.class), (com.rennolix.model.request.FilterPrice) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return clazz.cast(com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.copyOrUpdate(realm, (com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.ServiceDiscoveryResponseColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.api.ServiceDiscoveryResponse.class), (com.rennolix.model.api.ServiceDiscoveryResponse) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return clazz.cast(com_rennolix_model_AlgoliaAnalyticsRealmProxy.copyOrUpdate(realm, (com_rennolix_model_AlgoliaAnalyticsRealmProxy.AlgoliaAnalyticsColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.AlgoliaAnalytics.class), (com.rennolix.model.AlgoliaAnalytics) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return clazz.cast(com_rennolix_model_OrderItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_OrderItemRealmProxy.OrderItemColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.OrderItem.class), (com.rennolix.model.OrderItem) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return clazz.cast(com_rennolix_model_LineItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LineItemRealmProxy.LineItemColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.LineItem.class), (com.rennolix.model.LineItem) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return clazz.cast(com_rennolix_model_LinkRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LinkRealmProxy.LinkColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Link.class), (com.rennolix.model.Link) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return clazz.cast(com_rennolix_model_order_TrackingStateRealmProxy.copyOrUpdate(realm, (com_rennolix_model_order_TrackingStateRealmProxy.TrackingStateColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.order.TrackingState.class), (com.rennolix.model.order.TrackingState) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            // The RealmDouble branch works like every other one: column info from the schema, then
            // the proxy's copyOrUpdate with the same update, cache and flags.
            return clazz.cast(com_rennolix_model_RealmDoubleRealmProxy.copyOrUpdate(realm, (com_rennolix_model_RealmDoubleRealmProxy.RealmDoubleColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.RealmDouble.class), (com.rennolix.model.RealmDouble) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            return clazz.cast(com_rennolix_model_ETARealmProxy.copyOrUpdate(realm, (com_rennolix_model_ETARealmProxy.ETAColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.ETA.class), (com.rennolix.model.ETA) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return clazz.cast(com_rennolix_model_LegalRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LegalRealmProxy.LegalColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Legal.class), (com.rennolix.model.Legal) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return clazz.cast(com_rennolix_model_HoursRealmProxy.copyOrUpdate(realm, (com_rennolix_model_HoursRealmProxy.HoursColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Hours.class), (com.rennolix.model.Hours) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return clazz.cast(com_rennolix_model_request_FilterRealmProxy.copyOrUpdate(realm, (com_rennolix_model_request_FilterRealmProxy.FilterColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.request.Filter.class), (com.rennolix.model.request.Filter) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return clazz.cast(com_rennolix_model_IngredientRealmProxy.copyOrUpdate(realm, (com_rennolix_model_IngredientRealmProxy.IngredientColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.Ingredient.class), (com.rennolix.model.Ingredient) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return clazz.cast(com_rennolix_model_IngredientOptionRealmProxy.copyOrUpdate(realm, (com_rennolix_model_IngredientOptionRealmProxy.IngredientOptionColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.IngredientOption.class), (com.rennolix.model.IngredientOption) obj, update, cache, flags));
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Last branch; a LocationCoordinate argument is resolved, compared 35 times and then
            // handed to its proxy.
            return clazz.cast(com_rennolix_model_LocationCoordinateRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LocationCoordinateRealmProxy.LocationCoordinateColumnInfo) realm.getSchema().getColumnInfo(com.rennolix.model.LocationCoordinate.class), (com.rennolix.model.LocationCoordinate) obj, update, cache, flags));
        }
        // Reached for any class not in the chain, including an object whose resolved class is a
        // subclass of a model rather than the model itself.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Writes one object and returns nothing, resolving its model class the same way as
     * copyOrUpdate and passing the caller's cache to the matching proxy's insert. The if/else-if
     * chain runs exactly one branch or throws; no checkClass call precedes it.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel,Long> cache) {
        // The non-proxy arm needs no cast, because object.getClass() already has type Class<?
        // extends RealmModel>; only the getSuperclass() arm needs the unchecked cast.
        @SuppressWarnings("unchecked") Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();

        // Example: a plain Cart instance resolves to Cart.class and goes to the Cart proxy; a Cart
        // proxy instance resolves through getSuperclass to Cart.class too, so both take this
        // branch.
        if (clazz.equals(com.rennolix.model.Cart.class)) {
            com_rennolix_model_CartRealmProxy.insert(realm, (com.rennolix.model.Cart) object, cache);
        } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            com_rennolix_model_OrderFailedStatusInfoRealmProxy.insert(realm, (com.rennolix.model.OrderFailedStatusInfo) object, cache);
        } else if (clazz.equals(com.rennolix.model.Date.class)) {
            // A model Date object lands here; its proxy's insert receives the object cast to that
            // model type and the same cache map.
            com_rennolix_model_DateRealmProxy.insert(realm, (com.rennolix.model.Date) object, cache);
        } else if (clazz.equals(com.rennolix.model.Promo.class)) {
            com_rennolix_model_PromoRealmProxy.insert(realm, (com.rennolix.model.Promo) object, cache);
        } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            com_rennolix_model_VolumeVariantRealmProxy.insert(realm, (com.rennolix.model.VolumeVariant) object, cache);
        } else if (clazz.equals(com.rennolix.model.Product.class)) {
            com_rennolix_model_ProductRealmProxy.insert(realm, (com.rennolix.model.Product) object, cache);
        } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            com_rennolix_model_ShippingOptionRealmProxy.insert(realm, (com.rennolix.model.ShippingOption) object, cache);
        } else if (clazz.equals(com.rennolix.model.Category.class)) {
            com_rennolix_model_CategoryRealmProxy.insert(realm, (com.rennolix.model.Category) object, cache);
        } else if (clazz.equals(com.rennolix.model.Store.class)) {
            com_rennolix_model_StoreRealmProxy.insert(realm, (com.rennolix.model.Store) object, cache);
        } else if (clazz.equals(com.rennolix.model.Availability.class)) {
            com_rennolix_model_AvailabilityRealmProxy.insert(realm, (com.rennolix.model.Availability) object, cache);
        } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            com_rennolix_model_GiftInviteRealmProxy.insert(realm, (com.rennolix.model.GiftInvite) object, cache);
        } else if (clazz.equals(com.rennolix.model.Order.class)) {
            // Order, OrderItem and OrderFailedStatusInfo each reach only their own proxy's insert,
            // because the comparison is exact class identity.
            com_rennolix_model_OrderRealmProxy.insert(realm, (com.rennolix.model.Order) object, cache);
        } else if (clazz.equals(com.rennolix.model.Address.class)) {
            com_rennolix_model_AddressRealmProxy.insert(realm, (com.rennolix.model.Address) object, cache);
        } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            com_rennolix_model_CategoryFilterRealmProxy.insert(realm, (com.rennolix.model.CategoryFilter) object, cache);
        } else if (clazz.equals(com.rennolix.model.Slot.class)) {
            com_rennolix_model_SlotRealmProxy.insert(realm, (com.rennolix.model.Slot) object, cache);
        } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
            com_rennolix_model_CartItemRealmProxy.insert(realm, (com.rennolix.model.CartItem) object, cache);
        } else if (clazz.equals(com.rennolix.model.Menu.class)) {
            com_rennolix_model_MenuRealmProxy.insert(realm, (com.rennolix.model.Menu) object, cache);
        } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            com_rennolix_model_FilterValueRealmProxy.insert(realm, (com.rennolix.model.FilterValue) object, cache);
        } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
            com_rennolix_model_FiltersetRealmProxy.insert(realm, (com.rennolix.model.Filterset) object, cache);
        } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            com_rennolix_model_CategoryDisplayOptionRealmProxy.insert(realm, (com.rennolix.model.CategoryDisplayOption) object, cache);
        } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // The request.FilterPrice branch differs from the others only in its subpackage; the
            // cache is shared the same way.
            com_rennolix_model_request_FilterPriceRealmProxy.insert(realm, (com.rennolix.model.request.FilterPrice) object, cache);
        } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insert(realm, (com.rennolix.model.api.ServiceDiscoveryResponse) object, cache);
        } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            com_rennolix_model_AlgoliaAnalyticsRealmProxy.insert(realm, (com.rennolix.model.AlgoliaAnalytics) object, cache);
        } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            com_rennolix_model_OrderItemRealmProxy.insert(realm, (com.rennolix.model.OrderItem) object, cache);
        } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
            com_rennolix_model_LineItemRealmProxy.insert(realm, (com.rennolix.model.LineItem) object, cache);
        } else if (clazz.equals(com.rennolix.model.Link.class)) {
            com_rennolix_model_LinkRealmProxy.insert(realm, (com.rennolix.model.Link) object, cache);
        } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            com_rennolix_model_order_TrackingStateRealmProxy.insert(realm, (com.rennolix.model.order.TrackingState) object, cache);
        } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            com_rennolix_model_RealmDoubleRealmProxy.insert(realm, (com.rennolix.model.RealmDouble) object, cache);
        } else if (clazz.equals(com.rennolix.model.ETA.class)) {
            com_rennolix_model_ETARealmProxy.insert(realm, (com.rennolix.model.ETA) object, cache);
        } else if (clazz.equals(com.rennolix.model.Legal.class)) {
            com_rennolix_model_LegalRealmProxy.insert(realm, (com.rennolix.model.Legal) object, cache);
        } else if (clazz.equals(com.rennolix.model.Hours.class)) {
            com_rennolix_model_HoursRealmProxy.insert(realm, (com.rennolix.model.Hours) object, cache);
        } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            com_rennolix_model_request_FilterRealmProxy.insert(realm, (com.rennolix.model.request.Filter) object, cache);
        } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            com_rennolix_model_IngredientRealmProxy.insert(realm, (com.rennolix.model.Ingredient) object, cache);
        } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            com_rennolix_model_IngredientOptionRealmProxy.insert(realm, (com.rennolix.model.IngredientOption) object, cache);
        } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Final branch before the else; a LocationCoordinate object is compared against all 35
            // classes before it is inserted.
            com_rennolix_model_LocationCoordinateRealmProxy.insert(realm, (com.rennolix.model.LocationCoordinate) object, cache);
        } else {
            // Thrown when the resolved class matches none of the branches; nothing has been passed
            // to any proxy at that point.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection in two steps: the first element picks the proxy and goes through
     * that proxy's single-object insert, then, if more remain, the same proxy's iterator-based
     * insert consumes the rest from the same iterator. Elements after the first are not resolved
     * or compared in this method; all of them go to the first element's proxy, so the collection
     * is expected to hold one model type. An empty collection writes nothing.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves both steps; the second step receives it already advanced past the
        // first element, so that element is not inserted a second time.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Declared outside the if but assigned only inside it; for an empty collection it stays
        // null and is never used.
        RealmModel object = null;
        // Sized from objects.size() and shared by both steps, so whatever the first insert puts in
        // it is present when the rest are inserted. Example: for three Carts, the first goes to
        // the single-object insert with this map and the other two go to the iterator insert with
        // the same map. For an empty collection the map is created and then dropped.
        Map<RealmModel,Long> cache = new HashMap<RealmModel,Long>(objects.size());
        // False for an empty collection, which skips both steps and returns without touching
        // realm.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // The first element's class decides the proxy for the whole collection; a Cart first
            // element sends every later element to the Cart proxy's iterator insert as well.
            if (clazz.equals(com.rennolix.model.Cart.class)) {
                com_rennolix_model_CartRealmProxy.insert(realm, (com.rennolix.model.Cart) object, cache);
            } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
                com_rennolix_model_OrderFailedStatusInfoRealmProxy.insert(realm, (com.rennolix.model.OrderFailedStatusInfo) object, cache);
            } else if (clazz.equals(com.rennolix.model.Date.class)) {
                // A model Date as the first element routes the whole collection to the Date proxy,
                // both for this element and for the iterator step below.
                com_rennolix_model_DateRealmProxy.insert(realm, (com.rennolix.model.Date) object, cache);
            } else if (clazz.equals(com.rennolix.model.Promo.class)) {
                com_rennolix_model_PromoRealmProxy.insert(realm, (com.rennolix.model.Promo) object, cache);
            } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
                com_rennolix_model_VolumeVariantRealmProxy.insert(realm, (com.rennolix.model.VolumeVariant) object, cache);
            } else if (clazz.equals(com.rennolix.model.Product.class)) {
                com_rennolix_model_ProductRealmProxy.insert(realm, (com.rennolix.model.Product) object, cache);
            } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
                com_rennolix_model_ShippingOptionRealmProxy.insert(realm, (com.rennolix.model.ShippingOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.Category.class)) {
                com_rennolix_model_CategoryRealmProxy.insert(realm, (com.rennolix.model.Category) object, cache);
            } else if (clazz.equals(com.rennolix.model.Store.class)) {
                com_rennolix_model_StoreRealmProxy.insert(realm, (com.rennolix.model.Store) object, cache);
            } else if (clazz.equals(com.rennolix.model.Availability.class)) {
                com_rennolix_model_AvailabilityRealmProxy.insert(realm, (com.rennolix.model.Availability) object, cache);
            } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
                com_rennolix_model_GiftInviteRealmProxy.insert(realm, (com.rennolix.model.GiftInvite) object, cache);
            } else if (clazz.equals(com.rennolix.model.Order.class)) {
                com_rennolix_model_OrderRealmProxy.insert(realm, (com.rennolix.model.Order) object, cache);
            } else if (clazz.equals(com.rennolix.model.Address.class)) {
                com_rennolix_model_AddressRealmProxy.insert(realm, (com.rennolix.model.Address) object, cache);
            } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
                com_rennolix_model_CategoryFilterRealmProxy.insert(realm, (com.rennolix.model.CategoryFilter) object, cache);
            } else if (clazz.equals(com.rennolix.model.Slot.class)) {
                com_rennolix_model_SlotRealmProxy.insert(realm, (com.rennolix.model.Slot) object, cache);
            } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
                com_rennolix_model_CartItemRealmProxy.insert(realm, (com.rennolix.model.CartItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.Menu.class)) {
                com_rennolix_model_MenuRealmProxy.insert(realm, (com.rennolix.model.Menu) object, cache);
            } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
                com_rennolix_model_FilterValueRealmProxy.insert(realm, (com.rennolix.model.FilterValue) object, cache);
            } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
                com_rennolix_model_FiltersetRealmProxy.insert(realm, (com.rennolix.model.Filterset) object, cache);
            } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
                com_rennolix_model_CategoryDisplayOptionRealmProxy.insert(realm, (com.rennolix.model.CategoryDisplayOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
                // With a request.FilterPrice first element, both steps use the FilterPrice proxy.
                com_rennolix_model_request_FilterPriceRealmProxy.insert(realm, (com.rennolix.model.request.FilterPrice) object, cache);
            } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
                com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insert(realm, (com.rennolix.model.api.ServiceDiscoveryResponse) object, cache);
            } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
                com_rennolix_model_AlgoliaAnalyticsRealmProxy.insert(realm, (com.rennolix.model.AlgoliaAnalytics) object, cache);
            } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
                com_rennolix_model_OrderItemRealmProxy.insert(realm, (com.rennolix.model.OrderItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
                com_rennolix_model_LineItemRealmProxy.insert(realm, (com.rennolix.model.LineItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.Link.class)) {
                com_rennolix_model_LinkRealmProxy.insert(realm, (com.rennolix.model.Link) object, cache);
            } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
                com_rennolix_model_order_TrackingStateRealmProxy.insert(realm, (com.rennolix.model.order.TrackingState) object, cache);
            } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
                com_rennolix_model_RealmDoubleRealmProxy.insert(realm, (com.rennolix.model.RealmDouble) object, cache);
            } else if (clazz.equals(com.rennolix.model.ETA.class)) {
                com_rennolix_model_ETARealmProxy.insert(realm, (com.rennolix.model.ETA) object, cache);
            } else if (clazz.equals(com.rennolix.model.Legal.class)) {
                com_rennolix_model_LegalRealmProxy.insert(realm, (com.rennolix.model.Legal) object, cache);
            } else if (clazz.equals(com.rennolix.model.Hours.class)) {
                com_rennolix_model_HoursRealmProxy.insert(realm, (com.rennolix.model.Hours) object, cache);
            } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
                com_rennolix_model_request_FilterRealmProxy.insert(realm, (com.rennolix.model.request.Filter) object, cache);
            } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
                com_rennolix_model_IngredientRealmProxy.insert(realm, (com.rennolix.model.Ingredient) object, cache);
            } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
                com_rennolix_model_IngredientOptionRealmProxy.insert(realm, (com.rennolix.model.IngredientOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
                // Last branch of the first chain; the same 35-way comparison is repeated for the
                // iterator step below.
                com_rennolix_model_LocationCoordinateRealmProxy.insert(realm, (com.rennolix.model.LocationCoordinate) object, cache);
            } else {
                // If the first element's class is unlisted, this throws before any element of the
                // collection reaches a proxy.
                throw getMissingProxyClassException(clazz);
            }
            // False for a one-element collection, so only the single-object insert above runs;
            // with two or more elements, the rest go through the iterator overload.
            if (iterator.hasNext()) {
                // This chain compares the same clazz again and therefore takes the branch matching
                // the one chosen above; for Cart it is again the first comparison.
                if (clazz.equals(com.rennolix.model.Cart.class)) {
                    // The iterator call receives the shared cache and the partly consumed
                    // iterator; everything left in it, whatever its class, is handed to the Cart
                    // proxy.
                    com_rennolix_model_CartRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
                    com_rennolix_model_OrderFailedStatusInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Date.class)) {
                    // The Date proxy's iterator insert runs only when the first element was a
                    // model Date and at least one more element remains.
                    com_rennolix_model_DateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Promo.class)) {
                    com_rennolix_model_PromoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
                    com_rennolix_model_VolumeVariantRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Product.class)) {
                    com_rennolix_model_ProductRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
                    com_rennolix_model_ShippingOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Category.class)) {
                    com_rennolix_model_CategoryRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Store.class)) {
                    com_rennolix_model_StoreRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Availability.class)) {
                    com_rennolix_model_AvailabilityRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
                    com_rennolix_model_GiftInviteRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Order.class)) {
                    com_rennolix_model_OrderRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Address.class)) {
                    com_rennolix_model_AddressRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
                    com_rennolix_model_CategoryFilterRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Slot.class)) {
                    com_rennolix_model_SlotRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
                    com_rennolix_model_CartItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Menu.class)) {
                    com_rennolix_model_MenuRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
                    com_rennolix_model_FilterValueRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
                    com_rennolix_model_FiltersetRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
                    com_rennolix_model_CategoryDisplayOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
                    // The request.FilterPrice proxy continues from the second element onward, with
                    // the cache already used for the first.
                    com_rennolix_model_request_FilterPriceRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
                    com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
                    com_rennolix_model_AlgoliaAnalyticsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
                    com_rennolix_model_OrderItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
                    com_rennolix_model_LineItemRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Link.class)) {
                    com_rennolix_model_LinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
                    com_rennolix_model_order_TrackingStateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
                    com_rennolix_model_RealmDoubleRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.ETA.class)) {
                    com_rennolix_model_ETARealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Legal.class)) {
                    com_rennolix_model_LegalRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Hours.class)) {
                    com_rennolix_model_HoursRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
                    com_rennolix_model_request_FilterRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
                    com_rennolix_model_IngredientRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
                    com_rennolix_model_IngredientOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
                    // Last branch of the second chain; for a LocationCoordinate collection this is
                    // the 35th comparison a second time.
                    com_rennolix_model_LocationCoordinateRealmProxy.insert(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Resolves one object's model class like the single-object insert and calls the matching
     * proxy's insertOrUpdate, passing the caller's cache unchanged. Exactly one branch runs, or
     * the exception is thrown; no checkClass call comes first.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel,Long> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<RealmModel> clazz = (obj instanceof RealmObjectProxy) ? (Class<RealmModel>) obj.getClass().getSuperclass() : (Class<RealmModel>) obj.getClass();

        if (clazz.equals(com.rennolix.model.Cart.class)) {
            // A Cart, whether a proxy or not, reaches the Cart proxy's insertOrUpdate through the
            // resolution above.
            com_rennolix_model_CartRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Cart) obj, cache);
        } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            com_rennolix_model_OrderFailedStatusInfoRealmProxy.insertOrUpdate(realm, (com.rennolix.model.OrderFailedStatusInfo) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Date.class)) {
            // Only the model Date class matches here; its object is cast to that type before the
            // proxy call.
            com_rennolix_model_DateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Date) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Promo.class)) {
            com_rennolix_model_PromoRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Promo) obj, cache);
        } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            com_rennolix_model_VolumeVariantRealmProxy.insertOrUpdate(realm, (com.rennolix.model.VolumeVariant) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Product.class)) {
            com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Product) obj, cache);
        } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            com_rennolix_model_ShippingOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.ShippingOption) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Category.class)) {
            com_rennolix_model_CategoryRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Category) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Store.class)) {
            com_rennolix_model_StoreRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Store) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Availability.class)) {
            com_rennolix_model_AvailabilityRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Availability) obj, cache);
        } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            com_rennolix_model_GiftInviteRealmProxy.insertOrUpdate(realm, (com.rennolix.model.GiftInvite) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Order.class)) {
            // Order's branch calls only Order's proxy; OrderItem objects match their own branch
            // further down.
            com_rennolix_model_OrderRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Order) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Address.class)) {
            com_rennolix_model_AddressRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Address) obj, cache);
        } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            com_rennolix_model_CategoryFilterRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CategoryFilter) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Slot.class)) {
            com_rennolix_model_SlotRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Slot) obj, cache);
        } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
            com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CartItem) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Menu.class)) {
            com_rennolix_model_MenuRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Menu) obj, cache);
        } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            com_rennolix_model_FilterValueRealmProxy.insertOrUpdate(realm, (com.rennolix.model.FilterValue) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
            com_rennolix_model_FiltersetRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Filterset) obj, cache);
        } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            com_rennolix_model_CategoryDisplayOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CategoryDisplayOption) obj, cache);
        } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // The request.FilterPrice object is cast using its full class name; the subpackage
            // must stay in both the comparison and the cast.
            com_rennolix_model_request_FilterPriceRealmProxy.insertOrUpdate(realm, (com.rennolix.model.request.FilterPrice) obj, cache);
        } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insertOrUpdate(realm, (com.rennolix.model.api.ServiceDiscoveryResponse) obj, cache);
        } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            com_rennolix_model_AlgoliaAnalyticsRealmProxy.insertOrUpdate(realm, (com.rennolix.model.AlgoliaAnalytics) obj, cache);
        } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            com_rennolix_model_OrderItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.OrderItem) obj, cache);
        } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
            com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.LineItem) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Link.class)) {
            com_rennolix_model_LinkRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Link) obj, cache);
        } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            com_rennolix_model_order_TrackingStateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.order.TrackingState) obj, cache);
        } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, (com.rennolix.model.RealmDouble) obj, cache);
        } else if (clazz.equals(com.rennolix.model.ETA.class)) {
            com_rennolix_model_ETARealmProxy.insertOrUpdate(realm, (com.rennolix.model.ETA) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Legal.class)) {
            com_rennolix_model_LegalRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Legal) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Hours.class)) {
            com_rennolix_model_HoursRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Hours) obj, cache);
        } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            com_rennolix_model_request_FilterRealmProxy.insertOrUpdate(realm, (com.rennolix.model.request.Filter) obj, cache);
        } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            com_rennolix_model_IngredientRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Ingredient) obj, cache);
        } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            com_rennolix_model_IngredientOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.IngredientOption) obj, cache);
        } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Last branch; LocationCoordinate objects are compared 35 times before their proxy is
            // called.
            com_rennolix_model_LocationCoordinateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.LocationCoordinate) obj, cache);
        } else {
            // Thrown for any resolved class outside the list, before any proxy is called.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Same two-step shape as the collection insert, but each step calls insertOrUpdate: the first
     * element chooses the proxy and is written alone, then any remaining elements are passed on
     * through the same iterator. Later elements are not checked here, so a mixed collection sends
     * them all to the first element's proxy. An empty collection leaves realm untouched.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // Shared by both steps, so the iterator-based call starts from the second element.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // Stays null when the collection is empty, since it is assigned only inside the if.
        RealmModel object = null;
        // The cache is created per call, sized from the collection, and shared between the first
        // element's call and the iterator call; it is not returned to the caller.
        Map<RealmModel,Long> cache = new HashMap<RealmModel,Long>(objects.size());
        // An empty collection fails this test and the method returns having written nothing.
        if (iterator.hasNext()) {
            //  access the first element to figure out the clazz for the routing below
            object = iterator.next();
            // This cast is correct because obj is either
            // generated by RealmProxy or the original type extending directly from RealmObject
            @SuppressWarnings("unchecked") Class<RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<RealmModel>) object.getClass().getSuperclass() : (Class<RealmModel>) object.getClass();

            // A Cart first element sends the whole collection to the Cart proxy's insertOrUpdate
            // overloads.
            if (clazz.equals(com.rennolix.model.Cart.class)) {
                com_rennolix_model_CartRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Cart) object, cache);
            } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
                com_rennolix_model_OrderFailedStatusInfoRealmProxy.insertOrUpdate(realm, (com.rennolix.model.OrderFailedStatusInfo) object, cache);
            } else if (clazz.equals(com.rennolix.model.Date.class)) {
                // A model Date first element routes both steps to the Date proxy.
                com_rennolix_model_DateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Date) object, cache);
            } else if (clazz.equals(com.rennolix.model.Promo.class)) {
                com_rennolix_model_PromoRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Promo) object, cache);
            } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
                com_rennolix_model_VolumeVariantRealmProxy.insertOrUpdate(realm, (com.rennolix.model.VolumeVariant) object, cache);
            } else if (clazz.equals(com.rennolix.model.Product.class)) {
                com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Product) object, cache);
            } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
                com_rennolix_model_ShippingOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.ShippingOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.Category.class)) {
                com_rennolix_model_CategoryRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Category) object, cache);
            } else if (clazz.equals(com.rennolix.model.Store.class)) {
                com_rennolix_model_StoreRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Store) object, cache);
            } else if (clazz.equals(com.rennolix.model.Availability.class)) {
                com_rennolix_model_AvailabilityRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Availability) object, cache);
            } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
                com_rennolix_model_GiftInviteRealmProxy.insertOrUpdate(realm, (com.rennolix.model.GiftInvite) object, cache);
            } else if (clazz.equals(com.rennolix.model.Order.class)) {
                com_rennolix_model_OrderRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Order) object, cache);
            } else if (clazz.equals(com.rennolix.model.Address.class)) {
                com_rennolix_model_AddressRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Address) object, cache);
            } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
                com_rennolix_model_CategoryFilterRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CategoryFilter) object, cache);
            } else if (clazz.equals(com.rennolix.model.Slot.class)) {
                com_rennolix_model_SlotRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Slot) object, cache);
            } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
                com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CartItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.Menu.class)) {
                com_rennolix_model_MenuRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Menu) object, cache);
            } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
                com_rennolix_model_FilterValueRealmProxy.insertOrUpdate(realm, (com.rennolix.model.FilterValue) object, cache);
            } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
                com_rennolix_model_FiltersetRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Filterset) object, cache);
            } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
                com_rennolix_model_CategoryDisplayOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.CategoryDisplayOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
                // A request.FilterPrice first element routes both steps to its proxy, keeping the
                // subpackage in the cast.
                com_rennolix_model_request_FilterPriceRealmProxy.insertOrUpdate(realm, (com.rennolix.model.request.FilterPrice) object, cache);
            } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
                com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insertOrUpdate(realm, (com.rennolix.model.api.ServiceDiscoveryResponse) object, cache);
            } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
                com_rennolix_model_AlgoliaAnalyticsRealmProxy.insertOrUpdate(realm, (com.rennolix.model.AlgoliaAnalytics) object, cache);
            } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
                com_rennolix_model_OrderItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.OrderItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
                com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, (com.rennolix.model.LineItem) object, cache);
            } else if (clazz.equals(com.rennolix.model.Link.class)) {
                com_rennolix_model_LinkRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Link) object, cache);
            } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
                com_rennolix_model_order_TrackingStateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.order.TrackingState) object, cache);
            } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
                com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, (com.rennolix.model.RealmDouble) object, cache);
            } else if (clazz.equals(com.rennolix.model.ETA.class)) {
                com_rennolix_model_ETARealmProxy.insertOrUpdate(realm, (com.rennolix.model.ETA) object, cache);
            } else if (clazz.equals(com.rennolix.model.Legal.class)) {
                com_rennolix_model_LegalRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Legal) object, cache);
            } else if (clazz.equals(com.rennolix.model.Hours.class)) {
                com_rennolix_model_HoursRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Hours) object, cache);
            } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
                com_rennolix_model_request_FilterRealmProxy.insertOrUpdate(realm, (com.rennolix.model.request.Filter) object, cache);
            } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
                com_rennolix_model_IngredientRealmProxy.insertOrUpdate(realm, (com.rennolix.model.Ingredient) object, cache);
            } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
                com_rennolix_model_IngredientOptionRealmProxy.insertOrUpdate(realm, (com.rennolix.model.IngredientOption) object, cache);
            } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
                com_rennolix_model_LocationCoordinateRealmProxy.insertOrUpdate(realm, (com.rennolix.model.LocationCoordinate) object, cache);
            } else {
                // If the first element's class is unlisted, nothing in the collection reaches a
                // proxy before this throws.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a single-element collection; with more, the rest go to the iterator
            // overload of the same proxy chosen above.
            if (iterator.hasNext()) {
                // Repeats the comparison on the unchanged clazz, so it selects the proxy matching
                // the first chain's choice.
                if (clazz.equals(com.rennolix.model.Cart.class)) {
                    // Every element left in the iterator goes to the Cart proxy with the shared
                    // cache, whatever its own class.
                    com_rennolix_model_CartRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
                    com_rennolix_model_OrderFailedStatusInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Date.class)) {
                    // Reached only after a model Date was written first and more elements remain.
                    com_rennolix_model_DateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Promo.class)) {
                    com_rennolix_model_PromoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
                    com_rennolix_model_VolumeVariantRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Product.class)) {
                    com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
                    com_rennolix_model_ShippingOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Category.class)) {
                    com_rennolix_model_CategoryRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Store.class)) {
                    com_rennolix_model_StoreRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Availability.class)) {
                    com_rennolix_model_AvailabilityRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
                    com_rennolix_model_GiftInviteRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Order.class)) {
                    com_rennolix_model_OrderRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Address.class)) {
                    com_rennolix_model_AddressRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
                    com_rennolix_model_CategoryFilterRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Slot.class)) {
                    com_rennolix_model_SlotRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CartItem.class)) {
                    com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Menu.class)) {
                    com_rennolix_model_MenuRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.FilterValue.class)) {
                    com_rennolix_model_FilterValueRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Filterset.class)) {
                    com_rennolix_model_FiltersetRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
                    com_rennolix_model_CategoryDisplayOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
                    com_rennolix_model_request_FilterPriceRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
                    com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
                    com_rennolix_model_AlgoliaAnalyticsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.OrderItem.class)) {
                    com_rennolix_model_OrderItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.LineItem.class)) {
                    com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Link.class)) {
                    com_rennolix_model_LinkRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
                    com_rennolix_model_order_TrackingStateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
                    com_rennolix_model_RealmDoubleRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.ETA.class)) {
                    com_rennolix_model_ETARealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Legal.class)) {
                    com_rennolix_model_LegalRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Hours.class)) {
                    com_rennolix_model_HoursRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.request.Filter.class)) {
                    com_rennolix_model_request_FilterRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.Ingredient.class)) {
                    com_rennolix_model_IngredientRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
                    com_rennolix_model_IngredientOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
                    // Last branch of the iterator step; the same clazz has now been compared up to
                    // 35 times in each chain.
                    com_rennolix_model_LocationCoordinateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

    /**
     * Creates or updates an object of clazz from an already parsed JSONObject by passing realm,
     * json and update to the matching proxy, then casting the returned object to E. checkClass
     * runs first; a JSONException thrown by a proxy propagates unchanged. The json object is
     * passed as is, so any checks on its content are left to the proxy.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Unlike copyOrUpdate and insert, this path validates clazz with checkClass before
        // choosing a proxy.
        checkClass(clazz);

        if (clazz.equals(com.rennolix.model.Cart.class)) {
            // The proxy receives only realm, json and update; no column info is fetched here,
            // unlike copyOrUpdate.
            return clazz.cast(com_rennolix_model_CartRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return clazz.cast(com_rennolix_model_OrderFailedStatusInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Date.class)) {
            // The model Date proxy builds the object; the cast through clazz keeps the return type
            // tied to the requested class.
            return clazz.cast(com_rennolix_model_DateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return clazz.cast(com_rennolix_model_PromoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return clazz.cast(com_rennolix_model_VolumeVariantRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            return clazz.cast(com_rennolix_model_ProductRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return clazz.cast(com_rennolix_model_ShippingOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return clazz.cast(com_rennolix_model_CategoryRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return clazz.cast(com_rennolix_model_StoreRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return clazz.cast(com_rennolix_model_AvailabilityRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return clazz.cast(com_rennolix_model_GiftInviteRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Order.class)) {
            return clazz.cast(com_rennolix_model_OrderRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return clazz.cast(com_rennolix_model_AddressRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return clazz.cast(com_rennolix_model_CategoryFilterRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return clazz.cast(com_rennolix_model_SlotRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return clazz.cast(com_rennolix_model_CartItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return clazz.cast(com_rennolix_model_MenuRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return clazz.cast(com_rennolix_model_FilterValueRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return clazz.cast(com_rennolix_model_FiltersetRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return clazz.cast(com_rennolix_model_CategoryDisplayOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // request.FilterPrice objects are built by their own proxy from the same JSONObject
            // handed in by the caller.
            return clazz.cast(com_rennolix_model_request_FilterPriceRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return clazz.cast(com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return clazz.cast(com_rennolix_model_AlgoliaAnalyticsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return clazz.cast(com_rennolix_model_OrderItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return clazz.cast(com_rennolix_model_LineItemRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return clazz.cast(com_rennolix_model_LinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return clazz.cast(com_rennolix_model_order_TrackingStateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            return clazz.cast(com_rennolix_model_RealmDoubleRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            return clazz.cast(com_rennolix_model_ETARealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return clazz.cast(com_rennolix_model_LegalRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return clazz.cast(com_rennolix_model_HoursRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return clazz.cast(com_rennolix_model_request_FilterRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return clazz.cast(com_rennolix_model_IngredientRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return clazz.cast(com_rennolix_model_IngredientOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Last branch; a LocationCoordinate request runs through 34 failed comparisons before
            // its proxy parses the JSON.
            return clazz.cast(com_rennolix_model_LocationCoordinateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        // An unlisted clazz throws here after checkClass; the json object has not been passed to
        // any proxy.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Reads one object of clazz from a JsonReader by passing realm and the reader to the matching
     * proxy and casting the result to E. No update flag is taken, unlike the JSONObject path. The
     * reader is passed as is, so its position is up to the caller, and an IOException from a proxy
     * propagates unchanged.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader) throws IOException {
        // Checked before any branch, as in the JSONObject variant.
        checkClass(clazz);

        if (clazz.equals(com.rennolix.model.Cart.class)) {
            // The proxy is given the caller's reader directly; this method neither opens, advances
            // nor closes it.
            return clazz.cast(com_rennolix_model_CartRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return clazz.cast(com_rennolix_model_OrderFailedStatusInfoRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Date.class)) {
            // A model Date is read by the Date proxy; clazz.cast ties the result to the requested
            // type.
            return clazz.cast(com_rennolix_model_DateRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return clazz.cast(com_rennolix_model_PromoRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return clazz.cast(com_rennolix_model_VolumeVariantRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            return clazz.cast(com_rennolix_model_ProductRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return clazz.cast(com_rennolix_model_ShippingOptionRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return clazz.cast(com_rennolix_model_CategoryRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return clazz.cast(com_rennolix_model_StoreRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return clazz.cast(com_rennolix_model_AvailabilityRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return clazz.cast(com_rennolix_model_GiftInviteRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Order.class)) {
            return clazz.cast(com_rennolix_model_OrderRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return clazz.cast(com_rennolix_model_AddressRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return clazz.cast(com_rennolix_model_CategoryFilterRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return clazz.cast(com_rennolix_model_SlotRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return clazz.cast(com_rennolix_model_CartItemRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return clazz.cast(com_rennolix_model_MenuRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return clazz.cast(com_rennolix_model_FilterValueRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return clazz.cast(com_rennolix_model_FiltersetRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return clazz.cast(com_rennolix_model_CategoryDisplayOptionRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // request.FilterPrice is read by its own proxy from the same reader.
            return clazz.cast(com_rennolix_model_request_FilterPriceRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return clazz.cast(com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return clazz.cast(com_rennolix_model_AlgoliaAnalyticsRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return clazz.cast(com_rennolix_model_OrderItemRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return clazz.cast(com_rennolix_model_LineItemRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return clazz.cast(com_rennolix_model_LinkRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return clazz.cast(com_rennolix_model_order_TrackingStateRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            return clazz.cast(com_rennolix_model_RealmDoubleRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            return clazz.cast(com_rennolix_model_ETARealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return clazz.cast(com_rennolix_model_LegalRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return clazz.cast(com_rennolix_model_HoursRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return clazz.cast(com_rennolix_model_request_FilterRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return clazz.cast(com_rennolix_model_IngredientRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return clazz.cast(com_rennolix_model_IngredientOptionRealmProxy.createUsingJsonStream(realm, reader));
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Last branch; LocationCoordinate is reached after 34 failed comparisons.
            return clazz.cast(com_rennolix_model_LocationCoordinateRealmProxy.createUsingJsonStream(realm, reader));
        }
        // Thrown for an unlisted clazz before the reader is handed to any proxy.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns a copy of realmObject built by its proxy, up to maxDepth levels deep, with the
     * caller's cache shared across the call. The model class is always taken from getSuperclass,
     * with no instanceof check, so realmObject is expected to be a proxy. A plain model instance
     * resolves to its parent class, and unless that parent is itself a listed model, no branch
     * matches and the exception is thrown.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // This cast is correct because obj is either
        // generated by RealmProxy or the original type extending directly from RealmObject
        @SuppressWarnings("unchecked") Class<E> clazz = (Class<E>) realmObject.getClass().getSuperclass();

        // Example: a Cart proxy's superclass is Cart.class, which matches here at the first
        // comparison.
        if (clazz.equals(com.rennolix.model.Cart.class)) {
            // The literal 0 in front of maxDepth starts each copy at the root level; this method
            // never checks maxDepth itself, so a zero or negative value reaches the proxy as
            // given.
            return clazz.cast(com_rennolix_model_CartRealmProxy.createDetachedCopy((com.rennolix.model.Cart) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.OrderFailedStatusInfo.class)) {
            return clazz.cast(com_rennolix_model_OrderFailedStatusInfoRealmProxy.createDetachedCopy((com.rennolix.model.OrderFailedStatusInfo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Date.class)) {
            // A model Date proxy is copied by the Date proxy's createDetachedCopy, with the same
            // starting depth 0 and cache.
            return clazz.cast(com_rennolix_model_DateRealmProxy.createDetachedCopy((com.rennolix.model.Date) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Promo.class)) {
            return clazz.cast(com_rennolix_model_PromoRealmProxy.createDetachedCopy((com.rennolix.model.Promo) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.VolumeVariant.class)) {
            return clazz.cast(com_rennolix_model_VolumeVariantRealmProxy.createDetachedCopy((com.rennolix.model.VolumeVariant) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Product.class)) {
            return clazz.cast(com_rennolix_model_ProductRealmProxy.createDetachedCopy((com.rennolix.model.Product) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.ShippingOption.class)) {
            return clazz.cast(com_rennolix_model_ShippingOptionRealmProxy.createDetachedCopy((com.rennolix.model.ShippingOption) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Category.class)) {
            return clazz.cast(com_rennolix_model_CategoryRealmProxy.createDetachedCopy((com.rennolix.model.Category) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Store.class)) {
            return clazz.cast(com_rennolix_model_StoreRealmProxy.createDetachedCopy((com.rennolix.model.Store) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Availability.class)) {
            return clazz.cast(com_rennolix_model_AvailabilityRealmProxy.createDetachedCopy((com.rennolix.model.Availability) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.GiftInvite.class)) {
            return clazz.cast(com_rennolix_model_GiftInviteRealmProxy.createDetachedCopy((com.rennolix.model.GiftInvite) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Order.class)) {
            return clazz.cast(com_rennolix_model_OrderRealmProxy.createDetachedCopy((com.rennolix.model.Order) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Address.class)) {
            return clazz.cast(com_rennolix_model_AddressRealmProxy.createDetachedCopy((com.rennolix.model.Address) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.CategoryFilter.class)) {
            return clazz.cast(com_rennolix_model_CategoryFilterRealmProxy.createDetachedCopy((com.rennolix.model.CategoryFilter) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Slot.class)) {
            return clazz.cast(com_rennolix_model_SlotRealmProxy.createDetachedCopy((com.rennolix.model.Slot) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.CartItem.class)) {
            return clazz.cast(com_rennolix_model_CartItemRealmProxy.createDetachedCopy((com.rennolix.model.CartItem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Menu.class)) {
            return clazz.cast(com_rennolix_model_MenuRealmProxy.createDetachedCopy((com.rennolix.model.Menu) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.FilterValue.class)) {
            return clazz.cast(com_rennolix_model_FilterValueRealmProxy.createDetachedCopy((com.rennolix.model.FilterValue) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Filterset.class)) {
            return clazz.cast(com_rennolix_model_FiltersetRealmProxy.createDetachedCopy((com.rennolix.model.Filterset) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.CategoryDisplayOption.class)) {
            return clazz.cast(com_rennolix_model_CategoryDisplayOptionRealmProxy.createDetachedCopy((com.rennolix.model.CategoryDisplayOption) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.request.FilterPrice.class)) {
            // For request.FilterPrice, the object cast uses the full subpackage name, matching the
            // comparison on the previous line.
            return clazz.cast(com_rennolix_model_request_FilterPriceRealmProxy.createDetachedCopy((com.rennolix.model.request.FilterPrice) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.api.ServiceDiscoveryResponse.class)) {
            return clazz.cast(com_rennolix_model_api_ServiceDiscoveryResponseRealmProxy.createDetachedCopy((com.rennolix.model.api.ServiceDiscoveryResponse) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.AlgoliaAnalytics.class)) {
            return clazz.cast(com_rennolix_model_AlgoliaAnalyticsRealmProxy.createDetachedCopy((com.rennolix.model.AlgoliaAnalytics) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.OrderItem.class)) {
            return clazz.cast(com_rennolix_model_OrderItemRealmProxy.createDetachedCopy((com.rennolix.model.OrderItem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.LineItem.class)) {
            return clazz.cast(com_rennolix_model_LineItemRealmProxy.createDetachedCopy((com.rennolix.model.LineItem) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Link.class)) {
            return clazz.cast(com_rennolix_model_LinkRealmProxy.createDetachedCopy((com.rennolix.model.Link) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.order.TrackingState.class)) {
            return clazz.cast(com_rennolix_model_order_TrackingStateRealmProxy.createDetachedCopy((com.rennolix.model.order.TrackingState) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.RealmDouble.class)) {
            return clazz.cast(com_rennolix_model_RealmDoubleRealmProxy.createDetachedCopy((com.rennolix.model.RealmDouble) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.ETA.class)) {
            return clazz.cast(com_rennolix_model_ETARealmProxy.createDetachedCopy((com.rennolix.model.ETA) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Legal.class)) {
            return clazz.cast(com_rennolix_model_LegalRealmProxy.createDetachedCopy((com.rennolix.model.Legal) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Hours.class)) {
            return clazz.cast(com_rennolix_model_HoursRealmProxy.createDetachedCopy((com.rennolix.model.Hours) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.request.Filter.class)) {
            return clazz.cast(com_rennolix_model_request_FilterRealmProxy.createDetachedCopy((com.rennolix.model.request.Filter) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.Ingredient.class)) {
            return clazz.cast(com_rennolix_model_IngredientRealmProxy.createDetachedCopy((com.rennolix.model.Ingredient) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.IngredientOption.class)) {
            return clazz.cast(com_rennolix_model_IngredientOptionRealmProxy.createDetachedCopy((com.rennolix.model.IngredientOption) realmObject, 0, maxDepth, cache));
        }
        if (clazz.equals(com.rennolix.model.LocationCoordinate.class)) {
            // Last branch; a LocationCoordinate proxy is compared against all 35 classes before it
            // is copied.
            return clazz.cast(com_rennolix_model_LocationCoordinateRealmProxy.createDetachedCopy((com.rennolix.model.LocationCoordinate) realmObject, 0, maxDepth, cache));
        }
        // Reached when the superclass of realmObject is not a listed model, including when
        // realmObject is not a proxy at all.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the constant true on every call; the result does not depend on any model class or
     * any state held by this mediator.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
