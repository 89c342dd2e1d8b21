// Stand-in for the uni-app x runtime's io.dcloud.uts.UTSObject: the base of the option types a
// module declares (no registry serves the runtime).
package io.dcloud.uts;

public class UTSObject {
}
