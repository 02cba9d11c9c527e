// Stand-in for the device identifier SDK's supplier of OAID, VAID and AAID.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
