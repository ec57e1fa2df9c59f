// Stand-in for Spring Rich Client: ImageSource, images looked up by key.
package org.springframework.richclient.image;

import java.awt.Image;

import javax.swing.Icon;

public interface ImageSource {

    Image getImage(String key);

    Icon getIcon(String key);
}
