// Stand-in for the uni-app x runtime's io.dcloud.uts.UTSCallback: a JavaScript function handed to
// a module through the JS bridge (no registry serves the runtime).
package io.dcloud.uts;

public abstract class UTSCallback {

    public abstract void invoke(Object... args);
}
