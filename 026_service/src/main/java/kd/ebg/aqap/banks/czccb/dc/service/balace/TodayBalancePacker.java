/*
 * Builds the signed request for a current-day balance query under business code CBE010101.
 * packTodayBalance joins the Packer header with an XML body and signs that text in UTF-8 through
 * SignService. It then appends the signature and puts the length string that Packer.getLength
 * returns for the signed message in front of it.
 */
package kd.ebg.aqap.banks.czccb.dc.service.balace;

import kd.ebg.aqap.banks.czccb.dc.service.Packer;
import kd.ebg.aqap.banks.czccb.dc.service.SignService;
import kd.ebg.aqap.business.balance.bank.BankBalanceRequest;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;

public class TodayBalancePacker {
    public String packTodayBalance(BankBalanceRequest rqst) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(TodayBalancePacker.class);
        String header = Packer.createHeadMessage("CBE010101");
        String body = createBody(rqst, rqst.getAcnt().getAccNo());
        String reqMsg = header + body;
        // The signature covers header plus body only, so the body must not change after this call
        // or the signature no longer matches the text sent.
        String signData = SignService.getSignData(reqMsg, "UTF-8");
        reqMsg = header + body + signData;
        String strLen = Packer.getLength(reqMsg);
        logger.info("余额查询报文:" + strLen + reqMsg);
        return strLen + reqMsg;
    }


    private String createBody(BankBalanceRequest rqst, String accountNo) throws EBServiceException {
        String encoding = "UTF-8";
        StringBuilder sbBody = new StringBuilder();
        sbBody.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n");
        sbBody.append("<BankData>");
        sbBody.append("<opReq>");
        sbBody.append("<ReqParam>");
        // The account number comes from the request's account and the currency from
        // getBankCurrency, both inserted as they are.
        sbBody.append("<accountNo>").append(accountNo).append("</accountNo>");
        sbBody.append("<currencyType>").append(rqst.getBankCurrency()).append("</currencyType>");
        sbBody.append("</ReqParam>");
        sbBody.append("</opReq>");
        sbBody.append("</BankData>");
        return sbBody.toString();
    }
}
