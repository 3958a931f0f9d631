/*
 * Turns raw card-photo bytes into a Bitmap or image bytes. Input of exactly 1024 bytes is treated
 * as wlt-encoded: it is written to a temp file, converted to PNG by DecodeWlt and read back. Input
 * of any other length is decoded directly. All wlt decodes use the same two fixed file names in
 * the temp directory, so calls share that state. getImageToChange then makes near-white pixels
 * transparent.
 */
package sunrise;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import cn.com.shptbm.idcr.DecodeWlt;

import com.renletro.icardreader.model.IdentityCardZ;
import com.renletro.reader.AppLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class IDImageUtil {
    /**
     * Returns null on any failure, including null input, because every exception is caught.
     */
    public static Bitmap dealIDImage(byte[] fp) {
        Bitmap image = null;

        try {
            Bitmap decoded;
            // 1024 字节为 wlt 编码头像，需要先解码
            if(fp.length == 1024) {
                try (FileInputStream in = decodeImageToFileInputStream(fp)) {
                    decoded = BitmapFactory.decodeStream(in);
                }
            } else {
                decoded = BitmapFactory.decodeByteArray(fp, 0, fp.length);
            }

            // Passes null through when decoding produced no bitmap.
            image = getImageToChange(decoded);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return image;
    }

    /**
     * Returns the decoded PNG bytes for wlt input; for other input it returns the same array it
     * was given, not a copy.
     */
    public static byte[] dealIDImageToByteArray(byte[] fp) {
        byte[] image = null;

        try {
            if(fp.length == 1024) {
                try (FileInputStream in = decodeImageToFileInputStream(fp)) {
                    // available() on a file stream gives the remaining file length, so the array
                    // holds the whole PNG.
                    image = new byte[in.available()];
                    new DataInputStream(in).readFully(image);
                }
            } else {
                image = fp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            image = null;
        }

        return image;
    }

    private static void decodeImage(byte[] imgByte) {
        String filePath = System.getProperty("java.io.tmpdir") + "/123.wlt";
        String targetPath = System.getProperty("java.io.tmpdir") + "/123.png";
        // The old PNG is deleted first so a failed decode cannot leave a previous card's image to
        // be read; the open then fails and returns null.
        new File(targetPath).delete();

        try {
            FileOutputStream stream = new FileOutputStream(new File(filePath));

            try {
                stream.write(imgByte);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                stream.close();
            }

            new DecodeWlt().Wlt2Bmp(filePath, targetPath);
        } catch (FileNotFoundException e) {
            AppLog.error("sunrise", "解码头像失败");
            System.out.println("解码头像失败");
            e.printStackTrace();
        } catch (Throwable e) {
            AppLog.error("sunrise", "解码头像失败，不支持64位处理器");
            System.out.println("解码头像失败，不支持64位处理器");
            e.printStackTrace();
        } finally {
            // The wlt input file is removed whether or not decoding succeeded.
            new File(filePath).delete();
        }

    }

    private static FileInputStream decodeImageToFileInputStream(byte[] fp) {
        decodeImage(fp);

        FileInputStream fs = null;

        try {
            File png = new File(System.getProperty("java.io.tmpdir"), "123.png");
            fs = new FileInputStream(png);
            // Deleting after opening leaves the already-open stream readable on Android's file
            // system.
            png.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return fs;
    }

    /**
     * 将接近白色的像素设为透明
     */
    public static Bitmap getImageToChange(Bitmap bitmap) {
        Bitmap result = null;
        if(bitmap != null) {
            // A new ARGB_8888 bitmap is created so alpha can be stored; the source bitmap is left
            // unchanged.
            result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();

            for(int i = 0; i < height; ++i) {
                for(int j = 0; j < width; ++j) {
                    int pixelColor = bitmap.getPixel(j, i);
                    int green = Color.green(pixelColor);
                    int red = Color.red(pixelColor);
                    int blue = Color.blue(pixelColor);
                    int alpha = Color.alpha(pixelColor);
                    // All three channels must be at least 225: (230,240,250) becomes fully
                    // transparent, while (230,224,250) keeps its alpha; RGB values are always
                    // kept.
                    if(green >= 225 && red >= 225 && blue >= 225) {
                        alpha = 0;
                    }

                    pixelColor = Color.argb(alpha, red, green, blue);
                    result.setPixel(j, i, pixelColor);
                }
            }
        }

        return result;
    }

    public static Object makeIDImage(Activity activity, IdentityCardZ card) {
        return new IDImageMaker(activity).make(card);
    }
}
