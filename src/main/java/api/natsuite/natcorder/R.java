package api.natsuite.natcorder;

/**
 * Resource list
 */
public final class R {

    private R () {}
    
    public static final class string {
        
        public static final int app_name = 0x7f0c0000;

        private string () {}
    }
}
