/*
 * Stand-in helper shared by the scan-engine stand-ins in stubs/: "the picture in view".
 * The system property scanner.picture names an image file (PNG or JPEG) that stands for what is in
 * front of the scanner. A scan decodes that picture with ZXing; no setting, no file or nothing
 * decodable means no barcode is read. Engines that hand over an image take its grey pixels.
 */
package standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PictureInView {
    public static final String SETTING = "scanner.picture";

    private PictureInView() {
    }

    /** The picture in view, or null when there is no setting, no file or no readable image. */
    public static BufferedImage image() {
        String path = System.getProperty(SETTING, "");
        if (path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        try {
            return ImageIO.read(new File(path));
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Decodes a picture from image(), looking only for the given formats (all when null); null when
     * nothing is read.
     */
    public static Result decode(BufferedImage image, Collection<BarcodeFormat> formats) {
        if (image == null || (formats != null && formats.isEmpty())) {
            return null;
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] argb = image.getRGB(0, 0, width, height, null, 0, width);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        if (formats != null) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        }
        try {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, argb)));
            return new MultiFormatReader().decode(bitmap, hints);
        } catch (NotFoundException e) {
            return null;
        }
    }

    /** The picture's 8-bit grey pixels scaled to width x height, row by row; null without a picture. */
    public static byte[] greyFrame(BufferedImage image, int width, int height) {
        if (image == null) {
            return null;
        }
        BufferedImage grey = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
        grey.getGraphics().drawImage(image, 0, 0, width, height, null);
        byte[] frame = new byte[width * height];
        grey.getRaster().getDataElements(0, 0, width, height, frame);
        return frame;
    }
}
