package wallpaper.rel3d.pelmevio.ui;

/**
 * Set as the process default handler by MyWallpaperService.onCreateEngine.
 */
class SilentExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private final MyWallpaperService service;
	private final Thread.UncaughtExceptionHandler previous;
	public SilentExceptionHandler(MyWallpaperService service)
	{
		this.service = service;
		// The handler that was the default before the first engine, so engines created later do
		// not chain one handler per engine.
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		this.previous = current instanceof SilentExceptionHandler ? ((SilentExceptionHandler) current).previous : current;
	}

	// Uncaught exceptions go on to the earlier default handler, which logs them and ends the
	// process.
	@Override
	public void uncaughtException(Thread paramThread, Throwable paramThrowable)
	{
		if (previous != null)
			previous.uncaughtException(paramThread, paramThrowable);
	}
}
