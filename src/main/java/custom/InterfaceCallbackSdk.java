/*
 * Single-method callback that receives a BoilerplateMain; instances are held in
 * BoilerplateMain.InterfaceCallbackSdk_.
 */
package custom;

public interface InterfaceCallbackSdk {
    void onCallbackSdk(BoilerplateMain BoilerplateMain_);
}
