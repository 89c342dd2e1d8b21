/*
 * Connects script calls from a Weex page to native OCR screens for VIN codes, licence plates and
 * ID cards, and sends each screen's result back to the page. Entry points write licence names and
 * crop flags into static config classes. They then either start a recognition activity for result
 * or, when camera or storage permission is missing, ask for it first. The host later passes the
 * permission answer to onRequestPermissionsResult, which starts the same activity, and passes the
 * activity's result to onActivityResult, which builds a map and answers the stored callback. All
 * entry points share one callback field, so a later call replaces the callback of an earlier one
 * that is still waiting.
 */
package uni.ocr.io.uniplugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSONObject;
import com.telnero.SIDCard.SIDCardAPI;
import com.telnero.activity.VinCameraActivity;
import com.telnero.activity.VinRecogActivity;
import com.telnero.activity.VinScanActivity;
import com.telnero.idcard.activity.IdcardCameraActivity;
import com.telnero.idcard.activity.IdcardRecogActivity;
import com.telnero.idcard.activity.IdcardScanActivity;
import com.telnero.idcard.utils.IdCardStreamUtil;
import com.telnero.idcard.utils.IdcardConfig;
import com.telnero.idcard.utils.IdcardOcrUtils;
import com.telnero.model.VinKeyDatas;
import com.telnero.plate.PlateAPI;
import com.telnero.plate.PlateScanActivity;
import com.telnero.utils.PlateInfoConfig;
import com.telnero.utils.VinConfig;
import com.telnero.utils.VinStreamUtil;
import com.telnero.vin.VinOcrApi;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

public class UniOcrModule extends WXSDKEngine.DestroyableModule {

    /**
     * One result code is shared by VinScanActivity, VinRecogActivity and VinCameraActivity, so
     * onActivityResult reads the results of all three the same way.
     */
    private static final int VIN_RECOG_CODE = 101;
    /**
     * Each entry point has its own permission code, unlike the shared result codes, because
     * onRequestPermissionsResult uses this code to decide which activity to start once permission
     * is granted.
     */
    private static final int VIN_SCAN_PERMISSION_CODE = 102;
    private static final int VIN_IMPORT_PERMISSION_CODE = 103;
    private static final int VIN_SYSTEM_PERMISSION_CODE=104;
    /**
     * Result code used only for PlateScanActivity.
     */
    private static final int PLATE_REQUEST_CODE = 201;
    private static final int PLATE_SCAN_PERMISSION_CODE = 202;
    /**
     * One result code is shared by IdcardScanActivity, IdcardCameraActivity and
     * IdcardRecogActivity, so their results all go through the same branch.
     */
    private static final int IDCARD_RESULT_CODE = 301;
    private static final int IDCARD_SCAN_PERMISSION = 302;
    private static final int IDCARD_CAMERA_PERMISSION =304;
    private static final int IDCARD_IMPORT_PERMISSION=305;

    /**
     * Holds the callback of the call that is waiting for an activity or permission result. Every
     * entry point except initVinOcr, uninitVinOcr and releasePlateOcr replaces it, and
     * onActivityResult drops results while it is null.
     */
    private JSCallback jsCallback;
    /**
     * Scratch map rebuilt wherever a map-shaped answer is sent; nothing reads it back between
     * calls.
     */
    private Map<String, Object> resultMap;
    /**
     * Kernel handle obtained in initIdCard; no other method here uses it after that call.
     */
    private SIDCardAPI idcardApi;

    /**
     * Starts VinScanActivity, and its result, a back press or a permission refusal later answers
     * the callback. When the context is not an Activity, nothing starts and the callback is never
     * answered.
     */
    @JSMethod(uiThread = true)
    public void showVinCamera(JSONObject option, JSCallback callback) {
        this.jsCallback= callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // The option must carry needTailor. Only the exact string "1" turns import cropping
            // on, and any other value such as "0" or "true" turns it off. The flag is static, so
            // it stays in force for later VIN screens until the next call sets it.
            VinConfig.isImportCrop = option.getString("needTailor").equals("1");
            // Below API 23 permissions are granted at install, so the activity starts without a
            // check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinScanActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                } else {
                    // CAMERA comes first in the array because granted reads index 0 as the camera
                    // answer and index 1 as the storage answer.
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_SCAN_PERMISSION_CODE);
                }
            } else {
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinScanActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }

    /**
     * Follows the same flow as showVinCamera but starts VinRecogActivity. It first copies the
     * licence file named by VinConfig.licenseId, so initVinOcr or initLicenseFile must have set
     * that name beforehand.
     */
    @JSMethod(uiThread = true)
    public void showVinAlbum(JSONObject option, JSCallback callback) {
        this.jsCallback = callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            VinStreamUtil.initLicenseFile(mWXSDKInstance.getContext(), VinConfig.licenseId);
            VinConfig.isImportCrop =
                    option.getString("needTailor").equals("1");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinRecogActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                } else {
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_IMPORT_PERMISSION_CODE);
                }
            } else {
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinRecogActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }
    /**
     * Follows the same flow as showVinCamera but starts VinCameraActivity. It asks with its own
     * permission code, so a granted answer reopens this screen and not another.
     */
    @JSMethod(uiThread = true)
    public void showVinSystem(JSONObject option, JSCallback callback) {
        this.jsCallback= callback;
        if (mWXSDKInstance.getContext() instanceof Activity) {
            VinConfig.isImportCrop = option.getString("needTailor").equals("1");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                                PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinCameraActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                } else {
                    ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, VIN_SYSTEM_PERMISSION_CODE);
                }
            } else {
                Intent intent = new Intent(mWXSDKInstance.getContext(), VinCameraActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
            }
        }
    }

    /**
     * Builds the licence name from authCode, so "abc" becomes "abc.lic", initialises the VIN
     * kernel with it and answers with the bare version string, not a map. It does not touch
     * jsCallback, and it sends nothing when the context is not an Activity.
     */
    @JSMethod(uiThread = true)
    public void initVinOcr(JSONObject option, JSCallback callback) {
        if (mWXSDKInstance.getContext() instanceof Activity) {
            // VinConfig.licenseId is static, so the name set here is also the file that
            // showVinAlbum later copies.
            VinConfig.licenseId = option.getString("authCode") + ".lic";
            VinOcrApi.initVinKernal(mWXSDKInstance.getContext(), VinConfig.licenseId);
            String version = VinOcrApi.getVinVersion();

            resultMap = new HashMap<>();
            resultMap.put("version", version);
            callback.invoke(version);
        }
    }

    /**
     * Frees the VIN kernel; the option and callback are ignored and no answer is sent.
     */
    @JSMethod(uiThread = true)
    public void uninitVinOcr(JSONObject option, JSCallback callback) {
        VinOcrApi.releaseVinKernal();
    }

    /**
     * Unlike the VIN entry points, this one has no Activity check and casts the context directly,
     * so the page must be hosted in an Activity. The config is written first because
     * getPlateVersion later reads licenseId and nAultType from the same static fields.
     */
    @JSMethod(uiThread = true)
    public void showPlateCamera(JSONObject option, JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        PlateInfoConfig.licenseId = option.getString("authCode") + ".lic";
        PlateInfoConfig.nAultType = option.getInteger("nAultType");
        PlateInfoConfig.isImportCrop =
                option.getString("needTailor").equals("1");
        // Copies the licence file named just above before the scan screen is started.
        PlateAPI.initLicenseFile(mWXSDKInstance.getContext(), PlateInfoConfig.licenseId);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), PlateScanActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, PLATE_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, PLATE_SCAN_PERMISSION_CODE);
            }
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), PlateScanActivity.class);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, PLATE_REQUEST_CODE);
        }
    }

    /**
     * Initialises the plate kernel again on each call, using the licence name and nAultType last
     * stored by showPlateCamera. It answers with the version info, a dot and VERSION_CODE, so "A"
     * and 3 give "A.3". Only showPlateCamera sets nAultType, so calling this first uses whatever
     * that field already holds.
     */
    @JSMethod(uiThread = true)
    public void getPlateVersion(JSONObject option, JSCallback jsCallback) {
        this.jsCallback = jsCallback;
        PlateAPI plateAPI = PlateAPI.getPlateInstance();
        plateAPI.initPlateKernal(mWXSDKInstance.getContext(), PlateInfoConfig.licenseId, PlateInfoConfig.nAultType);
        String versionStr = plateAPI.GetVersionInfo();
        this.jsCallback.invoke(versionStr + "." + PlateAPI.getPlateInstance().VERSION_CODE);
    }

    /**
     * Takes no arguments, so the page gets no answer. The null check skips the release when
     * getPlateInstance returns no instance.
     */
    @JSMethod(uiThread = true)
    public void releasePlateOcr() {
        PlateAPI plateAPI = PlateAPI.getPlateInstance();
        if (plateAPI != null) {
            plateAPI.releaseKernal();
        }
    }

    /**
     * Copies five model files and the licence into place, then starts the ID-card kernel, and sets
     * recognition type 1 and parameter 0 when the kernel returns 0. The callback is answered only
     * when init fails, as {code: ret}; a successful init sends nothing.
     */
    @JSMethod(uiThread = true)
    public void initIdCard(JSONObject option, JSCallback callback) {
        this.jsCallback = callback;
        // The model files are copied before the kernel is initialised further down, in this order.
        IdCardStreamUtil.initNCFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.bin");
        IdCardStreamUtil.initNCFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.dic");
        IdCardStreamUtil.initNCFile(mWXSDKInstance.getContext(), "idcard_recog_moblie.param");
        IdCardStreamUtil.initNCFile(mWXSDKInstance.getContext(), "etcard_obj_moblie.bin");
        IdCardStreamUtil.initNCFile(mWXSDKInstance.getContext(), "etcard_obj_moblie.param");

        //加载license文件模型
        IdcardConfig.licenseId = option.getString("authCode") + ".lic";
        // The licence name comes from authCode, so "abc" gives "abc.lic". It is copied before
        // initIdcardKernal runs.
        IdCardStreamUtil.initLicenseFile(mWXSDKInstance.getContext(), IdcardConfig.licenseId);

        idcardApi = SIDCardAPI.getIdcardInstance();
        int ret = idcardApi.initIdcardKernal(mWXSDKInstance.getContext());
        // getOcrInfo runs whatever ret is, before the result is checked.
        IdcardOcrUtils.getOcrInfo(mWXSDKInstance.getContext(), idcardApi);
        if (ret == 0) {
            //设置识别类型与识别参数
            idcardApi.SIDCardSetRecogType(1);
            idcardApi.SIDCardSetRecogParam(0);
        } else {
            // Any non-zero ret, for example -1, yields the map {code: -1}.
            resultMap = new HashMap<>();
            resultMap.put("code", ret);
            callback.invoke(resultMap);
        }
    }

    /**
     * Starts IdcardScanActivity with recogType 1 after the same permission check the VIN screens
     * use. It takes no options and has no Activity check, so the context must be an Activity. Its
     * result comes back under IDCARD_RESULT_CODE.
     */
    @JSMethod(uiThread = true)
    public void scanIdCardRecog(JSCallback callback) {
        this.jsCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardScanActivity.class);
                // onRequestPermissionsResult puts the same extra when it starts this screen after
                // a grant, so both paths open it the same way.
                intent.putExtra("recogType", 1);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_SCAN_PERMISSION);
            }
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardScanActivity.class);
            intent.putExtra("recogType", 1);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }

    /**
     * Works like scanIdCardRecog but opens IdcardCameraActivity. It has its own permission code,
     * so the grant path restarts this screen.
     */
    @JSMethod(uiThread = true)
    public void cameraIdCardRecog(JSCallback callback) {
        this.jsCallback = callback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardCameraActivity.class);
                intent.putExtra("recogType", 1);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_CAMERA_PERMISSION);
            }
        } else {
            Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardCameraActivity.class);
            intent.putExtra("recogType", 1);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }

    /**
     * Opens IdcardRecogActivity without a recogType extra. Before that, needTailor "1" sets the
     * static IdcardConfig crop flag, as the VIN entry points do for theirs.
     */
    @JSMethod(uiThread = true)
    public void importIdCardRecog(JSONObject option, JSCallback callback) {
        this.jsCallback = callback;
        IdcardConfig.isImportCrop = option.getString("needTailor").equals("1");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(mWXSDKInstance.getContext(), Manifest.permission.CAMERA) ==
                            PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardRecogActivity.class);
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
            } else {
                ActivityCompat.requestPermissions((Activity) mWXSDKInstance.getContext(),
                        new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE}, IDCARD_IMPORT_PERMISSION);
            }
        } else {
            Intent intent=new Intent(mWXSDKInstance.getContext(), IdcardRecogActivity.class);
            ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
        }
    }

    /**
     * Stores one licence name, authCode plus ".lic", for all three engines at once, and sets
     * isImportScan true only when the value is 1. It copies no files; showVinAlbum,
     * showPlateCamera and initIdCard copy their licence themselves. It then answers the fixed
     * string "initLicenseFile:0".
     */
    @JSMethod(uiThread = true)
    public void initLicenseFile(JSONObject option, JSCallback callback) {
        this.jsCallback = callback;
        VinConfig.licenseId = option.getString("authCode") + ".lic";
        PlateInfoConfig.licenseId = option.getString("authCode") + ".lic";
        IdcardConfig.licenseId = option.getString("authCode") + ".lic";
        VinConfig.isImportScan = option.getInteger("isImportScan") == 1;
        this.jsCallback.invoke("initLicenseFile:0");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The host hands on every result it receives: only those of this module's screens answer
        // the pending call, and none does when no call is pending. A result is routed by request
        // code and a non-null Intent; a null Intent from one of these screens falls through to the
        // final "user pressed back" branch.
        if (jsCallback == null) {
            return;
        }
        if (data != null && requestCode == VIN_RECOG_CODE) {
            String result = data.getStringExtra("vinResult");
            // Missing extras fall back to defaults: vinRule becomes 0 and recogCode becomes -1, so
            // a result without recogCode reports errocode "-1".
            int vinRule = data.getIntExtra(VinKeyDatas.RECOG_RESULT_RULE, 0);
            int recogCode = data.getIntExtra("recogCode", -1);
            String vinThumbPath = data.getStringExtra("vinThumbPath");
            String vinAreaPath = data.getStringExtra("vinAreaPath");
            HashMap<String, String> resultHash = new HashMap<>();
            Log.e("result:", result);
            Log.e("recogCode:", "" + recogCode);
            Log.e("vinRule:", "" + vinRule);
            // Every value is sent as a string, and ints are turned into text with "" + value, so
            // vinRule 2 becomes "2".
            resultHash.put("vinResult", result);
            resultHash.put("vinRule", "" + vinRule);
            resultHash.put("errocode", "" + recogCode);
            // The image paths are added only when non-empty, so the page must treat vinAreaPath
            // and vinThumbPath as optional keys.
            if (!TextUtils.isEmpty(vinAreaPath)) {
                resultHash.put("vinAreaPath", vinAreaPath);
            }
            if (!TextUtils.isEmpty(vinThumbPath)) {
                resultHash.put("vinThumbPath", vinThumbPath);
            }
            jsCallback.invoke(resultHash);
        } else if (data != null && requestCode == PLATE_REQUEST_CODE) {
            String result = data.getStringExtra("result");
            // The extra is read under the key "imgSamllPath", spelled that way, and sent to the
            // page as ThumbPath. Both key names must match the names used by the screen and by the
            // page.
            String imgSmallPath = data.getStringExtra("imgSamllPath");
            String imgAreaPath = data.getStringExtra("imgAreaPath");
            HashMap<String, String> resultHash = new HashMap<>();
            Log.e("result:", result);
            resultHash.put("recogResult", result);
            if (!TextUtils.isEmpty(imgAreaPath)) {
                resultHash.put("AreaPath", imgAreaPath);
            }
            if (!TextUtils.isEmpty(imgSmallPath)) {
                resultHash.put("ThumbPath", imgSmallPath);
            }
            jsCallback.invoke(resultHash);
        } else if (data != null && requestCode == IDCARD_RESULT_CODE) {
            int recogCode = data.getIntExtra("recogCode", -1);
            int recogType = data.getIntExtra("recogType", 0);
            // The ID-card screen sends its fields as a serialised HashMap. The three paths are
            // added to it even when null, unlike the VIN and plate branches, which skip empty
            // paths.
            HashMap<String, String> resultHash = (HashMap<String, String>) data.getSerializableExtra("resultHash");
            String headPath = data.getStringExtra("headPath");
            String cropPath = data.getStringExtra("cropPath");
            String imagePath = data.getStringExtra("imagePath");
            resultHash.put("headPath", headPath);
            resultHash.put("cropPath", cropPath);
            resultHash.put("imagePath", imagePath);
            jsCallback.invoke(resultHash);
        } else if (requestCode == VIN_RECOG_CODE || requestCode == PLATE_REQUEST_CODE || requestCode == IDCARD_RESULT_CODE) {
            resultMap = new HashMap<>();
            resultMap.put("result", "用户点击了返回");
            jsCallback.invoke(resultMap);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Every case follows one pattern. On refusal it shows a toast and calls answerDenied; on
        // grant it starts the screen the original entry point would have started, with the same
        // result code and extras. Unknown codes are ignored.
        switch (requestCode) {
            case VIN_SCAN_PERMISSION_CODE:
                // A refused or cancelled request shows the toast and answers the pending call; see
                // granted for what must be granted.
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinScanActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                break;
            case VIN_IMPORT_PERMISSION_CODE:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinRecogActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                break;
            case VIN_SYSTEM_PERMISSION_CODE:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), VinCameraActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, VIN_RECOG_CODE);
                }
                break;
            case PLATE_SCAN_PERMISSION_CODE:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), PlateScanActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, PLATE_REQUEST_CODE);
                }
                break;
            // Both ID-card camera screens get recogType 1 again here because the extra is not
            // stored anywhere between the permission request and this answer.
            case IDCARD_SCAN_PERMISSION:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardScanActivity.class);
                    intent.putExtra("recogType", 1);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
            case IDCARD_CAMERA_PERMISSION:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardCameraActivity.class);
                    intent.putExtra("recogType", 1);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
            case IDCARD_IMPORT_PERMISSION:
                if (!granted(grantResults)) {
                    Toast.makeText(mWXSDKInstance.getContext(), "请允许权限在识别", Toast.LENGTH_SHORT).show();
                    answerDenied();
                } else {
                    Intent intent = new Intent(mWXSDKInstance.getContext(), IdcardRecogActivity.class);
                    ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, IDCARD_RESULT_CODE);
                }
                break;
        }
    }

    /**
     * Every request lists CAMERA first and WRITE_EXTERNAL_STORAGE second, and both must be granted.
     * From API 33 the system no longer grants WRITE_EXTERNAL_STORAGE to an app that targets 33 or
     * later, so there CAMERA is enough. A cancelled request comes back with empty arrays and grants nothing.
     */
    private static boolean granted(int[] grantResults) {
        // For example, on API 34 the array {GRANTED, DENIED} passes, while on API 30 the same
        // array fails. An array with a single GRANTED entry also fails, because the length must be
        // exactly 2.
        return grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && (grantResults[1] == PackageManager.PERMISSION_GRANTED
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU);
    }

    /** Answers the pending call when its screen is not started for want of a permission. */
    private void answerDenied() {
        // Nothing is sent when no callback is stored.
        if (jsCallback != null) {
            resultMap = new HashMap<>();
            resultMap.put("result", "请允许权限在识别");
            jsCallback.invoke(resultMap);
        }
    }

    /**
     * Releases nothing; the VIN and plate kernels are freed only by explicit calls to uninitVinOcr
     * and releasePlateOcr.
     */
    @Override
    public void destroy() {

    }
}
