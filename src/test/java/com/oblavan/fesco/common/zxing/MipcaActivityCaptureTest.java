/*
 * Robolectric tests of the QR scanner and of the camera permission screen that opens it. The first
 * test feeds preview frames straight into the activity's camera callback. A blank frame must leave
 * the activity running, and a frame with a generated QR code painted into its luminance plane must
 * finish it with the decoded text as its result. The second test grants the requested permissions
 * and checks that the scanner is started for a result.
 */
package com.oblavan.fesco.common.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.oblavan.fesco.ui.ApAuCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MipcaActivityCaptureTest {

    @Test
    public void previewFrameWithACodeReturnsItsText() throws Exception {
        MipcaActivityCapture activity = Robolectric.buildActivity(MipcaActivityCapture.class).setup().get();
        Camera camera = ReflectionHelpers.getField(activity, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Frames use the 4:2:0 size: width*height luminance bytes plus half as many chroma bytes,
        // e.g. 640x480 gives 640*480*3/2 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // All-white luminance holds no code, so the first callback must not finish the activity.
        Arrays.fill(frame, (byte) 255);
        shadowOf(camera).invokePreviewCallback(frame);
        assertFalse(activity.isFinishing());

        String text = "http://fesco.example/position?job_id=108";
        // The code is drawn as a square as tall as the frame, so it fits when the frame is wider
        // than tall; only the top-left height-by-height block of the luminance plane is
        // overwritten.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                // Row y of the luminance plane starts at y*width, which keeps the code's rows
                // aligned even though the frame is wider than the code; dark modules become 0.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(text, shadowOf(activity).getResultIntent().getStringExtra("result"));
    }

    @Test
    public void permissionScreenAsksThenOpensTheScanner() {
        ApAuCameraActivity activity = Robolectric.buildActivity(ApAuCameraActivity.class).setup().get();
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.CAMERA));
        String[] all = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        shadowOf(activity.getApplication()).grantPermissions(all);
        // The result arrives with request code 100 and one grant for each permission, in the same
        // order as the permission array.
        activity.onRequestPermissionsResult(100, all, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(MipcaActivityCapture.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
