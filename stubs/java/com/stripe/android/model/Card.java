/* Stand-in for the Stripe Android SDK (com.stripe.android): its token call needs the Stripe API server,
 * which cannot be had here. Billing is not rebuilt: a card token is made locally and nothing is charged. */
package com.stripe.android.model;

public class Card {
    private final String number;
    private final Integer expMonth, expYear;
    private final String cvc;
    private String addressZip;

    /** The number may hold spaces or dashes; they are dropped. A two-digit year means 20xx. */
    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        this.number = number == null ? null : number.replaceAll("[^0-9]", "");
        this.expMonth = expMonth;
        this.expYear = expYear != null && expYear < 100 ? 2000 + expYear : expYear;
        this.cvc = cvc;
    }

    public String getNumber() {
        return number;
    }

    public Integer getExpMonth() {
        return expMonth;
    }

    public Integer getExpYear() {
        return expYear;
    }

    public String getCVC() {
        return cvc;
    }

    public void setAddressZip(String addressZip) {
        this.addressZip = addressZip;
    }

    public String getLast4() {
        return number == null || number.length() < 4 ? null : number.substring(number.length() - 4);
    }

    /** From the number's leading digits. */
    public String getBrand() {
        String n = number == null ? "" : number;
        if (n.startsWith("4")) return "Visa";
        if (n.matches("^(5[1-5]|2(22[1-9]|2[3-9]\\d|[3-6]\\d\\d|7[01]\\d|720)).*")) return "MasterCard";
        if (n.matches("^3[47].*")) return "American Express";
        if (n.matches("^(6011|65|64[4-9]).*")) return "Discover";
        if (n.startsWith("35")) return "JCB";
        if (n.matches("^(30[0-5]|36|38).*")) return "Diners Club";
        return "Unknown";
    }
}
