/*
 * Holds styleable attribute tables as integer arrays, together with named positions into two of
 * them. A caller passes allIds to obtainStyledAttributes, loops over the returned TypedArray and
 * compares each value from getIndex against these constants. Barrier.init does exactly this with
 * ALL_IDS_TYPE and ALL_IDS_ALLOWS_GONE_WIDGETS. The constants are plain positions, so they stay
 * correct only while each array keeps its present order and length. Inserting or removing a value
 * shifts every later position.
 */
package app.ui.barrier;

/**
 * Holds no state of its own. Each ALL_IDS_ constant addresses allIds and each COMPAT_IDS_ constant
 * addresses compatIds, never the other array.
 */
public final class BarrierAttrs {

  // indices into allIds
  public static final int ALL_IDS_INDEX_0 = 0;
  public static final int ALL_IDS_INDEX_1 = 1;
  public static final int ALL_IDS_INDEX_2 = 2;
  public static final int ALL_IDS_INDEX_3 = 3;
  public static final int ALL_IDS_INDEX_4 = 4;
  /**
   * Position 5 of allIds. When getIndex(i) returns 5, Barrier.init reads the value with
   * getBoolean, using a default of true, and passes it to the solver barrier's
   * setAllowsGoneWidget.
   */
  public static final int ALL_IDS_ALLOWS_GONE_WIDGETS = 5;
  /**
   * Position 6 of allIds. When getIndex(i) returns 6, Barrier.init reads the value with getInt,
   * using a default of 0, and passes it to setType. setType turns type values 5 and 6 into 0 or 1
   * by layout direction; for example, a stored 5 under a right-to-left configuration becomes 1.
   */
  public static final int ALL_IDS_TYPE = 6;
  /**
   * No constant names position 7, so the named positions run from 0 to 6 and then from 8 to 59.
   * The value at position 7 still takes part in obtainStyledAttributes; it just has no name here.
   */
  public static final int ALL_IDS_INDEX_8 = 8;
  public static final int ALL_IDS_INDEX_9 = 9;
  public static final int ALL_IDS_INDEX_10 = 10;
  public static final int ALL_IDS_INDEX_11 = 11;
  public static final int ALL_IDS_INDEX_12 = 12;
  public static final int ALL_IDS_INDEX_13 = 13;
  public static final int ALL_IDS_INDEX_14 = 14;
  public static final int ALL_IDS_INDEX_15 = 15;
  public static final int ALL_IDS_INDEX_16 = 16;
  public static final int ALL_IDS_INDEX_17 = 17;
  public static final int ALL_IDS_INDEX_18 = 18;
  public static final int ALL_IDS_INDEX_19 = 19;
  public static final int ALL_IDS_INDEX_20 = 20;
  public static final int ALL_IDS_INDEX_21 = 21;
  public static final int ALL_IDS_INDEX_22 = 22;
  public static final int ALL_IDS_INDEX_23 = 23;
  public static final int ALL_IDS_INDEX_24 = 24;
  public static final int ALL_IDS_INDEX_25 = 25;
  public static final int ALL_IDS_INDEX_26 = 26;
  public static final int ALL_IDS_INDEX_27 = 27;
  public static final int ALL_IDS_INDEX_28 = 28;
  public static final int ALL_IDS_INDEX_29 = 29;
  public static final int ALL_IDS_INDEX_30 = 30;
  public static final int ALL_IDS_INDEX_31 = 31;
  public static final int ALL_IDS_INDEX_32 = 32;
  public static final int ALL_IDS_INDEX_33 = 33;
  public static final int ALL_IDS_INDEX_34 = 34;
  public static final int ALL_IDS_INDEX_35 = 35;
  public static final int ALL_IDS_INDEX_36 = 36;
  public static final int ALL_IDS_INDEX_37 = 37;
  public static final int ALL_IDS_INDEX_38 = 38;
  public static final int ALL_IDS_INDEX_39 = 39;
  public static final int ALL_IDS_INDEX_40 = 40;
  public static final int ALL_IDS_INDEX_41 = 41;
  public static final int ALL_IDS_INDEX_42 = 42;
  public static final int ALL_IDS_INDEX_43 = 43;
  public static final int ALL_IDS_INDEX_44 = 44;
  public static final int ALL_IDS_INDEX_45 = 45;
  public static final int ALL_IDS_INDEX_46 = 46;
  public static final int ALL_IDS_INDEX_47 = 47;
  public static final int ALL_IDS_INDEX_48 = 48;
  public static final int ALL_IDS_INDEX_49 = 49;
  public static final int ALL_IDS_INDEX_50 = 50;
  public static final int ALL_IDS_INDEX_51 = 51;
  public static final int ALL_IDS_INDEX_52 = 52;
  public static final int ALL_IDS_INDEX_53 = 53;
  public static final int ALL_IDS_INDEX_54 = 54;
  public static final int ALL_IDS_INDEX_55 = 55;
  public static final int ALL_IDS_INDEX_56 = 56;
  public static final int ALL_IDS_INDEX_57 = 57;
  public static final int ALL_IDS_INDEX_58 = 58;
  /**
   * 59 is the last position, matching the 60 values of allIds.
   */
  public static final int ALL_IDS_INDEX_59 = 59;

  // indices into compatIds
  public static final int COMPAT_IDS_INDEX_0 = 0;
  /**
   * Positions into compatIds, which holds 80 values in a different arrangement from allIds, so the
   * same number means a different attribute in each array. For example, the value at allIds
   * position 5 sits at compatIds position 27.
   */
  public static final int COMPAT_IDS_INDEX_1 = 1;
  public static final int COMPAT_IDS_INDEX_2 = 2;
  public static final int COMPAT_IDS_INDEX_3 = 3;
  public static final int COMPAT_IDS_INDEX_4 = 4;
  public static final int COMPAT_IDS_INDEX_5 = 5;
  public static final int COMPAT_IDS_INDEX_6 = 6;
  public static final int COMPAT_IDS_INDEX_7 = 7;
  public static final int COMPAT_IDS_INDEX_8 = 8;
  /**
   * Positions 9 to 12 have no named constant; the numbering jumps from 8 to 13.
   */
  public static final int COMPAT_IDS_INDEX_13 = 13;
  public static final int COMPAT_IDS_INDEX_14 = 14;
  public static final int COMPAT_IDS_INDEX_15 = 15;
  public static final int COMPAT_IDS_INDEX_16 = 16;
  public static final int COMPAT_IDS_INDEX_17 = 17;
  public static final int COMPAT_IDS_INDEX_18 = 18;
  public static final int COMPAT_IDS_INDEX_19 = 19;
  public static final int COMPAT_IDS_INDEX_20 = 20;
  public static final int COMPAT_IDS_INDEX_21 = 21;
  public static final int COMPAT_IDS_INDEX_22 = 22;
  public static final int COMPAT_IDS_INDEX_23 = 23;
  public static final int COMPAT_IDS_INDEX_24 = 24;
  public static final int COMPAT_IDS_INDEX_25 = 25;
  public static final int COMPAT_IDS_INDEX_26 = 26;
  public static final int COMPAT_IDS_INDEX_27 = 27;
  public static final int COMPAT_IDS_INDEX_28 = 28;
  public static final int COMPAT_IDS_INDEX_29 = 29;
  public static final int COMPAT_IDS_INDEX_30 = 30;
  /**
   * Positions 31 and 32 are likewise unnamed.
   */
  public static final int COMPAT_IDS_INDEX_33 = 33;
  public static final int COMPAT_IDS_INDEX_34 = 34;
  public static final int COMPAT_IDS_INDEX_35 = 35;
  public static final int COMPAT_IDS_INDEX_36 = 36;
  public static final int COMPAT_IDS_INDEX_37 = 37;
  public static final int COMPAT_IDS_INDEX_38 = 38;
  public static final int COMPAT_IDS_INDEX_39 = 39;
  public static final int COMPAT_IDS_INDEX_40 = 40;
  public static final int COMPAT_IDS_INDEX_41 = 41;
  public static final int COMPAT_IDS_INDEX_42 = 42;
  public static final int COMPAT_IDS_INDEX_43 = 43;
  public static final int COMPAT_IDS_INDEX_44 = 44;
  public static final int COMPAT_IDS_INDEX_45 = 45;
  public static final int COMPAT_IDS_INDEX_46 = 46;
  public static final int COMPAT_IDS_INDEX_47 = 47;
  public static final int COMPAT_IDS_INDEX_48 = 48;
  public static final int COMPAT_IDS_INDEX_49 = 49;
  public static final int COMPAT_IDS_INDEX_50 = 50;
  public static final int COMPAT_IDS_INDEX_51 = 51;
  public static final int COMPAT_IDS_INDEX_52 = 52;
  public static final int COMPAT_IDS_INDEX_53 = 53;
  public static final int COMPAT_IDS_INDEX_54 = 54;
  public static final int COMPAT_IDS_INDEX_55 = 55;
  public static final int COMPAT_IDS_INDEX_56 = 56;
  public static final int COMPAT_IDS_INDEX_57 = 57;
  public static final int COMPAT_IDS_INDEX_58 = 58;
  public static final int COMPAT_IDS_INDEX_59 = 59;
  public static final int COMPAT_IDS_INDEX_60 = 60;
  public static final int COMPAT_IDS_INDEX_61 = 61;
  public static final int COMPAT_IDS_INDEX_62 = 62;
  public static final int COMPAT_IDS_INDEX_63 = 63;
  public static final int COMPAT_IDS_INDEX_64 = 64;
  public static final int COMPAT_IDS_INDEX_65 = 65;
  public static final int COMPAT_IDS_INDEX_66 = 66;
  public static final int COMPAT_IDS_INDEX_67 = 67;
  public static final int COMPAT_IDS_INDEX_68 = 68;
  public static final int COMPAT_IDS_INDEX_69 = 69;
  public static final int COMPAT_IDS_INDEX_70 = 70;
  public static final int COMPAT_IDS_INDEX_71 = 71;
  public static final int COMPAT_IDS_INDEX_72 = 72;
  public static final int COMPAT_IDS_INDEX_73 = 73;
  public static final int COMPAT_IDS_INDEX_74 = 74;
  public static final int COMPAT_IDS_INDEX_75 = 75;
  public static final int COMPAT_IDS_INDEX_76 = 76;
  public static final int COMPAT_IDS_INDEX_77 = 77;
  public static final int COMPAT_IDS_INDEX_78 = 78;
  /**
   * 79 is the last position, matching the 80 values in compatIds.
   */
  public static final int COMPAT_IDS_INDEX_79 = 79;

  /**
   * Sixty values in ascending order, addressed by the ALL_IDS_ constants. Inserting a value
   * anywhere but the end changes the meaning of every constant from that point on.
   */
  public static final int allIds[] = {
      16842948, 16843039, 16843040, 16843071, 16843072, 2130903095, 2130903096, 2130903110, 2130903129,
      2130903130, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200,
      2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207, 2130903208,
      2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215, 2130903216,
      2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224,
      2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231, 2130903232,
      2130903233, 2130903234, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240, 2130903241,
      2130903242, 2130903243, 2130903246
  };
  /**
   * Eighty values in ascending order, addressed by the COMPAT_IDS_ constants. It shares many
   * values with allIds but has extra ones placed among them, which is why the two sets of
   * positions differ.
   */
  public static final int compatIds[] = {
      16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
      16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
      16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130903095, 2130903096,
      2130903110, 2130903130, 2130903194, 2130903195, 2130903196, 2130903197, 2130903198, 2130903199,
      2130903200, 2130903201, 2130903202, 2130903203, 2130903204, 2130903205, 2130903206, 2130903207,
      2130903208, 2130903209, 2130903210, 2130903211, 2130903212, 2130903213, 2130903214, 2130903215,
      2130903216, 2130903217, 2130903218, 2130903219, 2130903220, 2130903221, 2130903222, 2130903223,
      2130903224, 2130903225, 2130903226, 2130903227, 2130903228, 2130903229, 2130903230, 2130903231,
      2130903232, 2130903233, 2130903234, 2130903236, 2130903237, 2130903238, 2130903239, 2130903240,
      2130903241, 2130903242, 2130903243
  };
  /**
   * One value, the same as position 0 of allIds and of compatIds. Reading it with
   * obtainStyledAttributes gives a TypedArray whose only index is 0, and no named constant covers
   * it.
   */
  public static final int singleIds[] = {
      16842948
  };
  /**
   * Two values found in neither allIds nor compatIds. Their positions are 0 and 1, and no constant
   * in this class names them.
   */
  public static final int pairIds[] = {
      2130903131, 2130903159
  };
}
