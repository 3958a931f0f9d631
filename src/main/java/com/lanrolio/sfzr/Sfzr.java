/*
 * Exposes two Cordova actions to web code: listing the paired Bluetooth devices, and reading an
 * identity card through a Bluetooth card reader. initialize asks for permissions and builds the
 * reader around a single CardHandler. execute sends "cardList" to readerList and "readCard" to
 * readCard. readCard connects by MAC address, stores the callback on the shared handler and starts
 * a read. The reader later posts a Message to that handler, which turns the card into JSON (photo
 * as Base64 PNG via IDImageUtil) and answers the stored callback; because only one callback is
 * held, a new readCard replaces any pending one.
 */
package com.lanrolio.sfzr;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.renletro.icardreader.model.IdentityCardZ;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Set;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sunrise.IDImageUtil;
import sunrise.bluetooth.SRBluetoothCardReader;

public class Sfzr extends CordovaPlugin {

    /**
     * Built once in initialize; readCard needs it, so execute must not run before initialize.
     */
    private SRBluetoothCardReader mBlueReaderHelper;
    /**
     * Shared with the reader, which posts its results here; its callbackContext field is the only
     * route from a read back to JavaScript.
     */
    private CardHandler uiHandler;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        // 判断系统版本是否大于6.0，因为6.0开始之后是需要动态申请用户权限的
        if (Build.VERSION.SDK_INT >= 6.0) {
            // Each permission is checked and requested separately by requestPermission.
            requestPermission(cordova.getActivity(), new String[]{
                    Manifest.permission.READ_PHONE_STATE,//读取设备信息
                    Manifest.permission.READ_EXTERNAL_STORAGE, //读取SD卡
                    Manifest.permission.WRITE_EXTERNAL_STORAGE // 写入SD卡
            });
        }

        // The handler must exist before the reader, because the reader is constructed with it; the
        // no-argument Handler binds to the looper of the thread running initialize.
        uiHandler = new CardHandler();
        mBlueReaderHelper = new SRBluetoothCardReader(uiHandler, cordova.getActivity(), "YOUR_SUNRISE_APP_KEY");
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Returning false makes Cordova treat the action as unknown; a missing args[0] throws
        // JSONException out of execute.
        if (action.equals("cardList")) {
            this.readerList(callbackContext);
        } else if (action.equals("readCard")) {
            // The argument is a device MAC address, the same form cardList uses as its keys.
            this.readCard(args.getString(0), callbackContext);
        } else {
            return false;
        }
        return true;
    }


    /**
     * 读取卡片
     */
    private void readCard(String macCode, CallbackContext callbackContext) throws JSONException {
        //连接设备
        final boolean flag = mBlueReaderHelper.registerBlueCard(macCode);
        // On a failed connection no read starts and the error callback gets status -1.
        if (!flag) {
            this.toResult(-1, "连接蓝牙设备失败", callbackContext, false);
        } else {
            // The callback is stored before the read starts so the handler already has it when the
            // result message arrives.
            this.uiHandler.callbackContext = callbackContext;
            // The result does not come back from this call; it arrives later as a Message on
            // uiHandler.
            mBlueReaderHelper.readCard(30); //寻卡
        }
    }


    /**
     * 获取设备列表
     */
    private void readerList(CallbackContext callbackContext) throws JSONException {
        final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null when the device has no Bluetooth; this is reported
        // through the error callback with status -1.
        if (mBluetoothAdapter == null) {
            this.toResult(-1, "蓝牙未开启", callbackContext, false);
        } else {
            JSONObject rsObj = new JSONObject();
            // These defaults mean an empty paired set still goes to the success callback, with
            // status 0 and no "data" key.
            int status = 0;
            String message = "无可连接的设备列表";

            //获取本地已配对的设备
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                status = 1;
                message = "success";

                JSONObject data = new JSONObject();
                for (BluetoothDevice device : pairedDevices) {
                    // Keys are MAC addresses and values device names; org.json drops a key whose
                    // value is null, so a device without a name does not appear.
                    data.put(device.getAddress(), device.getName());
                }
                rsObj.put("data", data);
            }

            rsObj.put("status", status);
            rsObj.put("message", message);
            callbackContext.success(rsObj.toString());
        }
    }


    /**
     * 请求动态使用权限
     */
    private static void requestPermission(Activity activity, String[] permissions) {

        // Every request uses this same request code.
        int MY_PERMISSIONS_REQUEST = 10222;

        for (int i = 0; i < permissions.length; i++) {
            // Permissions are asked for one at a time; when a rationale should be shown, only a
            // toast appears and no request is made for that permission.
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                //判断是否需要 向用户解释，为什么要申请该权限
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        permissions[i])) {
                    Toast.makeText(activity, "缺少权限", Toast.LENGTH_SHORT).show();
                } else {
                    ActivityCompat.requestPermissions(activity,
                            new String[]{permissions[i]},
                            MY_PERMISSIONS_REQUEST);
                }
            }
        }
    }


    /**
     * 输出结果
     */
    private void toResult(int status, String msg, CallbackContext callbackContext, boolean issuc) throws JSONException {
        // Produces {"status":…,"message":…}; issuc chooses between the success and error
        // callbacks, so callers must also check status, because the handler sends statuses 0 and 2
        // through success.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("status", status);
        jsonObject.put("message", msg);
        if (issuc) {
            callbackContext.success(jsonObject.toString());
        } else {
            callbackContext.error(jsonObject.toString());
        }
    }


    /**
     * 卡片识别结果回调
     */
    class CardHandler extends Handler {
        /**
         * Set by readCard before each read and overwritten by the next one.
         */
        CallbackContext callbackContext;


        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    IdentityCardZ obj = (IdentityCardZ) msg.obj;
                    // A successful read with no card object answers status 2 through the success
                    // callback.
                    if (obj == null) {
                        toResult(2, "无数据", callbackContext, true);
                    } else {
                        Log.i("SunriseDemo", "READ_CARD_SUCCESS:" + obj.name);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("status", 1);
                        jsonObject.put("message", "success");
                        jsonObject.put("data", convertSfzData(obj));
                        callbackContext.success(jsonObject.toString());
                    }
                } else if (msg.what == -11 || msg.what == -8) {
                    toResult(0, "获取失败", callbackContext, true);
                }
            } catch (JSONException e) {

            }
        }
    }


    /**
     * 数据结构转换
     */
    private JSONObject convertSfzData(IdentityCardZ obj) throws JSONException {
        JSONObject data = new JSONObject();
        // idType selects the field set: "I" and "J" each have their own, and anything else,
        // including null, gets the common fields; the null check keeps equals from throwing.
        if (obj.idType != null && obj.idType.equals("I")) {//外国人永久居留证解析
            data.put("englishName", obj.englishName); //英文名
            data.put("nationality", obj.nationality);//国籍
            data.put("chineseName", obj.chineseName);//中文名
            data.put("authorityCode", obj.authorityCode);//签发机关代码
            data.put("issuanceDate", obj.issuanceDate);//签发日期
            data.put("expiryDate", obj.expiryDate);//有效期

        } else if (obj.idType != null && obj.idType.equals("J")) {//港澳通行证
            data.put("PassNu", obj.PassNu);//港澳通行证证件号码
            data.put("PassCardNo", obj.PassCardNo);//港澳通行证机读码
            data.put("name", obj.name);//姓名
            data.put("authority", obj.authority);//签发机关
            data.put("address", obj.address);//地址
            data.put("period", obj.period);//有效期限
        } else {//通用其他证件属性赋值
            data.put("name", obj.name);
            data.put("ethnicity", obj.ethnicity);
            data.put("authority", obj.authority);
            data.put("address", obj.address);
            data.put("period", obj.period);
        }
        // These three fields are added for every card type.
        data.put("sex", obj.sex);
        data.put("cardNo", obj.cardNo);
        data.put("birth", obj.birth);
        // dealIDImage returns null on any decoding failure; bitmapToBase64 then returns null and
        // the "photo" key is left out.
        Bitmap bitmap = IDImageUtil.dealIDImage(obj.avatar);
        data.put("photo", bitmapToBase64(bitmap));
        return data;
    }

    /**
     * bitmap转为base64
     */
    private String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                // Base64.DEFAULT inserts line breaks into the output, so the photo string contains
                // newlines.
                result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }


}
