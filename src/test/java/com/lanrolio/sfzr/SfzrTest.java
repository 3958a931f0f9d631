package com.lanrolio.sfzr;

import static org.apache.cordova.PluginResult.Status.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.util.Set;

import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SfzrTest {
    static final String MAC = "00:11:22:33:44:55";

    SfzrExample host;

    JSONObject exec(String action, String arg, PluginResult.Status status) throws Exception {
        PluginResult result = host.exec(action, "[\"" + arg + "\"]");
        assertEquals(status.ordinal(), result.getStatus());
        return new JSONObject(result.getStrMessage());
    }

    void start(JSONObject card) throws Exception {
        host = new SfzrExample().start(MAC, "SR-Reader", card);
    }

    static JSONObject card() throws Exception {
        return SfzrExample.card("src/test/resources/card.json");
    }

    @Test
    public void cardListAnswersPairedDevicesAndUnknownActionsAreInvalid() throws Exception {
        start(null);
        assertEquals("SR-Reader", exec("cardList", "", OK).getJSONObject("data").getString(MAC));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of());
        assertEquals("无可连接的设备列表", exec("cardList", "", OK).getString("message"));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(-1, exec("cardList", "", ERROR).getInt("status"));
        assertEquals(INVALID_ACTION.ordinal(), host.exec("unknown", "[]").getStatus());
    }

    @Test
    public void initializeAsksForLackingPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        start(null);
        assertEquals("缺少权限", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                shadowOf(host.activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void readCardAnswersCardWithTransparentPhoto() throws Exception {
        start(card());
        JSONObject data = exec("readCard", MAC, OK).getJSONObject("data");
        assertEquals("110101199001011234", data.getString("cardNo"));
        byte[] png = Base64.decode(data.getString("photo"), Base64.DEFAULT);
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(0, photo.getPixel(0, 0) >>> 24);
        assertEquals(0xff961e1e, photo.getPixel(1, 0));
    }

    @Test
    public void readCardAnswersFieldsByCardType() throws Exception {
        start(card().put("idType", "I").put("englishName", "JOHN SMITH"));
        JSONObject data = exec("readCard", MAC, OK).getJSONObject("data");
        assertEquals("JOHN SMITH", data.getString("englishName"));
        host.reader.card = card().put("idType", "J").put("PassNu", "H12345678");
        data = exec("readCard", MAC, OK).getJSONObject("data");
        assertEquals("H12345678", data.getString("PassNu"));
    }

    @Test
    public void readCardFailures() throws Exception {
        start(null);
        assertEquals("连接蓝牙设备失败", exec("readCard", "bad mac", ERROR).getString("message"));
        assertEquals("获取失败", exec("readCard", MAC, OK).getString("message"));
        host.reader.card = new JSONObject();
        assertEquals("无数据", exec("readCard", MAC, OK).getString("message"));
    }
}
