/*
 * Autocomplete reply; predictions is null when the JSON lacks the array.
 */
package com.caltelin.driverapp.common.models.locationparsing;

import java.util.ArrayList;

public class GoogleAddressPredictions {

    public String status;
    public ArrayList<AddressPredictions> predictions;
}
