/*
 * One payment card as Gson maps it from the capitalised JSON keys. It is used both for the card
 * list and for an added card's reply. It is also turned back into JSON to pass a card between
 * fragments. The expiry fields and IsDefault are boxed, so missing keys stay null and
 * Boolean.TRUE.equals is needed to test the flag.
 */
package com.caltelin.driverapp.profile.models;

import com.google.gson.annotations.SerializedName;

public class PaymentCardsResponse {

    @SerializedName("Id") private String id;
    @SerializedName("NameOnCard") private String nameOnCard;
    @SerializedName("CardType") private String cardType;
    @SerializedName("LastFour") private String lastFour;
    @SerializedName("ExpiryMonth") private Integer expiryMonth;
    @SerializedName("ExpiryYear") private Integer expiryYear;
    @SerializedName("IsDefault") private Boolean isDefault;

    public String getId() {
        return id;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public String getCardType() {
        return cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public Integer getExpiryMonth() {
        return expiryMonth;
    }

    public Integer getExpiryYear() {
        return expiryYear;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }
}
