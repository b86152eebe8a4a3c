// Stand-in for Kuaishou's OAIDProxy (com.kwai.monitor.log), not served by any registry:
// only the member KSPlugin implements.
package com.kwai.monitor.log;

public interface OAIDProxy {
    String getOAID();
}
