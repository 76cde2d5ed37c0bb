// Stand-in for the MSA OAID library's IdSupplier (vendor SDK aar, not served by any registry).
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    boolean isSupported();

    boolean isLimited();
}
