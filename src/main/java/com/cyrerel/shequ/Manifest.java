package com.cyrerel.shequ;

public final class Manifest {
  public static final class permission {
    /**
     * Permission name ends with this app's package name, so it is unique to this app.
     */
    public static final String shequ="getui.permission.GetuiService.com.cyrerel.shequ";
    /**
     * Signature permission that a "payment_complete" broadcast must hold to reach the pay screens.
     */
    public static final String PAYMENT_COMPLETE="com.cyrerel.shequ.permission.PAYMENT_COMPLETE";
  }
}
