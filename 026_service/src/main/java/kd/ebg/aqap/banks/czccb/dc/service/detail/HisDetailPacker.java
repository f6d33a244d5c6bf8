/*
 * Builds the signed request for one page of a history detail query under business code CBE010102.
 * packHisDetail joins the Packer header with an XML body and signs header plus body in UTF-8
 * through SignService. It then appends the signature and puts the length string from
 * Packer.getLength in front. createBody fills in the account, the page start tag, a fixed page
 * size and the date range from the request.
 */
package kd.ebg.aqap.banks.czccb.dc.service.detail;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.czccb.dc.service.Packer;
import kd.ebg.aqap.banks.czccb.dc.service.SignService;
import kd.ebg.aqap.business.detail.bank.BankDetailRequest;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.exception.EBServiceException;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.utils.datetime.DateTimeUtils;

public class HisDetailPacker {
    public HisDetailPacker() {
    }

    public String packHisDetail(BankDetailRequest rqst, String pageTag) throws EBServiceException {
        EBGLogger logger = EBGLogger.getInstance().getLogger(HisDetailPacker.class);
        BankAcnt backAcnt = rqst.getAcnt();
        String header = Packer.createHeadMessage("CBE010102");
        String body = this.createBody(rqst, backAcnt.getAccNo(), pageTag);
        String reqMsg = header + body;
        String signData = SignService.getSignData(reqMsg, "UTF-8");
        reqMsg = header + body + signData;
        String strLen = Packer.getLength(reqMsg);
        logger.info("封装的报文如下：" + strLen + reqMsg);
        return strLen + reqMsg;
    }

    private String createBody(BankDetailRequest rqst, String accountNo, String pageTag) throws EBServiceException {
        StringBuilder sbBody = new StringBuilder();
        try {
            String encoding = "UTF-8";
            sbBody.append("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>\r\n");
            sbBody.append("<BankData>");
            sbBody.append("<opReq>");
            sbBody.append("<ReqParam>");
            sbBody.append("<accountNo>").append(accountNo).append("</accountNo>");
            // pageTag is the 1-based start position from DetailPage, for example "51" for the
            // second page; the unpaged path in HisDetailImpl passes an empty string.
            sbBody.append("<turnPageBeginPosTemp>").append(pageTag).append("</turnPageBeginPosTemp>");
            // This literal must stay equal to DetailPage.PAGE_SIZE, or pages overlap or skip
            // records.
            sbBody.append("<turnPageShowNum>").append(50).append("</turnPageShowNum>");
            // Each LocalDate is turned into a Date at midnight in the JVM's default zone so that
            // DateTimeUtils can format it as yyyyMMdd.
            LocalDate localDate = rqst.getStartDate();
            ZoneId zone = ZoneId.systemDefault();
            Instant instant = localDate.atStartOfDay().atZone(zone).toInstant();
            Date date = Date.from(instant);
            sbBody.append("<beginDate>").append(DateTimeUtils.format(date, "yyyyMMdd")).append("</beginDate>");
            localDate = rqst.getEndDate();
            zone = ZoneId.systemDefault();
            instant = localDate.atStartOfDay().atZone(zone).toInstant();
            date = Date.from(instant);
            sbBody.append("<endDate>").append(DateTimeUtils.format(date, "yyyyMMdd")).append("</endDate>");
            // The request sets no direction and a fixed amount range from 0 to a large maximum.
            sbBody.append("<transferDirection></transferDirection>");
            sbBody.append("<beginAmt>0").append("</beginAmt>");
            sbBody.append("<endAmt>9999999999999").append("</endAmt>");
            sbBody.append("</ReqParam>");
            sbBody.append("</opReq>");
            sbBody.append("</BankData>");
        } catch (Exception e) {
            // A failure such as a null start or end date lands here; the message carries the
            // request's page number and the tag.
            int pageNum = rqst.getPageNum();
            throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("构造字节流失败%1$s==%2$s。", "HisDetailPacker_1", "ebg-aqap-banks-czccb-dc", new Object[0]), pageNum, pageTag), e);
        }

        return sbBody.toString();
    }
}
