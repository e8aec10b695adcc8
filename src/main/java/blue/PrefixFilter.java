/*
 * Filters a Swing file chooser so it shows directories and files whose name before the first dot,
 * lowercased, equals the stored prefix.
 */
package blue;

import java.io.File;

import javax.swing.filechooser.FileFilter;

class PrefixFilter extends FileFilter {

  String description;
  String prefix;

  PrefixFilter(String pre, String desc) {
    description = desc;
    prefix = pre;
  }

  public boolean accept(File f) {
    if(f != null) {
      if(f.isDirectory()) {
	return true;
      }
      return checkPrefix(f.getName());
    }
    return false;
  }

  private boolean checkPrefix(String filename) {
    int i= filename.indexOf('.');
    // For "Data.txt", i is 4 and the stem is "data". A missing, leading or trailing dot rejects
    // the file.
    if(i>0 && i<filename.length()-1) {
      String pf = filename.substring(0, i).toLowerCase();
      return pf.equals(prefix);
    }
    return false;
  }

  public String getDescription() {
    return description;
  }
}
