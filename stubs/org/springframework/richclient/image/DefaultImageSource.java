// Stand-in for Spring Rich Client: DefaultImageSource, images looked up by key: the key maps (through the
// "imageResources" map, or as is) to a class-path resource; a missing image is a blank placeholder.
package org.springframework.richclient.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class DefaultImageSource implements ImageSource {

    private final Map<String, String> imageResources = new HashMap<String, String>();

    private final Map<String, Image> cache = new HashMap<String, Image>();

    public void setImageResources(Map<String, String> imageResources) {
        this.imageResources.putAll(imageResources);
        cache.clear();
    }

    public synchronized Image getImage(String key) {
        Image image = cache.get(key);
        if (image == null) {
            String path = imageResources.containsKey(key) ? imageResources.get(key) : key;
            if (path != null && path.startsWith("/")) {
                path = path.substring(1);
            }
            URL url = path == null ? null : Thread.currentThread().getContextClassLoader().getResource(path);
            image = url != null ? new ImageIcon(url).getImage() : new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            cache.put(key, image);
        }
        return image;
    }

    public Icon getIcon(String key) {
        return new ImageIcon(getImage(key));
    }
}
