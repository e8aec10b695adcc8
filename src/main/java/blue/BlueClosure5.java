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
            FitzTreeD b = new FitzTreeD(false, false);
            b.setFile(filename);
            owner.addRingSystem(b, false,
                    new String("Ring by Ring Playback Unit"), b.getView2D());
        }
    }
}
