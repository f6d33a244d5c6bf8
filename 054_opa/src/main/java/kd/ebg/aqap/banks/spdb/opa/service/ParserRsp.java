/*
 * Reads the outcome of a bank reply by plain substring search on the raw text rather than by XML
 * parsing. It first checks that the text contains </packet>. It then copies returnCode into a
 * BankResponse, and copies returnMsg as well only when the code is not the success code.
 */
package kd.ebg.aqap.banks.spdb.opa.service;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.spdb.opa.constants.Constants;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;

public class ParserRsp {
    private static final EBGLogger log = EBGLogger.getInstance().getLogger(ParserRsp.class);

    public static BankResponse parseRsp(String rspStr) {
        // Null text is rejected here as well, before any indexOf call is made on it.
        if (null == rspStr || rspStr.indexOf("</packet>") == -1) {
            String err = ResManager.loadKDString("银行发回的响应报文（签名）格式错误，没有以'</packet>'结尾.", "ParserRsp_0", "ebg-aqap-banks-spdb-opa",
                    new Object[0]);
            log.error(err);
            throw EBExceiptionUtil.serviceException(err);
        }
        BankResponse rsp = new BankResponse();
        int retcodeS = Check.getSignIndex(rspStr, "<returnCode>");
        int retcodeE = Check.getSignIndex(rspStr, "</returnCode>");
        // Takes the text between the first <returnCode> and the first </returnCode>; for example,
        // "<returnCode>E1</returnCode>" yields "E1".
        String responseCode = rspStr.substring(retcodeS + "<returnCode>".length(), retcodeE);
        rsp.setResponseCode(responseCode);
        if (!Constants.RETURN_CODE_SUCC.equals(responseCode)) {
            // A failing reply must carry returnMsg, otherwise Check throws.
            int retMsgS = Check.getSignIndex(rspStr, "<returnMsg>");
            int retMsgE = Check.getSignIndex(rspStr, "</returnMsg>");
            String responseMessage = rspStr.substring(retMsgS + "<returnMsg>".length(), retMsgE);
            rsp.setResponseMessage(responseMessage);
        } else {
            rsp.setResponseMessage("");
        }
        return rsp;
    }
}
