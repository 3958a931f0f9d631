package cn.com.shptbm.idcr;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for another vendor's native WLT photo decoder: it writes a placeholder
 * portrait (102x126, one solid colour) as PNG to pngPath.
 */
public class DecodeWlt {
    public void Wlt2Bmp(String wltPath, String pngPath) throws IOException {
        Bitmap portrait = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        portrait.eraseColor(0xff466ea0);
        try (FileOutputStream out = new FileOutputStream(pngPath)) {
            portrait.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
