package evdator.io;

/** File-format versions of .vnts models. */
public class EvdatorIO {
    /** Known versions in order; the last is current. */
    public enum Version {
        VER_0201(201), VER_208(208), VER_210(210), VER_214(214), VER_215(215);

        public final int num;

        Version(int num) {
            this.num = num;
        }
    }
}
