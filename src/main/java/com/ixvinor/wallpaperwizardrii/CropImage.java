package com.ixvinor.wallpaperwizardrii;

import android.app.Activity;
import android.os.Bundle;

/**
 * The crop screen started by ImageUtil with request code 4. For now it shows nothing.
 */
public class CropImage extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
