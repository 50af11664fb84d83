/*
 * Accessor contract for an OrderFailedStatusInfo proxy: getter and setter pairs for four strings
 * (title, failureDescription, eventID, state) and two booleans, hasBeenShown and hasBeenExhausted.
 */
package io.realm;

public interface com_rennolix_model_OrderFailedStatusInfoRealmProxyInterface {
    public String realmGet$title();
    public void realmSet$title(String value);
    public String realmGet$failureDescription();
    public void realmSet$failureDescription(String value);
    public String realmGet$eventID();
    public void realmSet$eventID(String value);
    public String realmGet$state();
    public void realmSet$state(String value);
    public boolean realmGet$hasBeenShown();
    public void realmSet$hasBeenShown(boolean value);
    public boolean realmGet$hasBeenExhausted();
    public void realmSet$hasBeenExhausted(boolean value);
}
