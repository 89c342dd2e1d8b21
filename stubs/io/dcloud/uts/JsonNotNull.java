// Stand-in for the uni-app x runtime's io.dcloud.uts.JsonNotNull: marks an option field that the
// JavaScript side must give (no registry serves the runtime).
package io.dcloud.uts;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface JsonNotNull {
}
