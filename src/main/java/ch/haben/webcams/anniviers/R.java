package ch.haben.webcams.anniviers;

public final class R {
  private R() {}

  public static final class color {
    public static int ic_launcher_background = 0x7f05005f;

    public static int light_grey_background = 0x7f050060;

    public static int md_theme_dark_background = 0x7f0502b5;

    public static int md_theme_dark_error = 0x7f0502b6;

    public static int md_theme_dark_errorContainer = 0x7f0502b7;

    public static int md_theme_dark_inverseOnSurface = 0x7f0502b8;

    public static int md_theme_dark_inversePrimary = 0x7f0502b9;

    public static int md_theme_dark_inverseSurface = 0x7f0502ba;

    public static int md_theme_dark_onBackground = 0x7f0502bb;

    public static int md_theme_dark_onError = 0x7f0502bc;

    public static int md_theme_dark_onErrorContainer = 0x7f0502bd;

    public static int md_theme_dark_onPrimary = 0x7f0502be;

    public static int md_theme_dark_onPrimaryContainer = 0x7f0502bf;

    public static int md_theme_dark_onSecondary = 0x7f0502c0;

    public static int md_theme_dark_onSecondaryContainer = 0x7f0502c1;

    public static int md_theme_dark_onSurface = 0x7f0502c2;

    public static int md_theme_dark_onSurfaceVariant = 0x7f0502c3;

    public static int md_theme_dark_onTertiary = 0x7f0502c4;

    public static int md_theme_dark_onTertiaryContainer = 0x7f0502c5;

    public static int md_theme_dark_outline = 0x7f0502c6;

    public static int md_theme_dark_outlineVariant = 0x7f0502c7;

    public static int md_theme_dark_primary = 0x7f0502c8;

    public static int md_theme_dark_primaryContainer = 0x7f0502c9;

    public static int md_theme_dark_scrim = 0x7f0502ca;

    public static int md_theme_dark_secondary = 0x7f0502cb;

    public static int md_theme_dark_secondaryContainer = 0x7f0502cc;

    public static int md_theme_dark_shadow = 0x7f0502cd;

    public static int md_theme_dark_surface = 0x7f0502ce;

    public static int md_theme_dark_surfaceTint = 0x7f0502cf;

    public static int md_theme_dark_surfaceVariant = 0x7f0502d0;

    public static int md_theme_dark_tertiary = 0x7f0502d1;

    public static int md_theme_dark_tertiaryContainer = 0x7f0502d2;

    public static int md_theme_light_background = 0x7f0502d3;

    public static int md_theme_light_error = 0x7f0502d4;

    public static int md_theme_light_errorContainer = 0x7f0502d5;

    public static int md_theme_light_inverseOnSurface = 0x7f0502d6;

    public static int md_theme_light_inversePrimary = 0x7f0502d7;

    public static int md_theme_light_inverseSurface = 0x7f0502d8;

    public static int md_theme_light_onBackground = 0x7f0502d9;

    public static int md_theme_light_onError = 0x7f0502da;

    public static int md_theme_light_onErrorContainer = 0x7f0502db;

    public static int md_theme_light_onPrimary = 0x7f0502dc;

    public static int md_theme_light_onPrimaryContainer = 0x7f0502dd;

    public static int md_theme_light_onSecondary = 0x7f0502de;

    public static int md_theme_light_onSecondaryContainer = 0x7f0502df;

    public static int md_theme_light_onSurface = 0x7f0502e0;

    public static int md_theme_light_onSurfaceVariant = 0x7f0502e1;

    public static int md_theme_light_onTertiary = 0x7f0502e2;

    public static int md_theme_light_onTertiaryContainer = 0x7f0502e3;

    public static int md_theme_light_outline = 0x7f0502e4;

    public static int md_theme_light_outlineVariant = 0x7f0502e5;

    public static int md_theme_light_primary = 0x7f0502e6;

    public static int md_theme_light_primaryContainer = 0x7f0502e7;

    public static int md_theme_light_scrim = 0x7f0502e8;

    public static int md_theme_light_secondary = 0x7f0502e9;

    public static int md_theme_light_secondaryContainer = 0x7f0502ea;

    public static int md_theme_light_shadow = 0x7f0502eb;

    public static int md_theme_light_surface = 0x7f0502ec;

    public static int md_theme_light_surfaceTint = 0x7f0502ed;

    public static int md_theme_light_surfaceVariant = 0x7f0502ee;

    public static int md_theme_light_tertiary = 0x7f0502ef;

    public static int md_theme_light_tertiaryContainer = 0x7f0502f0;

    public static int seed = 0x7f050338;

    private color() {}
  }

  public static final class dimen {
    public static int gallery_item_size = 0x7f060093;

    private dimen() {}
  }

  public static final class drawable {
    public static int category = 0x7f070081;

    public static int ic_launcher_foreground = 0x7f070091;

    public static int offline = 0x7f0700e2;

    public static int sync = 0x7f0700e3;

    private drawable() {}
  }

  public static final class id {
    public static int gallery = 0x7f0800c7;

    public static int gallery_image = 0x7f0800c8;

    public static int gallery_image_desc = 0x7f0800c9;

    public static int gallery_image_missing = 0x7f0800ca;

    public static int gallery_progress = 0x7f0800cb;

    public static int main_fragment = 0x7f0800f6;

    public static int menu_filter = 0x7f080110;

    public static int menu_filter_all = 0x7f080111;

    public static int menu_filter_grimentz = 0x7f080112;

    public static int menu_filter_stluc = 0x7f080113;

    public static int menu_filter_vercorin = 0x7f080114;

    public static int menu_filter_zinal = 0x7f080115;

    public static int menu_sync = 0x7f080116;

    public static int webcam = 0x7f0801f4;

    private id() {}
  }

  public static final class integer {
    public static int gallery_nbr_columns = 0x7f090008;

    private integer() {}
  }

  public static final class layout {
    public static int activity_main = 0x7f0b001c;

    public static int gallery_fragment = 0x7f0b002d;

    public static int gallery_item = 0x7f0b002e;

    public static int webcam_fragment = 0x7f0b006e;

    private layout() {}
  }

  public static final class menu {
    public static int main_menu = 0x7f0d0000;

    private menu() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0e0000;

    public static int ic_launcher_round = 0x7f0e0001;

    private mipmap() {}
  }

  public static final class string {
    public static int app_name = 0x7f10001c;

    public static int item_image_ctndesc = 0x7f100036;

    public static int item_missing_image_ctndesc = 0x7f100037;

    public static int menu_filter_all = 0x7f10005f;

    public static int menu_filter_grimentz = 0x7f100060;

    public static int menu_filter_stluc = 0x7f100061;

    public static int menu_filter_title = 0x7f100062;

    public static int menu_filter_vercorin = 0x7f100063;

    public static int menu_filter_zinal = 0x7f100064;

    public static int menu_sync = 0x7f100065;

    private string() {}
  }

  public static final class style {
    public static int Base_Theme_AnniviersWebcams = 0x7f11004b;

    public static int Theme_AnniviersWebcams = 0x7f11020c;

    private style() {}
  }

  public static final class xml {
    public static int backup_rules = 0x7f130000;

    public static int data_extraction_rules = 0x7f130001;

    private xml() {}
  }
}
