// Stand-in for the MSA OAID library's IIdentifierListener (vendor SDK aar, not served by any registry).
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    /**
     * Result of the three-argument MdidSdkHelper.InitSdk.
     */
    void OnSupport(boolean isSupport, IdSupplier supplier);

    /**
     * Result of the six-argument MdidSdkHelper.InitSdk.
     */
    void onSupport(IdSupplier supplier);
}
