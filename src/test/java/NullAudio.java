// Test stand-in for a sound card: a Java Sound mixer whose one output line takes the samples at
// the pace of real time and drops them, so that MIDI music can play on a machine without audio.
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Java Sound asks this provider for its mixers; it lists only INFO and hands out the one proxy for
 * whatever info it is given.
 */
public class NullAudio extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("null", "tests", "discards sound", "1") { };
    /**
     * A single format, 16-bit signed little-endian stereo at 44100 Hz, with buffers from 0 to
     * 65536 bytes.
     */
    static final Line.Info LINE = new DataLine.Info(SourceDataLine.class, new AudioFormat[] {
        new AudioFormat(44100, 16, 2, true, false) }, 0, 1 << 16);
    /**
     * One proxy implements both Mixer and SourceDataLine, which lets getLine return the mixer
     * itself as the line.
     */
    static final Object MIXER = Proxy.newProxyInstance(NullAudio.class.getClassLoader(),
            new Class<?>[] {Mixer.class, SourceDataLine.class}, new InvocationHandler() {
        // Handler fields shared by every call on the proxy: the format from the last open, the
        // open flag, and a frame count that close never resets.
        AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
        boolean open;
        long frames;

        public Object invoke(Object self, Method m, Object[] a) throws Throwable {
            switch (m.getName()) {
                case "getMixerInfo": return INFO;
                case "getLineInfo": return LINE;
                case "getSourceLineInfo": return new Line.Info[] {LINE};
                case "getTargetLineInfo": return new Line.Info[0];
                case "getSourceLines": case "getTargetLines": return new Line[0];
                case "getControls": return new Control[0];
                // Only lines matching the one source line info are reported as supported.
                case "isLineSupported": return ((Line.Info) a[0]).matches(LINE);
                case "getLine": return self;
                case "getMaxLines": return 1;
                // An open without arguments keeps the previous format.
                case "open": if (a != null && a.length > 0) { format = (AudioFormat) a[0]; } open = true; return null;
                case "close": open = false; return null;
                case "isOpen": case "isRunning": case "isActive": return open;
                case "getFormat": return format;
                case "getBufferSize": return 1 << 16;
                case "available": return 1 << 16;
                // Counts whole frames and sleeps for their play time, which paces the writer at
                // real time. For example, 4096 bytes at 4 bytes a frame are 1024 frames, and 1024
                // * 1000 / 44100 gives a sleep of 23 ms.
                case "write":
                    int bytes = (Integer) a[2];
                    int frameSize = format.getFrameSize();
                    frames += bytes / frameSize;
                    Thread.sleep((long) (bytes / frameSize * 1000L / format.getFrameRate()));
                    return bytes;
                case "getFramePosition": return (int) frames;
                case "getLongFramePosition": return frames;
                case "getMicrosecondPosition": return (long) (frames * 1000000L / format.getFrameRate());
                case "getLevel": return -1f;
                case "isControlSupported": case "isSynchronizationSupported": return false;
                // Object methods are answered by identity, since the default branch returns null.
                case "hashCode": return System.identityHashCode(self);
                case "equals": return self == a[0];
                case "toString": return "null audio";
                // Every other call, the void ones included, returns null.
                default: return null;
            }
        }
    });

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        return (Mixer) MIXER;
    }
}
