/*
 * Shows one full-screen promotion for another app, built from the launching intent's extras:
 * package, title, description and two drawable ids, or the private files "icon" and "promo" when
 * either id is 0. Tapping install opens the package's store page and closes the screen. Tapping
 * close, getting no extras, or failing to load the images all send the user to MainActivity
 * instead.
 */
package us.quarovo.freephotos.sexychicks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

public class AccountAdvertisements extends Activity
{
    /**
     * Views are looked up once in onCreate; only the close and install views get click listeners.
     */
    private ImageView icon, promo, close;
    private TextView title, description, install;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_advertisements);

        close = findViewById(R.id.ads_closing);

        icon = findViewById(R.id.ads_app_icon);
        title = findViewById(R.id.ads_app_title);
        description = findViewById(R.id.ads_app_desc);
        promo = findViewById(R.id.ads_image);
        install = findViewById(R.id.ads_ok);

        // With no extras there is nothing to show, so the final else branch goes straight to
        // MainActivity.
        Bundle extras = getIntent().getExtras();
        if(extras != null){

            // Declared final because the install listener below captures it.
            final String passedPackage = extras.getString("package");
            String passedTitle = extras.getString("title");
            String passedDescription = extras.getString("description");

            // A default of 0 marks a missing id. House ads built by FirstActivity put no "icon" or
            // "promo" ints, so they always take the file branch below.
            int passedIcon = extras.getInt("icon", 0);
            int passedPromo = extras.getInt("promo", 0);

            // listeners
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            });

            title.setText(passedTitle);
            description.setText(passedDescription);

            install.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + passedPackage));
                        startActivity(intent);
                    } catch (Exception ex) {
                        // no store app to handle market:// links, fall back to the web store
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + passedPackage));
                        startActivity(intent);
                    }
                    finish();
                }
            });

            // If either id is missing, both images come from files, so a resource-based ad must
            // pass both ids.
            if(passedIcon == 0 || passedPromo == 0){
                // FirstActivity.createImageFromBitmap writes these files. If either file is
                // absent, openFileInput throws and the user is moved on to MainActivity; an Error
                // during decoding is caught the same way.
                try (InputStream iconFile = openFileInput("icon"); InputStream promoFile = openFileInput("promo")) {
                    icon.setImageBitmap(BitmapFactory.decodeStream(iconFile));
                    promo.setImageBitmap(BitmapFactory.decodeStream(promoFile));
                } catch (Exception | Error exception){
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }else{
                try {
                    icon.setImageResource(passedIcon);
                    promo.setImageResource(passedPromo);
                } catch (Error e){
                    startActivity(new Intent(getApplicationContext(), MainActivity.class));
                    finish();
                }
            }
        }else{
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
        }
    }

}
