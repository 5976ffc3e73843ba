package com.netease.godlikeshare;

//AUTO-GENERATED FILE.



public final class R {
  public static final class string {
    public static final int app_name=0x7f0c0000;
  }
  private R(){}
}
