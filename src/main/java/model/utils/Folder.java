package model.utils;

import java.io.File;

public class Folder {

    /**
     * prueft Verzeichnis, ggf. wird es angelegt
     *
     * @param path Verzeichnisname
     * @return vorhanden oder existent oder nicht
     */
    public static boolean checkDir(String path) {
        File file = new File(path); // Pruefen, ob Verzeichnis vorhanden ist
        // Any existing path counts, whether it is a directory or a plain file.
        if (file.exists()) {
            return true;
        }
        else if (file.mkdir()) { // wenn nicht, anlegen
            return true;
        }
        else {
            return false;
        }
    }
}
