package wallpaper.rel3d.pelmevio.ui;

/**
 * Set as the process default handler by MyWallpaperService.onCreateEngine.
 */
class SilentExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final MyWallpaperService service;
	public SilentExceptionHandler(MyWallpaperService service)
	{
		this.service = service;
	}

	// Uncaught exceptions are ignored
	@Override
	public void uncaughtException(Thread paramThread, Throwable paramThrowable)
	{
	}
}
