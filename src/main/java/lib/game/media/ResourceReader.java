package lib.game.media;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * The game's sound: the clips of the sound pack and the player of the clip that plays now.
 */
public final class ResourceReader {
    /**
     * The clips of the sound pack, or null when it is missing. The pack is a 4-byte count, then
     * for each clip a 4-byte length and that many bytes of WAV.
     */
    public static byte[][] data;
    private static Player player;

    public static void read(String path) {
        data = null;
        try {
            InputStream in = ResourceReader.class.getResourceAsStream(path);
            if (in == null) {
                return;
            }
            DataInputStream dis = new DataInputStream(in);
            byte[][] clips = new byte[dis.readInt()][];
            for (int i = 0; i < clips.length; i++) {
                clips[i] = new byte[dis.readInt()];
                dis.readFully(clips[i]);
            }
            dis.close();
            data = clips;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Plays clip in place of the one playing, loops times at volume 0 to 100. Where the phone
     * can't play it, the game goes on without sound.
     */
    public void play(int clip, int loops, int volume) {
        stopSound();
        try {
            player = Manager.createPlayer(new ByteArrayInputStream(data[clip]), "audio/x-wav");
            player.realize();
            player.setLoopCount(loops);
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(volume);
            }
            player.start();
        } catch (Exception ex) {
            System.out.println("Sound clip " + clip + " not played: " + ex);
            player = null;
        }
    }

    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception ex) {
            }
            player.close();
            player = null;
        }
    }

    public static void close() {
        stopSound();
        data = null;
    }
}
