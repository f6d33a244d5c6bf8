/*
 * Queries the bank for the outcome of earlier "other" disbursement (代发其他) submissions under
 * business code NTAGCINY. doBiz runs three steps in order: pack builds the request text from the
 * request's payment array with QueryPayPacker, PostUtil.sendMsg sends it, and parse hands the
 * reply to QueryPayParser, which records result states on those same payment objects. The response
 * is then built from the request's payment infos. Any exception along the way comes back as a
 * service exception. The packer and parser are per-instance fields and hold no per-call state
 * here.
 */
package kd.ebg.aqap.banks.cmb.opa.service.payment.other;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.aqap.banks.cmb.opa.util.PostUtil;
import kd.ebg.aqap.business.payment.atomic.AbstractQueryPayImpl;
import kd.ebg.aqap.business.payment.atomic.IQueryPay;
import kd.ebg.aqap.business.payment.bank.BankPayRequest;
import kd.ebg.aqap.business.payment.bank.EBBankPayResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;

/**
 * 查询代发其他请求业务类
 */
public class OtherPaymentQueryImpl extends AbstractQueryPayImpl implements IQueryPay {
    private QueryPayPacker queryPayPacker = new QueryPayPacker();
    private QueryPayParser queryPayParser = new QueryPayParser();


    public int getBatchSize() {
        return 1;
    }

    /**
     * @param bankPayRequest 支付请求信息
     * @return 请求报文
     * @Description 请求报文打包
     */
    public String pack(BankPayRequest bankPayRequest) {
        return queryPayPacker.packQueryPay(bankPayRequest.getPaymentInfoAsArray());
    }

    /**
     * @param bankPayRequest 支付请求信息
     * @param rspStr         返回报文
     * @return 支付响应
     * @Description 返回报文解析
     */
    public EBBankPayResponse parse(BankPayRequest bankPayRequest, String rspStr) {
        // The parser records states on the payment objects and returns nothing, so the response
        // has to be created after this call.
        queryPayParser.parseQueryPay(bankPayRequest.getPaymentInfoAsArray(), rspStr);
        return new EBBankPayResponse(bankPayRequest.getPaymentInfos());
    }

    /**
     * @param request 支付请求信息
     * @return 支付响应
     * @Description 打包、发送并解析查询报文
     */
    @Override
    public EBBankPayResponse doBiz(BankPayRequest request) {
        try {
            String rqstStr = this.pack(request);
            String rspStr = PostUtil.sendMsg(rqstStr);
            EBBankPayResponse response = this.parse(request, rspStr);
            return response;
        } catch (Exception e) {
            // This catches everything, including the exception the parser throws for a non-SUC0000
            // bank code, and rethrows it as one service exception.
            throw EBExceiptionUtil.serviceException(e);
        }
    }

    public String getDeveloper() {
        return "";
    }

    public String getBizCode() {
        // This is the query function code; the matching submit message built by PayPacker uses
        // NTAGCAPY.
        return "NTAGCINY";
    }

    public String getBizDesc() {
        return ResManager.loadKDString("查询代发其他经办结果。", "OtherPaymentQueryImpl_0", "ebg-aqap-banks-cmb-opa", new Object[0]);
    }
}
