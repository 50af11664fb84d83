/*
 * Declares the accessor pairs for a stored order. It covers the order's line and item lists, its
 * delivery location and address, money totals and a refund amount, and a set of timestamps. It
 * also covers status and ETA display text, driver details, shipping and rating fields. Each getter
 * has a matching setter of the same type. Linked model types come from the com.rennolix.model
 * packages, and lists use the Realm library's RealmList.
 */
package io.realm;

import com.rennolix.model.LineItem;
import com.rennolix.model.LocationCoordinate;
import com.rennolix.model.OrderFailedStatusInfo;
import com.rennolix.model.OrderItem;
import com.rennolix.model.order.TrackingState;

import java.util.Date;

public interface com_rennolix_model_OrderRealmProxyInterface {
    /**
     * The two list-valued fields use RealmList, the Realm library's list type for linked objects,
     * rather than java.util.List.
     */
    public RealmList<OrderItem> realmGet$orderItems();
    public void realmSet$orderItems(RealmList<OrderItem> value);
    public RealmList<LineItem> realmGet$lineItems();
    public void realmSet$lineItems(RealmList<LineItem> value);
    /**
     * This is a single linked LocationCoordinate object rather than a list.
     */
    public LocationCoordinate realmGet$deliveryCoordinates();
    public void realmSet$deliveryCoordinates(LocationCoordinate value);
    public String realmGet$id();
    public void realmSet$id(String value);
    public String realmGet$orderNumber();
    public void realmSet$orderNumber(String value);
    public String realmGet$storeID();
    public void realmSet$storeID(String value);
    public String realmGet$deliveryZipCode();
    public void realmSet$deliveryZipCode(String value);
    /**
     * total and tip are boxed Double, so callers can store or read null for them. refundedAmount,
     * further down, is a primitive double and cannot be null.
     */
    public Double realmGet$total();
    public void realmSet$total(Double value);
    public Double realmGet$tip();
    public void realmSet$tip(Double value);
    public String realmGet$currentETAID();
    public void realmSet$currentETAID(String value);
    /**
     * Tracking state is kept as a TrackingState object, while currentStatus and
     * lastViewedOrderStatus are plain ints.
     */
    public TrackingState realmGet$trackingState();
    public void realmSet$trackingState(TrackingState value);
    public String realmGet$giftRecipientName();
    public void realmSet$giftRecipientName(String value);
    public String realmGet$giftMessage();
    public void realmSet$giftMessage(String value);
    /**
     * Failure details are held as one linked OrderFailedStatusInfo object.
     */
    public OrderFailedStatusInfo realmGet$failureInfo();
    public void realmSet$failureInfo(OrderFailedStatusInfo value);
    public String realmGet$rangeText();
    public void realmSet$rangeText(String value);
    /**
     * This status is a primitive int, so it always has a numeric value and never null.
     */
    public int realmGet$currentStatus();
    public void realmSet$currentStatus(int value);
    public String realmGet$etaProgressHeader();
    public void realmSet$etaProgressHeader(String value);
    public String realmGet$etaProgressSubheader();
    public void realmSet$etaProgressSubheader(String value);
    /**
     * Times are java.util.Date values. They are boxed references, so any of them may be null.
     */
    public Date realmGet$currentETA();
    public void realmSet$currentETA(Date value);
    public String realmGet$etaDisplayText();
    public void realmSet$etaDisplayText(String value);
    public Date realmGet$timeConfirmed();
    public void realmSet$timeConfirmed(Date value);
    public Date realmGet$timePickedUp();
    public void realmSet$timePickedUp(Date value);
    public Date realmGet$timeEnRoute();
    public void realmSet$timeEnRoute(Date value);
    public Date realmGet$timeDelivered();
    public void realmSet$timeDelivered(Date value);
    public String realmGet$etaStatusText();
    public void realmSet$etaStatusText(String value);
    /**
     * needsRating is a primitive boolean. The rating next to it is a boxed Integer, so an order
     * can show that it needs a rating while rating itself is still null.
     */
    public boolean realmGet$needsRating();
    public void realmSet$needsRating(boolean value);
    public Integer realmGet$rating();
    public void realmSet$rating(Integer value);
    public String realmGet$driverAvatarURL();
    public void realmSet$driverAvatarURL(String value);
    public String realmGet$driverFirstName();
    public void realmSet$driverFirstName(String value);
    /**
     * The driver's rating is a boxed Double, so it may be null, unlike the primitive double
     * refundedAmount.
     */
    public Double realmGet$driverRating();
    public void realmSet$driverRating(Double value);
    public String realmGet$driverPhoneNumber();
    public void realmSet$driverPhoneNumber(String value);
    public String realmGet$driverSubtitle();
    public void realmSet$driverSubtitle(String value);
    /**
     * The shipping flag sits beside a tracking-link string. Both are independent fields here, and
     * nothing in this interface ties one to the other.
     */
    public boolean realmGet$isShipping();
    public void realmSet$isShipping(boolean value);
    public String realmGet$shippingTrackingURL();
    public void realmSet$shippingTrackingURL(String value);
    /**
     * The last viewed status is a primitive int, like currentStatus, so the two can be compared
     * numerically.
     */
    public int realmGet$lastViewedOrderStatus();
    public void realmSet$lastViewedOrderStatus(int value);
    public Date realmGet$timeOrdered();
    public void realmSet$timeOrdered(Date value);
    public Date realmGet$timeScheduled();
    public void realmSet$timeScheduled(Date value);
    public String realmGet$deliveryAddress();
    public void realmSet$deliveryAddress(String value);
    public String realmGet$deliveryCity();
    public void realmSet$deliveryCity(String value);
    public String realmGet$deliveryState();
    public void realmSet$deliveryState(String value);
    public String realmGet$deliveryNotes();
    public void realmSet$deliveryNotes(String value);
    public String realmGet$paymentSourceBrand();
    public void realmSet$paymentSourceBrand(String value);
    public String realmGet$paymentSourceLast4();
    public void realmSet$paymentSourceLast4(String value);
    /**
     * This is a primitive double, so it cannot be null. The boxed total and tip can be null.
     */
    public double realmGet$refundedAmount();
    public void realmSet$refundedAmount(double value);
}
