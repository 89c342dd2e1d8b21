// Stand-in for the uni-app x runtime's io.dcloud.uts.UTSJSONObject: the base of the JSON-object
// types the JS bridge hands a module (no registry serves the runtime).
package io.dcloud.uts;

public class UTSJSONObject {
}
