package blue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter on the extension, the part of a name after its last dot
 */
class SimpleFilter extends FileFilter {

  String description;
  String extension;

  SimpleFilter(String ext, String desc) {
    description = desc;
    extension = ext;
  }

  public boolean accept(File f) {
    if(f == null) {
      return false;
    }
    String filename = f.getName();
    int i = filename.lastIndexOf('.');
    return f.isDirectory() ||
      (i>0 && filename.substring(i+1).toLowerCase().equals(extension));
  }

  public String getDescription() {
    return description;
  }
}
