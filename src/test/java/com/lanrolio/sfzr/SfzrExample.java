package com.lanrolio.sfzr;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;

import com.renletro.reader.ReaderManagerService;
import com.renletro.reader.ReaderServerStandIn;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import sunrise.bluetooth.CardReaderStandIn;

/** The start (README): Cordova's part under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class SfzrExample {
    /** Skips appcompat's delegate. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void attachBaseContext(Context base) {
            ReflectionHelpers.setField(ContextWrapper.class, this, "mBase", base);
        }
    }

    final List<PluginResult> results = new CopyOnWriteArrayList<>();
    PluginManager plugins;
    CardReaderStandIn reader;
    Host activity;

    static JSONObject card(String file) throws Exception {
        return new JSONObject(Files.readString(Path.of(file)));
    }

    /** Pairs the reader stand-in, loads the plugin as plugin.xml registers it. */
    SfzrExample start(String mac, String name, JSONObject card) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        var device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Set.of(device));
        var socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        reader = new CardReaderStandIn(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), card);
        reader.start();

        activity = Robolectric.buildActivity(Host.class).get();
        Object webView = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{CordovaWebView.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendPluginResult")) {
                PluginResult result = (PluginResult) args[0];
                System.out.println(args[1] + " -> " + PluginResult.Status.values()[result.getStatus()] + " " + result.getStrMessage());
                results.add(result);
            }
            return null;
        });
        plugins = new PluginManager((CordovaWebView) webView, new CordovaInterfaceImpl(activity), List.of(new PluginEntry("Sfzr", "com.lanrolio.sfzr.Sfzr", true)));
        plugins.init();
        return this;
    }

    /** The page's cordova.exec(..., "Sfzr", action, args). */
    PluginResult exec(String action, String args) throws InterruptedException {
        int before = results.size();
        plugins.exec("Sfzr", action, action, args);
        await(() -> results.size() > before);
        return results.get(before);
    }

    /** Runs the main looper until done, 10 s at the most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        ReaderServerStandIn server = new ReaderServerStandIn();
        server.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("sunrise", 0).edit().putString("servers", "127.0.0.1:" + server.port()).commit();
        String mac = System.getProperty("mac");
        start(mac, System.getProperty("name"), card(System.getProperty("card")));
        exec("cardList", "[]");
        exec("readCard", "[\"" + mac + "\"]");
        exec("unknown", "[]");
        await(() -> ShadowLog.getLogsForTag(ReaderManagerService.TAG).size() > 1);
    }
}
