/*
 * Sends an internal request and signals failure with IOException.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.IOException;

public interface Prefetcher {
    void send(InternalRequestInfo request)
            throws IOException;
}
