// Stand-in for the com.tencent.could.aicamare camera library: the camera settings (back camera).
package com.tencent.could.aicamare.entity;

public class CameraConfig {
    public int cameraId = 0;
}
