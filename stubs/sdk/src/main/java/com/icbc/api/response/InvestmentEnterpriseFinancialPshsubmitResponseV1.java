// Stand-in for the ICBC open platform API SDK (not served by Maven Central): the response InvestmentEnterpriseFinancialPshsubmitResponseV1,
// with only the members the ICBC_OPA connector (040_opa) calls. Not the bank's software.

package com.icbc.api.response;

import java.util.List;

import com.icbc.api.IcbcResponse;

public class InvestmentEnterpriseFinancialPshsubmitResponseV1 extends IcbcResponse {
}
