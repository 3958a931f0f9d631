package sunrise;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.renletro.icardreader.model.IdentityCardZ;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDImageUtilTest {
    @Test
    public void wltPhotoIsDecodedThroughDecodeWlt() {
        assertEquals(126, IDImageUtil.dealIDImage(new byte[1024]).getHeight());
        File png = new File(Environment.getExternalStorageDirectory(), "123.png");
        assertTrue(png.delete());
        assertNull(IDImageUtil.dealIDImageToByteArray(new byte[1024]));
        assertTrue(png.exists());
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
