/* Stand-in for the vendor's render-acceleration state listener (a device service, not rebuilt). */
package android.os.renderacc;

public interface RenderAcceleratingStateListener {
    void onStateReport(int ctrlState);
}
