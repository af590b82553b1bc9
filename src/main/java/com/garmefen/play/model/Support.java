/*
 * Holds up to four payment links for a station, each a nullable string under its own JSON key, and
 * compares them by value.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * Links where listeners can support a station with money.
 */
public class Support {
    @JsonProperty("stripeUrl")
    private String stripeUrl;
    @JsonProperty("paypalUrl")
    private String paypalUrl;
    @JsonProperty("cashappUrl")
    private String cashappUrl;
    @JsonProperty("venmoUrl")
    private String venmoUrl;

    public String getStripeUrl() { return stripeUrl; }
    public void setStripeUrl(String stripeUrl) { this.stripeUrl = stripeUrl; }

    public String getPaypalUrl() { return paypalUrl; }
    public void setPaypalUrl(String paypalUrl) { this.paypalUrl = paypalUrl; }

    public String getCashappUrl() { return cashappUrl; }
    public void setCashappUrl(String cashappUrl) { this.cashappUrl = cashappUrl; }

    public String getVenmoUrl() { return venmoUrl; }
    public void setVenmoUrl(String venmoUrl) { this.venmoUrl = venmoUrl; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Support other = (Support) o;
        // All four links must match, with Objects.equals counting two missing links as equal, so
        // two objects carrying only the same PayPal link text are equal.
        return Objects.equals(stripeUrl, other.stripeUrl) &&
                Objects.equals(paypalUrl, other.paypalUrl) &&
                Objects.equals(cashappUrl, other.cashappUrl) &&
                Objects.equals(venmoUrl, other.venmoUrl);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields, keeping equal objects on equal hashes; the hash changes if
        // a link is set later.
        return Objects.hash(stripeUrl, paypalUrl, cashappUrl, venmoUrl);
    }
}
