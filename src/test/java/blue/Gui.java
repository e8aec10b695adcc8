package blue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/** Finds the parts of the program's windows, and chooses files for Blue */
class Gui {

  /** the first component of a type whose text or tool tip is named, or any if null */
  static <T extends Component> T find(Container c, Class<T> type, String name) {
    // A JMenu keeps its items in its popup menu, so they are reached through getMenuComponents
    // rather than getComponents.
    for (Component child : c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents()) {
      // Depth first in component order: a match is returned before its own children are searched.
      if (type.isInstance(child) && (name == null || name.equals(label(child))))
        return type.cast(child);
      if (child instanceof Container) {
        T found = find((Container) child, type, name);
        if (found != null)
          return found;
      }
    }
    return null;
  }

  static String label(Component c) {
    if (c instanceof AbstractButton) {
      AbstractButton b = (AbstractButton) c;
      // Icon-only buttons have empty text, so their tool tip serves as the name.
      return b.getText() != null && !b.getText().isEmpty() ? b.getText() : b.getToolTipText();
    }
    return c instanceof JLabel ? ((JLabel) c).getText() : null;
  }

  static JMenuItem item(JMenuBar bar, String menu, String item) {
    // The menu must exist; when it is not found, find gets a null container and throws.
    return find(find(bar, JMenu.class, menu), JMenuItem.class, item);
  }

  static JFrame frame(String title) {
    // Of several showing frames with the title, the last listed wins; a showing Frame that is not
    // a JFrame throws ClassCastException.
    JFrame last = null;
    for (Frame f : Frame.getFrames())
      if (f.isShowing() && title.equals(f.getTitle()))
        last = (JFrame) f;
    return last;
  }

  /** does action to the next dialog that shows, from another thread */
  static void answer(final Consumer<Window> action) {
    // Polls every 100 ms for about 10 s, then gives up without acting.
    new Thread(() -> {
      for (int i = 0; i < 100; i++) {
        for (Window w : Window.getWindows())
          if (w instanceof JDialog && w.isShowing()) {
            // Only the first showing dialog found is answered, and on the event thread.
            SwingUtilities.invokeLater(() -> action.accept(w));
            return;
          }
        try {
          Thread.sleep(100);
        } catch (InterruptedException e) {
          return;
        }
      }
    }).start();
  }

  static void disposeAll() {
    for (Frame f : Frame.getFrames())
      f.dispose();
  }

  /** Blue whose file choosers answer with the file set here */
  static class Chosen extends Blue {
    String file;

    Chosen() {
      super(new JFrame("Woodview Labs"));
    }

    public String newDataFile(JFrame f) {
      return file;
    }

    public String newLumberFile(JFrame f) {
      return file;
    }
  }
}
