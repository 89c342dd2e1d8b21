// Stand-in for the common AI component's HTTP method enum (no registry serves that library).
package com.tencent.could.component.common.ai.net;

public enum HttpMethod {
    POST
}
