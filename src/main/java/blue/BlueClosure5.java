package blue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BlueClosure5 implements ActionListener {

    private final Blue owner;

    BlueClosure5(Blue owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        String filename = owner.newDataFile(owner.frame);
        if (filename != null) {
            // with a red server (-h), log by log through its Solver
            boolean logs = Blue.serverHost != null;
            FitzTreeD b = new FitzTreeD(logs, logs);
            b.setFile(filename);
            if (logs) {
                owner.addConfigListener(b.getConfigListener());
            }
            owner.addRingSystem(b, logs, new String(logs ? "Log by Log Playback Unit"
                    : "Ring by Ring Playback Unit"), b.getView2D());
        }
    }
}
