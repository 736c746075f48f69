package ru.fenvalin.pf;

public final class R {
  private R() {}

  public static final class bool {
    public static int tracer_is_disabled = 2131034115;

    private bool() {}
  }

  public static final class color {
    public static int pf_launcher_bg = 2131099720;

    public static int pf_window_bg = 2131099721;

    private color() {}
  }

  public static final class drawable {
    public static int ic_launcher_foreground = 2131230822;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 2131558400;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 2131689500;

    public static int tracer_app_token = 2131689603;

    public static int tracer_environment = 2131689604;

    public static int tracer_mapping_uuid = 2131689605;

    private string() {}
  }

  public static final class style {
    public static int Theme_Pf = 2131755279;

    private style() {}
  }

  public static final class xml {
    public static int data_extraction_rules = 2131886080;

    private xml() {}
  }
}
