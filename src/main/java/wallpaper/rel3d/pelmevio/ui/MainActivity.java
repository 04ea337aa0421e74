/*
 * Launcher screen for the wallpaper: it shows a layout, hides the purchase button when the buy URL
 * string is "none" and hides the settings button unless this package's live wallpaper is the
 * current one. The launch button opens the system wallpaper UI through WallpaperChooserListener,
 * and the public View-taking handlers open URLs from string resources or the settings screen.
 */
package wallpaper.rel3d.pelmevio.ui;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ru.pelmevio.resources.PelmevioLayoutIds;
import ru.pelmevio.resources.PelmevioStringIds;
import ru.pelmevio.resources.PelmevioViewIds;

public class MainActivity extends Activity {
	private Button launchButton;

	/**
	 * Returns true if the currently set wallpaper belongs to this package.
	 * 
	 * @return bool - true if wallpaper is our wallpaper
	 * 
	 */
	private boolean isLiveWallpaperActive() {
		// A null manager and a null info, which is what a static image wallpaper gives, both count
		// as not active.
		WallpaperManager manager = WallpaperManager.getInstance(this);

		if (manager == null)
			return false;

		WallpaperInfo info = manager.getWallpaperInfo();
		if (info == null)
			return false;

		return info.getPackageName().equals(getPackageName());
	}

	/**
	 * Has the public void name(View) shape that a layout's android:onClick attribute needs; the
	 * URL goes to whatever app handles ACTION_VIEW.
	 */
	public void onClickBuyFullVersion(View link)
	{
		String url = getString(PelmevioStringIds.buy_url);
		
		/* Launch the browser to buy the product */
		startActivity(
			    new Intent(
			        Intent.ACTION_VIEW, 
			                Uri.parse(url)
			    )
			);
	}

	public void onClickOtherApps(View link)
	{
		String url = getString(PelmevioStringIds.other_apps_url);
		
		/* Launch the browser */
		startActivity(
			    new Intent(
			        Intent.ACTION_VIEW, 
			                Uri.parse(url)
			    )
			);
	}

	public void onClickVote(View link)
	{
		String url = getString(PelmevioStringIds.vote_url);
		
		/* Launch the browser */
		startActivity(
			    new Intent(
			        Intent.ACTION_VIEW, 
			                Uri.parse(url)
			    )
			);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(PelmevioLayoutIds.pelmevio_lwp_launcher);

		launchButton = (Button) findViewById(PelmevioViewIds.WallpaperLauncher);
		
		Button buyButton = (Button) findViewById(PelmevioViewIds.buyButton);
		
		// The same "none" rule makes PreferencesActivity remove its buy link.
		if (getString(PelmevioStringIds.buy_url).equals("none"))
		{
			buyButton.setVisibility(View.GONE);
		}
		
		// Checked only at creation, so switching wallpapers while this screen stays open does not
		// bring the button back.
		if(!isLiveWallpaperActive())
		{
	    	Button settingsBtn = (Button) findViewById(PelmevioViewIds.WallpaperSettings);
			settingsBtn.setVisibility(View.GONE);
		}

		launchButton.setOnClickListener(new WallpaperChooserListener(this));
	}
	
	public void onSettings(View settings) 
	{
		startActivity(new Intent(this, PreferencesActivity.class));
	}
}
