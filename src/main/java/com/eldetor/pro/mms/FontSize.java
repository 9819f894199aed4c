/*
 * Lists the phone and tablet text sizes. Each constant is tied to a style resource, which callers
 * fetch through getStyleRes.
 */
package com.eldetor.pro.mms;

public enum FontSize {
  PhoneSmall(R.style.FontStyle_PhoneSmall, "PhoneSmall"),
  PhoneSmallIcon(R.style.FontStyle_PhoneSmallIcon, "PhoneSmallIcon"),
  PhoneMedium(R.style.FontStyle_PhoneMedium, "PhoneMedium"),
  PhoneLarge(R.style.FontStyle_PhoneLarge, "PhoneLarge"),
  TabletSmall(R.style.FontStyle_TabletSmall, "TabletSmall"),
  TabletMedium(R.style.FontStyle_TabletMedium, "TabletMedium"),
  TabletLarge(R.style.FontStyle_TabletLarge, "TabletLarge");

  private String label;
  private int styleRes;

  private FontSize(int styleRes2, String label2) {
    this.styleRes = styleRes2;
    this.label = label2;
  }

  /**
   * Returns the style resource for the constant; for example, TabletLarge gives
   * R.style.FontStyle_TabletLarge.
   */
  public final int getStyleRes() {
    return this.styleRes;
  }
}
