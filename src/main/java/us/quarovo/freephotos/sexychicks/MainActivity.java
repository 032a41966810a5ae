package us.quarovo.freephotos.sexychicks;

import android.app.Activity;

/**
 * Main screen. The start button, the promo's close button and the promo's fallbacks open it.
 */
public class MainActivity extends Activity
{
}
