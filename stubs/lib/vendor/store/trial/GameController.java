/*
 * Stand-in for the phone store's billing and "more games" service, which is not part of this
 * project and can't be had here. It never takes a payment: the game always stays the locked
 * trial version.
 */
package lib.vendor.store.trial;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameController {

    public void init(MIDlet midlet, Displayable displayable, Object options) {
    }

    public boolean isUnlocked() {
        return false;
    }

    public void requestUnlock() {
        System.out.println("Store stand-in: unlock asked for, not paid; the game stays locked");
    }

    public void buy() {
        System.out.println("Store stand-in: purchase asked for, not paid; the game stays locked");
    }

    public void openExtras() {
        System.out.println("Store stand-in: more games asked for");
    }
}
