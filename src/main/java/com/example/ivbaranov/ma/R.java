package com.example.ivbaranov.ma;

public final class R {
  private R() {
  }

  public static final class attr {
    public static final int mli_border = 2130968852;
    public static final int mli_border_color = 2130968853;
    public static final int mli_border_size = 2130968854;
    public static final int mli_initials = 2130968855;
    public static final int mli_initials_number = 2130968856;
    public static final int mli_letter = 2130968857;
    public static final int mli_letter_color = 2130968858;
    public static final int mli_letter_size = 2130968859;
    public static final int mli_letters_number = 2130968860;
    public static final int mli_round_rect_rx = 2130968861;
    public static final int mli_round_rect_ry = 2130968862;
    public static final int mli_shape_color = 2130968863;
    public static final int mli_shape_type = 2130968864;

    private attr() {
    }
  }

  public static final class styleable {
    public static final int[] MaterialLetterIcon  = {
     2130968852, 2130968853, 2130968854, 2130968855, 2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864 };
    public static final int MaterialLetterIcon_mli_border = 0;
    public static final int MaterialLetterIcon_mli_border_color = 1;
    public static final int MaterialLetterIcon_mli_border_size = 2;
    public static final int MaterialLetterIcon_mli_initials = 3;
    public static final int MaterialLetterIcon_mli_initials_number = 4;
    public static final int MaterialLetterIcon_mli_letter = 5;
    public static final int MaterialLetterIcon_mli_letter_color = 6;
    public static final int MaterialLetterIcon_mli_letter_size = 7;
    public static final int MaterialLetterIcon_mli_letters_number = 8;
    public static final int MaterialLetterIcon_mli_round_rect_rx = 9;
    public static final int MaterialLetterIcon_mli_round_rect_ry = 10;
    public static final int MaterialLetterIcon_mli_shape_color = 11;
    public static final int MaterialLetterIcon_mli_shape_type = 12;

    private styleable() {
    }
  }

  public static final class id {
    public static final int circle = 2131296328;
    public static final int rect = 2131296477;
    public static final int round_rect = 2131296488;
    public static final int triangle = 2131296567;

    private id() {
    }
  }
}
