package sunrise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renletro.icardreader.model.IdentityCardZ;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDImageUtilTest {
    @Test
    public void wltPhotoIsDecodedThroughDecodeWlt() throws Exception {
        assertEquals(126, IDImageUtil.dealIDImage(new byte[1024]).getHeight());
        byte[] png = IDImageUtil.dealIDImageToByteArray(new byte[1024]);
        assertEquals(126, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        for (File dir : new File[]{Environment.getExternalStorageDirectory(), tmp}) {
            assertFalse(new File(dir, "123.wlt").exists() || new File(dir, "123.png").exists());
        }
        // a failed decode gives no earlier card's photo
        Files.write(new File(tmp, "123.png").toPath(), png);
        assertTrue(new File(tmp, "123.wlt").mkdir());
        assertNull(IDImageUtil.dealIDImage(new byte[1024]));
        byte[] other = {1, 2, 3};
        assertSame(other, IDImageUtil.dealIDImageToByteArray(other));
    }

    @Test
    public void makeIDImageDrawsTheCard() {
        IdentityCardZ card = new IdentityCardZ();
        card.avatar = new byte[1024];
        Bitmap face = (Bitmap) IDImageUtil.makeIDImage(Robolectric.buildActivity(Activity.class).get(), card);
        assertEquals(404, face.getHeight());
        assertTrue(shadowOf(face).getDescription().contains("Bitmap (102 x 126)"));
    }
}
