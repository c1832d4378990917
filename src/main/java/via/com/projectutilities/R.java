package via.com.projectutilities;

public final class R
{
  private R()
  {
  }

  public static final class color
  {
    public static final int color_preloader_center = 2131099894;
    public static final int color_preloader_end = 2131099895;
    public static final int color_preloader_start = 2131099896;

    private color()
    {
    }
  }

  public static final class drawable
  {
    public static final int progress_bare = 2131231348;

    private drawable()
    {
    }
  }

  public static final class id
  {
    public static final int container = 2131362087;
    public static final int progressBarInfinite = 2131362563;
    public static final int txtIndefiniteMessage = 2131362890;

    private id()
    {
    }
  }

  public static final class layout
  {
    public static final int progress_infinite = 2131558615;

    private layout()
    {
    }
  }
}
