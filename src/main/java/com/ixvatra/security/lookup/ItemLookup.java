/*
 * Looks up the RiskItem that matches a given string.
 */
package com.ixvatra.security.lookup;

import com.ixvatra.security.model.RiskItem;

public interface ItemLookup {
    public RiskItem find(String literal);

}
