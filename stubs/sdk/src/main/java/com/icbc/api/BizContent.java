// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the marker of a
// request's business content. Not the bank's software.
package com.icbc.api;

/**
 * The business fields of a request; sent as the JSON text of the biz_content parameter.
 */
public interface BizContent {
}
