/*
 * Carries the listener's profile between JSON and the app as plain fields with getters and
 * setters, each under the JSON key of its own name. No field has a default and none is checked, so
 * any of them is null until set or read from JSON; the class has no equals, so two profiles
 * compare by identity.
 */
package com.garmefen.play.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

/**
 * The listener's profile: identity, purchase and device details.
 */
public class UserProfile {
    @JsonProperty("id")
    private String id;
    @JsonProperty("country")
    private String country;
    @JsonProperty("advertisingIdentifier")
    private String advertisingIdentifier;
    @JsonProperty("purchaseReceiptId")
    private String purchaseReceiptId;
    /**
     * A Date, so Jackson converts it on the way in and out, and the text or number form on the
     * wire follows the ObjectMapper's date settings.
     */
    @JsonProperty("purchaseExpirationDate")
    private Date purchaseExpirationDate;
    @JsonProperty("phoneCarrier")
    private String phoneCarrier;
    @JsonProperty("appsFlyerDeviceId")
    private String appsFlyerDeviceId;
    @JsonProperty("androidPurchaseToken")
    private String androidPurchaseToken;
    @JsonProperty("subscriptionCurrency")
    private String subscriptionCurrency;
    /**
     * Kept as a String, so the price keeps whatever text form it arrives in; nothing here parses
     * it into a number, and its currency lives in the separate subscriptionCurrency field.
     */
    @JsonProperty("subscriptionPrice")
    private String subscriptionPrice;
    /**
     * Like every field here, it is set through a plain setter with no format check, so the value
     * is stored exactly as given.
     */
    @JsonProperty("phoneNumber")
    private String phoneNumber;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }

    public String getCountry() { return country; }
    public void setCountry(String country) { this.country = country; }

    public String getAdvertisingIdentifier() { return advertisingIdentifier; }
    public void setAdvertisingIdentifier(String advertisingIdentifier) { this.advertisingIdentifier = advertisingIdentifier; }

    public String getPurchaseReceiptId() { return purchaseReceiptId; }
    public void setPurchaseReceiptId(String purchaseReceiptId) { this.purchaseReceiptId = purchaseReceiptId; }

    public Date getPurchaseExpirationDate() { return purchaseExpirationDate; }
    public void setPurchaseExpirationDate(Date purchaseExpirationDate) { this.purchaseExpirationDate = purchaseExpirationDate; }

    public String getPhoneCarrier() { return phoneCarrier; }
    public void setPhoneCarrier(String phoneCarrier) { this.phoneCarrier = phoneCarrier; }

    public String getAppsFlyerDeviceId() { return appsFlyerDeviceId; }
    public void setAppsFlyerDeviceId(String appsFlyerDeviceId) { this.appsFlyerDeviceId = appsFlyerDeviceId; }

    public String getAndroidPurchaseToken() { return androidPurchaseToken; }
    public void setAndroidPurchaseToken(String androidPurchaseToken) { this.androidPurchaseToken = androidPurchaseToken; }

    public String getSubscriptionCurrency() { return subscriptionCurrency; }
    public void setSubscriptionCurrency(String subscriptionCurrency) { this.subscriptionCurrency = subscriptionCurrency; }

    public String getSubscriptionPrice() { return subscriptionPrice; }
    public void setSubscriptionPrice(String subscriptionPrice) { this.subscriptionPrice = subscriptionPrice; }

    public String getPhoneNumber() { return phoneNumber; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
}
