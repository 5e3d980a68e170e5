/*
 * Caches Java 3D textures in the inherited hash table, keyed by a texture map's short name or by a
 * file name string, so each image becomes a texture only once. Both getTexture methods try the key
 * first. On a miss they load the image, pass it through createTexture2D and store the result. A
 * missing map or image returns null and leaves the table unchanged. Both lookups share one table,
 * so a file name equal to a map's short name hits that entry. createTexture2D relies on
 * getScaledImage, which uses power to stretch the image to power-of-two sides.
 */
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Hashtable;
import java.util.Vector;

import javax.media.j3d.ImageComponent2D;
import javax.media.j3d.Texture2D;

import com.sun.j3d.utils.image.TextureLoader;

public class TextureStore extends Hashtable {

    public Texture2D getTexture(TextureMapRef file) {

        TextureMap tm = file.getTextureMap();
        if(tm == null) return null;

        Texture2D tex = (Texture2D)get(tm.getShortName());
        if(tex == null) {

            Image i = tm.getImage();
            if(i == null) return null;

            // create texture
            tex = createTexture2D(i);
            put(tm.getShortName(), tex);
        }

        return tex;
    }

    /**
     * A TextureMap is built only on a miss. props play no part in the key, so a later call with
     * the same file and other props gets the first texture.
     */
    public Texture2D getTexture(String file, Vector props) {
        Texture2D tex = (Texture2D)get(file);

        if(tex == null) {
            TextureMap tm = new TextureMap(file, props);

            Image i = tm.getImage();
            if(i == null) return null;

            // create texture
            tex = createTexture2D(i);
            put(file, tex);
        }

        return tex;
    }

    protected Texture2D createTexture2D(Image image) {

        ImageComponent2D clr = getScaledImage(image);
        clr.setCapability(ImageComponent2D.ALLOW_FORMAT_READ);
        clr.setCapability(ImageComponent2D.ALLOW_IMAGE_READ);
        clr.setCapability(ImageComponent2D.ALLOW_SIZE_READ);

        // base level, RGBA
        Texture2D tex = new Texture2D(Texture2D.BASE_LEVEL,
                                        Texture2D.RGBA,
                                      clr.getWidth(), clr.getHeight());

        tex.setCapability(Texture2D.ALLOW_BOUNDARY_COLOR_READ);
        tex.setCapability(Texture2D.ALLOW_BOUNDARY_MODE_READ);
        tex.setCapability(Texture2D.ALLOW_ENABLE_READ);
        tex.setCapability(Texture2D.ALLOW_FILTER_READ);
        tex.setCapability(Texture2D.ALLOW_FORMAT_READ);
        tex.setCapability(Texture2D.ALLOW_IMAGE_READ);
        tex.setCapability(Texture2D.ALLOW_MIPMAP_MODE_READ);
        tex.setCapability(Texture2D.ALLOW_SIZE_READ);

        // The image goes in as the single base level. The texture's size was read from this scaled
        // image, so the two match.
        tex.setImage(0, clr);

        return tex;
    }

    // scales the image up to power-of-two dimensions if needed
    protected ImageComponent2D getScaledImage(Image img) {
        TextureLoader loader = new TextureLoader(img, null);
        ImageComponent2D test = loader.getImage();
        BufferedImage bufimg = test.getImage();
        int w = bufimg.getWidth();
        int h = bufimg.getHeight();
        // A 300 by 200 image becomes 512 by 256, scaled about 1.707 horizontally and 1.28
        // vertically. An image already 256 by 128 is returned as loaded.
        int newWidth = power(w);
        int newHeight = power(h);
        if (w != newWidth || h != newHeight)
        {
            double scaleX = (double) newWidth / w;
            double scaleY = (double) newHeight / h;
            AffineTransformOp op = new AffineTransformOp(
                    AffineTransform.getScaleInstance(scaleX, scaleY), null);
            bufimg = op.filter(bufimg, null);
            // The rescaled pixels are wrapped with the format of the loaded image.
            test = new ImageComponent2D(test.getFormat(), bufimg);
            return test;
        }
        else
            return test;
    }

    // smallest power of two not below n
    protected int power(int n)
    {
        // p doubles from 1 until it reaches n: 300 gives 512, 256 gives 256, and any n of 1 or
        // less gives 1.
        int p = 1;
        while (p < n)
        {
            p <<= 1;
        }
        return p;
    }
}
