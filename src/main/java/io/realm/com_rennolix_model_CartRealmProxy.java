/*
 * Backs the Cart model with one row of a Realm table. Each realmGet$/realmSet$ accessor reads or
 * writes one column of the row held in proxyState, using column indices resolved once into
 * CartColumnInfo. Static helpers move whole carts in and out of the database: JSON parsing,
 * copyOrUpdate/copy/update for unmanaged graphs, insert and insertOrUpdate working on raw row
 * indices, and createDetachedCopy for unmanaged copies to a chosen depth. Linked objects and lists
 * go through their own proxy classes, with a per-call cache so shared or circular references are
 * written once. Proxies are only constructed while the thread's object context is filled.
 */
package io.realm;

import android.util.JsonReader;
import android.util.JsonToken;

import com.rennolix.model.Cart;
import com.rennolix.model.CartItem;
import com.rennolix.model.Legal;
import com.rennolix.model.LineItem;
import com.rennolix.model.Product;
import com.rennolix.model.Promo;
import com.rennolix.model.ShippingOption;

import io.realm.exceptions.RealmException;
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

/**
 * Each instance wraps exactly one Cart row. Scalar and link getters go to the row on every call,
 * while the three list getters cache their wrapper per instance. Every accessor checks the owning
 * Realm first, so a proxy used after its Realm is closed fails at that accessor. Construction
 * state in proxyState decides which branch each setter takes.
 */
public class com_rennolix_model_CartRealmProxy extends Cart implements
    RealmObjectProxy, com_rennolix_model_CartRealmProxyInterface {

    /**
     * Holds the table column index of every persisted Cart field. Indices are looked up by name,
     * so the proxy works whatever order the columns have in the table. maxColumnIndexValue is
     * handed to OsObjectBuilder in copy and update so the builder can hold a value for every
     * column.
     */
    static final class CartColumnInfo extends ColumnInfo {
        long idIndex;
        long productsFromResponseIndex;
        long totalIndex;
        long subtotalIndex;
        long crvIndex;
        long taxIndex;
        long promoIndex;
        long cartItemsIndex;
        long localTaxIndex;
        long deliveryFeeIndex;
        long lineItemsIndex;
        long selectedShippingOptionIndex;
        long totalDiscountIndex;
        long selectedDeliverySlotIDIndex;
        long legalIndex;
        long ageVerificationRequiredIndex;
        long hasTobaccoIndex;
        long hasNonTobaccoIndex;
        long maxColumnIndexValue;

        CartColumnInfo(OsSchemaInfo schemaInfo) {
            // super(18) reserves room for the 18 column entries registered below. Adding a
            // persisted field to Cart needs a new index field, a new addColumnDetails line here, a
            // matching entry in createExpectedObjectSchemaInfo, a line in copy(src, dst) and a
            // larger count.
            super(18);
            // The "Cart" lookup name must stay equal to the internal name used in
            // createExpectedObjectSchemaInfo, getSimpleClassName and ClassNameHelper, because all
            // four refer to the same table.
            OsObjectSchemaInfo objectSchemaInfo = schemaInfo.getObjectSchemaInfo("Cart");
            // addColumnDetails takes the Java field name and the internal column name, identical
            // for every field here, and returns the column's index. Each following line fills one
            // index field in the same way.
            this.idIndex = addColumnDetails("id", "id", objectSchemaInfo);
            this.productsFromResponseIndex = addColumnDetails("productsFromResponse", "productsFromResponse", objectSchemaInfo);
            this.totalIndex = addColumnDetails("total", "total", objectSchemaInfo);
            this.subtotalIndex = addColumnDetails("subtotal", "subtotal", objectSchemaInfo);
            this.crvIndex = addColumnDetails("crv", "crv", objectSchemaInfo);
            this.taxIndex = addColumnDetails("tax", "tax", objectSchemaInfo);
            this.promoIndex = addColumnDetails("promo", "promo", objectSchemaInfo);
            this.cartItemsIndex = addColumnDetails("cartItems", "cartItems", objectSchemaInfo);
            this.localTaxIndex = addColumnDetails("localTax", "localTax", objectSchemaInfo);
            this.deliveryFeeIndex = addColumnDetails("deliveryFee", "deliveryFee", objectSchemaInfo);
            this.lineItemsIndex = addColumnDetails("lineItems", "lineItems", objectSchemaInfo);
            this.selectedShippingOptionIndex = addColumnDetails("selectedShippingOption", "selectedShippingOption", objectSchemaInfo);
            this.totalDiscountIndex = addColumnDetails("totalDiscount", "totalDiscount", objectSchemaInfo);
            this.selectedDeliverySlotIDIndex = addColumnDetails("selectedDeliverySlotID", "selectedDeliverySlotID", objectSchemaInfo);
            this.legalIndex = addColumnDetails("legal", "legal", objectSchemaInfo);
            this.ageVerificationRequiredIndex = addColumnDetails("ageVerificationRequired", "ageVerificationRequired", objectSchemaInfo);
            this.hasTobaccoIndex = addColumnDetails("hasTobacco", "hasTobacco", objectSchemaInfo);
            this.hasNonTobaccoIndex = addColumnDetails("hasNonTobacco", "hasNonTobacco", objectSchemaInfo);
            // Read after all columns are registered. It is the highest column index of the Cart
            // table, not a count of columns.
            this.maxColumnIndexValue = objectSchemaInfo.getMaxColumnIndex();
        }

        /**
         * Copy constructor used by copy(boolean). The base class records the mutability flag, then
         * copy(src, this) transfers every index, so the new object answers the same lookups as
         * src.
         */
        CartColumnInfo(ColumnInfo src, boolean mutable) {
            super(src, mutable);
            copy(src, this);
        }

        @Override
        protected final ColumnInfo copy(boolean mutable) {
            return new CartColumnInfo(this, mutable);
        }

        @Override
        protected final void copy(ColumnInfo rawSrc, ColumnInfo rawDst) {
            final CartColumnInfo src = (CartColumnInfo) rawSrc;
            final CartColumnInfo dst = (CartColumnInfo) rawDst;
            dst.idIndex = src.idIndex;
            dst.productsFromResponseIndex = src.productsFromResponseIndex;
            dst.totalIndex = src.totalIndex;
            dst.subtotalIndex = src.subtotalIndex;
            dst.crvIndex = src.crvIndex;
            dst.taxIndex = src.taxIndex;
            dst.promoIndex = src.promoIndex;
            dst.cartItemsIndex = src.cartItemsIndex;
            dst.localTaxIndex = src.localTaxIndex;
            dst.deliveryFeeIndex = src.deliveryFeeIndex;
            dst.lineItemsIndex = src.lineItemsIndex;
            dst.selectedShippingOptionIndex = src.selectedShippingOptionIndex;
            dst.totalDiscountIndex = src.totalDiscountIndex;
            dst.selectedDeliverySlotIDIndex = src.selectedDeliverySlotIDIndex;
            dst.legalIndex = src.legalIndex;
            dst.ageVerificationRequiredIndex = src.ageVerificationRequiredIndex;
            dst.hasTobaccoIndex = src.hasTobaccoIndex;
            dst.hasNonTobaccoIndex = src.hasNonTobaccoIndex;
            dst.maxColumnIndexValue = src.maxColumnIndexValue;
        }
    }

    /**
     * Built once when the class loads and returned unchanged by getExpectedObjectSchemaInfo, so
     * all callers share the same schema description.
     */
    private static final OsObjectSchemaInfo expectedObjectSchemaInfo = createExpectedObjectSchemaInfo();

    /**
     * Filled by realm$injectObjectContext from the thread's object context. It stays null until
     * then, and every accessor dereferences it.
     */
    private CartColumnInfo columnInfo;
    /**
     * Also null until realm$injectObjectContext runs. It holds the Realm, the row, the
     * default-value and exclude-list settings, and whether construction has finished. Setters
     * branch on that last flag.
     */
    private ProxyState<Cart> proxyState;
    /**
     * Lazily created wrappers for the three list columns. The first getter call fills each one,
     * and later calls return the same object, so callers share one view over the stored list.
     */
    private RealmList<Product> productsFromResponseRealmList;
    private RealmList<CartItem> cartItemsRealmList;
    private RealmList<LineItem> lineItemsRealmList;

    /**
     * proxyState must already be non-null when this body runs, or this call throws
     * NullPointerException. Marking construction finished moves every setter from the
     * under-construction branch, which honours default acceptance and excluded fields, to the
     * branch that writes straight to the row.
     */
    com_rennolix_model_CartRealmProxy() {
        proxyState.setConstructionFinished();
    }

    @Override
    public void realm$injectObjectContext() {
        if (this.proxyState != null) {
            return;
        }
        // The context is a per-thread holder that callers fill just before constructing a proxy,
        // as newProxyInstance and the lookups in copyOrUpdate and createOrUpdateUsingJsonObject
        // do. The cast assumes the context's column info belongs to Cart.
        final BaseRealm.RealmObjectContext context = BaseRealm.objectContext.get();
        this.columnInfo = (CartColumnInfo) context.getColumnInfo();
        this.proxyState = new ProxyState<Cart>(this);
        proxyState.setRealm$realm(context.getRealm());
        proxyState.setRow$realm(context.getRow());
        // acceptDefaultValue decides whether setters called while the proxy is under construction
        // write anything. The exclude list names link and list fields that the caller will set
        // itself afterwards.
        proxyState.setAcceptDefaultValue$realm(context.getAcceptDefaultValue());
        proxyState.setExcludeFields$realm(context.getExcludeFields());
    }

    @SuppressWarnings("cast")
    public String realmGet$id() {
        // checkIfValid runs before each read, so a proxy whose Realm instance is closed throws
        // here instead of reaching the row.
        proxyState.getRealm$realm().checkIfValid();
        return proxyState.getRow$realm().getString(columnInfo.idIndex);
    }

    /**
     * id is the primary key. While the proxy is under construction the call is silently ignored.
     * Afterwards every call throws RealmException, and checkIfValid runs first, so a closed Realm
     * is reported before the key rule.
     */
    public void realmSet$id(String value) {
        if (proxyState.isUnderConstruction()) {
            return;
        } else {
            proxyState.getRealm$realm().checkIfValid();
            throw new RealmException("Primary key field 'id' cannot be changed after object was created.");
        }
    }

    @SuppressWarnings("cast")
    public RealmList<Product> realmGet$productsFromResponse() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (productsFromResponseRealmList != null) {
            return productsFromResponseRealmList;
        } else {
            // getModelList returns the native list of links stored in this column. The RealmList
            // built over it reads and writes that stored list directly, so the cached wrapper
            // stays current.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.productsFromResponseIndex);
            productsFromResponseRealmList = new RealmList<Product>(Product.class, osList, proxyState.getRealm$realm());
            return productsFromResponseRealmList;
        }
    }

    /**
     * While under construction, the call is ignored when defaults are not accepted or the field is
     * excluded. Otherwise an unmanaged list is rebuilt, with each unmanaged item copied into the
     * Realm and null or managed items kept as they are. After construction every item must already
     * be a managed object of this Realm, because checkValidObject checks each one.
     */
    public void realmSet$productsFromResponse(RealmList<Product> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("productsFromResponse")) {
                return;
            }
            // Only an unmanaged list is rebuilt. A managed RealmList is used as given, since its
            // items already have rows.
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<Product> original = value;
                value = new RealmList<Product>();
                for (Product item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        // copyToRealm gives the unmanaged item a row in this Realm, and the
                        // managed object it returns takes the item's place in the rebuilt list.
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        // Both branches meet here. After construction this is the first check; during construction
        // the list has already been turned into managed items.
        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.productsFromResponseIndex);
        // Reuse the existing rows when the sizes match, otherwise rebuild the list
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            // Equal sizes let every slot be rewritten in place. For example, 3 stored links and 3
            // new items give three setRow calls and no removal.
            for (int i = 0; i < objects; i++) {
                Product linkedObject = value.get(i);
                // The check runs per item, so an item that fails it stops the loop after the
                // earlier slots were already rewritten.
                proxyState.checkValidObject(linkedObject);
                // The native list stores the row index of the linked object's own row, taken from
                // that object's proxy state.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            // Sizes differ or the value is null, so the stored list is emptied first. A null value
            // therefore leaves an empty list. For example, 3 stored links and 2 new items give
            // removeAll followed by two addRow calls.
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                Product linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$total() {
        proxyState.getRealm$realm().checkIfValid();
        // The total column is required, so no null check is needed before reading the double.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.totalIndex);
    }

    /**
     * While under construction, the write is skipped when defaults are not accepted, and otherwise
     * goes through the table marked as a default. After construction it is written straight to the
     * row after checkIfValid. Scalar fields never consult the exclude list.
     */
    public void realmSet$total(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            // The final true marks this value as a default rather than an explicit write.
            row.getTable().setDouble(columnInfo.totalIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.totalIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$subtotal() {
        proxyState.getRealm$realm().checkIfValid();
        // Same required-double read as total, from the subtotal column.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.subtotalIndex);
    }

    /**
     * Same two-branch shape as realmSet$total. The under-construction branch does not call
     * checkIfValid before writing, while the normal branch does.
     */
    public void realmSet$subtotal(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.subtotalIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.subtotalIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$crv() {
        proxyState.getRealm$realm().checkIfValid();
        // Plain required-double read of the crv column.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.crvIndex);
    }

    /**
     * Same rules as the other double setters. A call during construction with defaults refused
     * leaves crv at whatever value the row was created with.
     */
    public void realmSet$crv(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.crvIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.crvIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$tax() {
        proxyState.getRealm$realm().checkIfValid();
        // Required double, read without a null check, like the other price columns.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.taxIndex);
    }

    /**
     * The tax column follows the same construction and normal branches as total.
     */
    public void realmSet$tax(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.taxIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.taxIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public Promo realmGet$promo() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.promoIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Promo.class, proxyState.getRow$realm().getLink(columnInfo.promoIndex), false, Collections.<String>emptyList());
    }

    /**
     * During construction the call is skipped when defaults are refused or promo is excluded. An
     * unmanaged Promo is copied into the Realm first, and null clears the link. After
     * construction, null clears the link and any other value must be a managed object of this
     * Realm.
     */
    public void realmSet$promo(Promo value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("promo")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                // The cast assumes this proxy belongs to a Realm instance, since only that type
                // offers copyToRealm here.
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                // nullifyLink only removes the reference; the Promo row itself stays in its table.
                row.nullifyLink(columnInfo.promoIndex);
            } else {
                proxyState.checkValidObject(value);
                // Same link write as the normal branch, but through the table with the default
                // flag true, like the scalar setters' construction-time writes.
                row.getTable().setLink(columnInfo.promoIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.promoIndex);
            } else {
                proxyState.checkValidObject(value);
                proxyState.getRow$realm().setLink(columnInfo.promoIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public RealmList<CartItem> realmGet$cartItems() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (cartItemsRealmList != null) {
            return cartItemsRealmList;
        } else {
            // Same lazy wrapper as productsFromResponse, built over the cartItems column.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cartItemsIndex);
            cartItemsRealmList = new RealmList<CartItem>(CartItem.class, osList, proxyState.getRealm$realm());
            return cartItemsRealmList;
        }
    }

    /**
     * Follows the same rules as realmSet$productsFromResponse. For example, setting a list of two
     * unmanaged CartItems during construction copies both into the Realm. If the stored list is
     * empty, sizes differ (2 against 0), so it is cleared and both links are appended.
     */
    public void realmSet$cartItems(RealmList<CartItem> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("cartItems")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<CartItem> original = value;
                value = new RealmList<CartItem>();
                for (CartItem item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.cartItemsIndex);
        // Reuse the existing rows when the sizes match, otherwise rebuild the list
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CartItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                // Slot i now points at the new item's row. The row the slot pointed to before is
                // left in its table.
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                CartItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$localTax() {
        proxyState.getRealm$realm().checkIfValid();
        // Required double for localTax, read like total.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.localTaxIndex);
    }

    /**
     * Same default-aware write as the other double columns, applied to localTax.
     */
    public void realmSet$localTax(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.localTaxIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.localTaxIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$deliveryFee() {
        proxyState.getRealm$realm().checkIfValid();
        // Required double for deliveryFee.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.deliveryFeeIndex);
    }

    /**
     * deliveryFee uses the same two write paths. Within the normal branch, checkIfValid runs
     * before the row is touched.
     */
    public void realmSet$deliveryFee(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.deliveryFeeIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.deliveryFeeIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public RealmList<LineItem> realmGet$lineItems() {
        proxyState.getRealm$realm().checkIfValid();
        // use the cached value if available
        if (lineItemsRealmList != null) {
            return lineItemsRealmList;
        } else {
            // Lazy wrapper over the lineItems column; the first call creates it and later calls
            // reuse it.
            OsList osList = proxyState.getRow$realm().getModelList(columnInfo.lineItemsIndex);
            lineItemsRealmList = new RealmList<LineItem>(LineItem.class, osList, proxyState.getRealm$realm());
            return lineItemsRealmList;
        }
    }

    /**
     * Same list rules as the other two list setters. Outside construction, a list holding an
     * unmanaged LineItem fails at checkValidObject for that item.
     */
    public void realmSet$lineItems(RealmList<LineItem> value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("lineItems")) {
                return;
            }
            if (value != null && !value.isManaged()) {
                final Realm realm = (Realm) proxyState.getRealm$realm();
                final RealmList<LineItem> original = value;
                value = new RealmList<LineItem>();
                for (LineItem item : original) {
                    if (item == null || RealmObject.isManaged(item)) {
                        value.add(item);
                    } else {
                        value.add(realm.copyToRealm(item));
                    }
                }
            }
        }

        proxyState.getRealm$realm().checkIfValid();
        OsList osList = proxyState.getRow$realm().getModelList(columnInfo.lineItemsIndex);
        // Reuse the existing rows when the sizes match, otherwise rebuild the list
        if (value != null && value.size() == osList.size()) {
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                LineItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.setRow(i, ((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        } else {
            osList.removeAll();
            if (value == null) {
                return;
            }
            int objects = value.size();
            for (int i = 0; i < objects; i++) {
                LineItem linkedObject = value.get(i);
                proxyState.checkValidObject(linkedObject);
                osList.addRow(((RealmObjectProxy) linkedObject).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public ShippingOption realmGet$selectedShippingOption() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.selectedShippingOptionIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(ShippingOption.class, proxyState.getRow$realm().getLink(columnInfo.selectedShippingOptionIndex), false, Collections.<String>emptyList());
    }

    /**
     * Mirrors realmSet$promo for ShippingOption: unmanaged values are copied in only during
     * construction, and null unlinks without deleting the linked row.
     */
    public void realmSet$selectedShippingOption(ShippingOption value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("selectedShippingOption")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.selectedShippingOptionIndex);
            } else {
                proxyState.checkValidObject(value);
                // Construction-time link write flagged as a default, pointing at the
                // ShippingOption's own row index.
                row.getTable().setLink(columnInfo.selectedShippingOptionIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.selectedShippingOptionIndex);
            } else {
                proxyState.checkValidObject(value);
                proxyState.getRow$realm().setLink(columnInfo.selectedShippingOptionIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public double realmGet$totalDiscount() {
        proxyState.getRealm$realm().checkIfValid();
        // Required double read of totalDiscount.
        return (double) proxyState.getRow$realm().getDouble(columnInfo.totalDiscountIndex);
    }

    /**
     * totalDiscount follows the same write paths as total.
     */
    public void realmSet$totalDiscount(double value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setDouble(columnInfo.totalDiscountIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setDouble(columnInfo.totalDiscountIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public Long realmGet$selectedDeliverySlotID() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNull(columnInfo.selectedDeliverySlotIDIndex)) {
            return null;
        }
        // The primitive is boxed into the Long return type.
        return (long) proxyState.getRow$realm().getLong(columnInfo.selectedDeliverySlotIDIndex);
    }

    /**
     * null goes through setNull and any other value through setLong, in both branches. The
     * construction branch passes the default flag true, and the normal branch writes directly
     * after checkIfValid.
     */
    public void realmSet$selectedDeliverySlotID(Long value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.getTable().setNull(columnInfo.selectedDeliverySlotIDIndex, row.getIndex(), true);
            } else {
                row.getTable().setLong(columnInfo.selectedDeliverySlotIDIndex, row.getIndex(), value, true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().setNull(columnInfo.selectedDeliverySlotIDIndex);
            } else {
                proxyState.getRow$realm().setLong(columnInfo.selectedDeliverySlotIDIndex, value);
            }
        }
    }

    @SuppressWarnings("cast")
    public Legal realmGet$legal() {
        proxyState.getRealm$realm().checkIfValid();
        if (proxyState.getRow$realm().isNullLink(columnInfo.legalIndex)) {
            return null;
        }
        return proxyState.getRealm$realm().get(Legal.class, proxyState.getRow$realm().getLink(columnInfo.legalIndex), false, Collections.<String>emptyList());
    }

    /**
     * Same link rules as promo, for the legal column, including the exclude check during
     * construction.
     */
    public void realmSet$legal(Legal value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            if (proxyState.getExcludeFields$realm().contains("legal")) {
                return;
            }
            if (value != null && !RealmObject.isManaged(value)) {
                value = ((Realm) proxyState.getRealm$realm()).copyToRealm(value);
            }

            final Row row = proxyState.getRow$realm();
            if (value == null) {
                row.nullifyLink(columnInfo.legalIndex);
            } else {
                proxyState.checkValidObject(value);
                row.getTable().setLink(columnInfo.legalIndex, row.getIndex(), ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex(), true);
            }
        } else {
            proxyState.getRealm$realm().checkIfValid();
            if (value == null) {
                proxyState.getRow$realm().nullifyLink(columnInfo.legalIndex);
            } else {
                proxyState.checkValidObject(value);
                proxyState.getRow$realm().setLink(columnInfo.legalIndex, ((RealmObjectProxy)value).realmGet$proxyState().getRow$realm().getIndex());
            }
        }
    }

    @SuppressWarnings("cast")
    public boolean realmGet$ageVerificationRequired() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.ageVerificationRequiredIndex);
    }

    /**
     * Same default-aware pattern as the double setters, writing a boolean column.
     */
    public void realmSet$ageVerificationRequired(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.ageVerificationRequiredIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.ageVerificationRequiredIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public boolean realmGet$hasTobacco() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hasTobaccoIndex);
    }

    /**
     * hasTobacco uses the same write branches as ageVerificationRequired.
     */
    public void realmSet$hasTobacco(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.hasTobaccoIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.hasTobaccoIndex, value);
        }
    }

    @SuppressWarnings("cast")
    public boolean realmGet$hasNonTobacco() {
        proxyState.getRealm$realm().checkIfValid();
        return (boolean) proxyState.getRow$realm().getBoolean(columnInfo.hasNonTobaccoIndex);
    }

    /**
     * hasNonTobacco is written independently of hasTobacco; nothing here ties the two flags
     * together.
     */
    public void realmSet$hasNonTobacco(boolean value) {
        if (proxyState.isUnderConstruction()) {
            if (!proxyState.getAcceptDefaultValue$realm()) {
                return;
            }
            final Row row = proxyState.getRow$realm();
            row.getTable().setBoolean(columnInfo.hasNonTobaccoIndex, row.getIndex(), value, true);
        } else {
            proxyState.getRealm$realm().checkIfValid();
            proxyState.getRow$realm().setBoolean(columnInfo.hasNonTobaccoIndex, value);
        }
    }

    private static OsObjectSchemaInfo createExpectedObjectSchemaInfo() {
        // Builder("Cart", 18, 0) declares 18 persisted and no computed properties, matching the 18
        // columns CartColumnInfo registers. The flags after the type are primary key, indexed and
        // required.
        OsObjectSchemaInfo.Builder builder = new OsObjectSchemaInfo.Builder("Cart", 18, 0);
        // id is a string primary key, indexed and marked required.
        builder.addPersistedProperty("id", RealmFieldType.STRING, true, true, true);
        // Link and list properties name their target class by internal name, so Product, Promo,
        // CartItem, LineItem, ShippingOption and Legal must exist in the same schema.
        builder.addPersistedLinkProperty("productsFromResponse", RealmFieldType.LIST, "Product");
        builder.addPersistedProperty("total", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("subtotal", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("crv", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("tax", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedLinkProperty("promo", RealmFieldType.OBJECT, "Promo");
        builder.addPersistedLinkProperty("cartItems", RealmFieldType.LIST, "CartItem");
        builder.addPersistedProperty("localTax", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedProperty("deliveryFee", RealmFieldType.DOUBLE, false, false, true);
        builder.addPersistedLinkProperty("lineItems", RealmFieldType.LIST, "LineItem");
        builder.addPersistedLinkProperty("selectedShippingOption", RealmFieldType.OBJECT, "ShippingOption");
        builder.addPersistedProperty("totalDiscount", RealmFieldType.DOUBLE, false, false, true);
        // Required is false only here, matching the getter that may return null.
        builder.addPersistedProperty("selectedDeliverySlotID", RealmFieldType.INTEGER, false, false, false);
        builder.addPersistedLinkProperty("legal", RealmFieldType.OBJECT, "Legal");
        builder.addPersistedProperty("ageVerificationRequired", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("hasTobacco", RealmFieldType.BOOLEAN, false, false, true);
        builder.addPersistedProperty("hasNonTobacco", RealmFieldType.BOOLEAN, false, false, true);
        return builder.build();
    }

    /**
     * Returns the description built at class load rather than building a new one each call.
     */
    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return expectedObjectSchemaInfo;
    }

    /**
     * Builds fresh column indices against the given schema, through the schema constructor of
     * CartColumnInfo.
     */
    public static CartColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new CartColumnInfo(schemaInfo);
    }

    /**
     * Same name used for the table and the schema lookup above.
     */
    public static String getSimpleClassName() {
        return "Cart";
    }

    public static final class ClassNameHelper {
        public static final String INTERNAL_CLASS_NAME = "Cart";
    }

    @SuppressWarnings("cast")
    public static Cart createOrUpdateUsingJsonObject(Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // Capacity 6, one slot for each link or list field that can be excluded.
        final List<String> excludeFields = new ArrayList<String>(6);
        Cart obj = null;
        if (update) {
            Table table = realm.getTable(Cart.class);
            final CartColumnInfo columnInfo = (CartColumnInfo) realm.getSchema().getColumnInfo(Cart.class);
            long pkColumnIndex = columnInfo.idIndex;
            long rowIndex = Table.NO_MATCH;
            // A JSON null id skips the lookup, leaving rowIndex at NO_MATCH, so a new object is
            // created below.
            if (!json.isNull("id")) {
                rowIndex = table.findFirstString(pkColumnIndex, json.getString("id"));
            }
            if (rowIndex != Table.NO_MATCH) {
                final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
                try {
                    // The context is filled so the proxy constructed next picks up this existing
                    // row. Clearing it in finally keeps a failed construction from leaving the row
                    // in the thread's context for the next proxy built on this thread.
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), realm.getSchema().getColumnInfo(Cart.class), false, Collections.<String> emptyList());
                    obj = new io.realm.com_rennolix_model_CartRealmProxy();
                } finally {
                    objectContext.clear();
                }
            }
        }
        // Reached for a new object: update was false or no row matched. Each link or list key
        // present in the JSON is excluded, so the construction-time setters skip it and leave it
        // for the code below.
        if (obj == null) {
            if (json.has("productsFromResponse")) {
                excludeFields.add("productsFromResponse");
            }
            if (json.has("promo")) {
                excludeFields.add("promo");
            }
            if (json.has("cartItems")) {
                excludeFields.add("cartItems");
            }
            if (json.has("lineItems")) {
                excludeFields.add("lineItems");
            }
            if (json.has("selectedShippingOption")) {
                excludeFields.add("selectedShippingOption");
            }
            if (json.has("legal")) {
                excludeFields.add("legal");
            }
            // The id key must be present even when its value is null; a missing key throws
            // IllegalArgumentException before any row is created. The true argument lets
            // construction-time defaults apply to the fields not excluded.
            if (json.has("id")) {
                if (json.isNull("id")) {
                    obj = (io.realm.com_rennolix_model_CartRealmProxy) realm.createObjectInternal(Cart.class, null, true, excludeFields);
                } else {
                    obj = (io.realm.com_rennolix_model_CartRealmProxy) realm.createObjectInternal(Cart.class, json.getString("id"), true, excludeFields);
                }
            } else {
                throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
            }
        }
        // obj is a managed proxy on both paths, so the setters below take their normal branch and
        // write straight to the row.
        final com_rennolix_model_CartRealmProxyInterface objProxy = (com_rennolix_model_CartRealmProxyInterface) obj;
        if (json.has("productsFromResponse")) {
            if (json.isNull("productsFromResponse")) {
                objProxy.realmSet$productsFromResponse(null);
            } else {
                // A non-null array empties the stored list and refills it in JSON order. For
                // example, a cart with 3 products and a JSON array of 2 ends with exactly those 2
                // links. Each element is created or updated as a Product before being appended.
                objProxy.realmGet$productsFromResponse().clear();
                JSONArray array = json.getJSONArray("productsFromResponse");
                for (int i = 0; i < array.length(); i++) {
                    Product item = com_rennolix_model_ProductRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$productsFromResponse().add(item);
                }
            }
        }
        // A required double. A present key with a JSON null throws, and a missing key leaves the
        // current or default value in place.
        if (json.has("total")) {
            if (json.isNull("total")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'total' to null.");
            } else {
                objProxy.realmSet$total((double) json.getDouble("total"));
            }
        }
        // subtotal follows the same present, null and missing rules as total.
        if (json.has("subtotal")) {
            if (json.isNull("subtotal")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'subtotal' to null.");
            } else {
                objProxy.realmSet$subtotal((double) json.getDouble("subtotal"));
            }
        }
        if (json.has("crv")) {
            if (json.isNull("crv")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'crv' to null.");
            } else {
                objProxy.realmSet$crv((double) json.getDouble("crv"));
            }
        }
        if (json.has("tax")) {
            if (json.isNull("tax")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'tax' to null.");
            } else {
                objProxy.realmSet$tax((double) json.getDouble("tax"));
            }
        }
        // A non-null object is created or updated through Promo's own JSON reader and then linked.
        // JSON null unlinks the current Promo without deleting it.
        if (json.has("promo")) {
            if (json.isNull("promo")) {
                objProxy.realmSet$promo(null);
            } else {
                Promo promoObj = com_rennolix_model_PromoRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("promo"), update);
                objProxy.realmSet$promo(promoObj);
            }
        }
        if (json.has("cartItems")) {
            if (json.isNull("cartItems")) {
                objProxy.realmSet$cartItems(null);
            } else {
                // Cleared and refilled like productsFromResponse; each element is created or
                // updated as a CartItem first.
                objProxy.realmGet$cartItems().clear();
                JSONArray array = json.getJSONArray("cartItems");
                for (int i = 0; i < array.length(); i++) {
                    CartItem item = com_rennolix_model_CartItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$cartItems().add(item);
                }
            }
        }
        if (json.has("localTax")) {
            if (json.isNull("localTax")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'localTax' to null.");
            } else {
                objProxy.realmSet$localTax((double) json.getDouble("localTax"));
            }
        }
        if (json.has("deliveryFee")) {
            if (json.isNull("deliveryFee")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'deliveryFee' to null.");
            } else {
                objProxy.realmSet$deliveryFee((double) json.getDouble("deliveryFee"));
            }
        }
        if (json.has("lineItems")) {
            if (json.isNull("lineItems")) {
                objProxy.realmSet$lineItems(null);
            } else {
                // Same clear-and-refill as the other lists, in JSON array order.
                objProxy.realmGet$lineItems().clear();
                JSONArray array = json.getJSONArray("lineItems");
                for (int i = 0; i < array.length(); i++) {
                    LineItem item = com_rennolix_model_LineItemRealmProxy.createOrUpdateUsingJsonObject(realm, array.getJSONObject(i), update);
                    objProxy.realmGet$lineItems().add(item);
                }
            }
        }
        if (json.has("selectedShippingOption")) {
            if (json.isNull("selectedShippingOption")) {
                objProxy.realmSet$selectedShippingOption(null);
            } else {
                // The nested ShippingOption is created or updated before the link is set, using
                // the same update flag as this call.
                ShippingOption selectedShippingOptionObj = com_rennolix_model_ShippingOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("selectedShippingOption"), update);
                objProxy.realmSet$selectedShippingOption(selectedShippingOptionObj);
            }
        }
        if (json.has("totalDiscount")) {
            if (json.isNull("totalDiscount")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'totalDiscount' to null.");
            } else {
                objProxy.realmSet$totalDiscount((double) json.getDouble("totalDiscount"));
            }
        }
        // Unlike the double fields, JSON null is accepted here and stored as null.
        if (json.has("selectedDeliverySlotID")) {
            if (json.isNull("selectedDeliverySlotID")) {
                objProxy.realmSet$selectedDeliverySlotID(null);
            } else {
                // getLong reads the JSON value as a long before it is boxed for the setter.
                objProxy.realmSet$selectedDeliverySlotID((long) json.getLong("selectedDeliverySlotID"));
            }
        }
        if (json.has("legal")) {
            if (json.isNull("legal")) {
                objProxy.realmSet$legal(null);
            } else {
                // The nested Legal object follows the same create-or-update route as promo.
                Legal legalObj = com_rennolix_model_LegalRealmProxy.createOrUpdateUsingJsonObject(realm, json.getJSONObject("legal"), update);
                objProxy.realmSet$legal(legalObj);
            }
        }
        // Required boolean: a JSON null throws, and a missing key keeps the stored value.
        if (json.has("ageVerificationRequired")) {
            if (json.isNull("ageVerificationRequired")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'ageVerificationRequired' to null.");
            } else {
                objProxy.realmSet$ageVerificationRequired((boolean) json.getBoolean("ageVerificationRequired"));
            }
        }
        if (json.has("hasTobacco")) {
            if (json.isNull("hasTobacco")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasTobacco' to null.");
            } else {
                objProxy.realmSet$hasTobacco((boolean) json.getBoolean("hasTobacco"));
            }
        }
        if (json.has("hasNonTobacco")) {
            if (json.isNull("hasNonTobacco")) {
                throw new IllegalArgumentException("Trying to set non-nullable field 'hasNonTobacco' to null.");
            } else {
                objProxy.realmSet$hasNonTobacco((boolean) json.getBoolean("hasNonTobacco"));
            }
        }
        // For update with a matching id, this is the existing row's proxy, with old values kept
        // for every key the JSON left out.
        return obj;
    }

    @SuppressWarnings("cast")
    public static Cart createUsingJsonStream(Realm realm, JsonReader reader)
        throws IOException {
        boolean jsonHasPrimaryKey = false;
        // A plain Cart collects the parsed values; the Cart itself only reaches the database in
        // the copyToRealm call at the end.
        final Cart obj = new Cart();
        final com_rennolix_model_CartRealmProxyInterface objProxy = (com_rennolix_model_CartRealmProxyInterface) obj;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("id")) {
                // A null id is consumed with skipValue and stored as null. Either way the key
                // counts as present for the check at the end.
                if (reader.peek() != JsonToken.NULL) {
                    objProxy.realmSet$id((String) reader.nextString());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$id(null);
                }
                jsonHasPrimaryKey = true;
            } else if (name.equals("productsFromResponse")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$productsFromResponse(null);
                } else {
                    // A fresh RealmList is set before reading the array, so the loop has a list to
                    // append each parsed Product to.
                    objProxy.realmSet$productsFromResponse(new RealmList<Product>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        Product item = com_rennolix_model_ProductRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$productsFromResponse().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("total")) {
                if (reader.peek() == JsonToken.NULL) {
                    // The null token is consumed before throwing, but the exception still ends the
                    // whole parse.
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'total' to null.");
                } else {
                    objProxy.realmSet$total((double) reader.nextDouble());
                }
            } else if (name.equals("subtotal")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'subtotal' to null.");
                } else {
                    objProxy.realmSet$subtotal((double) reader.nextDouble());
                }
            } else if (name.equals("crv")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'crv' to null.");
                } else {
                    objProxy.realmSet$crv((double) reader.nextDouble());
                }
            } else if (name.equals("tax")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'tax' to null.");
                } else {
                    objProxy.realmSet$tax((double) reader.nextDouble());
                }
            } else if (name.equals("promo")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$promo(null);
                } else {
                    // The nested object is read from the current reader position by Promo's own
                    // stream reader and then linked to the plain Cart.
                    Promo promoObj = com_rennolix_model_PromoRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$promo(promoObj);
                }
            } else if (name.equals("cartItems")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$cartItems(null);
                } else {
                    // Same array handling as productsFromResponse: beginArray, one parsed CartItem
                    // per element, then endArray.
                    objProxy.realmSet$cartItems(new RealmList<CartItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        CartItem item = com_rennolix_model_CartItemRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$cartItems().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("localTax")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'localTax' to null.");
                } else {
                    objProxy.realmSet$localTax((double) reader.nextDouble());
                }
            } else if (name.equals("deliveryFee")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'deliveryFee' to null.");
                } else {
                    objProxy.realmSet$deliveryFee((double) reader.nextDouble());
                }
            } else if (name.equals("lineItems")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$lineItems(null);
                } else {
                    objProxy.realmSet$lineItems(new RealmList<LineItem>());
                    reader.beginArray();
                    while (reader.hasNext()) {
                        LineItem item = com_rennolix_model_LineItemRealmProxy.createUsingJsonStream(realm, reader);
                        objProxy.realmGet$lineItems().add(item);
                    }
                    reader.endArray();
                }
            } else if (name.equals("selectedShippingOption")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$selectedShippingOption(null);
                } else {
                    ShippingOption selectedShippingOptionObj = com_rennolix_model_ShippingOptionRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$selectedShippingOption(selectedShippingOptionObj);
                }
            } else if (name.equals("totalDiscount")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'totalDiscount' to null.");
                } else {
                    objProxy.realmSet$totalDiscount((double) reader.nextDouble());
                }
            } else if (name.equals("selectedDeliverySlotID")) {
                if (reader.peek() != JsonToken.NULL) {
                    // A numeric token is read as a long; a null token is skipped and stored as
                    // null.
                    objProxy.realmSet$selectedDeliverySlotID((long) reader.nextLong());
                } else {
                    reader.skipValue();
                    objProxy.realmSet$selectedDeliverySlotID(null);
                }
            } else if (name.equals("legal")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    objProxy.realmSet$legal(null);
                } else {
                    Legal legalObj = com_rennolix_model_LegalRealmProxy.createUsingJsonStream(realm, reader);
                    objProxy.realmSet$legal(legalObj);
                }
            } else if (name.equals("ageVerificationRequired")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'ageVerificationRequired' to null.");
                } else {
                    objProxy.realmSet$ageVerificationRequired((boolean) reader.nextBoolean());
                }
            } else if (name.equals("hasTobacco")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hasTobacco' to null.");
                } else {
                    objProxy.realmSet$hasTobacco((boolean) reader.nextBoolean());
                }
            } else if (name.equals("hasNonTobacco")) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    throw new IllegalArgumentException("Trying to set non-nullable field 'hasNonTobacco' to null.");
                } else {
                    objProxy.realmSet$hasNonTobacco((boolean) reader.nextBoolean());
                }
            } else {
                // Unrecognised names have their whole value skipped, including nested objects and
                // arrays.
                reader.skipValue();
            }
        }
        reader.endObject();
        // The check runs only after endObject, so a missing id is reported after every other key
        // has been parsed.
        if (!jsonHasPrimaryKey) {
            throw new IllegalArgumentException("JSON object doesn't have the primary key field 'id'.");
        }
        // copyToRealm turns the filled plain Cart into a managed one and returns the managed
        // object.
        return realm.copyToRealm(obj);
    }

    /**
     * Builds a proxy over an existing row: fill the per-thread context, construct, then clear it
     * so the next construction on this thread does not reuse this row. Defaults are refused and no
     * fields are excluded, so setters called during construction leave the row unchanged.
     */
    private static com_rennolix_model_CartRealmProxy newProxyInstance(BaseRealm realm, Row row) {
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        objectContext.set(realm, row, realm.getSchema().getColumnInfo(Cart.class), false, Collections.<String> emptyList());
        io.realm.com_rennolix_model_CartRealmProxy obj = new io.realm.com_rennolix_model_CartRealmProxy();
        objectContext.clear();
        return obj;
    }

    @SuppressWarnings("cast")
    public static Cart copyOrUpdate(Realm realm, CartColumnInfo columnInfo, Cart object, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null) {
            final BaseRealm otherRealm = ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm();
            if (otherRealm.threadId != realm.threadId) {
                throw new IllegalArgumentException("Objects which belong to Realm instances in other threads cannot be copied into this Realm instance.");
            }
            // Two Realm instances with the same path count as the same database, so no copy is
            // made.
            if (otherRealm.getPath().equals(realm.getPath())) {
                return object;
            }
        }
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        // The cache maps source objects to the managed objects already made for them in this call,
        // so a Cart reached twice, or through a cycle, yields one row.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy)cache.get(object);
        if (cachedRealmObject != null) {
            return (Cart) cachedRealmObject;
        }

        com_rennolix_model_CartRealmProxy realmObject = null;
        boolean canUpdate = update;
        // With update, the source's id is looked up. For example, an id that already names a row
        // gets that row wrapped and overwritten by update, while an unknown id switches canUpdate
        // off and falls back to copy and a new row.
        if (canUpdate) {
            Table table = realm.getTable(Cart.class);
            long pkColumnIndex = columnInfo.idIndex;
            String value = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$id();
            long rowIndex = table.findFirstString(pkColumnIndex, value);
            if (rowIndex != Table.NO_MATCH) {
                try {
                    objectContext.set(realm, table.getUncheckedRow(rowIndex), columnInfo, false, Collections.<String> emptyList());
                    realmObject = new io.realm.com_rennolix_model_CartRealmProxy();
                    // The existing row is cached before update runs, so children that link back to
                    // this Cart resolve to this same proxy instead of copying it again.
                    cache.put(object, (RealmObjectProxy) realmObject);
                } finally {
                    objectContext.clear();
                }
            } else {
                canUpdate = false;
            }
        }

        if (canUpdate) {
            return update(realm, columnInfo, realmObject, object, cache, flags);
        } else {
            return copy(realm, columnInfo, object, update, cache, flags);
        }
    }

    public static Cart copy(Realm realm, CartColumnInfo columnInfo, Cart newObject, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // Creates a new row. Scalar columns go into an OsObjectBuilder first, the row is created,
        // and links and lists are set afterwards on the new proxy. Related objects come from the
        // cache when already copied, or from their own copyOrUpdate with the same update flag.
        RealmObjectProxy cachedRealmObject = (RealmObjectProxy)cache.get(newObject);
        if (cachedRealmObject != null) {
            return (Cart) cachedRealmObject;
        }

        com_rennolix_model_CartRealmProxyInterface realmObjectSource = (com_rennolix_model_CartRealmProxyInterface) newObject;

        Table table = realm.getTable(Cart.class);
        // The builder gathers column values by index until createNewObject writes them as one new
        // row. The flags are the import flags passed down by the caller.
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);

        // The id is added with the scalars, because the row is created with its primary key.
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        builder.addDouble(columnInfo.totalIndex, realmObjectSource.realmGet$total());
        builder.addDouble(columnInfo.subtotalIndex, realmObjectSource.realmGet$subtotal());
        builder.addDouble(columnInfo.crvIndex, realmObjectSource.realmGet$crv());
        builder.addDouble(columnInfo.taxIndex, realmObjectSource.realmGet$tax());
        builder.addDouble(columnInfo.localTaxIndex, realmObjectSource.realmGet$localTax());
        builder.addDouble(columnInfo.deliveryFeeIndex, realmObjectSource.realmGet$deliveryFee());
        builder.addDouble(columnInfo.totalDiscountIndex, realmObjectSource.realmGet$totalDiscount());
        // The nullable Long goes in as it is; the builder receives the null and the new row's
        // column reflects it.
        builder.addInteger(columnInfo.selectedDeliverySlotIDIndex, realmObjectSource.realmGet$selectedDeliverySlotID());
        builder.addBoolean(columnInfo.ageVerificationRequiredIndex, realmObjectSource.realmGet$ageVerificationRequired());
        builder.addBoolean(columnInfo.hasTobaccoIndex, realmObjectSource.realmGet$hasTobacco());
        builder.addBoolean(columnInfo.hasNonTobaccoIndex, realmObjectSource.realmGet$hasNonTobacco());

        // Create the underlying object and cache it before setting any object/objectlist references
        // This will allow us to break any circular dependencies by using the object cache.
        Row row = builder.createNewObject();
        // newProxyInstance wraps the new row with defaults refused and no excluded fields, so the
        // link setters below take their normal branch.
        io.realm.com_rennolix_model_CartRealmProxy realmObjectCopy = newProxyInstance(realm, row);
        cache.put(newObject, realmObjectCopy);

        // A null source list leaves the new row's list untouched. A non-null one is cleared, then
        // refilled in order, reusing cached copies where present.
        RealmList<Product> productsFromResponseList = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$productsFromResponse();
        if (productsFromResponseList != null) {
            RealmList<Product> productsFromResponseRealmList = ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmGet$productsFromResponse();
            // Clearing first makes the new list start empty before items are appended.
            productsFromResponseRealmList.clear();
            for (int i = 0; i < productsFromResponseList.size(); i++) {
                Product productsFromResponseItem = productsFromResponseList.get(i);
                Product cacheproductsFromResponse = (Product) cache.get(productsFromResponseItem);
                if (cacheproductsFromResponse != null) {
                    productsFromResponseRealmList.add(cacheproductsFromResponse);
                } else {
                    productsFromResponseRealmList.add(com_rennolix_model_ProductRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ProductRealmProxy.ProductColumnInfo) realm.getSchema().getColumnInfo(Product.class), productsFromResponseItem, update, cache, flags));
                }
            }
        }

        // The promo link is written even when null. A Promo already copied in this call is reused,
        // so one shared Promo becomes one row.
        Promo promoObj = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$promo();
        if (promoObj == null) {
            ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$promo(null);
        } else {
            Promo cachepromo = (Promo) cache.get(promoObj);
            if (cachepromo != null) {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$promo(cachepromo);
            } else {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$promo(com_rennolix_model_PromoRealmProxy.copyOrUpdate(realm, (com_rennolix_model_PromoRealmProxy.PromoColumnInfo) realm.getSchema().getColumnInfo(Promo.class), promoObj, update, cache, flags));
            }
        }

        // Same copy pattern as productsFromResponse, with CartItem children passed to their own
        // copyOrUpdate.
        RealmList<CartItem> cartItemsList = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$cartItems();
        if (cartItemsList != null) {
            RealmList<CartItem> cartItemsRealmList = ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmGet$cartItems();
            cartItemsRealmList.clear();
            for (int i = 0; i < cartItemsList.size(); i++) {
                CartItem cartItemsItem = cartItemsList.get(i);
                CartItem cachecartItems = (CartItem) cache.get(cartItemsItem);
                if (cachecartItems != null) {
                    cartItemsRealmList.add(cachecartItems);
                } else {
                    cartItemsRealmList.add(com_rennolix_model_CartItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CartItemRealmProxy.CartItemColumnInfo) realm.getSchema().getColumnInfo(CartItem.class), cartItemsItem, update, cache, flags));
                }
            }
        }

        // Same list copy, for LineItem children.
        RealmList<LineItem> lineItemsList = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$lineItems();
        if (lineItemsList != null) {
            RealmList<LineItem> lineItemsRealmList = ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmGet$lineItems();
            lineItemsRealmList.clear();
            for (int i = 0; i < lineItemsList.size(); i++) {
                LineItem lineItemsItem = lineItemsList.get(i);
                LineItem cachelineItems = (LineItem) cache.get(lineItemsItem);
                if (cachelineItems != null) {
                    lineItemsRealmList.add(cachelineItems);
                } else {
                    lineItemsRealmList.add(com_rennolix_model_LineItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LineItemRealmProxy.LineItemColumnInfo) realm.getSchema().getColumnInfo(LineItem.class), lineItemsItem, update, cache, flags));
                }
            }
        }

        // Single link, copied the same way as promo.
        ShippingOption selectedShippingOptionObj = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$selectedShippingOption();
        if (selectedShippingOptionObj == null) {
            ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$selectedShippingOption(null);
        } else {
            ShippingOption cacheselectedShippingOption = (ShippingOption) cache.get(selectedShippingOptionObj);
            if (cacheselectedShippingOption != null) {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$selectedShippingOption(cacheselectedShippingOption);
            } else {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$selectedShippingOption(com_rennolix_model_ShippingOptionRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ShippingOptionRealmProxy.ShippingOptionColumnInfo) realm.getSchema().getColumnInfo(ShippingOption.class), selectedShippingOptionObj, update, cache, flags));
            }
        }

        // Legal is copied last, with the same cache-first rule.
        Legal legalObj = ((com_rennolix_model_CartRealmProxyInterface) newObject).realmGet$legal();
        if (legalObj == null) {
            ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$legal(null);
        } else {
            Legal cachelegal = (Legal) cache.get(legalObj);
            if (cachelegal != null) {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$legal(cachelegal);
            } else {
                ((com_rennolix_model_CartRealmProxyInterface) realmObjectCopy).realmSet$legal(com_rennolix_model_LegalRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LegalRealmProxy.LegalColumnInfo) realm.getSchema().getColumnInfo(Legal.class), legalObj, update, cache, flags));
            }
        }

        // Returns the proxy over the new row, already recorded in the cache under newObject.
        return realmObjectCopy;
    }

    /**
     * Writes a Cart straight into the table and returns its row index, without building proxies. A
     * Cart already managed by this Realm file just returns its row index. An id that already
     * exists throws a duplicate primary key exception, so insert never overwrites. Null links and
     * a null selectedDeliverySlotID are skipped, leaving the new row's values.
     */
    public static long insert(Realm realm, Cart object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Cart.class);
        // The native table pointer lets the scalar writes use Table's static native setters
        // directly.
        long tableNativePtr = table.getNativePtr();
        final CartColumnInfo columnInfo = (CartColumnInfo) realm.getSchema().getColumnInfo(Cart.class);
        long pkColumnIndex = columnInfo.idIndex;
        String primaryKeyValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        // A null id skips the search, so the row is created with a null key.
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        } else {
            // A matching row makes the call throw instead of reusing the row.
            Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
        }
        // Cached before children are written, so any child that links back to this Cart finds its
        // row index instead of inserting it again.
        cache.put(object, rowIndex);
        RealmList<Product> productsFromResponseList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$productsFromResponse();
        if (productsFromResponseList != null) {
            // The OsList points at the new row's list column. Items are appended in source order,
            // each taken from the cache or inserted by its own class.
            OsList productsFromResponseOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.productsFromResponseIndex);
            for (Product productsFromResponseItem : productsFromResponseList) {
                Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                if (cacheItemIndexproductsFromResponse == null) {
                    cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insert(realm, productsFromResponseItem, cache);
                }
                productsFromResponseOsList.addRow(cacheItemIndexproductsFromResponse);
            }
        }
        double totalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$total();
        // The false flag marks an explicit value, not a default.
        Table.nativeSetDouble(tableNativePtr, columnInfo.totalIndex, rowIndex, totalNativeValue, false);
        double subtotalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$subtotal();
        Table.nativeSetDouble(tableNativePtr, columnInfo.subtotalIndex, rowIndex, subtotalNativeValue, false);
        double crvNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$crv();
        Table.nativeSetDouble(tableNativePtr, columnInfo.crvIndex, rowIndex, crvNativeValue, false);
        double taxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$tax();
        Table.nativeSetDouble(tableNativePtr, columnInfo.taxIndex, rowIndex, taxNativeValue, false);
        Promo promoObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$promo();
        if (promoObj != null) {
            Long cachepromo = cache.get(promoObj);
            if (cachepromo == null) {
                cachepromo = com_rennolix_model_PromoRealmProxy.insert(realm, promoObj, cache);
            }
            // The link stores the child's row index, whether it came from the cache or was just
            // inserted.
            Table.nativeSetLink(tableNativePtr, columnInfo.promoIndex, rowIndex, cachepromo, false);
        }
        RealmList<CartItem> cartItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$cartItems();
        if (cartItemsList != null) {
            OsList cartItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cartItemsIndex);
            for (CartItem cartItemsItem : cartItemsList) {
                Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                if (cacheItemIndexcartItems == null) {
                    cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insert(realm, cartItemsItem, cache);
                }
                cartItemsOsList.addRow(cacheItemIndexcartItems);
            }
        }
        double localTaxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$localTax();
        Table.nativeSetDouble(tableNativePtr, columnInfo.localTaxIndex, rowIndex, localTaxNativeValue, false);
        double deliveryFeeNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$deliveryFee();
        Table.nativeSetDouble(tableNativePtr, columnInfo.deliveryFeeIndex, rowIndex, deliveryFeeNativeValue, false);
        RealmList<LineItem> lineItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$lineItems();
        if (lineItemsList != null) {
            OsList lineItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.lineItemsIndex);
            for (LineItem lineItemsItem : lineItemsList) {
                Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                if (cacheItemIndexlineItems == null) {
                    cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insert(realm, lineItemsItem, cache);
                }
                lineItemsOsList.addRow(cacheItemIndexlineItems);
            }
        }
        ShippingOption selectedShippingOptionObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedShippingOption();
        if (selectedShippingOptionObj != null) {
            Long cacheselectedShippingOption = cache.get(selectedShippingOptionObj);
            if (cacheselectedShippingOption == null) {
                cacheselectedShippingOption = com_rennolix_model_ShippingOptionRealmProxy.insert(realm, selectedShippingOptionObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.selectedShippingOptionIndex, rowIndex, cacheselectedShippingOption, false);
        }
        double totalDiscountNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$totalDiscount();
        Table.nativeSetDouble(tableNativePtr, columnInfo.totalDiscountIndex, rowIndex, totalDiscountNativeValue, false);
        // A null Long writes nothing, so the column keeps whatever the new row was created with.
        Long selectedDeliverySlotIDValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedDeliverySlotID();
        if (selectedDeliverySlotIDValue != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, (long) selectedDeliverySlotIDValue, false);
        }
        Legal legalObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$legal();
        if (legalObj != null) {
            Long cachelegal = cache.get(legalObj);
            if (cachelegal == null) {
                cachelegal = com_rennolix_model_LegalRealmProxy.insert(realm, legalObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.legalIndex, rowIndex, cachelegal, false);
        }
        boolean ageVerificationRequiredNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$ageVerificationRequired();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.ageVerificationRequiredIndex, rowIndex, ageVerificationRequiredNativeValue, false);
        boolean hasTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasTobacco();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasTobaccoIndex, rowIndex, hasTobaccoNativeValue, false);
        boolean hasNonTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasNonTobacco();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasNonTobaccoIndex, rowIndex, hasNonTobaccoNativeValue, false);
        return rowIndex;
    }

    /**
     * Bulk form of insert. The table, native pointer and column info are resolved once for all
     * objects. Objects already in the cache are skipped, so a Cart listed twice is written once. A
     * Cart managed by this Realm file is only recorded with its row index. Every other object
     * follows the single insert's rules, including the duplicate primary key exception.
     */
    public static void insert(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Cart.class);
        long tableNativePtr = table.getNativePtr();
        CartColumnInfo columnInfo = (CartColumnInfo) realm.getSchema().getColumnInfo(Cart.class);
        long pkColumnIndex = columnInfo.idIndex;
        Cart object = null;
        while (objects.hasNext()) {
            object = (Cart) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    // The managed object's existing row index is recorded so later links to it
                    // resolve without a write.
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                } else {
                    Table.throwDuplicatePrimaryKeyException(primaryKeyValue);
                }
                cache.put(object, rowIndex);
                RealmList<Product> productsFromResponseList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$productsFromResponse();
                if (productsFromResponseList != null) {
                    OsList productsFromResponseOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.productsFromResponseIndex);
                    for (Product productsFromResponseItem : productsFromResponseList) {
                        Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                        if (cacheItemIndexproductsFromResponse == null) {
                            cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insert(realm, productsFromResponseItem, cache);
                        }
                        productsFromResponseOsList.addRow(cacheItemIndexproductsFromResponse);
                    }
                }
                double totalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$total();
                Table.nativeSetDouble(tableNativePtr, columnInfo.totalIndex, rowIndex, totalNativeValue, false);
                double subtotalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$subtotal();
                Table.nativeSetDouble(tableNativePtr, columnInfo.subtotalIndex, rowIndex, subtotalNativeValue, false);
                double crvNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$crv();
                Table.nativeSetDouble(tableNativePtr, columnInfo.crvIndex, rowIndex, crvNativeValue, false);
                double taxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$tax();
                Table.nativeSetDouble(tableNativePtr, columnInfo.taxIndex, rowIndex, taxNativeValue, false);
                Promo promoObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$promo();
                if (promoObj != null) {
                    Long cachepromo = cache.get(promoObj);
                    if (cachepromo == null) {
                        cachepromo = com_rennolix_model_PromoRealmProxy.insert(realm, promoObj, cache);
                    }
                    // table.setLink with the default flag false; it links the same way as the
                    // native call in the single insert.
                    table.setLink(columnInfo.promoIndex, rowIndex, cachepromo, false);
                }
                RealmList<CartItem> cartItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$cartItems();
                if (cartItemsList != null) {
                    OsList cartItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cartItemsIndex);
                    for (CartItem cartItemsItem : cartItemsList) {
                        Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                        if (cacheItemIndexcartItems == null) {
                            cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insert(realm, cartItemsItem, cache);
                        }
                        cartItemsOsList.addRow(cacheItemIndexcartItems);
                    }
                }
                double localTaxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$localTax();
                Table.nativeSetDouble(tableNativePtr, columnInfo.localTaxIndex, rowIndex, localTaxNativeValue, false);
                double deliveryFeeNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$deliveryFee();
                Table.nativeSetDouble(tableNativePtr, columnInfo.deliveryFeeIndex, rowIndex, deliveryFeeNativeValue, false);
                RealmList<LineItem> lineItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$lineItems();
                if (lineItemsList != null) {
                    OsList lineItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.lineItemsIndex);
                    for (LineItem lineItemsItem : lineItemsList) {
                        Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                        if (cacheItemIndexlineItems == null) {
                            cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insert(realm, lineItemsItem, cache);
                        }
                        lineItemsOsList.addRow(cacheItemIndexlineItems);
                    }
                }
                ShippingOption selectedShippingOptionObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedShippingOption();
                if (selectedShippingOptionObj != null) {
                    Long cacheselectedShippingOption = cache.get(selectedShippingOptionObj);
                    if (cacheselectedShippingOption == null) {
                        cacheselectedShippingOption = com_rennolix_model_ShippingOptionRealmProxy.insert(realm, selectedShippingOptionObj, cache);
                    }
                    table.setLink(columnInfo.selectedShippingOptionIndex, rowIndex, cacheselectedShippingOption, false);
                }
                double totalDiscountNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$totalDiscount();
                Table.nativeSetDouble(tableNativePtr, columnInfo.totalDiscountIndex, rowIndex, totalDiscountNativeValue, false);
                Long selectedDeliverySlotIDValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedDeliverySlotID();
                if (selectedDeliverySlotIDValue != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, (long) selectedDeliverySlotIDValue, false);
                }
                Legal legalObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$legal();
                if (legalObj != null) {
                    Long cachelegal = cache.get(legalObj);
                    if (cachelegal == null) {
                        cachelegal = com_rennolix_model_LegalRealmProxy.insert(realm, legalObj, cache);
                    }
                    table.setLink(columnInfo.legalIndex, rowIndex, cachelegal, false);
                }
                boolean ageVerificationRequiredNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$ageVerificationRequired();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.ageVerificationRequiredIndex, rowIndex, ageVerificationRequiredNativeValue, false);
                boolean hasTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasTobacco();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasTobaccoIndex, rowIndex, hasTobaccoNativeValue, false);
                boolean hasNonTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasNonTobacco();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasNonTobaccoIndex, rowIndex, hasNonTobaccoNativeValue, false);
            }
        }
    }

    /**
     * Like insert, but a row with the same id is reused and overwritten instead of rejected. Every
     * column is written: null links are cleared, a null selectedDeliverySlotID is set to null, and
     * each list ends holding exactly the source's items. Children go through their own
     * insertOrUpdate unless already cached.
     */
    public static long insertOrUpdate(Realm realm, Cart object, Map<RealmModel,Long> cache) {
        if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
            return ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex();
        }
        Table table = realm.getTable(Cart.class);
        long tableNativePtr = table.getNativePtr();
        final CartColumnInfo columnInfo = (CartColumnInfo) realm.getSchema().getColumnInfo(Cart.class);
        long pkColumnIndex = columnInfo.idIndex;
        String primaryKeyValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$id();
        long rowIndex = Table.NO_MATCH;
        if (primaryKeyValue != null) {
            rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
        }
        // A new row is created only when no row has this id; otherwise the found rowIndex is
        // reused.
        if (rowIndex == Table.NO_MATCH) {
            rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
        }
        cache.put(object, rowIndex);
        // Lists are synced by size. For example, 3 stored links and a source of 3 give three
        // setRow overwrites, a source of 4 gives removeAll then 4 addRow calls, and a null source
        // leaves the list empty.
        OsList productsFromResponseOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.productsFromResponseIndex);
        RealmList<Product> productsFromResponseList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$productsFromResponse();
        if (productsFromResponseList != null && productsFromResponseList.size() == productsFromResponseOsList.size()) {
            // Replace all values
            int objects = productsFromResponseList.size();
            for (int i = 0; i < objects; i++) {
                Product productsFromResponseItem = productsFromResponseList.get(i);
                Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                if (cacheItemIndexproductsFromResponse == null) {
                    cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, productsFromResponseItem, cache);
                }
                // Slot i is pointed at the child's row; the row it pointed to before is left in
                // its table.
                productsFromResponseOsList.setRow(i, cacheItemIndexproductsFromResponse);
            }
        } else {
            // Delete all entries and recreate
            productsFromResponseOsList.removeAll();
            if (productsFromResponseList != null) {
                for (Product productsFromResponseItem : productsFromResponseList) {
                    Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                    if (cacheItemIndexproductsFromResponse == null) {
                        cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, productsFromResponseItem, cache);
                    }
                    productsFromResponseOsList.addRow(cacheItemIndexproductsFromResponse);
                }
            }
        }

        double totalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$total();
        Table.nativeSetDouble(tableNativePtr, columnInfo.totalIndex, rowIndex, totalNativeValue, false);
        double subtotalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$subtotal();
        Table.nativeSetDouble(tableNativePtr, columnInfo.subtotalIndex, rowIndex, subtotalNativeValue, false);
        double crvNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$crv();
        Table.nativeSetDouble(tableNativePtr, columnInfo.crvIndex, rowIndex, crvNativeValue, false);
        double taxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$tax();
        Table.nativeSetDouble(tableNativePtr, columnInfo.taxIndex, rowIndex, taxNativeValue, false);
        Promo promoObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$promo();
        if (promoObj != null) {
            Long cachepromo = cache.get(promoObj);
            if (cachepromo == null) {
                cachepromo = com_rennolix_model_PromoRealmProxy.insertOrUpdate(realm, promoObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.promoIndex, rowIndex, cachepromo, false);
        } else {
            // Unlike insert, a null promo clears any existing link, so the row matches the source.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.promoIndex, rowIndex);
        }
        OsList cartItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cartItemsIndex);
        RealmList<CartItem> cartItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$cartItems();
        if (cartItemsList != null && cartItemsList.size() == cartItemsOsList.size()) {
            // Replace all values
            int objects = cartItemsList.size();
            for (int i = 0; i < objects; i++) {
                CartItem cartItemsItem = cartItemsList.get(i);
                Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                if (cacheItemIndexcartItems == null) {
                    cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, cartItemsItem, cache);
                }
                cartItemsOsList.setRow(i, cacheItemIndexcartItems);
            }
        } else {
            // Delete all entries and recreate
            cartItemsOsList.removeAll();
            if (cartItemsList != null) {
                for (CartItem cartItemsItem : cartItemsList) {
                    Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                    if (cacheItemIndexcartItems == null) {
                        cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, cartItemsItem, cache);
                    }
                    cartItemsOsList.addRow(cacheItemIndexcartItems);
                }
            }
        }

        double localTaxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$localTax();
        Table.nativeSetDouble(tableNativePtr, columnInfo.localTaxIndex, rowIndex, localTaxNativeValue, false);
        double deliveryFeeNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$deliveryFee();
        Table.nativeSetDouble(tableNativePtr, columnInfo.deliveryFeeIndex, rowIndex, deliveryFeeNativeValue, false);
        OsList lineItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.lineItemsIndex);
        RealmList<LineItem> lineItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$lineItems();
        if (lineItemsList != null && lineItemsList.size() == lineItemsOsList.size()) {
            // Replace all values
            int objects = lineItemsList.size();
            for (int i = 0; i < objects; i++) {
                LineItem lineItemsItem = lineItemsList.get(i);
                Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                if (cacheItemIndexlineItems == null) {
                    cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, lineItemsItem, cache);
                }
                lineItemsOsList.setRow(i, cacheItemIndexlineItems);
            }
        } else {
            // Delete all entries and recreate
            lineItemsOsList.removeAll();
            if (lineItemsList != null) {
                for (LineItem lineItemsItem : lineItemsList) {
                    Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                    if (cacheItemIndexlineItems == null) {
                        cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, lineItemsItem, cache);
                    }
                    lineItemsOsList.addRow(cacheItemIndexlineItems);
                }
            }
        }

        ShippingOption selectedShippingOptionObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedShippingOption();
        if (selectedShippingOptionObj != null) {
            Long cacheselectedShippingOption = cache.get(selectedShippingOptionObj);
            if (cacheselectedShippingOption == null) {
                cacheselectedShippingOption = com_rennolix_model_ShippingOptionRealmProxy.insertOrUpdate(realm, selectedShippingOptionObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.selectedShippingOptionIndex, rowIndex, cacheselectedShippingOption, false);
        } else {
            Table.nativeNullifyLink(tableNativePtr, columnInfo.selectedShippingOptionIndex, rowIndex);
        }
        double totalDiscountNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$totalDiscount();
        Table.nativeSetDouble(tableNativePtr, columnInfo.totalDiscountIndex, rowIndex, totalDiscountNativeValue, false);
        Long selectedDeliverySlotIDValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedDeliverySlotID();
        if (selectedDeliverySlotIDValue != null) {
            Table.nativeSetLong(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, (long) selectedDeliverySlotIDValue, false);
        } else {
            // A null Long sets the column to null, overwriting any earlier value.
            Table.nativeSetNull(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, false);
        }
        Legal legalObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$legal();
        if (legalObj != null) {
            Long cachelegal = cache.get(legalObj);
            if (cachelegal == null) {
                cachelegal = com_rennolix_model_LegalRealmProxy.insertOrUpdate(realm, legalObj, cache);
            }
            Table.nativeSetLink(tableNativePtr, columnInfo.legalIndex, rowIndex, cachelegal, false);
        } else {
            // A null legal clears the link, as with promo and selectedShippingOption.
            Table.nativeNullifyLink(tableNativePtr, columnInfo.legalIndex, rowIndex);
        }
        boolean ageVerificationRequiredNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$ageVerificationRequired();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.ageVerificationRequiredIndex, rowIndex, ageVerificationRequiredNativeValue, false);
        boolean hasTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasTobacco();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasTobaccoIndex, rowIndex, hasTobaccoNativeValue, false);
        boolean hasNonTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasNonTobacco();
        Table.nativeSetBoolean(tableNativePtr, columnInfo.hasNonTobaccoIndex, rowIndex, hasNonTobaccoNativeValue, false);
        return rowIndex;
    }

    /**
     * Bulk insertOrUpdate. It uses the same skip rules as bulk insert, then applies the single
     * insertOrUpdate's per-object rules to each remaining Cart, including overwriting rows with a
     * matching id.
     */
    public static void insertOrUpdate(Realm realm, Iterator<? extends RealmModel> objects, Map<RealmModel,Long> cache) {
        Table table = realm.getTable(Cart.class);
        long tableNativePtr = table.getNativePtr();
        CartColumnInfo columnInfo = (CartColumnInfo) realm.getSchema().getColumnInfo(Cart.class);
        long pkColumnIndex = columnInfo.idIndex;
        Cart object = null;
        while (objects.hasNext()) {
            object = (Cart) objects.next();
            if(!cache.containsKey(object)) {
                if (object instanceof RealmObjectProxy && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm() != null && ((RealmObjectProxy)object).realmGet$proxyState().getRealm$realm().getPath().equals(realm.getPath())) {
                    cache.put(object, ((RealmObjectProxy)object).realmGet$proxyState().getRow$realm().getIndex());
                    continue;
                }
                String primaryKeyValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$id();
                long rowIndex = Table.NO_MATCH;
                if (primaryKeyValue != null) {
                    rowIndex = Table.nativeFindFirstString(tableNativePtr, pkColumnIndex, primaryKeyValue);
                }
                if (rowIndex == Table.NO_MATCH) {
                    rowIndex = OsObject.createRowWithPrimaryKey(table, pkColumnIndex, primaryKeyValue);
                }
                cache.put(object, rowIndex);
                OsList productsFromResponseOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.productsFromResponseIndex);
                RealmList<Product> productsFromResponseList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$productsFromResponse();
                if (productsFromResponseList != null && productsFromResponseList.size() == productsFromResponseOsList.size()) {
                    // Replace all values
                    int objectCount = productsFromResponseList.size();
                    for (int i = 0; i < objectCount; i++) {
                        Product productsFromResponseItem = productsFromResponseList.get(i);
                        Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                        if (cacheItemIndexproductsFromResponse == null) {
                            cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, productsFromResponseItem, cache);
                        }
                        productsFromResponseOsList.setRow(i, cacheItemIndexproductsFromResponse);
                    }
                } else {
                    // Delete all entries and recreate
                    productsFromResponseOsList.removeAll();
                    if (productsFromResponseList != null) {
                        for (Product productsFromResponseItem : productsFromResponseList) {
                            Long cacheItemIndexproductsFromResponse = cache.get(productsFromResponseItem);
                            if (cacheItemIndexproductsFromResponse == null) {
                                cacheItemIndexproductsFromResponse = com_rennolix_model_ProductRealmProxy.insertOrUpdate(realm, productsFromResponseItem, cache);
                            }
                            productsFromResponseOsList.addRow(cacheItemIndexproductsFromResponse);
                        }
                    }
                }

                double totalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$total();
                Table.nativeSetDouble(tableNativePtr, columnInfo.totalIndex, rowIndex, totalNativeValue, false);
                double subtotalNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$subtotal();
                Table.nativeSetDouble(tableNativePtr, columnInfo.subtotalIndex, rowIndex, subtotalNativeValue, false);
                double crvNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$crv();
                Table.nativeSetDouble(tableNativePtr, columnInfo.crvIndex, rowIndex, crvNativeValue, false);
                double taxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$tax();
                Table.nativeSetDouble(tableNativePtr, columnInfo.taxIndex, rowIndex, taxNativeValue, false);
                Promo promoObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$promo();
                if (promoObj != null) {
                    Long cachepromo = cache.get(promoObj);
                    if (cachepromo == null) {
                        cachepromo = com_rennolix_model_PromoRealmProxy.insertOrUpdate(realm, promoObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.promoIndex, rowIndex, cachepromo, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.promoIndex, rowIndex);
                }
                OsList cartItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.cartItemsIndex);
                RealmList<CartItem> cartItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$cartItems();
                if (cartItemsList != null && cartItemsList.size() == cartItemsOsList.size()) {
                    // Replace all values
                    int objectCount = cartItemsList.size();
                    for (int i = 0; i < objectCount; i++) {
                        CartItem cartItemsItem = cartItemsList.get(i);
                        Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                        if (cacheItemIndexcartItems == null) {
                            cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, cartItemsItem, cache);
                        }
                        cartItemsOsList.setRow(i, cacheItemIndexcartItems);
                    }
                } else {
                    // Delete all entries and recreate
                    cartItemsOsList.removeAll();
                    if (cartItemsList != null) {
                        for (CartItem cartItemsItem : cartItemsList) {
                            Long cacheItemIndexcartItems = cache.get(cartItemsItem);
                            if (cacheItemIndexcartItems == null) {
                                cacheItemIndexcartItems = com_rennolix_model_CartItemRealmProxy.insertOrUpdate(realm, cartItemsItem, cache);
                            }
                            cartItemsOsList.addRow(cacheItemIndexcartItems);
                        }
                    }
                }

                double localTaxNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$localTax();
                Table.nativeSetDouble(tableNativePtr, columnInfo.localTaxIndex, rowIndex, localTaxNativeValue, false);
                double deliveryFeeNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$deliveryFee();
                Table.nativeSetDouble(tableNativePtr, columnInfo.deliveryFeeIndex, rowIndex, deliveryFeeNativeValue, false);
                OsList lineItemsOsList = new OsList(table.getUncheckedRow(rowIndex), columnInfo.lineItemsIndex);
                RealmList<LineItem> lineItemsList = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$lineItems();
                if (lineItemsList != null && lineItemsList.size() == lineItemsOsList.size()) {
                    // Replace all values
                    int objectCount = lineItemsList.size();
                    for (int i = 0; i < objectCount; i++) {
                        LineItem lineItemsItem = lineItemsList.get(i);
                        Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                        if (cacheItemIndexlineItems == null) {
                            cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, lineItemsItem, cache);
                        }
                        lineItemsOsList.setRow(i, cacheItemIndexlineItems);
                    }
                } else {
                    // Delete all entries and recreate
                    lineItemsOsList.removeAll();
                    if (lineItemsList != null) {
                        for (LineItem lineItemsItem : lineItemsList) {
                            Long cacheItemIndexlineItems = cache.get(lineItemsItem);
                            if (cacheItemIndexlineItems == null) {
                                cacheItemIndexlineItems = com_rennolix_model_LineItemRealmProxy.insertOrUpdate(realm, lineItemsItem, cache);
                            }
                            lineItemsOsList.addRow(cacheItemIndexlineItems);
                        }
                    }
                }

                ShippingOption selectedShippingOptionObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedShippingOption();
                if (selectedShippingOptionObj != null) {
                    Long cacheselectedShippingOption = cache.get(selectedShippingOptionObj);
                    if (cacheselectedShippingOption == null) {
                        cacheselectedShippingOption = com_rennolix_model_ShippingOptionRealmProxy.insertOrUpdate(realm, selectedShippingOptionObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.selectedShippingOptionIndex, rowIndex, cacheselectedShippingOption, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.selectedShippingOptionIndex, rowIndex);
                }
                double totalDiscountNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$totalDiscount();
                Table.nativeSetDouble(tableNativePtr, columnInfo.totalDiscountIndex, rowIndex, totalDiscountNativeValue, false);
                Long selectedDeliverySlotIDValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$selectedDeliverySlotID();
                if (selectedDeliverySlotIDValue != null) {
                    Table.nativeSetLong(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, (long) selectedDeliverySlotIDValue, false);
                } else {
                    Table.nativeSetNull(tableNativePtr, columnInfo.selectedDeliverySlotIDIndex, rowIndex, false);
                }
                Legal legalObj = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$legal();
                if (legalObj != null) {
                    Long cachelegal = cache.get(legalObj);
                    if (cachelegal == null) {
                        cachelegal = com_rennolix_model_LegalRealmProxy.insertOrUpdate(realm, legalObj, cache);
                    }
                    Table.nativeSetLink(tableNativePtr, columnInfo.legalIndex, rowIndex, cachelegal, false);
                } else {
                    Table.nativeNullifyLink(tableNativePtr, columnInfo.legalIndex, rowIndex);
                }
                boolean ageVerificationRequiredNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$ageVerificationRequired();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.ageVerificationRequiredIndex, rowIndex, ageVerificationRequiredNativeValue, false);
                boolean hasTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasTobacco();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasTobaccoIndex, rowIndex, hasTobaccoNativeValue, false);
                boolean hasNonTobaccoNativeValue = ((com_rennolix_model_CartRealmProxyInterface) object).realmGet$hasNonTobacco();
                Table.nativeSetBoolean(tableNativePtr, columnInfo.hasNonTobaccoIndex, rowIndex, hasNonTobaccoNativeValue, false);
            }
        }
    }

    @SuppressWarnings("cast")
    public static Cart createDetachedCopy(Cart realmObject, int currentDepth, int maxDepth, Map<RealmModel, CacheData<RealmModel>> cache) {
        if (currentDepth > maxDepth || realmObject == null) {
            return null;
        }
        CacheData<RealmModel> cachedObject = (CacheData) cache.get(realmObject);
        Cart unmanagedObject;
        if (cachedObject == null) {
            unmanagedObject = new Cart();
            // Registered before any field is copied, so a cycle that leads back here returns this
            // same instance.
            cache.put(realmObject, new RealmObjectProxy.CacheData<RealmModel>(currentDepth, unmanagedObject));
        } else {
            // Reuse cached object or recreate it because it was encountered at a lower depth.
            if (currentDepth >= cachedObject.minDepth) {
                // The object was already copied at this depth or a shallower one, so that copy
                // reached at least as far and is returned as it is.
                return (Cart)cachedObject.object;
            }
            // Seen before only at a deeper level, so the same instance is refilled from this
            // shallower depth and its links can go further. For example, reached first at depth 2
            // with maxDepth 2, its lists were null; reached again at depth 0, they are copied.
            unmanagedObject = (Cart) cachedObject.object;
            cachedObject.minDepth = currentDepth;
        }
        com_rennolix_model_CartRealmProxyInterface unmanagedCopy = (com_rennolix_model_CartRealmProxyInterface) unmanagedObject;
        com_rennolix_model_CartRealmProxyInterface realmSource = (com_rennolix_model_CartRealmProxyInterface) realmObject;
        unmanagedCopy.realmSet$id(realmSource.realmGet$id());

        // Deep copy of productsFromResponse
        if (currentDepth == maxDepth) {
            // At the depth limit the list is set to null rather than empty, so a list cut off by
            // depth can be told apart from an empty one.
            unmanagedCopy.realmSet$productsFromResponse(null);
        } else {
            RealmList<Product> managedproductsFromResponseList = realmSource.realmGet$productsFromResponse();
            RealmList<Product> unmanagedproductsFromResponseList = new RealmList<Product>();
            unmanagedCopy.realmSet$productsFromResponse(unmanagedproductsFromResponseList);
            // Children are copied one level deeper, each through its own class's
            // createDetachedCopy with the shared cache.
            int nextDepth = currentDepth + 1;
            int size = managedproductsFromResponseList.size();
            for (int i = 0; i < size; i++) {
                Product item = com_rennolix_model_ProductRealmProxy.createDetachedCopy(managedproductsFromResponseList.get(i), nextDepth, maxDepth, cache);
                unmanagedproductsFromResponseList.add(item);
            }
        }
        // Scalars are copied at every depth, including the limit.
        unmanagedCopy.realmSet$total(realmSource.realmGet$total());
        unmanagedCopy.realmSet$subtotal(realmSource.realmGet$subtotal());
        unmanagedCopy.realmSet$crv(realmSource.realmGet$crv());
        unmanagedCopy.realmSet$tax(realmSource.realmGet$tax());

        // Deep copy of promo
        unmanagedCopy.realmSet$promo(com_rennolix_model_PromoRealmProxy.createDetachedCopy(realmSource.realmGet$promo(), currentDepth + 1, maxDepth, cache));

        // Deep copy of cartItems
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$cartItems(null);
        } else {
            RealmList<CartItem> managedcartItemsList = realmSource.realmGet$cartItems();
            RealmList<CartItem> unmanagedcartItemsList = new RealmList<CartItem>();
            unmanagedCopy.realmSet$cartItems(unmanagedcartItemsList);
            int nextDepth = currentDepth + 1;
            int size = managedcartItemsList.size();
            for (int i = 0; i < size; i++) {
                CartItem item = com_rennolix_model_CartItemRealmProxy.createDetachedCopy(managedcartItemsList.get(i), nextDepth, maxDepth, cache);
                unmanagedcartItemsList.add(item);
            }
        }
        unmanagedCopy.realmSet$localTax(realmSource.realmGet$localTax());
        unmanagedCopy.realmSet$deliveryFee(realmSource.realmGet$deliveryFee());

        // Deep copy of lineItems
        if (currentDepth == maxDepth) {
            unmanagedCopy.realmSet$lineItems(null);
        } else {
            RealmList<LineItem> managedlineItemsList = realmSource.realmGet$lineItems();
            RealmList<LineItem> unmanagedlineItemsList = new RealmList<LineItem>();
            unmanagedCopy.realmSet$lineItems(unmanagedlineItemsList);
            int nextDepth = currentDepth + 1;
            int size = managedlineItemsList.size();
            for (int i = 0; i < size; i++) {
                LineItem item = com_rennolix_model_LineItemRealmProxy.createDetachedCopy(managedlineItemsList.get(i), nextDepth, maxDepth, cache);
                unmanagedlineItemsList.add(item);
            }
        }

        // Deep copy of selectedShippingOption
        unmanagedCopy.realmSet$selectedShippingOption(com_rennolix_model_ShippingOptionRealmProxy.createDetachedCopy(realmSource.realmGet$selectedShippingOption(), currentDepth + 1, maxDepth, cache));
        // The selectedShippingOption call above passes currentDepth + 1. At the depth limit that
        // exceeds maxDepth, so the linked object comes back null, as do promo and legal.
        unmanagedCopy.realmSet$totalDiscount(realmSource.realmGet$totalDiscount());
        unmanagedCopy.realmSet$selectedDeliverySlotID(realmSource.realmGet$selectedDeliverySlotID());

        // Deep copy of legal
        unmanagedCopy.realmSet$legal(com_rennolix_model_LegalRealmProxy.createDetachedCopy(realmSource.realmGet$legal(), currentDepth + 1, maxDepth, cache));
        unmanagedCopy.realmSet$ageVerificationRequired(realmSource.realmGet$ageVerificationRequired());
        unmanagedCopy.realmSet$hasTobacco(realmSource.realmGet$hasTobacco());
        unmanagedCopy.realmSet$hasNonTobacco(realmSource.realmGet$hasNonTobacco());
        // Returns the copy, which is also the object held in the cache for realmObject.
        return unmanagedObject;
    }

    /**
     * Overwrites an existing managed Cart with every value from newObject, id included, through
     * one OsObjectBuilder and updateExistingObject. A null source list becomes an empty list and a
     * null link becomes null, so no old value survives. Related objects always go through
     * copyOrUpdate with update true, whatever flag the caller started with.
     */
    static Cart update(Realm realm, CartColumnInfo columnInfo, Cart realmObject, Cart newObject, Map<RealmModel, RealmObjectProxy> cache, Set<ImportFlag> flags) {
        com_rennolix_model_CartRealmProxyInterface realmObjectTarget = (com_rennolix_model_CartRealmProxyInterface) realmObject;
        com_rennolix_model_CartRealmProxyInterface realmObjectSource = (com_rennolix_model_CartRealmProxyInterface) newObject;
        Table table = realm.getTable(Cart.class);
        OsObjectBuilder builder = new OsObjectBuilder(table, columnInfo.maxColumnIndexValue, flags);
        
        // The id is written as well; it equals the row's key, because copyOrUpdate found the row
        // by it.
        builder.addString(columnInfo.idIndex, realmObjectSource.realmGet$id());
        
        RealmList<Product> productsFromResponseList = realmObjectSource.realmGet$productsFromResponse();
        if (productsFromResponseList != null) {
            // Items are gathered into a new RealmList of managed objects and handed to the
            // builder, which applies the whole list to the row.
            RealmList<Product> productsFromResponseRealmList = new RealmList<Product>();
            for (int i = 0; i < productsFromResponseList.size(); i++) {
                Product productsFromResponseItem = productsFromResponseList.get(i);
                Product cacheproductsFromResponse = (Product) cache.get(productsFromResponseItem);
                if (cacheproductsFromResponse != null) {
                    productsFromResponseRealmList.add(cacheproductsFromResponse);
                } else {
                    productsFromResponseRealmList.add(com_rennolix_model_ProductRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ProductRealmProxy.ProductColumnInfo) realm.getSchema().getColumnInfo(Product.class), productsFromResponseItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.productsFromResponseIndex, productsFromResponseRealmList);
        } else {
            // A null source list still writes an empty list, emptying the stored one.
            builder.addObjectList(columnInfo.productsFromResponseIndex, new RealmList<Product>());
        }
        
        builder.addDouble(columnInfo.totalIndex, realmObjectSource.realmGet$total());
        builder.addDouble(columnInfo.subtotalIndex, realmObjectSource.realmGet$subtotal());
        builder.addDouble(columnInfo.crvIndex, realmObjectSource.realmGet$crv());
        builder.addDouble(columnInfo.taxIndex, realmObjectSource.realmGet$tax());
        
        Promo promoObj = realmObjectSource.realmGet$promo();
        if (promoObj == null) {
            // addNull clears the promo link on the existing row.
            builder.addNull(columnInfo.promoIndex);
        } else {
            Promo cachepromo = (Promo) cache.get(promoObj);
            if (cachepromo != null) {
                builder.addObject(columnInfo.promoIndex, cachepromo);
            } else {
                builder.addObject(columnInfo.promoIndex, com_rennolix_model_PromoRealmProxy.copyOrUpdate(realm, (com_rennolix_model_PromoRealmProxy.PromoColumnInfo) realm.getSchema().getColumnInfo(Promo.class), promoObj, true, cache, flags));
            }
        }
        
        RealmList<CartItem> cartItemsList = realmObjectSource.realmGet$cartItems();
        if (cartItemsList != null) {
            RealmList<CartItem> cartItemsRealmList = new RealmList<CartItem>();
            for (int i = 0; i < cartItemsList.size(); i++) {
                CartItem cartItemsItem = cartItemsList.get(i);
                CartItem cachecartItems = (CartItem) cache.get(cartItemsItem);
                if (cachecartItems != null) {
                    cartItemsRealmList.add(cachecartItems);
                } else {
                    cartItemsRealmList.add(com_rennolix_model_CartItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_CartItemRealmProxy.CartItemColumnInfo) realm.getSchema().getColumnInfo(CartItem.class), cartItemsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.cartItemsIndex, cartItemsRealmList);
        } else {
            builder.addObjectList(columnInfo.cartItemsIndex, new RealmList<CartItem>());
        }
        
        builder.addDouble(columnInfo.localTaxIndex, realmObjectSource.realmGet$localTax());
        builder.addDouble(columnInfo.deliveryFeeIndex, realmObjectSource.realmGet$deliveryFee());
        
        RealmList<LineItem> lineItemsList = realmObjectSource.realmGet$lineItems();
        if (lineItemsList != null) {
            RealmList<LineItem> lineItemsRealmList = new RealmList<LineItem>();
            for (int i = 0; i < lineItemsList.size(); i++) {
                LineItem lineItemsItem = lineItemsList.get(i);
                LineItem cachelineItems = (LineItem) cache.get(lineItemsItem);
                if (cachelineItems != null) {
                    lineItemsRealmList.add(cachelineItems);
                } else {
                    lineItemsRealmList.add(com_rennolix_model_LineItemRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LineItemRealmProxy.LineItemColumnInfo) realm.getSchema().getColumnInfo(LineItem.class), lineItemsItem, true, cache, flags));
                }
            }
            builder.addObjectList(columnInfo.lineItemsIndex, lineItemsRealmList);
        } else {
            builder.addObjectList(columnInfo.lineItemsIndex, new RealmList<LineItem>());
        }
        
        ShippingOption selectedShippingOptionObj = realmObjectSource.realmGet$selectedShippingOption();
        if (selectedShippingOptionObj == null) {
            builder.addNull(columnInfo.selectedShippingOptionIndex);
        } else {
            ShippingOption cacheselectedShippingOption = (ShippingOption) cache.get(selectedShippingOptionObj);
            if (cacheselectedShippingOption != null) {
                builder.addObject(columnInfo.selectedShippingOptionIndex, cacheselectedShippingOption);
            } else {
                builder.addObject(columnInfo.selectedShippingOptionIndex, com_rennolix_model_ShippingOptionRealmProxy.copyOrUpdate(realm, (com_rennolix_model_ShippingOptionRealmProxy.ShippingOptionColumnInfo) realm.getSchema().getColumnInfo(ShippingOption.class), selectedShippingOptionObj, true, cache, flags));
            }
        }
        
        builder.addDouble(columnInfo.totalDiscountIndex, realmObjectSource.realmGet$totalDiscount());
        // The nullable Long is passed through, so a null source clears the stored slot id.
        builder.addInteger(columnInfo.selectedDeliverySlotIDIndex, realmObjectSource.realmGet$selectedDeliverySlotID());
        
        Legal legalObj = realmObjectSource.realmGet$legal();
        if (legalObj == null) {
            builder.addNull(columnInfo.legalIndex);
        } else {
            Legal cachelegal = (Legal) cache.get(legalObj);
            if (cachelegal != null) {
                builder.addObject(columnInfo.legalIndex, cachelegal);
            } else {
                builder.addObject(columnInfo.legalIndex, com_rennolix_model_LegalRealmProxy.copyOrUpdate(realm, (com_rennolix_model_LegalRealmProxy.LegalColumnInfo) realm.getSchema().getColumnInfo(Legal.class), legalObj, true, cache, flags));
            }
        }
        
        builder.addBoolean(columnInfo.ageVerificationRequiredIndex, realmObjectSource.realmGet$ageVerificationRequired());
        builder.addBoolean(columnInfo.hasTobaccoIndex, realmObjectSource.realmGet$hasTobacco());
        builder.addBoolean(columnInfo.hasNonTobaccoIndex, realmObjectSource.realmGet$hasNonTobacco());

        // All gathered values are applied at once to the row realmObject wraps, and realmObject
        // itself is returned.
        builder.updateExistingObject();
        return realmObject;
    }

    @Override
    @SuppressWarnings("ArrayToString")
    public String toString() {
        // A deleted row or closed Realm gives this fixed text instead of reading columns.
        if (!RealmObject.isValid(this)) {
            return "Invalid object";
        }
        // Fields appear in schema order. Lists show only their type and size, and links show only
        // a class name or null. For example, a cart with id a and two products starts "Cart =
        // proxy[{id:a},{productsFromResponse:RealmList<Product>[2]},".
        StringBuilder stringBuilder = new StringBuilder("Cart = proxy[");
        stringBuilder.append("{id:");
        stringBuilder.append(realmGet$id());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{productsFromResponse:");
        stringBuilder.append("RealmList<Product>[").append(realmGet$productsFromResponse().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{total:");
        stringBuilder.append(realmGet$total());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{subtotal:");
        stringBuilder.append(realmGet$subtotal());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{crv:");
        stringBuilder.append(realmGet$crv());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{tax:");
        stringBuilder.append(realmGet$tax());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{promo:");
        stringBuilder.append(realmGet$promo() != null ? "Promo" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{cartItems:");
        stringBuilder.append("RealmList<CartItem>[").append(realmGet$cartItems().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{localTax:");
        stringBuilder.append(realmGet$localTax());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{deliveryFee:");
        stringBuilder.append(realmGet$deliveryFee());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{lineItems:");
        stringBuilder.append("RealmList<LineItem>[").append(realmGet$lineItems().size()).append("]");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedShippingOption:");
        stringBuilder.append(realmGet$selectedShippingOption() != null ? "ShippingOption" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{totalDiscount:");
        stringBuilder.append(realmGet$totalDiscount());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{selectedDeliverySlotID:");
        // The nullable Long prints its value, or the text null when unset.
        stringBuilder.append(realmGet$selectedDeliverySlotID() != null ? realmGet$selectedDeliverySlotID() : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{legal:");
        stringBuilder.append(realmGet$legal() != null ? "Legal" : "null");
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{ageVerificationRequired:");
        stringBuilder.append(realmGet$ageVerificationRequired());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasTobacco:");
        stringBuilder.append(realmGet$hasTobacco());
        stringBuilder.append("}");
        stringBuilder.append(",");
        stringBuilder.append("{hasNonTobacco:");
        stringBuilder.append(realmGet$hasNonTobacco());
        stringBuilder.append("}");
        stringBuilder.append("]");
        return stringBuilder.toString();
    }

    @Override
    public ProxyState<?> realmGet$proxyState() {
        // Gives the persistence layer access to this proxy's Realm, row and construction state.
        return proxyState;
    }

    @Override
    public int hashCode() {
        String realmName = proxyState.getRealm$realm().getPath();
        String tableName = proxyState.getRow$realm().getTable().getName();
        long rowIndex = proxyState.getRow$realm().getIndex();

        int result = 17;
        result = 31 * result + ((realmName != null) ? realmName.hashCode() : 0);
        result = 31 * result + ((tableName != null) ? tableName.hashCode() : 0);
        // Folds the 64-bit index into an int by XOR with its upper half. For example, rowIndex 5
        // contributes 5, since its upper 32 bits are zero.
        result = 31 * result + (int) (rowIndex ^ (rowIndex >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass means a plain Cart is never equal to a proxy, even if its field
        // values match.
        if (o == null || getClass() != o.getClass()) return false;

        com_rennolix_model_CartRealmProxy aCart = (com_rennolix_model_CartRealmProxy)o;

        String path = proxyState.getRealm$realm().getPath();
        String otherPath = aCart.proxyState.getRealm$realm().getPath();
        if (path != null ? !path.equals(otherPath) : otherPath != null) return false;

        String tableName = proxyState.getRow$realm().getTable().getName();
        String otherTableName = aCart.proxyState.getRow$realm().getTable().getName();
        if (tableName != null ? !tableName.equals(otherTableName) : otherTableName != null) return false;

        if (proxyState.getRow$realm().getIndex() != aCart.proxyState.getRow$realm().getIndex()) return false;

        return true;
    }

}
