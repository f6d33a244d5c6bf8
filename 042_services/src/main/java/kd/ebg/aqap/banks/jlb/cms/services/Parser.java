/*
 * Reads bank replies. parserCommonHead splits a reply on the pipe and takes the first two fields
 * as the response code and message, and parseRootElement parses the text after the "|#" marker as
 * GBK XML. findPaymentInfo picks the payment matching a receiver account, name and amount within a
 * batch. Parse failures in the first two methods are rethrown as service exceptions with a
 * localized message.
 */
package kd.ebg.aqap.banks.jlb.cms.services;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.common.model.PaymentInfo;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankResponse;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.egf.common.utils.string.StringUtils;
import kd.ebg.egf.common.utils.xml.JDomUtils;

import org.jdom2.Element;

public class Parser implements Constants {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(Parser.class);

    /**
     * 解析响应报文头
     */
    public static BankResponse parserCommonHead(String revMsg) {

        BankResponse response = new BankResponse();

        try {

            final String[] strs = StringUtils.split(revMsg, Constants.separator);//以|分割
            // Fewer than two fields means there is no code and message. This exception is itself
            // caught below and wrapped again with the header-parsing message.
            if (null == strs || strs.length < 2) {
                throw EBExceiptionUtil.serviceException(String.format(ResManager.loadKDString("银行返回响应信息异常, 银行响应报文：%s","Parser_4","ebg-aqap-banks-jlb-cms",new Object[0]),revMsg));
            }

            //解析响应报文状态
            String respCode = strs[0];  //响应状态码
            String respMsg = strs[1];  //响应信息

            response.setResponseCode(respCode);
            response.setResponseMessage(respMsg);
            return response;
        } catch (Exception e) {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析报文头出现异常:","Parser_1","ebg-aqap-banks-jlb-cms",new Object[0]), e);
        }


    }

    //解析银行返回的xml报文字符串
    public static Element parseRootElement(String rspMsg) {
        try {
            // getRespXml throws when there is no "|#" marker, and that error is also reported here
            // as a non-XML reply.
            return JDomUtils.string2Root(getRespXml(rspMsg), ENCODING);
        } catch (Exception e) {
            logger.error("解析银行返回的报文失败,报文不是XML格式");
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("解析银行返回的报文失败,报文不是XML格式.","Parser_2","ebg-aqap-banks-jlb-cms",new Object[0]),e);
        }
    }

    private static String getRespXml(String revMsg) {
        final String[] strs = StringUtils.split(revMsg, "|#");
        // At least two pieces are needed. Piece 1 is taken as the XML, and the text before the
        // marker is ignored.
        if (null != strs && strs.length >= 2) {
            return strs[1]; //解析XML报文部分
        } else {
            throw EBExceiptionUtil.serviceException(ResManager.loadKDString("银行返回响应信息异常，没有XML报文。","Parser_3","ebg-aqap-banks-jlb-cms",new Object[0]));
        }
    }

    /**
     * 查找需要的支付信息
     */
    public static PaymentInfo findPaymentInfo(List<PaymentInfo> paymentInfos, String batchNo, String recAcc, String recAccName, String amount) {
        // The batch id comes from the first entry only, so an empty list throws. Because the
        // batchNo test is then the same for every entry, a mismatch there makes the method return
        // null.
        String packageId = paymentInfos.get(0).getBankBatchSeqId();
        for (PaymentInfo pay : paymentInfos) {
            if (pay.getIncomeAccNo().equals(recAcc)
                    && pay.getIncomeAccName().equals(recAccName)
                    && pay.getAmount().toString().equals(amount)
                    && packageId.equals(batchNo)) {
                return pay;
            }
        }
        return null;
    }
}
