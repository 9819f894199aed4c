/*
 * Holds public int arrays of attribute resource ids, each forming one group of attributes. An
 * attribute's position in its array is the index used to read it back, so reordering an array
 * changes which value each index returns.
 */
package com.eldetor.pro.mms;

public final class Styleables {
  /**
   * Every array lists its ids in ascending order, which obtainStyledAttributes requires of an
   * attribute array. Any new id must therefore be inserted in order, not appended at the end.
   */
  public static final int[] attrIdsEighteenth = {16842927, 16843125, 16843126, 16843362, 16843436, 16843437, 2130772049, 2130772050, 2130772051, 2130772052};
  public static final int[] attrIdsEighth = {2130772077};
  public static final int[] attrIdsEleventh = {2130772078, 2130772079, 2130772080, 2130772081, 2130772082, 2130772083, 2130772084, 2130772085, 2130772086, 2130772087, 2130772088, 2130772089, 2130772090, 2130772091, 2130772092};
  public static final int[] attrIdsFifteenth = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 16843829};
  public static final int[] attrIdsFirst = {2130772005, 2130772006, 2130772007, 2130772008, 2130772009, 2130772010, 2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016, 2130772017, 2130772018, 2130772019, 2130772020, 2130772021, 2130772022, 2130772023};
  public static final int[] attrIdsFourteenth = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130772045, 2130772046, 2130772047, 2130772048};
  public static final int[] attrIdsNineteenth = {2130772039, 2130772040, 2130772041, 2130772042, 2130772043, 2130772044};
  public static final int[] attrIdsNinth = {2130772105, 2130772106, 2130772107, 2130772108};
  /**
   * attrIdsNone has zero length and stands for a group with no attributes.
   */
  public static final int[] attrIdsNone = new int[0];
  public static final int[] attrIdsSecond = {16842931};
  public static final int[] attrIdsSeventeenth = {16843039, 16843296, 16843364, 2130772058, 2130772059};
  public static final int[] attrIdsSeventh = {2130772074, 2130772075};
  public static final int[] attrIdsSixteenth = {2130772093, 2130772094, 2130772095, 2130772096, 2130772097, 2130772098, 2130772099, 2130772100, 2130772101, 2130772102, 2130772103, 2130772104};
  /**
   * Ids may appear in more than one array: every id here is also in attrIdsFirst, and
   * attrIdsThirteenth shares five ids with attrIdsFourteenth.
   */
  public static final int[] attrIdsSixth = {2130772006, 2130772010, 2130772011, 2130772015, 2130772017};
  public static final int[] attrIdsTenth = {2130772109, 2130772110, 2130772111};
  public static final int[] attrIdsThird = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974};
  public static final int[] attrIdsThirteenth = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
  public static final int[] attrIdsTwelfth = {2130772014, 2130772053, 2130772054};
  public static final int[] attrIdsTwentieth = {16842970, 2130772024, 2130772025};
  public static final int[] attrIdsFourth = {16843071};
}
