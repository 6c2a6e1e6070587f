package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Puts a picture in front of the scanners (the scanner.picture setting) and waits for results. */
public final class Pictures {
    private Pictures() {
    }

    /** A picture of the barcode; a null text gives a blank picture with no barcode. */
    public static void show(String text, BarcodeFormat format) throws Exception {
        BufferedImage image = new BufferedImage(400, 160, BufferedImage.TYPE_BYTE_GRAY);
        BitMatrix matrix = text == null ? null : new MultiFormatWriter().encode(text, format, 400, 160);
        for (int y = 0; y < 160; y++) {
            for (int x = 0; x < 400; x++) {
                image.setRGB(x, y, matrix != null && matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File file = File.createTempFile("picture", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        System.setProperty("scanner.picture", file.getPath());
    }

    /** Idles the main looper until the condition holds; false after 10 s. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
