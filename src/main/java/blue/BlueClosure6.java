package blue;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class BlueClosure6 implements ActionListener {

    private final Blue owner;

    BlueClosure6(Blue owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        String filename = owner.newDataFile(owner.frame);
        if (filename != null) {
            BayTreeD b = new BayTreeD(false, false);
            b.setFile(filename);
            owner.addRingSystem(b, false,
                    new String("Ring by Ring Playback Unit"), b.getView2D());
        }
    }
}
