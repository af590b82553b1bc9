package androidx.cardview;

public final class R {
  private R() {
  }

  public static final class attr {
    /**
     * Background color for CardView.
     */
    public static final int cardBackgroundColor = 0x7f0400b4;

    /**
     * Corner radius for CardView.
     */
    public static final int cardCornerRadius = 0x7f0400b5;

    /**
     * Elevation for CardView.
     */
    public static final int cardElevation = 0x7f0400b6;

    /**
     * Base theme for {@link CardView}.
     */
    public static final int cardViewStyle = 0x7f0400bb;

    /**
     * Maximum Elevation for CardView.
     */
    public static final int cardMaxElevation = 0x7f0400b8;

    public static final int cardPreventCornerOverlap = 0x7f0400b9;

    public static final int cardUseCompatPadding = 0x7f0400ba;

    /**
     * Sets all 4 sides of the child padding.
     */
    public static final int contentPadding = 0x7f0401b1;

    /**
     * Sets bottom side of the child padding.
     *
     * @see #contentPadding
     */
    public static final int contentPaddingBottom = 0x7f0401b2;

    /**
     * Sets left side of the child padding.
     *
     * @see #contentPadding
     */
    public static final int contentPaddingLeft = 0x7f0401b4;

    /**
     * Sets right side of the child padding.
     *
     * @see #contentPadding
     */
    public static final int contentPaddingRight = 0x7f0401b5;

    /**
     * Sets top side of the child padding.
     *
     * @see #contentPadding
     */
    public static final int contentPaddingTop = 0x7f0401b7;

    private attr() {
    }
  }

  public static final class color {
    public static final int cardview_dark_background = 0x7f060032;

    public static final int cardview_light_background = 0x7f060033;

    public static final int cardview_shadow_end_color = 0x7f060034;

    public static final int cardview_shadow_start_color = 0x7f060035;

    private color() {
    }
  }

  public static final class dimen {
    public static final int cardview_compat_inset_shadow = 0x7f070062;

    /**
     * Default CardView elevation.
     */
    public static final int cardview_default_elevation = 0x7f070063;

    /**
     * Default CardView corner radius.
     */
    public static final int cardview_default_radius = 0x7f070064;

    private dimen() {
    }
  }

  public static final class style {
    /**
     * Base theme values for {@link CardView}.
     */
    public static final int Base_CardView = 0x7f140013;

    /**
     * Default theme for {@link CardView}.
     */
    public static final int CardView = 0x7f140126;

    /**
     * Default CardView theme for dark backgrounds.
     */
    public static final int CardView_Dark = 0x7f140127;

    /**
     * Default CardView theme for light backgrounds.
     */
    public static final int CardView_Light = 0x7f140128;

    private style() {
    }
  }

  /**
   * Attributes that can be used with a CardView.
   *
   * @attr ref android.R.styleable#View_minWidth
   * @attr ref android.R.styleable#View_minHeight
   * @attr ref androidx.cardview.R.styleable#CardView_cardBackgroundColor
   * @attr ref androidx.cardview.R.styleable#CardView_cardCornerRadius
   * @attr ref androidx.cardview.R.styleable#CardView_cardElevation
   * @attr ref androidx.cardview.R.styleable#CardView_cardMaxElevation
   * @attr ref androidx.cardview.R.styleable#CardView_cardUseCompatPadding
   * @attr ref androidx.cardview.R.styleable#CardView_cardPreventCornerOverlap
   * @attr ref androidx.cardview.R.styleable#CardView_contentPadding
   * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingLeft
   * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingTop
   * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingRight
   * @attr ref androidx.cardview.R.styleable#CardView_contentPaddingBottom
   */
  public static final class styleable {
    /**
     * The minimum width the view is allowed to be.
     *
     * @attr name android:minWidth
     */
    public static final int CardView_android_minWidth = 0x00000000;

    /**
     * The minimum height the view is allowed to be.
     *
     * @attr name android:minHeight
     */
    public static final int CardView_android_minHeight = 0x00000001;

    /**
     * Background color for CardView.
     *
     * @attr name androidx.cardview:cardBackgroundColor
     */
    public static final int CardView_cardBackgroundColor = 0x00000002;

    /**
     * Corner radius for CardView.
     *
     * @attr name androidx.cardview:cardCornerRadius
     */
    public static final int CardView_cardCornerRadius = 0x00000003;

    /**
     * Elevation for CardView.
     *
     * @attr name androidx.cardview:cardElevation
     */
    public static final int CardView_cardElevation = 0x00000004;

    /**
     * Maximum Elevation for CardView.
     *
     * @attr name androidx.cardview:cardMaxElevation
     */
    public static final int CardView_cardMaxElevation = 0x00000005;

    /**
     * @attr name androidx.cardview:cardPreventCornerOverlap
     */
    public static final int CardView_cardPreventCornerOverlap = 0x00000006;

    /**
     * @attr name androidx.cardview:cardUseCompatPadding
     */
    public static final int CardView_cardUseCompatPadding = 0x00000007;

    /**
     * Sets all 4 sides of the child padding.
     *
     * @attr name androidx.cardview:contentPadding
     */
    public static final int CardView_contentPadding = 0x00000008;

    /**
     * Sets bottom side of the child padding.
     *
     * @attr name androidx.cardview:contentPaddingBottom
     */
    public static final int CardView_contentPaddingBottom = 0x00000009;

    /**
     * Sets left side of the child padding.
     *
     * @attr name androidx.cardview:contentPaddingLeft
     */
    public static final int CardView_contentPaddingLeft = 0x0000000a;

    /**
     * Sets right side of the child padding.
     *
     * @attr name androidx.cardview:contentPaddingRight
     */
    public static final int CardView_contentPaddingRight = 0x0000000b;

    /**
     * Sets top side of the child padding.
     *
     * @attr name androidx.cardview:contentPaddingTop
     */
    public static final int CardView_contentPaddingTop = 0x0000000c;

    private styleable() {
    }

    public static final int[] CardView = new int[]{
        0x0101013f,
        0x01010140,
        androidx.cardview.R.attr.cardBackgroundColor,
        androidx.cardview.R.attr.cardCornerRadius,
        androidx.cardview.R.attr.cardElevation,
        androidx.cardview.R.attr.cardMaxElevation,
        androidx.cardview.R.attr.cardPreventCornerOverlap,
        androidx.cardview.R.attr.cardUseCompatPadding,
        androidx.cardview.R.attr.contentPadding,
        androidx.cardview.R.attr.contentPaddingBottom,
        androidx.cardview.R.attr.contentPaddingLeft,
        androidx.cardview.R.attr.contentPaddingRight,
        androidx.cardview.R.attr.contentPaddingTop};
  }
}
